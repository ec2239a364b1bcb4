/*
 * Auto-rotating image banner. setData builds one ImageView page and one indicator dot per image
 * URL, loading images through BitmapUtils, and gives the ViewPager an adapter over those pages. A
 * single-thread scheduler advances currentIndex every four seconds and posts an empty message,
 * whose handler moves the pager on the UI thread; the page listener then keeps currentIndex and
 * the highlighted dot in step. The scheduler is started at construction, shut down on detach and
 * recreated on the next attach. Tapping a page maps its view id to the link at that index, appends
 * user parameters and opens it.
 */
package com.ralletec.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ShopLauncher;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
public class SlideShowViewUrl extends FrameLayout implements View.OnClickListener {

	/**
	 * 定时轮播图片
	 */

	private List<ImageView> dotViews; // 相应的小点
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private List<ImageView> pageViews; // 滑动的图片集合

	private LinearLayout dotContainer; // 小点的视图容器
	private List<String> imageUrls;
	private List<String> linkUrls;
	private Context context;
	/**
	 * Index of the page to show; written by the scheduler thread and by the page listener on the
	 * UI thread, and read by the handler.
	 */
	private int currentIndex = 0;

	/**
	 * Started in the constructor; replaced by a new executor whenever it is found shut down on
	 * attach.
	 */
	private ScheduledExecutorService scheduler;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentIndex);
		}
	};

	public SlideShowViewUrl(Context context) {
		this(context, null);
	}

	public SlideShowViewUrl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowViewUrl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		if (imageUrls.size() > 0) {
			System.out.println("XXXXXXXXXXXX");
			setData(imageUrls, linkUrls, context);
		}
		startAutoScroll();
	}

	/**
	 * 开始轮播图切换
	 */
	private void startAutoScroll() {
		// The first switch comes one second after start and then every four seconds;
		// scheduleAtFixedRate stops repeating once a run throws, so the task must not throw.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// 每隔4秒钟切换一张图片
		scheduler.scheduleAtFixedRate(new AutoSlideTask(), 1, 4, TimeUnit.SECONDS);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already started a scheduler, so the first attach reuses it; a new
		// one is made only after a detach has shut it down.
		if (scheduler == null || scheduler.isShutdown()) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (scheduler != null) {
			// shutdownNow stops further runs, and the queued messages are then dropped so no
			// pending page change reaches the pager after detach.
			scheduler.shutdownNow();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	private void initViews(Context context) {
		pageViews = new ArrayList<ImageView>();
		dotViews = new ArrayList<ImageView>();
		imageUrls = new ArrayList<String>();
		linkUrls = new ArrayList<String>();
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		dotContainer = (LinearLayout) findViewById(R.id.linearlayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	/**
	 * 轮播图片状态更新
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < dotViews.size(); i++) {
			if (i == selectItems) {
				dotViews.get(i)
						.setBackgroundResource(R.drawable.icon_store_spot_current);
			} else {
				dotViews.get(i)
						.setBackgroundResource(R.drawable.icon_store_spot_normal);
			}
		}
	}

	/**
	 * The view id is the page position assigned in setData, so it indexes linkUrls directly: the
	 * third page has id 2 and opens linkUrls.get(2). A null link list, a missing index or any
	 * failure in the commit or parameter step is caught and yields null.
	 */
	public String getUrlForView(View v) {
		String url = null;
		try {
			// XXX 通过控件id得到url
			url = linkUrls.get(v.getId());
			AppManager.getCommitManager().commit(CommitMessage.M_SESSIONID);
			url = appendUserParams(url);
		} catch (Exception e) {
			e.printStackTrace();
			url = null;
		}
		return url;
	}

	/**
	 * When a user id is present, appends it as MID together with the session id, choosing the
	 * separator by whether the URL already has a query: "shop/list" becomes
	 * "shop/list?MID=7&sessionId=s", while "shop/list?a=1" becomes
	 * "shop/list?a=1&MID=7&sessionId=s". With no user id, or if anything throws, the URL comes
	 * back unchanged.
	 */
	public String appendUserParams(String url) {
		try {
			if (AppManager.getUserInfo().getUserId() != null) {
				if (url.contains("?")) {
					url = url + "&MID=" + AppManager.getUserInfo().getUserId() + "&sessionId=" + AppManager.getUserInfo().getSessionId();
				}else {
					url = url + "?MID=" + AppManager.getUserInfo().getUserId() + "&sessionId=" + AppManager.getUserInfo().getSessionId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// XXX 检查url，检测是否已有参数
		return url;
	}

	/**
	 * 装填图片数据
	 * 
	 * @param imageUrlList
	 * @param urls
	 * @param context
	 */
	public void setData(List<String> imageUrlList, List<String> urls, Context context) {
		// The lists are copied, so later edits to the caller's lists don't change the shown pages;
		// a null link list stays null.
		List<String> newImageUrls = new ArrayList<String>(imageUrlList);
		List<String> newLinkUrls = urls == null ? null : new ArrayList<String>(urls);
		dotViews.clear();
		pageViews.clear();
		dotContainer.removeAllViews();
		currentIndex = 0;
		this.imageUrls = newImageUrls;
		this.linkUrls = newLinkUrls;
		this.context = context;
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.setMargins(5, 0, 0, 0);
		// 设置需要轮播的图片
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			// The id equals the list position; getUrlForView relies on this to find the link.
			imageView.setId(i);
			imageView.setOnClickListener(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.drawable.img_store_defulet_img);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_store_defulet_img);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.display(imageView,imageUrls.get(i));

			pageViews.add(imageView);

			ImageView dotView = new ImageView(getContext());
			if (i == 0) {
				dotView.setBackgroundResource(R.drawable.icon_store_spot_current);// 默认选中第一图片
			} else {
				dotView.setBackgroundResource(R.drawable.icon_store_spot_normal);
			}
			dotView.setLayoutParams(mParams);
			dotViews.add(dotView);
			dotContainer.addView(dotView);
		}

		viewPager.setFocusable(true);
		// A fresh adapter is set on every call so the pager picks up the rebuilt pageViews list.
		viewPager.setAdapter(new SlideAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Pages are the prebuilt ImageViews in pageViews: each is added to the pager when needed,
	 * removed when dropped and matched by identity. No state is saved or restored.
	 */
	private class SlideAdapter extends PagerAdapter {

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		boolean blnTouch = false;

		@Override
		public void onPageSelected(int arg0) {
			currentIndex = arg0;
			// The page count equals the image count, so the modulo leaves the position unchanged:
			// page 2 of 5 highlights dot 2.
			setImageBackground(arg0 % imageUrls.size());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// States follow ViewPager's constants: 0 idle, 1 dragging, 2 settling. A drag clears
			// blnTouch and settling sets it, so on reaching idle the flag tells whether a settle
			// phase followed the last drag; only if none did, resting on the last page jumps to
			// the first and resting on the first jumps to the last.
			switch (arg0) {
			case 0:
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1
						&& !blnTouch) {
					viewPager.setCurrentItem(0);
				} else if (viewPager.getCurrentItem() == 0 && !blnTouch) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			case 1:
				blnTouch = false;
				break;
			case 2:
				blnTouch = true;
				break;
			}
		}
	}

	private class AutoSlideTask implements Runnable {

		@Override
		public void run() {
			// Holds the pager's monitor while reading the page count and updating the index; the
			// view itself is changed later, on the handler's thread.
			synchronized (viewPager) {
				// 图片未装填时跳过，避免异常终止定时任务
				if (pageViews.size() == 0) {
					return;
				}
				// Wraps to the start: with 3 pages the index runs 0, 1, 2, 0.
				currentIndex = (currentIndex + 1) % pageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		// The URL may be null when the lookup fails, and it is passed on as is.
		String url = getUrlForView(arg0);
		new ShopLauncher().openShopUrl(url);
	}
}
