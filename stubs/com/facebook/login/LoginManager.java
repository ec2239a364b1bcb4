// A stand-in for the Facebook SDK's LoginManager (sign-in and share service), written for this project: a sign-in reports an error to the
// registered callback, as the sign-in service is not there.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/** Nobody is signed in, so there is nothing to clear. */
	public void logOut() {
	}

	/** Reports onError to the registered callback on the main thread. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> cb = callback;
		if (cb == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onError(new FacebookException("Facebook sign-in is not available"));
			}
		});
	}
}
