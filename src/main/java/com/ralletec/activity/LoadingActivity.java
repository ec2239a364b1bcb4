/*
 * Starts MainActivity as soon as it is created, with no layout of its own, and does not finish
 * itself.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.MainActivity;

public class LoadingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getAppHelper().openActivity(this, MainActivity.class);
	}
}
