package com.ralletec.utils;

import android.app.Activity;
import android.content.Intent;

import com.ralletec.activity.ResetEmailAndPhoneActivity;
import com.ralletec.view.ActionSheet;
import com.ralletec.wifishareV2.R;

/**
 * Shown when an e-mail or phone number is already bound: offers to rebind it (the rebind screen
 * lets the user pick e-mail or phone) or to cancel.
 */
public class BindingOptionsDialog {
	Activity activity;

	public BindingOptionsDialog(Activity activity) {
		this.activity = activity;
	}

	public ActionSheet build() {
		return new ActionSheet(activity).build().setCancelable(true).setCanceledOnTouchOutside(true)
				.addItem(R.string.rebind_phone_and_phone, ActionSheet.ActionSheetColor.Blue, new ActionSheet.OnSheetItemClickListener() {
					@Override
					public void onItemClick(int which) {
						activity.startActivity(new Intent(activity, ResetEmailAndPhoneActivity.class));
					}
				});
	}
}
