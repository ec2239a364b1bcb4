/*
 * Shows a full-screen, two-page guide in a ViewPager. initPages inflates the pages before the
 * adapter is attached, and the adapter adds and removes those same view objects as the pager asks.
 * Each instantiateItem call rebinds the button, checkbox and agreement link of the last page. The
 * button closes the guide only when the checkbox is checked. It may also reopen MainActivity
 * first, as the existing comment describes.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;
import com.ralletec.utils.AppManager;
import com.ralletec.wifishareV2.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class InstructionActivity extends Activity {
	private ViewPager viewPager;
	private List<View> pages = new ArrayList<View>();
	private LayoutInflater inflater;
	/**
	 * Holds the most recently created instance; onDestroy clears it only while it still points to
	 * that instance, so destroying an older instance does not clear a newer one.
	 */
	private static Activity activityInstance;
	
	private Button nextButton;
	private CheckBox agreementCheck;
	private TextView agreementLink;

	private PagerAdapter pagerAdapter = new PagerAdapter() {
		private View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the checkbox is unchecked a click does nothing.
				if (agreementCheck.isChecked()) {
					// On the first start of this version MainActivity finished itself to show the
					// guide: the guide is recorded as seen and the main screen opened again.
					if (AppManager.getLaunchChecker().isFirstStartOfVersion(InstructionActivity.this)) {
						AppManager.getLaunchChecker().clearFirstStartOfVersion(InstructionActivity.this);
						startActivity(new Intent(InstructionActivity.this, MainActivity.class));
					}
					// The guide finishes whether or not MainActivity was started.
					InstructionActivity.this.finish();
				}
			}
		};

		private void bindGuideView() {
			// Always binds the last page, whichever page is being instantiated; this relies on
			// pages being non-empty, which initPages ensures before the adapter is set.
			View page = pages.get(pages.size() - 1);
			// The last page's layout must contain a view with this id.
			nextButton = (Button) page.findViewById(R.id.button);
			nextButton.setOnClickListener(clickListener);
			// The last page must also hold the checkbox and agreement link ids; a missing id makes
			// findViewById return null and the following calls throw.
			agreementCheck = (CheckBox) page.findViewById(com.ralletec.wifishareV2.R.id.guide_ux_cb);
			agreementLink = (TextView) page.findViewById(com.ralletec.wifishareV2.R.id.guide_ux_agreement);
			agreementLink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppManager.getActivityHelper().openActivity(AppManager.getContext(), UserServiceAgreementActivity.class);
				}
			});
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page views themselves serve as the adapter's item keys.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can only be added while it has no parent, so destroyItem must remove each
			// page before the pager asks for it again.
			container.addView(pages.get(position));
			// Rebinding is repeated for each instantiated page; it sets the same listeners on the
			// same views each time.
			bindGuideView();
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}
	};

	private void initPages() {
		inflater = getLayoutInflater();
		View layout00 = inflater.inflate(com.ralletec.wifishareV2.R.layout.view_guide1, null);
		View layout01 = inflater.inflate(com.ralletec.wifishareV2.R.layout.view_guide4, null);
		
		pages.add(layout00);
		pages.add(layout01);
		// The agreement section of the last page is hidden right after inflation.
		LinearLayout ly = (LinearLayout)layout01.findViewById(com.ralletec.wifishareV2.R.id.guide_agreement);
		ly.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityInstance = this;
		setContentView(com.ralletec.wifishareV2.R.layout.welcome);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Pages are filled before the adapter is attached, because getCount reads pages.size().
		initPages();
		viewPager = (ViewPager) findViewById(com.ralletec.wifishareV2.R.id.id_viewpager);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onDestroy() {
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
