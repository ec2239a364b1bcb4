// A stand-in for the Facebook SDK's ShareApi (sign-in and share service), written for this project: a share reports an error, as the share
// service is not there.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {

	private ShareApi() {
	}

	public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
		if (callback != null) {
			callback.onError(new FacebookException("Facebook sharing is not available"));
		}
	}
}
