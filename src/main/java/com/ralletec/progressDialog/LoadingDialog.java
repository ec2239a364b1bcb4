/*
 * A themed loading dialog with the dialog_loading layout that the back key or a touch outside can
 * cancel.
 */
package com.ralletec.progressDialog;

import android.app.Dialog;
import android.content.Context;

import com.ralletec.wifishareV2.R;

//loading
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
		applyCancelSettings(context);
	}

	/**
	 * Called from the constructor; it turns on cancelling by the back key and by a touch outside.
	 */
	public void applyCancelSettings(final Context context) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
	}
}
