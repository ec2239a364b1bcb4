package com.ralletec.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * Shows the check-in reward: the points, and the honor when the reply has one (honorAward may
 * be null). As a MessageCallback it can replace the text with a later points result.
 */
public class CheckInCongratsDialog implements MessageCallback {
	Context context;
	Handler handler;
	Dialog dialog;
	TextView contentView;
	Button confirmButton;

	public CheckInCongratsDialog(Context context, Handler handler, String pointAward, String honorAward) {
		this.context = context;
		this.handler = handler;
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.layout_dialog_normal);
		contentView = (TextView) dialog.findViewById(R.id.content);
		confirmButton = (Button) dialog.findViewById(R.id.disconnect_btnConfirm);
		WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);

		String text = context.getString(R.string.congratulation_point_pre) + " " + pointAward
				+ " " + context.getString(R.string.congratulation_point_end);
		if (honorAward != null) {
			text = text + "\n" + context.getString(R.string.check_in_honor_award, honorAward);
		}
		contentView.setText(text);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onMessage(String text) {
		contentView.setText(text);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
