// A stand-in for the Facebook SDK's FacebookException (sign-in and share service), written for this project.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
