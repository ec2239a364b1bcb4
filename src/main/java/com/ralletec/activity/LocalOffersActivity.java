/*
 * Lists nearby offers for the current user after a single device location fix. onCreate builds the
 * title bar and an empty list, then startLocation shows a loading dialog and asks the location
 * client for one fix. A good fix goes to requestLocalOffers, whose GET reply parseOffers turns
 * into the shared offers list, sorted nearest first and shown through OfferAdapter. The loading
 * dialog is dismissed on each ending path: a bad fix, a missing session, an HTTP failure or a
 * reply. Row images load through bitmapUtils, which onResume creates, and tapping a row opens that
 * offer's url in a web view.
 */
package com.ralletec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralletec.progressDialog.LoadingDialog;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalOffersActivity extends Activity implements OnClickListener {

	private ImageView backButton;
	private ImageView settingButton;
	private TextView titleText;
	
	/**
	 * Single list owned by the activity; parseOffers hands this same instance to the adapter, so a
	 * position means the same offer in the adapter and in the item click handler.
	 */
	List<Offer> offers =  new ArrayList<LocalOffersActivity.Offer>();
	OfferAdapter adapter;
	ListView listView;
	public BitmapUtils bitmapUtils;
	LoadingDialog loadingDialog;
	
	/**
	 * One row's data, filled from one JSON object by parseOffers; distance sets the sort order and
	 * is shown with an " M" suffix.
	 */
	public class Offer{
		String title;
		String imageUrl;
		int   id;
		int   distance;
		String url;
		String logoUrl;
		String description;
	}
	
	/**
	 * Orders offers by ascending distance, so offers at 1200 and 300 are listed as 300 then 1200;
	 * equal distances compare as 0.
	 */
	public class DistanceComparator implements Comparator {
		@Override
		public int compare(Object first, Object second) {
			Offer a1 = (Offer)first;
			Offer a2 = (Offer)second;
            return new Integer(a1.distance).compareTo(new Integer(a2.distance));
		}
		
	}
	
	/**
	 * JSON field names read from each element of the returned offer array; a missing field makes
	 * the get call throw, which ends parsing of the rest of the array.
	 */
	public final String keyDistance = "DISTANCE";
	public final String keyAdImage  = "AD_IMAGE";
	public final String keyMadId    = "MAD_ID";
	public final String keyAdUrl    = "AD_URL";
	public final String keyTitle	= "TITLE";
	public final String keyMerchantLogo = "MERCHANT_LOGO";
	public final String keyDescription = "DESCRIPTION";
	
	/**
	 * Appends one Offer per array element and never clears the list first, so a second call would
	 * add the offers again. Parsing stops at the first bad element but keeps offers already added,
	 * and the adapter is still given the list and refreshed because that step sits outside the
	 * try.
	 */
	public void parseOffers(JSONArray array){
		try {
			if(array != null && array.length() != 0){
				for(int i = 0; i < array.length();i++){
					Offer offer = new Offer();
					offer.id = array.getJSONObject(i).getInt(keyMadId);
					offer.imageUrl = array.getJSONObject(i).getString(keyAdImage);
					offer.distance = array.getJSONObject(i).getInt(keyDistance);
					offer.url = array.getJSONObject(i).getString(keyAdUrl);
					offer.title = array.getJSONObject(i).getString(keyTitle);
					offer.description = array.getJSONObject(i).getString(keyDescription);
					offer.logoUrl = array.getJSONObject(i).getString(keyMerchantLogo);
					offers.add(offer);
					
				    // Sorting runs after each append, so the list is already in distance order if
				    // a later element fails to parse.
				    Collections.sort(offers, new DistanceComparator());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// adapter is null only before initListView, which onCreate runs before startLocation.
		if(adapter != null){
			adapter.setOffers(offers);
			adapter.notifyDataSetChanged();
		}
	}
	
	AMapLocationClient locationClient;
	/**
	 * The dialog is created and shown only when none exists yet. setOnceLocation(true) makes the
	 * client report a single fix, delivered to the listener below.
	 */
	public void startLocation(){
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(this,R.style.LoadingDialogStyle);
			loadingDialog.show();
		}
		
		AMapLocationListener listener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// A null result, or one for which getErrorCode() is not 0, sends no request. It only shows
				// the hint toast and closes the dialog.
				if(amapLocation != null && amapLocation.getErrorCode() == 0){
					Logger.log("amapLocation == " + amapLocation);
					requestLocalOffers(amapLocation);
				}else{
					Toast.makeText(LocalOffersActivity.this, R.string.open_local, Toast.LENGTH_LONG).show();
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
				}
			}
		};
	
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(listener);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setOnceLocation(true);
		locationClient.setLocationOption(option);
		locationClient.startLocation();
        
	}
	
	/**
	 * Server paths are relative: serverBaseUrl is prefixed as is, with no separator added between
	 * the two parts.
	 */
	public String toImageUrl(String path){
        return ServerUrls.serverBaseUrl + path;
	}
	
	/**
	 * Needs a session id; without one it shows a login hint and closes the dialog instead of
	 * sending. The request URL carries the session id and the fix's latitude and longitude.
	 */
	public void requestLocalOffers(AMapLocation amapLocation){
	    HttpUtils httpUtils = new HttpUtils();
	    String sessionId = AppManager.getUserSession().getSessionId();
	    if(sessionId == null){
	    	Toast.makeText(this, R.string.login_pre, Toast.LENGTH_LONG).show();
	    	if(loadingDialog != null){
				loadingDialog.dismiss();
			}
	    	return;
	    }
		String requestUrl = AppManager.getRequestService().getLocalOffersReq(sessionId, amapLocation.getLatitude(), amapLocation.getLongitude());
		// Replies to the same GET URL may be served from the xUtils cache for up to 10 000 ms,
		// that is 10 seconds.
		httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
	    Logger.log("xutils req = " + requestUrl);
	    RequestParams params = new RequestParams();
	    httpUtils.send(HttpRequest.HttpMethod.GET,requestUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Logger.log("xutils  error = " + error +",msg = " + msg);
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Logger.log("xutils req= " + info.result);
				try {
					JSONObject response = new JSONObject(info.result);
					JSONArray retFields = response.getJSONArray(CommitMessage.M_RETOBJ);
					parseOffers(retFields);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
			}
		});
	}

	private void initTitleBar() {
		backButton = (ImageView) findViewById(R.id.title_imgEvent);
		backButton.setImageResource(R.drawable.selector_bg_btn_back_justin);
		backButton.setOnClickListener(this);
		settingButton = (ImageView) findViewById(R.id.title_imgSetting);
		settingButton.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.mine_local_offers);
	}
	
	/**
	 * Keeps a row's views in the row's tag so a recycled row skips the view lookups.
	 */
	private class ViewHolder{
		@ViewInject(R.id.image_icon)
		private ImageView imageIcon;
		@ViewInject(R.id.distance)
		private TextView distanceText;
		@ViewInject(R.id.title)
		private TextView titleText;
		@ViewInject(R.id.description)
	    private TextView descriptionText;
	}

	/**
	 * Used only for images not yet in the disk cache, so only freshly downloaded images fade in.
	 */
	public class ImageLoadCallback extends DefaultBitmapLoadCallBack<ImageView> {
		private final ViewHolder holder;

		public ImageLoadCallback(ViewHolder holder) {
			this.holder = holder;
			Logger.log("news CustomBitmapLoadCallBack =");
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
			onImageLoading(container, uri, config, total, current);
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			onImageLoaded(container, uri, bitmap, config, from);
		}

		public void onImageLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
			Logger.log("news onLoading =" + uri + ",current = " + current);
		}

		public void onImageLoaded(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			Logger.log("news onLoadCompleted =" + uri);
			fadeInBitmap(container, bitmap);
		}
	}

	/**
	 * Fully transparent first layer (color 0) of the fade.
	 */
	ColorDrawable placeholderDrawable = new ColorDrawable(0);

	/**
	 * Cross-fades from the transparent placeholder to the loaded bitmap over 500 ms.
	 */
	private void fadeInBitmap(ImageView imageView, Bitmap bitmap) {
		TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
				placeholderDrawable,
				new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(drawable);
		drawable.startTransition(500);
	}

	/**
	 * Starts with its own empty list until setOffers hands it the activity's list; setOffers
	 * ignores null, so the adapter never holds a null list.
	 */
	public class OfferAdapter extends BaseAdapter {
		List<Offer> offers = new ArrayList<Offer>();
		public void setOffers(List<Offer> offers){
			if(offers != null){
				this.offers = offers;
			}
		}
		@Override
		public int getCount() {
			return offers.size();
		}

		@Override
		public Object getItem(int position) {
			return offers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses a recycled row when given one, otherwise inflates one and stores its holder in
		 * the tag. The image path prefers imageUrl and falls back to logoUrl only when imageUrl is
		 * null.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.activity_local_offers_item, null);
				holder.titleText = (TextView) view.findViewById(R.id.title);
				holder.imageIcon = (ImageView) view.findViewById(R.id.image_icon);
				holder.distanceText = (TextView) view.findViewById(R.id.distance);
				holder.descriptionText = (TextView) view.findViewById(R.id.description);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				Offer offer = offers.get(position);
				if(offer != null){
					String imageUrl;
					if(offer.imageUrl != null){
						imageUrl = offer.imageUrl;
					}else{
						imageUrl = offer.logoUrl;
					}
					String url = toImageUrl(imageUrl);

					// A disk-cache hit is displayed directly; a miss is downloaded with
					// ImageLoadCallback so it fades in.
					File cacheFile = bitmapUtils.getBitmapFileFromDiskCache(url);
					if (cacheFile != null && cacheFile.exists()) {
						Logger.log("news cache ");
						bitmapUtils.display(holder.imageIcon, url);
					} else {
						Logger.log("news imageurl "+ url);
						bitmapUtils.display(holder.imageIcon, url,new ImageLoadCallback(holder));
					}
					holder.titleText.setText(offer.title);
					// A distance of 350 is shown as "350 M".
					holder.distanceText.setText(offer.distance + " M");
					holder.descriptionText.setText(offer.description);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	
	/**
	 * Creates adapter before startLocation can deliver data. A row tap opens OnLineWebViewActivity
	 * with the offer's url under the "url" key.
	 */
	public void initListView(){
		adapter = new OfferAdapter();
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Offer offer = offers.get(position);
				try {
					Intent intent = new Intent(LocalOffersActivity.this, OnLineWebViewActivity.class);
					// The activity is started from the application context rather than from this
					// activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("url", offer.url);
					intent.putExtras(bundle);
					AppManager.getAppContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_imgEvent:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_offers);
		initTitleBar();
		initListView();
		startLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppManager.getActivityTracker().setCurrentActivity(this);
		AppManager.getFacebookHelper().reset();
		// A new BitmapUtils is made on each resume and must exist before getView runs. Loading and
		// failure show the same placeholder, RGB_565 uses 2 bytes per pixel, and bitmaps are
		// capped at the screen size scaled down by 3.
		bitmapUtils = new BitmapUtils(this);
		// image defualt img
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_store_defulet_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_store_defulet_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the location client so no fix is delivered after the activity is
		// gone; nulling it means a second call skips this block.
		if(locationClient != null){
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
		super.onDestroy();
	}
}
