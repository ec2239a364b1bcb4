package com.ralletec.mimopay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralletec.activity.ChargeActivity;
import com.ralletec.activity.ChargeWebviewActivity;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.AppServices;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

/**
 * Pays the preset amount chosen in PayModeActivity (extra AppConstants.amountKey, in Rp) through
 * the MimoPay page of the shop, shown in ChargeWebviewActivity like the UniPin payment, and
 * closes.
 */
public class MimopayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String amount = getIntent().getStringExtra(AppConstants.amountKey);
		String sessionId = AppManager.getPreferences().getString(CommitMessage.M_SESSIONID);
		if (sessionId == null) {
			AppServices.getSessionManager().requestSession();
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
		} else if (amount != null) {
			Intent intent = new Intent(this, ChargeWebviewActivity.class);
			intent.putExtra(ChargeActivity.PAY_URL_KEY,
					ServerUrls.shopBaseUrl + "pay/mimopay.do?amount=" + amount + "&sessionId=" + sessionId);
			startActivity(intent);
		}
		finish();
	}
}
