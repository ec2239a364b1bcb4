/*
 * Presents a bottom-anchored share sheet and sends the tapped target's invite text through the
 * matching channel. The invite text is the app's invite-title string, a space, and the url given
 * at construction. The constructor inflates the layout, points every button at this object's
 * onClick and builds the dialog, so show() can be called at any later time. Most branches log an
 * analytics event and commit a report through AppManager before sharing. Channels are ShareSDK
 * platforms, an ACTION_SEND chooser, a Facebook helper or PathShare; ShareSDK outcomes reach the
 * caller's Handler as messages 7700, 7701 or 7702.
 */
package com.ralletec.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.line.Line;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.whatsapp.WhatsApp;

import com.ralletec.path.PathShare;
import com.ralletec.wifishareV2.R;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, so any view id handled in onClick only fires if the constructor
 * also registered that view.
 */
public class BasicShareDialog implements View.OnClickListener {
	 /**
	  * The dialog, display and views are captured once in the constructor; the button fields are
	  * read only there, to attach listeners.
	  */
	 Dialog dialog;
	 Display display;
	 Context context;
	 TextView cancelText;
	 LinearLayout wechatButton;
	 LinearLayout whatsAppButton;
	 LinearLayout facebookButton;
	 LinearLayout pathButton;
	 LinearLayout twitterButton;
	 LinearLayout lineButton;
	 LinearLayout bbmButton;
	 LinearLayout instagramButton;
	 String url;
	 
	 OnekeyShare oneKeyShare;
	 private Handler handler;
	 
	 //set the app name
	 private String appName=AppManager.getAppContext().getResources().getString(R.string.app_name);
	 /**
	  * Field initializers run before the constructor body, so this already holds the invite title
	  * when the constructor appends the url; with title T and url U the final text is "T U".
	  */
	 private String shareText=AppManager.getAppContext().getResources().getString(R.string.invite_link_title);
	 PathShare pathShare;
	 
