// A stand-in for the Facebook SDK's Profile (sign-in and share service), written for this project: nobody is ever signed in, so there is no
// current profile.
package com.facebook;

public final class Profile {

	private final String id;

	private Profile(String id) {
		this.id = id;
	}

	public static Profile getCurrentProfile() {
		return null;
	}

	public String getId() {
		return id;
	}
}
