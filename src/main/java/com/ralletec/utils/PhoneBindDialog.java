package com.ralletec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletec.wifishareV2.R;

import org.json.JSONObject;

/**
 * Binds a phone number from the profile: number, "get code", SMS code and confirm. The SMS
 * observer of the profile screen can fill the code with setCode. On success the number is stored
 * under M_MOBILE and message 213 tells the profile handler to reload it.
 */
public class PhoneBindDialog {
	Activity activity;
	Handler profileHandler;
	Dialog dialog;
	EditText phoneEdit, codeEdit;
	Button codeButton;
	/** Same default prefix as TelephoneActivity. */
	String countryCode = "62";
	String mobile;

	/**
	 * 33 is the SendSMSCode reply, 34 the bindMobile reply.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33:
				codeButton.setClickable(true);
				Toast.makeText(activity, isSuccess(msg.obj) ? R.string.email_has_phone : R.string.email_has_phone_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case 34:
				if (isSuccess(msg.obj)) {
					AppManager.getPreferences().putString(CommitMessage.M_MOBILE, mobile);
					Toast.makeText(activity, R.string.operation_success, Toast.LENGTH_SHORT).show();
					profileHandler.sendEmptyMessage(213);
					dialog.dismiss();
				} else {
					Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	public PhoneBindDialog(Activity activity, Handler profileHandler) {
		this.activity = activity;
		this.profileHandler = profileHandler;
		dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.layout_dialog_phone_bind);
		((TextView) dialog.findViewById(R.id.phoneBind_txtTitle)).setText(R.string.email_bind_telephone);
		((TextView) dialog.findViewById(R.id.phoneBind_txtCountryCode)).setText("+" + countryCode);
		phoneEdit = (EditText) dialog.findViewById(R.id.phoneBind_editPhone);
		phoneEdit.setHint(R.string.email_telephone_number);
		codeEdit = (EditText) dialog.findViewById(R.id.phoneBind_editCode);
		codeButton = (Button) dialog.findViewById(R.id.phoneBind_btnGetCode);
		codeButton.setText(R.string.email_get_code);
		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = readPhone();
				if (phone != null) {
					// Locked until the reply arrives.
					codeButton.setClickable(false);
					AppManager.getRequestManager().SendSMSCode(handler, countryCode + phone);
				}
			}
		});
		Button cancelButton = (Button) dialog.findViewById(R.id.phoneBind_btnCancel);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button confirmButton = (Button) dialog.findViewById(R.id.phoneBind_btnConfirm);
		confirmButton.setText(R.string.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = readPhone();
				String code = codeEdit.getText().toString().trim();
				if (phone == null) {
					return;
				}
				if (code.length() == 0) {
					Toast.makeText(PhoneBindDialog.this.activity, R.string.code_not_be_null, Toast.LENGTH_SHORT).show();
					return;
				}
				mobile = countryCode + phone;
				AppManager.getRequestManager().bindMobile(handler, mobile, code, 34);
			}
		});
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * The typed number without the prefix, or null with a toast when its length is not 8 to 13,
	 * the range TelephoneActivity accepts.
	 */
	private String readPhone() {
		String phone = phoneEdit.getText().toString().trim();
		if (phone.length() < 8 || phone.length() > 13) {
			Toast.makeText(activity, R.string.email_emailcorrect_phine_number, Toast.LENGTH_SHORT).show();
			return null;
		}
		return phone;
	}

	private static boolean isSuccess(Object obj) {
		try {
			return new JSONObject((String) obj).getString(CommitMessage.M_SUCCESS).equals(CommitMessage.M_SUCCESSCODE);
		} catch (Exception e) {
			return false;
		}
	}

	public void setCode(String code) {
		codeEdit.setText(code);
	}

	public void show() {
		dialog.show();
	}
}
