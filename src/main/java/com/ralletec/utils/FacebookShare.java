/*
 * Wraps the Facebook SDK for login and link sharing. initSdk, reached through init, has to run
 * first: it starts the SDK, creates a CallbackManager and registers a login callback whose success
 * path calls fetchUserInfo. fetchUserInfo reads Graph profile fields and hands them to
 * commitFacebookLogin, which sends them to the server and writes them to preferences. share builds
 * a new CallbackManager and ShareDialog on each call, then shareLink either opens the dialog or
 * posts through ShareApi. The SDK delivers login and share results only once the host activity
 * passes its onActivityResult to handleActivityResult.
 */
package com.ralletec.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ralletec.wifishareV2.MainActivity;

import org.json.JSONObject;

public class FacebookShare {

	/**
	 * Set on each share call and sent with a failed-share report, so it holds the tag of the
	 * latest share.
	 */
	public String shareTag;
	Activity activity;
	private  final String publishPermission = "publish_actions";
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;

	public String idKey ="id";
	public String nameKey = "name";
	public String birthdayKey = "birthday";
	public String linkKey = "link";
	public String genderKey = "gender";
	public String localeKey = "locale";
	public String emailKey = "email";
	public String userLocaleKey = "locale";
	/**
	 * Recomputed on every share call from ShareDialog.canShow for link content; shareLink reads it
	 * to choose between the dialog and ShareApi.
	 */
	public boolean canShowDialog ;
	public Handler handler;
	public String shareDescription = "";

	/**
	 * Used by both the dialog path and the ShareApi path. Only an error reports to the request
	 * manager, with "false" and -1. A success shows an alert only when a post id comes back, and a
	 * cancel just logs.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Logger.log("HelloFacebook =Canceled");
		}

		@Override
		public void onError(FacebookException error) {
			Logger.log("HelloFacebook =onError");
			showResult("error", error.getMessage());
			AppManager.getRequestManager().commitShareRet(null, shareTag, "Facebook", null,shareDescription, "false", -1);
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Logger.log("onSuccess =onSuccess");
			String postId = result.getPostId();
			if (null!=postId) {
				String showResult = "ok";
				showResult("success", showResult);
			}
		}

		private void showResult(String showTitle, String showResult) {
			new AlertDialog.Builder(AppManager.getCurrentActivity()).setTitle(showTitle)
					.setMessage(showResult)
					.setPositiveButton(android.R.string.cancel, null)
					.show();
		}
	};

	private void shareLink(String title,String descr, String linkUri) {
        Profile profile = Profile.getCurrentProfile();
		Uri parse = Uri.parse(ServerUrls.iconUrl);
		ShareLinkContent content = new ShareLinkContent.Builder()
		    .setContentTitle(title)
		    .setContentDescription(descr)
		    .setContentUrl(Uri.parse(linkUri))
		    .setImageUrl(parse)
            .build();
		// Without the dialog, posting needs both a current Profile and publish_actions; if either
		// is missing, nothing is posted and no callback runs.
		if (canShowDialog ) {
			shareDialog.show(content);
		}else{
            if(profile!=null && hasPublishPermission()){
                ShareApi.share(content, shareCallback);

            }
        }
	}

    /**
     * True only when there is a current access token and it has been granted publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(publishPermission);
    }

    private void fetchUserInfo() {
	Bundle params = new Bundle();
	GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
            new GraphRequest.GraphJSONObjectCallback() {
		@Override public void onCompleted(JSONObject object, GraphResponse response) {
            Logger.log("GraphResponse user -------------" + response.toString()+",object ="+object);
            try {
                // The id is required. A missing id, or a null object from a failed request,
                // throws, and the catch logs the user out. Optional fields that are absent become
                // the literal text "null", not a Java null.
                String id = object.getString(idKey);
                String birthday = object.has(birthdayKey)?object.getString(birthdayKey):"null";
                String gender = object.has(genderKey)?object.getString(genderKey):"null";
                String email = object.has(emailKey)?object.getString(emailKey):"null";
                String locale = object.has(localeKey)?object.getString(localeKey):"null";
                String link = object.has(linkKey)?object.getString(linkKey):"null";
                String name = object.has(nameKey)?object.getString(nameKey):"null";

                commitFacebookLogin(handler, id, birthday, gender, email, locale, link, name);
            } catch (Exception e) {
                logout();
            }
		}
	});
	Bundle parameters = new Bundle();
	AccessToken.getCurrentAccessToken();
	parameters.putString("fields", "id,name,link,gender,birthday,email,locale,age_range");
	parameters.putString("User", "locale");
	request.setParameters(parameters);
	request.executeAsync();
}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Forwards to whichever CallbackManager was created last. After share, that is the share
	 * manager; before initSdk or share has run, the field is null.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	public void init(Bundle savedInstanceState) {
		activity = MainActivity.getInstance();
		initSdk(savedInstanceState, activity);
	}

    public void initSdk(Bundle savedInstanceState, Activity activity) {
		// An activity already held, for example the one set by init, is kept; the argument is used
		// only while the field is still null.
		if(this.activity==null){
			this.activity = activity;
		}

		if(this.activity==null){
			Logger.log("facebook init error");
			return;
		}

        FacebookSdk.sdkInitialize(this.activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Logger.log("check Login ok");
						Profile profile = Profile.getCurrentProfile();
						fetchUserInfo();

						if(profile!=null){
							Logger.log(profile.getId());
						}
					}

					@Override
					public void onCancel() {
						Logger.log("check Login ok onCancel");
					}

					@Override
					public void onError(FacebookException error) {
						Logger.log("check Login ok exception"+error );
						// A login error posts code 9999 with "Bind fail" to the main handler,
						// while a cancel only logs.
						MessageSender.send(AppManager.getMainHandler(), 9999, "Bind fail");
					}

		});


    }

	public void release() {
	}

	public void reset() {
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void commitFacebookLogin(Handler s, String id, String birthday,
			String gender, String email, String locale, String link, String name) {

		// The upload and the preference writes happen only when a stored mid exists; otherwise the
		// profile data is dropped. "facebookid" receives the display name and "facebookuid"
		// receives the Graph id.
		String mid = AppManager.getPreferences().getString(CommitMessage.M_MID);
		if (mid != null) {
			AppManager.getRequestManager().facebookLoginforAllMessage(s, mid, id, birthday, gender,
					email, locale, link, name);
			AppManager.getPreferences().putString("facebookid", name);
			AppManager.getPreferences().putString("facebookuid", id);

		}
	}

	public void share(String title,String desc,String url, Activity activity,String shareTag) {
		this.shareTag = shareTag;
		// This new CallbackManager replaces the one from initSdk. The share callback is registered
		// on it before shareLink runs, so dialog results have a receiver.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(activity);
		canShowDialog= ShareDialog.canShow(ShareLinkContent.class);
		shareDialog.registerCallback(callbackManager, shareCallback);
		shareLink(title,desc, url);
	}
}
