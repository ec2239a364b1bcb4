package com.ralletec.utils;

import android.app.Activity;
import android.content.Intent;

import com.ralletec.activity.EmailActivity;
import com.ralletec.activity.TelephoneActivity;
import com.ralletec.view.ActionSheet;
import com.ralletec.wifishareV2.R;

/**
 * Asks the user to bind an e-mail or a phone number first. Each digit of the code names one
 * option, in order: '1' binds an e-mail (EmailActivity), '2' a phone number (TelephoneActivity).
 */
public class BindDialog {
	Activity activity;
	String options;

	public BindDialog(Activity activity, String options) {
		this.activity = activity;
		this.options = options;
	}

	public ActionSheet build() {
		ActionSheet sheet = new ActionSheet(activity).build().setCancelable(true).setCanceledOnTouchOutside(true);
		for (char option : options.toCharArray()) {
			if (option == '1') {
				sheet.addItem(R.string.email_bind_email, ActionSheet.ActionSheetColor.Blue, open(EmailActivity.class));
			} else if (option == '2') {
				sheet.addItem(R.string.email_bind_telephone, ActionSheet.ActionSheetColor.Blue, open(TelephoneActivity.class));
			}
		}
		return sheet;
	}

	private ActionSheet.OnSheetItemClickListener open(final Class<?> target) {
		return new ActionSheet.OnSheetItemClickListener() {
			@Override
			public void onItemClick(int which) {
				activity.startActivity(new Intent(activity, target));
			}
		};
	}
}
