/*
 * Shows a full-screen guide pager whose single page, picture and final button are picked from the
 * "task_guide_page" string in the launching intent. onCreate finds the header views first, then
 * initViews builds the page list, and only then is the adapter attached, because both the page
 * counter text and the adapter's count read that list. The adapter binds each page's go button as
 * it is created, and the button either opens another screen or closes this one, depending on the
 * tag. A page-change listener keeps the "n/total" counter and the five indicator images in step
 * with the visible page.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.MessageSender;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

public class TaskGuidePagerActivity extends Activity implements OnClickListener{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance.
	 */
	private static Activity currentActivity;

	private ViewPager viewPager;
	/**
	 * Shared by initViews, which fills it, the adapter, which hands its views to the pager, and
	 * the page listener, which reads its size for the counter.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private LayoutInflater inflater;
	private CheckBox checkBox;
	private ImageView img_back;
	private TextView page_txtNumber,page_txtTitle;
	/**
	 * Reassigned in bindPage to the button of the page bound most recently.
	 */
	private Button goButton;
	/**
	 * Read both when the pages are built and each time a go button is bound or tapped, so it must
	 * not change after initViews.
	 */
	private String taskTag;


	/**
	 * Five position dots inside pointLayout; every branch that adds a page hides pointLayout, so
	 * they only change in the page listener.
	 */
	ImageView indicator1,indicator2,indicator3,indicator4,indicator5;
	LinearLayout pointLayout;





	private void  initViews(){
		indicator1 = (ImageView)findViewById(R.id.imgTaskGuide1);
		indicator2 = (ImageView)findViewById(R.id.imgTaskGuide2);
		indicator3 = (ImageView)findViewById(R.id.imgTaskGuide3);
		indicator4 = (ImageView)findViewById(R.id.imgTaskGuide4);
		indicator5 = (ImageView)findViewById(R.id.imgTaskGuide5);
		pointLayout = (LinearLayout)findViewById(R.id.linearTaskPoint);
		// The intent must carry this extra, because every branch below calls equals on it and a
		// null value would throw.
		taskTag = getIntent().getStringExtra("task_tag_page");

		inflater = getLayoutInflater();

		// All five pages come from one layout, but only v1 is ever added to pageViews; v2 to v5
		// are inflated and never shown.
		View v1 = inflater.inflate(R.layout.view_page, null);
		View v2 = inflater.inflate(R.layout.view_page, null);
		View v3 = inflater.inflate(R.layout.view_page, null);
		View v4 = inflater.inflate(R.layout.view_page, null);
		View v5 = inflater.inflate(R.layout.view_page, null);


		ImageView imageView1 = (ImageView)v1.findViewById(R.id.imgView_page);
		// Tapping the picture on the first page closes the guide, so even when the go button does
		// nothing the user can still leave.
		imageView1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		ImageView imageView2 = (ImageView)v2.findViewById(R.id.imgView_page);
		ImageView imageView3 = (ImageView)v3.findViewById(R.id.imgView_page);
		ImageView imageView4 = (ImageView)v4.findViewById(R.id.imgView_page);
		ImageView imageView5 = (ImageView)v5.findViewById(R.id.imgView_page);

		// Every branch adds at most v1. Tags with an empty branch, and tags matched by no branch,
		// get v1 below with no picture, so the pager always holds one page with its go button.
		if(taskTag.equals("task_shop") || taskTag.equals("tutorial_exchange_goods")){
			// these tags get no picture of their own
		}else if (taskTag.equals("connect_free_wifi") || taskTag.equals("tutorial_connect_free_wifi")) {
			pointLayout.setVisibility(View.GONE);
			imageView1.setImageResource(R.drawable.task_connect_free_wifi_new);
			pageViews.add(v1);
		}else if(taskTag.equals("tutorial_toko")){
			pointLayout.setVisibility(View.GONE);
			imageView1.setImageResource(R.drawable.task_toko_new);
			pageViews.add(v1);
		}else if (taskTag.equals("tutorial_check_in")) {
			pointLayout.setVisibility(View.GONE);
			imageView1.setImageResource(R.drawable.task_checkin_new);
			pageViews.add(v1);
		}
		else if (taskTag.equals("share_wifi") || taskTag.equals("tutorial_share_wifi")) {
			pointLayout.setVisibility(View.GONE);
			imageView1.setImageResource(R.drawable.task_share_wifi_new);
			pageViews.add(v1);
		}else if (taskTag.equals("invite_friends_1") || taskTag.equals("invite_friends_1_t")) {
			pointLayout.setVisibility(View.GONE);
			imageView1.setImageResource(R.drawable.task_invite_friends_new);
			pageViews.add(v1);
		}else if (taskTag.equals("invite_friends_2") || taskTag.equals("invite_friends_2_t")) {
		}else if (taskTag.equals("time_instruction")) {
		}else if (taskTag.equals("tutorial_novice_task")) {
		}else if(taskTag.equals("tutorial_customer_suggestion")){
			
		}else if (taskTag.equals("tutorial_point_instruction")) {
			pointLayout.setVisibility(View.GONE);
			imageView1.setImageResource(R.drawable.task_earn_new);
			pageViews.add(v1);
		}
		// Fallback for tags that added nothing, so the adapter never reports zero pages and the go
		// button still appears.
		if (pageViews.isEmpty()) {
			pointLayout.setVisibility(View.GONE);
			pageViews.add(v1);
		}
		// page_txtNumber must already be found, which onCreate does before calling here; with the
		// single page this shows "1/1".
		page_txtNumber.setText("1/" + pageViews.size());
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener; other ids fall through and do
		// nothing.
		switch(v.getId()){
			case R.id.page_imgBack:
				finish();
				break;	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentActivity = this;
		setContentView(R.layout.activity_task_guide_page);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		img_back = (ImageView) findViewById(R.id.page_imgBack);
		page_txtTitle = (TextView) findViewById(R.id.page_txtTitle);
		page_txtNumber = (TextView)findViewById(R.id.page_txtNumber);
		viewPager = (ViewPager) this.findViewById(R.id.id_viewpager);
		// Runs after the header views are found and before setAdapter, so the adapter's first
		// getCount sees the filled list.
		initViews();
		img_back.setOnClickListener(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so selecting position 0 of a one-page list gives "1/1".
				String num = (arg0+1)+"/" + pageViews.size();
				page_txtNumber.setText(num);
				// Positions past 4 leave the indicators as they were, since there are only five
				// dots.
				switch (arg0) {
				case 0:
					indicator1.setImageResource(R.drawable.task_guide_img1);
					indicator2.setImageResource(R.drawable.task_guide_img0);
					indicator3.setImageResource(R.drawable.task_guide_img0);
					indicator4.setImageResource(R.drawable.task_guide_img0);
					indicator5.setImageResource(R.drawable.task_guide_img0);
					break;
				case 1:
					indicator2.setImageResource(R.drawable.task_guide_img1);
					indicator1.setImageResource(R.drawable.task_guide_img0);
					indicator3.setImageResource(R.drawable.task_guide_img0);
					indicator4.setImageResource(R.drawable.task_guide_img0);
					indicator5.setImageResource(R.drawable.task_guide_img0);
					break;
				case 2:
					indicator3.setImageResource(R.drawable.task_guide_img1);
					indicator1.setImageResource(R.drawable.task_guide_img0);
					indicator2.setImageResource(R.drawable.task_guide_img0);
					indicator4.setImageResource(R.drawable.task_guide_img0);
					indicator5.setImageResource(R.drawable.task_guide_img0);
					break;
				case 3:
					indicator4.setImageResource(R.drawable.task_guide_img1);
					indicator1.setImageResource(R.drawable.task_guide_img0);
					indicator2.setImageResource(R.drawable.task_guide_img0);
					indicator3.setImageResource(R.drawable.task_guide_img0);
					indicator5.setImageResource(R.drawable.task_guide_img0);
					break;
				case 4:
					indicator5.setImageResource(R.drawable.task_guide_img1);
					indicator1.setImageResource(R.drawable.task_guide_img0);
					indicator2.setImageResource(R.drawable.task_guide_img0);
					indicator3.setImageResource(R.drawable.task_guide_img0);
					indicator4.setImageResource(R.drawable.task_guide_img0);
					break;

				default:
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});

	}

	private OnClickListener finishListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkBox.isChecked())
				finish();
		}
	};

	// 定义ViewPager适配器
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the View itself, so identity is the whole test.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The same View instance stored in pageViews is added here and removed in destroyItem,
			// so it is never attached to two parents at once.
			container.addView(pageViews.get(position));
			// Binding happens on each instantiation, so a page rebuilt after being destroyed gets
			// a fresh button listener.
			bindPage(position);

			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		// The go button shows only on the last page; with one page index 0 plus 1 equals size 1,
		// so it is visible.
		private void bindPage(int index) {
			View view = pageViews.get(index);
			goButton = (Button) view.findViewById(R.id.page_go);

			if(index+1 ==pageViews.size()){
				goButton.setVisibility(View.VISIBLE);
			}else{
				goButton.setVisibility(View.GONE);
			}
			// Tutorial-style tags relabel the button with the finish string; other tags keep the
			// label from the layout.
			if(taskTag.equals("tutorial_toko") || taskTag.equals("tutorial_check_in") || taskTag.equals("tutorial_edit_personal_info") || taskTag.equals("tutorial_connect_free_wifi") || taskTag.equals("tutorial_connect_wifi_id") || taskTag.equals("tutorial_share_wifi")
					|| taskTag.equals("tutorial_exchange_goods") || taskTag.equals("invite_friends_1_t")
					|| taskTag.equals("time_instruction") || taskTag.equals("invite_friends_2_t")
					|| taskTag.equals("tutorial_novice_task") || taskTag.equals("tutorial_customer_suggestion")
					|| taskTag.equals("tutorial_point_instruction") || taskTag.equals("tutorial_notification")){
				goButton.setText(R.string.email_finish);
			}
			// A new listener is set on each bind, replacing any earlier one on the same button.
			goButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// These tags open the main screen and then post message code 205 to the main
					// handler; tags matched by no branch below leave the button doing nothing.
					if(taskTag.equals("connect_free_wifi") || taskTag.equals("connect_wifi_id") || taskTag.equals("share_wifi")){
						AppManager.getActivityUtils().openActivity(
								TaskGuidePagerActivity.this,
								MainActivity.class);
						MessageSender.send(AppManager.getMainHandler(),
								205, null);
					}else if(taskTag.equals("task_shop") || taskTag.equals("invite_friends_1")){
						AppManager.getActivityUtils().openActivity(
								TaskGuidePagerActivity.this,
								MainActivity.class);
						MessageSender.send(AppManager.getMainHandler(),
								1, null);
					}else if(taskTag.equals("invite_friends_2")){
						AppManager.getActivityUtils().openActivity(TaskGuidePagerActivity.this, InviteActivity.class);
					}else if(taskTag.equals("tutorial_toko") || taskTag.equals("tutorial_check_in") || taskTag.equals("tutorial_edit_personal_info") || taskTag.equals("tutorial_connect_free_wifi") || taskTag.equals("tutorial_connect_wifi_id") || taskTag.equals("tutorial_share_wifi")
							|| taskTag.equals("tutorial_exchange_goods") || taskTag.equals("invite_friends_1_t")
							|| taskTag.equals("invite_friends_2_t")
							|| taskTag.equals("time_instruction")
							|| taskTag.equals("tutorial_novice_task")
							|| taskTag.equals("tutorial_customer_suggestion")
							|| taskTag.equals("tutorial_point_instruction")
							|| taskTag.equals("tutorial_notification")){
						// Tutorial tags only close the guide and open nothing.
						finish();
					}
				}
			});
		
		}
	};

	@Override
	protected void onDestroy() {
		// The identity check stops an older instance being destroyed late from clearing the
		// reference to a newer one.
		if (currentActivity == this) {
			currentActivity = null;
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
