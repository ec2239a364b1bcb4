// A stand-in for the Facebook SDK's LoginResult (sign-in and share service), written for this project: a sign-in never succeeds, so none is made.
package com.facebook.login;

public class LoginResult {

	private LoginResult() {
	}
}