	 /**
	  * Relays ShareSDK results to the caller's Handler: 7700 on error, 7701 on completion, 7702 on
	  * cancel, each also logged. The handler field is read when a callback fires, not when this
	  * object is built, so it sees the value the constructor assigned.
	  */
	 PlatformActionListener shareListener=new PlatformActionListener() {
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Message message=handler.obtainMessage();
			message.what=7700;
			handler.sendMessage(message);
			Logger.log("*****onError"+arg0+"---"+arg1+"---"+arg2);
		}
		
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			Message message=handler.obtainMessage();
			message.what=7701;
			handler.sendMessage(message);
			Logger.log("*****onComplete"+arg0+"---"+arg1+"---"+arg2);
		}
		
		public void onCancel(Platform arg0, int arg1) {
			Message message=handler.obtainMessage();
			message.what=7702;
			handler.sendMessage(message);
			Logger.log("*****onCancel"+arg0+"---"+arg1);
		}
	};
	
	 /**
	  * Same relay as shareListener, except that completion sends no message and logs nothing.
	  */
	 PlatformActionListener silentListener=new PlatformActionListener() {
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Message message=handler.obtainMessage();
			message.what=7700;
			handler.sendMessage(message);
			Logger.log("*****onError"+arg0+"---"+arg1+"---"+arg2);
		}
		
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		}
		
		public void onCancel(Platform arg0, int arg1) {
			Message message=handler.obtainMessage();
			message.what=7702;
			handler.sendMessage(message);
			Logger.log("*****onCancel"+arg0+"---"+arg1);
		}
	};
	
	/**
	 * The handler receives listener messages and is also passed on to PathShare; the url is
	 * appended to the share text and is also sent separately as a link to several platforms.
	 */
	public BasicShareDialog(Context context,String url,Handler handler){
		this.context=context;
		this.url=url;
		this.handler=handler;
		shareText+=" "+url;
		
		oneKeyShare=new OnekeyShare();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_share, null);
		// Makes the sheet at least as wide as the default display.
		view.setMinimumWidth(display.getWidth());
		
		cancelText = (TextView) view.findViewById(R.id.share_txtCancel);
		facebookButton = (LinearLayout) view.findViewById(R.id.share_LinearfaceBook);
		twitterButton = (LinearLayout) view.findViewById(R.id.share_linearTwitter);
		lineButton = (LinearLayout) view.findViewById(R.id.share_linearLine);
		bbmButton = (LinearLayout) view.findViewById(R.id.share_linearBBM);
		wechatButton = (LinearLayout) view.findViewById(R.id.share_linearWeChat);
		whatsAppButton = (LinearLayout) view.findViewById(R.id.share_linearWhatsApp);
		pathButton = (LinearLayout) view.findViewById(R.id.share_linearPath);
		instagramButton = (LinearLayout) view.findViewById(R.id.share_instagram);
		
		cancelText.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		lineButton.setOnClickListener(this);
		bbmButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		whatsAppButton.setOnClickListener(this);
		pathButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		
		// Bottom-left gravity with zero offsets pins the sheet to the bottom edge of the window;
		// the style resource controls its appearance.
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
	}
	
	/**
	 * Looks for an activity that accepts ACTION_SEND of text/plain and whose package name or class
	 * name, lowercased, contains pkgName. Stops at the first match and returns true; returns false
	 * when nothing matches or no such activity exists. pkgName itself is not lowercased, so only a
	 * lowercase argument can match; for example "twitter" matches a package named
	 * com.example.twitter.
	 */
	public Boolean isAppInstalled(Context context, String pkgName) {
	    final Intent mainIntent = new Intent(Intent.ACTION_SEND);
	    mainIntent.setType("text/plain");
	    List pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
	    Boolean reval = false;
	    if (pkgAppsList.isEmpty() == false)
	    {
	    	for (int i = 0; i < pkgAppsList.size(); i++) {
	            ResolveInfo packageInfo = (ResolveInfo) pkgAppsList.get(i);
	            if (packageInfo.activityInfo.packageName.toLowerCase().contains(
	                    pkgName)
	                    || packageInfo.activityInfo.name.toLowerCase().contains(
	                            pkgName)) {
	                reval = true;
	                mainIntent.setPackage(packageInfo.activityInfo.packageName);
	                break;
	            }
	        }
		}
	    return reval;
	}
	
	//show share dialog
	public void show(){
		dialog.show();
	}
	
	/**
	 * Repeats the ACTION_SEND lookup of isAppInstalled. On a match it reports the share, dismisses
	 * the sheet and launches a chooser with subject WiFiShare and the message as text. With no
	 * match it only shows a toast and leaves the sheet open.
	 */
	public void shareViaApp(Context context,String message,String app){
		 final Intent mainIntent = new Intent(Intent.ACTION_SEND);
         mainIntent.setType("text/plain");
         List pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
         boolean reval = false;
         if (pkgAppsList.isEmpty() == false)
         {
 	        for (int i = 0; i < pkgAppsList.size(); i++) {
 	            ResolveInfo packageInfo = (ResolveInfo) pkgAppsList.get(i);
 	            if (packageInfo.activityInfo.packageName.toLowerCase().contains(
 	                    app)
 	                    || packageInfo.activityInfo.name.toLowerCase().contains(
 	                            app)) {
 	                reval = true;
 	                // Setting the package narrows the chooser to the matched app's text-sharing
 	                // activities.
 	                mainIntent.setPackage(packageInfo.activityInfo.packageName);
 	                break;
 	            }
 	        }
         }
         if(reval==true){
        	AppManager.getShareReporter().commitShareRet(null, "App", "BBM", null, message, null, -1);
 	       dialog.dismiss();
 		   mainIntent.putExtra(Intent.EXTRA_SUBJECT, "WiFiShare");
 		   mainIntent.putExtra(Intent.EXTRA_TEXT, message);
           context.startActivity(Intent.createChooser(mainIntent, "Select app to share"));
         }
         else{
 			Toast.makeText(context, R.string.apk_not_install, Toast.LENGTH_LONG).show();
 		}
	}
	
	/**
	 * Uses the same substring match as isAppInstalled, but over activities that resolve
	 * ACTION_MAIN with no category or type. An app therefore counts as present when it exposes any
	 * main-action activity, whether or not it accepts shared text.
	 */
	public Boolean isLauncherAppInstalled(Context context, String pkgName) {
	    final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
	    List pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
	    Boolean reval = false;
	    if (pkgAppsList.isEmpty() == false)
	    {
	    	for (int i = 0; i < pkgAppsList.size(); i++) {
	            ResolveInfo packageInfo = (ResolveInfo) pkgAppsList.get(i);
	            if (packageInfo.activityInfo.packageName.toLowerCase().contains(
	                    pkgName)
	                    || packageInfo.activityInfo.name.toLowerCase().contains(
	                            pkgName)) {
	                reval = true;
	                mainIntent.setPackage(packageInfo.activityInfo.packageName);
	                break;
	            }
	        }
		}
	    return reval;
	}

	/**
	 * Dispatches on the tapped view id. Branches that check for an app dismiss the sheet only when
	 * sharing goes ahead. When the app is missing they show a toast and keep the sheet open, so
	 * another target can be picked.
	 */
	public void onClick(View v) {
		boolean isAppInstalled;
		switch (v.getId()) {
		case R.id.share_txtCancel:
			dialog.dismiss();
			break;

		case R.id.share_LinearfaceBook:
			AppManager.trackEvent("Analytics", "shareSDK", "facebook");
			 String shareEmailSubject = AppManager.getAppContext().getResources().getString(R.string.app_name);
		     // Facebook gets its own text, the sharecontext string plus the url, with the app name
		     // as subject. No install check is made here; the share is delegated to AppManager's
		     // Facebook helper along with the current activity.
		     String fbShareText = AppManager.getAppContext().getResources().getString(R.string.sharecontext)+" "+url;
		     AppManager.getShareReporter().commitShareRet(null, "App", "Facebook", null, fbShareText, "true", -1);
		     Logger.log("facebook share");
		     dialog.dismiss();
		     AppManager.getFacebookShare().share(shareEmailSubject, fbShareText, url, AppManager.getActivity(), "App");
			break;

		case R.id.share_linearTwitter:
			AppManager.trackEvent("Analytics", "shareSDK", "Twitter");
			// This pre-check only chooses between proceeding and the toast; shareViaApp runs the
			// same lookup again and does the dismissing and launching.
			isAppInstalled=isAppInstalled(context, "twitter");
			if(isAppInstalled==true){
				AppManager.getShareReporter().commitShareRet(null, "App", "Twitter", null, shareText, null, -1);
				shareViaApp(context, shareText, "twitter");
			}else{
		        Toast.makeText(context, R.string.ssdk_line_client_inavailable, Toast.LENGTH_SHORT).show();
			}
			
			break;

		case R.id.share_linearLine:
			AppManager.trackEvent("Analytics", "shareSDK", "Line");
			
			// share to Line with ShareSDK
            Platform.ShareParams shareParams=new Platform.ShareParams();
            shareParams.text=shareText;
            Platform line=ShareSDK.getPlatform(Line.NAME);
            // The report, toast, share and dismiss all happen only when ShareSDK says the Line
            // client is usable.
            if(line.isClientValid()){
            	   	AppManager.getShareReporter().commitShareRet(null, "App", "Line", null, shareText, null, -1);
            		Toast.makeText(context, R.string.ssdk_oks_sharing, Toast.LENGTH_SHORT).show();
            		line.share(shareParams);
            		dialog.dismiss();
            }else {
                Toast.makeText(context, R.string.ssdk_line_client_inavailable, Toast.LENGTH_SHORT).show();
            }
			break;

		case R.id.share_linearWhatsApp:
			AppManager.trackEvent("Analytics", "shareSDK", "whatsapp");
			// WhatsApp gets the remote icon as image, the url as site url, the invite text, and
			// the app name as title.
			WhatsApp.ShareParams sp = new WhatsApp.ShareParams();
			sp.imageUrl=ServerUrls.iconUrl;
			sp.setSiteUrl(url);
			sp.setText(shareText);
			sp.setTitle(appName);
			Platform whatsApp = ShareSDK.getPlatform(WhatsApp.NAME);
			if (whatsApp.isClientValid()) {
				AppManager.getShareReporter().commitShareRet(null, "App", "WhatsApp", null, shareText, null, -1);
				Toast.makeText(context, R.string.share_sharing, Toast.LENGTH_SHORT).show();
				whatsApp.share(sp);
				dialog.dismiss();
			}else{
				Toast.makeText(context, R.string.share_whatsapp_uninstall, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.share_linearWeChat:
			AppManager.trackEvent("Analytics", "shareSDK", "wechat");
			// uses share sdk wechat
			Wechat.ShareParams sp0 = new Wechat.ShareParams();
			sp0.title = appName;
			sp0.text = shareText;
			sp0.shareType = 4; // web page
			sp0.imageUrl = ServerUrls.iconUrl;
			sp0.url = url;
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			// The listener is attached before the client check and before share(), so any
			// callbacks from this share post to the handler.
			wechat.setPlatformActionListener(shareListener); 
			if (wechat.isClientValid()) {
				AppManager.getShareReporter().commitShareRet(null, "App", "WeChat", null, shareText, null, -1);
				Toast.makeText(context, R.string.ssdk_oks_sharing, Toast.LENGTH_SHORT).show();
				wechat.share(sp0);
				dialog.dismiss();
			} else {
			 Toast.makeText(context, R.string.ssdk_wechat_client_inavailable, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.share_linearBBM:
			AppManager.trackEvent("Analytics", "shareSDK", "BBM");
			// No pre-check here: shareViaApp finds the app, commits the report and shows the
			// not-installed toast itself.
			shareViaApp(context, shareText, "bbm");
			break;

		case R.id.share_linearPath:
			AppManager.trackEvent("Analytics", "shareSDK", "path");
			dialog.dismiss();
			// The sheet is closed before sharing whatever the outcome. PathShare is created on
			// first use and reused for later Path taps on this sheet.
			if(pathShare==null){
				pathShare=new PathShare();
			}
			AppManager.getShareReporter().commitShareRet(null, "App", "Path", null, shareText, null, -1);
			Toast.makeText(context, R.string.sharing, Toast.LENGTH_LONG).show();
			pathShare.startShare(context, handler,shareText);
			break;
		case R.id.share_instagram:
			// A match on either launcher-activity substring counts as installed; the second
			// matches any package or class containing instagram.android. No analytics event is
			// logged for this target. Results come back to the handler through shareListener, and
			// the image sent is the remote JPEG logo.
			if(isLauncherAppInstalled(context,"msow.nsoe")||isLauncherAppInstalled(context, "instagram.android")){
				AppManager.getShareReporter().commitShareRet(null, "App", "Instagram", null, shareText, null, -1);
				Instagram.ShareParams isp = new Instagram.ShareParams();
				isp.text = shareText;
				isp.setUrl(url);
				isp.setText(shareText);
				isp.setImageUrl(ServerUrls.logoJpgUrl);
				Platform instagram = ShareSDK.getPlatform(Instagram.NAME);
				instagram.setPlatformActionListener(shareListener);
					instagram.share(isp);
					dialog.dismiss();
			}else{
		        Toast.makeText(context, R.string.apk_not_install, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
