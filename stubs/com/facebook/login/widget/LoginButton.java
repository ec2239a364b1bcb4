// A stand-in for the Facebook SDK's LoginButton (sign-in and share service), written for this project: a plain button; a click asks LoginManager
// to sign in with the read permissions, which reports an error.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions = new ArrayList<String>();

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		Context context = getContext();
		LoginManager.getInstance().logInWithReadPermissions(
				context instanceof Activity ? (Activity) context : null, readPermissions);
		return handled;
	}
}
