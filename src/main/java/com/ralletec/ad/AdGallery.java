/*
 * A Gallery of ad images that advances itself on a timer, pauses while touched and routes taps to
 * web pages, app screens or main-handler messages according to each AdItem's type. setData
 * supplies the items, the interval and the selection listener, and must run before startAutoScroll
 * or any selection. A java.util.Timer task posts to a Handler, which changes the selection on the
 * thread that created the view. The timer is cancelled on detach and recreated on reattach, and
 * rescheduled there if auto-scroll had been started. Flings become single-step D-pad key events,
 * so one swipe moves one item.
 */
package com.ralletec.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;
import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ShopLauncher;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdGallery extends Gallery implements View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
	private ArrayList<AdItem> items;
	/**
	 * Set false by onTouch while a finger is down; the timer task skips its ticks while this is
	 * false.
	 */
	private boolean autoScrolling = false;
	private int intervalMillis = 0;
	private OnSelectListener selectionListener;
	private Timer timer;
	/**
	 * Remembers that startAutoScroll was called, so onAttachedToWindow can reschedule after a
	 * detach has cancelled the timer.
	 */
	private boolean autoScrollStarted = false;
		
	public AdGallery(Context context) {
		super(context);
		this.context = context;
		
		timer = new Timer();
	}
	
	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		timer = new Timer();
	}
	
	public AdGallery(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		
		timer = new Timer();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	/**
	 * True when the gesture ends more than 50 px to the right of where it started, which onFling
	 * treats as a move to the previous item.
	 */
	private boolean isLeftFling(MotionEvent e1, MotionEvent e2){
		return (e2.getX() > e1.getX() + 50); 
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		final int keyCode;
		if(isLeftFling(e1, e2)){
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		}else{
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		
		// A D-pad key event moves the selection by exactly one item, unlike the default fling,
		// which can skip several; returning true stops the Gallery's own fling handling.
		onKeyDown(keyCode, null);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
        if (MotionEvent.ACTION_UP == action||MotionEvent.ACTION_CANCEL == action) {
             setRunFlag(true);
        }else{
        	setRunFlag(false);
        }
        
		// Returning false leaves the event to the Gallery, so touch scrolling still works while
		// auto-scroll is paused.
		return false;
	}

	public void setRunFlag(boolean runFlag){
		autoScrolling = runFlag;
	}
		
	private Context context;
	/**
	 * Created without a looper, so it delivers to the thread that built the view and keeps
	 * selection changes off the Timer thread. At the last item it jumps back to 0; otherwise it
	 * sends key code 22 (KEYCODE_DPAD_RIGHT) to step forward. For example, with 4 items, position
	 * 3 wraps to 0.
	 */
	private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             super.handleMessage(msg);
             int ss = getSelectedItemPosition();
             Logger.log("startAutoScroll ss = "+ ss + ",Count =" + getCount() );
             if(ss  >= getCount() -1){
            	 setSelection(0, true);
             }else{
            	 onKeyDown(22, null);
             }
        }
   };
   public void startAutoScroll(){
	   autoScrollStarted = true;
	   if(timer == null){
		   return;
	   }
	   // Runs on the Timer's background thread every intervalMillis, first after one interval. The
	   // period comes from setData and must be positive, since Timer rejects zero.
	   timer.schedule(new TimerTask(){
		   public void run() {
			   if(autoScrolling){
				   Message msg = new Message();
				   Logger.log("startAutoScroll = "+getSelectedItemPosition() + ",Count =" + getCount());
				   
				   int position = getSelectedItemPosition();
			        int valide = getCount()-1;
			        if(position == valide){
			        	msg.what = 0;
			        }else{
			        	msg.what = position+1;
			        }
					scrollHandler.sendMessage(msg);
			   }
	       }
	   }, intervalMillis, intervalMillis);
   }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already created a timer, so this only acts after onDetachedFromWindow
		// has nulled it.
		if(timer == null){
			timer = new Timer();
			if(autoScrollStarted){
				startAutoScroll();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		// Drops any step already posted by the timer so it cannot run after the view is gone.
		scrollHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index,
			long arg3) {
		try {
			// index is the adapter position, which matches the items list. Any exception here,
			// such as an out-of-range index, is printed and the click is ignored.
			AdItem adItem = items.get(index);
			
			AppManager.trackEvent("Analytics", "onclickAd", "Analytics");
			int type = adItem.getType();
			if(type ==  adItem.TYPE_NONE){
				MessageSender.send(AppManager.getMainHandler(), 22, null);
			}else{
				if(type ==  adItem.TYPE_WEB){
					//open web page
					MessageSender.send(AppManager.getMainHandler(), 22, null);
					
					openLink(adItem.getLinkUrl(),adItem.getTitle());
				}else if(type ==  adItem.TYPE_ACTION){
					//user action
					MessageSender.send(AppManager.getMainHandler(), 22, null);
					openPersonalPage();
				}else if(type ==  adItem.TYPE_DIRECT){
					//inner target action
					MessageSender.send(AppManager.getMainHandler(), 22, null);
					openTarget(adItem.getLinkUrl());
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void openTarget(String targetPage){
		// Matching is by substring in this order, so a target containing both ShopPage and
		// OnlinePage opens the shop.
		if(targetPage.contains("ShopPage"))
		{
			new ShopLauncher().openShop();
		}else if(targetPage.contains("OnlinePage")){
			MessageSender.send(AppManager.getMainHandler(), 5, null);
		}else if(targetPage.contains("PersonalPage")){
			MessageSender.send(AppManager.getMainHandler(), 1, null);
		}else if(targetPage.contains("WiFiListPage")){
			MessageSender.send(AppManager.getMainHandler(), 205, null);
		}else{
			// any other target is an activity class name
			String className = "com.ralletec.activity."+targetPage;
			AppManager.getCommonUtils().openActivityByName(AppManager.getCurrentActivity(), className);
		}
	}
	public void openLink(String adurl,String adtitle){
		if(!adurl.startsWith("http://") && !adurl.startsWith("https://")){
			adurl = "http://" + adurl;
		}
		
		JSONObject data = new JSONObject();
		try {
			data.put(AppConstants.shopAdUKey, adurl);
			ShopLauncher shopLauncher = new ShopLauncher();
			MessageSender.send(AppManager.getMainHandler(), 1, null);
			boolean showItemTitle = true;
			shopLauncher.openWebPage(adurl,adtitle,showItemTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class GalleryAdapter extends BaseAdapter{

		public int getCount() {
			return items.size();
		}

		public Object getItem(int paramInt) {
			return null;
		}

		public long getItemId(int paramInt) {
			return paramInt;
		}

		/**
		 * Reuses convertView through its ViewHolder and decodes the item's image file on every
		 * call. If decoding fails, BitmapFactory returns null and the image is cleared.
		 */
		public View getView(int position, View convertView, ViewGroup paramViewGroup)
		{
			View view = null;
			ViewHolder holder = null;
			if(convertView == null)
			{
				view = LayoutInflater.from(context).inflate(R.layout.adgallery_image, null);
				view.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				holder = new ViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.gallery_image);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			Logger.log("AdGallery = " + items.get(position).getImagePath());
			Bitmap bmp = BitmapFactory.decodeFile(items.get(position).getImagePath());
			holder.image.setImageBitmap(bmp);
			return view;
		}
		
	}
	
	class ViewHolder{
		ImageView image;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// There is no null check, so setData must have supplied a listener before any selection
		// happens.
		selectionListener.onSelect(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	public void setData(ArrayList<AdItem> adItems,int period,OnSelectListener listener){
		intervalMillis = period;
		selectionListener = listener;
		
		items = adItems;
		setAdapter(new GalleryAdapter());
		
		setOnItemClickListener(this);
		setOnTouchListener(this);
		this.setOnItemSelectedListener(this);
		this.setSoundEffectsEnabled(false);
		// Selecting 0 starts at the first ad and fires onItemSelected, which updates the helper's
		// indicator.
		setSelection(0);
		setFocusableInTouchMode(true);
	}
	public void openPersonalPage(){
		MessageSender.send(AppManager.getMainHandler(), 1, null);
	}
}
