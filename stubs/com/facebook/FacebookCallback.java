// A stand-in for the Facebook SDK's FacebookCallback (sign-in and share service), written for this project.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
