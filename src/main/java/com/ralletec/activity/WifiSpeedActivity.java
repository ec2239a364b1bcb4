/*
 * Runs a download speed test and shows the result on a rotating needle gauge. startSpeedTest
 * starts one thread that downloads into the shared ByteCounter and a second thread that posts
 * uiHandler messages about once a second. The handler turns bytesPerSecond into KB/s samples,
 * moves the needle from previousAngle, and on the final message shows the average, a usage hint
 * and submits the speed. loadShareUrl asks for a promote id whose reply arrives as what 70 and
 * fills shareUrl for the share button. onCreate must create speedCounter before the first test
 * starts.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.ralletec.counter.ByteCounter;
import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.LocationHelper;
import com.ralletec.utils.Logger;
import com.ralletec.utils.ServerUrls;
import com.ralletec.utils.ShareDialog2;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class WifiSpeedActivity extends Activity implements View.OnClickListener{
	
	private TextView titleText, startButtonText;
	private ImageView backButton, dowhatImage,needleView;
	private Button shareButton;
	private LinearLayout dowhatLayout;
	private TextView dowhatText, ssidText;
	private TextView speedText;
	private Button startButton;
	byte[] dataBuffer = null;
	private final int unsetValue = -1;
	private final int stepValue = 1;
	private final int zeroValue = 0;
	private int lastResult = -1;
	RotateAnimation needleAnimation;
	/**
	 * Start angle for the next needle rotation; -30 equals speedToAngle(0), the zero mark of the
	 * gauge.
	 */
	private long previousAngle = -30;
	ShareDialog2 shareHelper;
	String shareUrl;
	ByteCounter speedCounter=null;
	/**
	 * Last progress value shown, kept across runs, so an equal next reading can be bumped by one.
	 */
	public long lastSpeed = 0l;
	long currentSpeed=0l,averageSpeed=0l,sumSpeed=0l;
	/**
	 * KB/s samples of the current run; startSpeedTest clears them and averageSpeed is their mean.
	 */
	List<Long> speedSamples= new ArrayList<Long>();
	/**
	 * Created on the main thread, so the worker threads' messages are handled there: 1 is
	 * progress, 0 is the end of a run, 70 is the promote-id reply.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (startButton != null && speedText != null) {
				switch (msg.what) {
				case 70:
					handlePromoteResponse(msg.obj);
					break;
				case 0://接受完毕
					lastResult =-1;
					//格式化显示
					currentSpeed=speedCounter.bytesPerSecond/1024l;
					speedSamples.add(currentSpeed);
					Logger.log("tem****"+currentSpeed);
					Iterator<Long> speedIter = speedSamples.iterator(); //先迭代出来
					while (speedIter.hasNext()) { //遍历每一个对象
						Long speedTem = speedIter.next(); //也是从first往后遍历
						sumSpeed=sumSpeed+speedTem;
					} 
					// The list is never empty here because a sample was just added, so the
					// division cannot be by zero.
					averageSpeed=sumSpeed/speedSamples.size();
					// Reset so the next message sums its samples from zero instead of adding to
					// this total.
					sumSpeed=0l;
					speedText.setText(formatSpeed(averageSpeed));
					updateSpeedHint();
					startButton.setClickable(true);
					startButtonText.setClickable(true);
					startButton.setBackgroundResource(R.drawable.wifi_speed_speed_unpress);
					startButtonText.setTextColor(getResources().getColor(R.color.color_black));
					// fillAfter keeps the needle at the final angle once the run is over.
					animateNeedle(Double.parseDouble(""+averageSpeed),true);
					commitSpeed(averageSpeed);
					break;
				case 1://正在接受
					//格式化显示
					currentSpeed=speedCounter.bytesPerSecond/1024l;
					// Equal readings are bumped and the bumped value is stored: raw 30, 30, 30
					// gives 30, 31, 30, and the bumped values also enter the average.
					if (currentSpeed==lastSpeed) {
						currentSpeed=currentSpeed+1;
					}
					speedSamples.add(currentSpeed);
					Logger.log("tem****"+currentSpeed);
					Iterator<Long> speedIter1 = speedSamples.iterator(); //先迭代出来
					while (speedIter1.hasNext()) { //遍历每一个对象
						Long speedTem = speedIter1.next(); //也是从first往后遍历
						sumSpeed=sumSpeed+speedTem;
					} 
					averageSpeed=sumSpeed/speedSamples.size();
					sumSpeed=0l;
					// Progress shows the current sample, while the average is shown only at the
					// end.
					speedText.setText(formatSpeed(currentSpeed));
					lastSpeed=currentSpeed;
					animateNeedle(Double.parseDouble(""+currentSpeed),false);
					break;
				}
			}
		}
	};

	/**
	 * Picks an image and text by averageSpeed in KB/s: below 10 chat, below 20 internet, below 45
	 * music, below 60 movies, below 80 game, otherwise download. A negative value fails the first
	 * test and lands in the internet band.
	 */
	private void updateSpeedHint() {
		dowhatLayout.setVisibility(View.VISIBLE);
		Long speedHint = averageSpeed;
		String chatHint = getResources().getString(R.string.cur_speed)+" "+formatSpeed(speedHint);
		if (speedHint >= 0 && speedHint < 10) {
			dowhatImage.setImageResource(R.drawable.wifi_speed_chat);
			chatHint += "\n" + getResources().getString(R.string.speed_chat);
		} else if (speedHint < 20) {
			dowhatImage.setImageResource(R.drawable.speed_internet);
			chatHint += "\n" + getResources().getString(R.string.speed_internet);
		} else if (speedHint < 45) {
			dowhatImage.setImageResource(R.drawable.speed_music);
			chatHint += "\n" + getResources().getString(R.string.speed_music);
		} else if (speedHint < 60) {
			dowhatImage.setImageResource(R.drawable.speed_movies);
			chatHint += "\n" + getResources().getString(R.string.speed_movies);
		} else if (speedHint < 80) {
			dowhatImage.setImageResource(R.drawable.speed_game);
			chatHint += "\n" + getResources().getString(R.string.speed_game);
		} else {
			dowhatImage.setImageResource(R.drawable.speed_download);
			chatHint += "\n" + getResources().getString(R.string.speed_download);
		}
		dowhatText.setText(chatHint);

	}

	// 速度值转换为角度
	public int speedToAngle(double speed) {
		int angle = 210;
		if (speed >= 0 && speed <= 50) {
			angle = (int) ((speed / 50) * 30 - 30);
		} else if (speed > 50 && speed <= 100) {
			angle = (int) ((speed / 100) * 30);
		} else if (speed > 100 && speed <= 400) {
			angle = (int) (((speed / 400) * 60) + 30);
		} else if (speed > 400 && speed <= 1024) {
			angle = (int) (((speed / 1024) * 60) + 90);
		} else if (speed > 1024 && speed <= 2048) {
			angle = (int) (((speed / 2048) * 30) + 150);
		} else if (speed > 2048 && speed <= 5120) {
			angle = (int) (((speed / 5120) * 30) + 180);
		} else {
			angle = 210;
		}
		return angle;
	}

	/**
	 * Above 1024 the value is shown in MB with its fraction: 2560 gives "2.5MB/S". Exactly 1024
	 * stays "1024KB/S".
	 */
	public String formatSpeed(long speed) {
		String hint= speed+"KB/S";
		if(speed > 1024){
			
			// Float division with no rounding, so the fraction is printed as it comes.
			hint = (speed / 1024f)+"MB/S";
		}
		return hint;
	}

	/**
	 * Always requests a promote id, with the reply going to handlePromoteResponse. With a stored
	 * id, shareUrl is set at once from the stored short url or from spreadUrl plus the id. Without
	 * one, shareUrl stays null until the reply arrives, and the share button shows the network
	 * error toast.
	 */
	public void loadShareUrl() {
		String promoteId = AppManager.getPreferences().getString(CommitMessage.M_PROMOTE_ID);
		if (promoteId == null) {
			AppManager.getApiClient().applySpread(uiHandler, 70);
		} else {
			// 异步更新传播地址
			AppManager.getApiClient().applySpread(uiHandler, 70);
			// 使用本地旧址先分享
			String shortUrl = AppManager.getPreferences().getString(CommitMessage.M_SHORTURL);
			Logger.log("---------------------------------------"+shortUrl);
			if (shortUrl != null) {
				shareUrl = shortUrl;
			} else {
				// 如果本地旧址都没有 则用默认的传播地址
				shareUrl = ServerUrls.spreadUrl + promoteId;
			}
		}
	}
	protected void animateNeedle(double speed,boolean animationResult) {
		int ca =speedToAngle(speed);
		Logger.log("********************begin:"+previousAngle+"***end:"+ca);
		// Pivots on the view's right edge at half its height, turning from the last angle to the
		// new one.
		needleAnimation = new RotateAnimation(previousAngle,ca ,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// One second matches the polling interval, so each rotation ends about when the next
		// sample arrives.
		needleAnimation.setDuration(1000);
		if(animationResult){
			needleAnimation.setFillAfter(true);
		}
		needleView.startAnimation(needleAnimation);
		// The next rotation starts where this one ended, even when fillAfter is off.
		previousAngle = ca;
	}
	/**
	 * Plays the rotate resource and keeps its end state; a later startAnimation on the same view
	 * replaces it.
	 */
	public void startRotation(ImageView image){
		Animation animation = AnimationUtils.loadAnimation(WifiSpeedActivity.this, R.anim.speedrotate);
		animation.setFillAfter(true);
		image.startAnimation(animation);
	}
	
	private String wifiPrefix = "wifi:";
	private String wifiIdKey = "wifiid";
	private String gprsKey = "gprs";

	/**
	 * Gathers user id, ssid, bssid, resolution and location, then submits the speed as a KB/s
	 * string. Any exception is swallowed, so a failed submit is silent.
	 */
	public void commitSpeed(Long speedNum) {
		
		try {
			String userid = AppManager.getUserManager()
					.getUserId();
			WifiInfo wifiInfo= AppManager.getNetworkManager().getConnectionInfo(this);
			String ssid = AppManager.getWifiUtils().getSsid(wifiInfo);
			String bssid = null;
			if (wifiInfo!=null) {
				bssid =wifiInfo.getBSSID() ;
			}
			String dResolution = AppManager.getDeviceInfo().getResolution();
			LocationHelper.LocationInfo lbsInfo = LocationHelper.getLocation(AppManager.getAppContext());
			String lat = null;
			String lng = null;
			if (lbsInfo != null) {
				lat = String.valueOf(lbsInfo.latitude);
				lng = String.valueOf(lbsInfo.longitude);
			}
			
			String connectionType = wifiPrefix;
			// Mobile is checked first, so it wins if both are reported as connected. With neither
			// connected the type stays "wifi:".
			if (AppManager.getNetworkManager().isMobileConnected(AppManager.getAppContext())) {
				connectionType = gprsKey;
			} else if (AppManager.getNetworkManager().isWifiConnected(
					AppManager.getAppContext())) {
				if (wifiInfo!=null && AppManager.getWifiUtils().getSsid(wifiInfo).equals(AppConstants.wifiIdSuffix)) {
					connectionType = wifiIdKey;
				}else {
					if (wifiInfo!=null) {
						// For example "wifi:" plus the normalized ssid, a colon and the bssid.
						connectionType = wifiPrefix + AppManager.getWifiUtils().normalizeSsid(wifiInfo.getSSID()) + ":"+wifiInfo.getBSSID();
					}
				}
			}
			AppManager.getApiClient().commitSpeedInfo(userid,connectionType , ssid, bssid, speedNum+"",dResolution, lat, lng, null, null, null, null, null, -1);
		} catch (Exception e) {
		}
	}
	/**
	 * Accepts the success code or 1021 and stores the returned id unless it is a single space. A
	 * missing key or a non-string obj throws and is swallowed, leaving shareUrl unchanged.
	 */
	public void handlePromoteResponse(Object obj) {
		try {
			JSONObject response = new JSONObject((String) obj);
			String resultCode = response.getString(CommitMessage.M_SUCCESS);
			if (resultCode.equals(CommitMessage.M_SUCCESSCODE)
					|| resultCode
							.equals(CommitMessage.M_SUCCESSCODE_ERROR_1021)) {
				String promoteId = response
						.getString(CommitMessage.M_RETOBJ);
				if (promoteId != null && !promoteId.equals(" ")) {
					//存化proteId
					AppManager.getPreferences().putString(CommitMessage.M_PROMOTE_ID, promoteId);
					String shortUrl = AppManager.getPreferences().getString(CommitMessage.M_SHORTURL);
					Logger.log("---------------------------------------"+shortUrl);
					if (shortUrl != null) {
						shareUrl = shortUrl;
					} else {
						shareUrl = ServerUrls.spreadUrl + promoteId;
					}
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Locks the start button until message 0 re-enables it, so only one run is in flight. The
	 * needle is reset to zero and the samples are cleared before the threads start.
	 */
	public void startSpeedTest() {
		//指针复位
		startButton.setClickable(false);
		startButtonText.setClickable(false);
		startButton.setBackgroundResource(R.drawable.wifi_speed_speed_press);
		startButtonText.setTextColor(getResources().getColor(R.color.color_gray));
		needleView = (ImageView) findViewById(R.id.iv_needle);
		animateNeedle(0,false);
		//清空数据
		speedSamples.clear();	
		currentSpeed = 0;
		averageSpeed = 0l;
		sumSpeed = 0l;
		// Final so the polling thread can ask whether the download is still running.
		final Thread downloader = new Thread() {
			public void run() {
				Logger.log("**********开始  ReadFile*******");
				// fills speedCounter: totalBytes the file size, bytesRead the bytes read, bytesPerSecond the rate
				AppManager.getSpeedTester(AppManager.getAppContext()).download(ServerUrls.speedTestUrl, speedCounter);
			}
		};
		downloader.start();
		new Thread() {
			public void run() {
				Logger.log("**********开始  netWorkSpeedInfo1*******");
				// Sends a progress message about once a second until the counter is full or the
				// download ends. Then it sends 0 and rewinds bytesRead for the next run.
				while(speedCounter.bytesRead < speedCounter.totalBytes && downloader.isAlive())
				{
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					uiHandler.sendEmptyMessage(1);
				}
				// Sent once, after the loop, and handled as the end of the run.
				uiHandler.sendEmptyMessage(0);
				// Rewinds the read count after the final message, so the next run's loop condition
				// starts from zero.
				speedCounter.bytesRead=0l;	
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgBack:
			finish();
			break;
		case R.id.start_button:
			dowhatLayout.setVisibility(View.GONE);
			startSpeedTest();
			break;
		case R.id.wifiSpeed_btnShare:
			Logger.log("wifiSpeed:"+shareUrl);
			// The share hint uses the praise text only above 200 KB/s: 300 gives the prefix,
			// "300KB/S" and the suffix, and 200 or less gives the slow text.
			Long speedVal = averageSpeed;			
			String shareSpeedHint = speedVal>200 ? getResources().getString(R.string.share_speed_pre) + formatSpeed(speedVal) + getResources().getString(R.string.share_speed_end):getResources().getString(R.string.share_speed_slow);
			if (shareUrl != null) {
				// The dialog is built on each click with the current url and hint.
				shareHelper = new ShareDialog2(this,shareUrl,getResources().getString(R.string.app_name),shareSpeedHint,uiHandler);
				shareHelper.show();
			} else {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.wifispe);
		// 标题文字
		backButton = (ImageView) findViewById(R.id.title_imgBack);
		titleText = (TextView) findViewById(R.id.title_txtMidTitle);
		titleText.setText(R.string.Test_wifi_spreed);
		backButton.setOnClickListener(this);
		
		
		// 可以下载什么
		dowhatLayout = (LinearLayout) findViewById(R.id.wifiSpeed_linearDowhat);
		dowhatText = (TextView) findViewById(R.id.wifiSpeed_txtDowhat);
		dowhatImage = (ImageView) findViewById(R.id.wifiSpeed_imgDowhat);
		shareButton = (Button) findViewById(R.id.wifiSpeed_btnShare);
		ssidText = (TextView) findViewById(R.id.wifiSpeed_ssid);
		shareButton.setOnClickListener(this);
		//指针
		needleView = (ImageView) findViewById(R.id.iv_needle);
		// 测速界面设置
		startButton = (Button) findViewById(R.id.start_button);
		startButtonText = (TextView) findViewById(R.id.start_button_text);
		speedText = (TextView) findViewById(R.id.Speed_text);
		// Must exist before startSpeedTest below, which hands it to the download and reads it in
		// the polling loop.
		speedCounter = new ByteCounter();
		Logger.log("wifispeedActivity = "+needleView.getWidth());

		startButton.setOnClickListener(this);
		startRotation(needleView);
		lastResult = -1;
		boolean state = AppManager.getCommonUtils().isNetworkAvailable(this);
		// The test starts on its own when the network is available. Otherwise the start button is
		// greyed out and a toast is shown.
		if (state) {
			startSpeedTest();
		} else {
			startButton.setClickable(false);
			startButtonText.setClickable(false);
			startButton.setBackgroundResource(R.drawable.wifi_speed_speed_press);
			startButtonText.setTextColor(getResources().getColor(R.color.color_gray));
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
		}
		WifiInfo wifiInfo = AppManager.getNetworkManager().getConnectionInfo(this);
		if (wifiInfo != null) {
			String connetedSSID = AppManager.getWifiUtils().normalizeSsid(wifiInfo.getSSID());
			ssidText.setText(connetedSSID);
		}
		loadShareUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getWifiUtils().setCurrentActivity(this);
	}

}
