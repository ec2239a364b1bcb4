package com.ralletec.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.ralletec.activity.UserInfoActivity;
import com.ralletec.view.ActionSheet;
import com.ralletec.wifishareV2.R;

/**
 * Male or female choice. The choice is stored under M_GENDER, sent to the server with reply 28
 * to the given handler, and broadcast as M_GENDER so the profile screen reloads.
 */
public class GenderDialog {
	Handler handler;
	Activity activity;

	public GenderDialog(Handler handler, Activity activity) {
		this.handler = handler;
		this.activity = activity;
	}

	public ActionSheet build() {
		return new ActionSheet(activity).build().setCancelable(true).setCanceledOnTouchOutside(true)
				.addItem(R.string.userinfo_man, ActionSheet.ActionSheetColor.Blue, new ActionSheet.OnSheetItemClickListener() {
					@Override
					public void onItemClick(int which) {
						save(UserInfoActivity.genderMaleCode);
					}
				}).addItem(R.string.userinfo_woman, ActionSheet.ActionSheetColor.Blue, new ActionSheet.OnSheetItemClickListener() {
					@Override
					public void onItemClick(int which) {
						save(UserInfoActivity.genderFemaleCode);
					}
				});
	}

	private void save(String gender) {
		AppManager.getPreferences().putString(CommitMessage.M_GENDER, gender);
		AppManager.getRequestManager().setGender(handler, gender, 28);
		activity.sendBroadcast(new Intent(CommitMessage.M_GENDER));
	}
}
