package com.ralletec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * Shows the payout bank account for confirmation. Confirm submits it through the request layer;
 * the reply goes to the given handler as message 82, whose owner dismisses this dialog.
 */
public class BankNoticeDialog {
	Dialog dialog;
	Button confirmButton;

	public BankNoticeDialog(Activity activity, final String bankName, final String accountName,
			final String accountNumber, final Handler handler) {
		dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.layout_dialog_input);
		((TextView) dialog.findViewById(R.id.dialogInput_txtTitle)).setText(R.string.upoint_cash_cash_account);
		TextView messageText = (TextView) dialog.findViewById(R.id.dialogInput_txtMessage);
		messageText.setText(bankName + "\n" + accountName + "\n" + accountNumber + "\n\n"
				+ activity.getString(R.string.bank_notice_confirm));
		messageText.setVisibility(View.VISIBLE);

		Button cancelButton = (Button) dialog.findViewById(R.id.dialogInput_btnCancel);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmButton = (Button) dialog.findViewById(R.id.dialogInput_btnConfirm);
		confirmButton.setText(R.string.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One submit per dialog; the dialog stays until the reply arrives.
				confirmButton.setEnabled(false);
				String memberId = AppManager.getPreferences().getString(CommitMessage.M_MID);
				AppManager.getRequestManager().commitAccountInfo(memberId, bankName, accountName,
						accountNumber, handler, 82);
			}
		});
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
