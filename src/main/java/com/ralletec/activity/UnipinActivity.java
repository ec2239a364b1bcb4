/*
 * UniPin recharge screen with two selectable rows, sum and currency. Tapping a row opens a
 * drop-down popup beneath it with three entries; picking one writes that entry's text into the
 * row's label and closes the popup. Both rows share one messagePopup field, so tapping either row
 * while a popup is showing only closes it.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.R;

public class UnipinActivity extends Activity implements View.OnClickListener{
	
	private ImageView backView;
	private TextView titleText, allMessageView;
	private TextView systemMessageView;
	private TextView eventMessageView;
	private LinearLayout sumLayout;
	private LinearLayout currencyLayout;
	private TextView sumText;
	private TextView currencyText;
	private TextView exchangeText;
	private Button nextButton;
	/**
	 * The latest popup opened by either row; it is set to null only when a row tap dismisses it.
	 */
	private PopupWindow messagePopup;
	
	private void initViews() {
		backView = (ImageView) findViewById(R.id.title_imgBack);
		titleText = (TextView) findViewById(R.id.title_txtMidTitle);
		titleText.setText(R.string.unipin_recharge);
		backView.setOnClickListener(this);
		sumLayout = (LinearLayout) findViewById(R.id.unipin_linearSum);
		currencyLayout = (LinearLayout) findViewById(R.id.unipin_linearCurrency);
		sumText = (TextView) findViewById(R.id.unipin_txtSum);
		currencyText = (TextView) findViewById(R.id.unipin_txtCurrency);
		exchangeText = (TextView) findViewById(R.id.unipin_txtExchange);
		nextButton = (Button) findViewById(R.id.unipin_btnNext);
		
		sumLayout.setOnClickListener(this);
		currencyLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}
	
	/**Show message popup*/
	private void showMessagePopup(LinearLayout clickLayout) {
		getLayoutInflater();
		View messagePopupView = LayoutInflater.from(this).inflate(R.layout.layout_pop_message, null);
		allMessageView = (TextView) messagePopupView.findViewById(R.id.message_txtAllMessage);
		systemMessageView = (TextView) messagePopupView.findViewById(R.id.message_txtSystemMessage);
		eventMessageView = (TextView) messagePopupView.findViewById(R.id.message_txtEventMessage);
		messagePopup = new PopupWindow(messagePopupView, clickLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		messagePopup.setOutsideTouchable(true);
		messagePopup.setBackgroundDrawable(new BitmapDrawable());
		messagePopup.showAsDropDown(clickLayout);
		// Held in a final local so the three entry listeners write to the row that opened this
		// popup.
		final TextView selectedText = clickLayout == sumLayout ? sumText : currencyText;

		allMessageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedText.setText(R.string.all_message);
				messagePopup.dismiss();
			}
		});
		/**System select*/
		systemMessageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedText.setText(R.string.system_message);
				messagePopup.dismiss();
			}
		});
		/**Event select*/
		eventMessageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedText.setText(R.string.event_message);
				messagePopup.dismiss();
				}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgBack:
			finish();
			break;
		case R.id.unipin_linearSum:
			// A tap on a row with a popup showing dismisses it and clears the field. A popup
			// closed by an entry or an outside touch stays recorded but not showing, so the next
			// tap opens a new one.
			if (messagePopup != null && messagePopup.isShowing()) {
				messagePopup.dismiss();
				messagePopup = null;
			}else showMessagePopup(sumLayout);
			break;
		case R.id.unipin_linearCurrency:
			// Same toggle as the sum row. Because the field is shared, a tap here while the sum
			// popup is showing closes that popup instead of opening the currency one.
			if (messagePopup != null && messagePopup.isShowing()) {
				messagePopup.dismiss();
				messagePopup = null;
			}else showMessagePopup(currencyLayout);
			break;
		default:
			break;
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unipin);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as AppManager's current activity whenever it returns to the front.
		AppManager.getActivityManager().setCurrentActivity(this);
	}
}
