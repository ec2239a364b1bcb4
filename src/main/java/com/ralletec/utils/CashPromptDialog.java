package com.ralletec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * One-button notice with a text given as a String, such as the cash-out limit prompts.
 */
public class CashPromptDialog {
	Dialog dialog;

	public CashPromptDialog(Activity activity, String message) {
		dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.layout_dialog_normal);
		((TextView) dialog.findViewById(R.id.content)).setText(message);
		Button confirmButton = (Button) dialog.findViewById(R.id.disconnect_btnConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Full display width, like the other dialogs of this style.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
	}

	public void show() {
		dialog.show();
	}
}
