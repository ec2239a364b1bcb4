// A stand-in for the Facebook SDK's Sharer (sign-in and share service), written for this project: the result of a share.
package com.facebook.share;

public interface Sharer {

	final class Result {

		private final String postId;

		Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
