package com.ralletec.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.wifishareV2.R;

/**
 * Edits the nickname. Save stores it, sends it to the server (reply 26 to the given handler),
 * tells the listener and broadcasts M_NICKNAME so open profile screens reload.
 */
public class NicknameDialog {
	public interface NicknameListener {
		void onNicknameSaved(String nickname);
	}

	Context context;
	Handler handler;
	Dialog dialog;
	TextView titleText;
	EditText nicknameEdit;
	NicknameListener listener;

	public NicknameDialog(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.layout_dialog_input);
		titleText = (TextView) dialog.findViewById(R.id.dialogInput_txtTitle);
		titleText.setText(R.string.userinfo_change_nickname);
		nicknameEdit = (EditText) dialog.findViewById(R.id.dialogInput_edit);
		nicknameEdit.setHint(R.string.userinfo_nickname);
		nicknameEdit.setVisibility(View.VISIBLE);
		String nickname = AppManager.getPreferences().getString(CommitMessage.M_NICKNAME);
		if (nickname != null && !nickname.equals("null")) {
			nicknameEdit.setText(nickname);
		}

		Button cancelButton = (Button) dialog.findViewById(R.id.dialogInput_btnCancel);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button saveButton = (Button) dialog.findViewById(R.id.dialogInput_btnConfirm);
		saveButton.setText(R.string.userinfo_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
	}

	private void save() {
		String nickname = nicknameEdit.getText().toString().trim();
		if (nickname.length() == 0) {
			Toast.makeText(context, R.string.nickname_not_null, Toast.LENGTH_SHORT).show();
			return;
		}
		AppManager.getPreferences().putString(CommitMessage.M_NICKNAME, nickname);
		AppManager.getRequestManager().setNickname(handler, nickname, 26);
		if (listener != null) {
			listener.onNicknameSaved(nickname);
		}
		context.sendBroadcast(new Intent(CommitMessage.M_NICKNAME));
		dialog.dismiss();
	}

	public void setTitle(int resId) {
		titleText.setText(resId);
	}

	public void setListener(NicknameListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}
}
