/*
 * Shows a map fragment with markers for nearby Wi-Fi spots. onCreate asks the fragment for the map
 * asynchronously. onMapReady then requests nearby spots from the API, with the reply routed to
 * messageHandler under code 52. If a device location is available it also marks that point, and it
 * stores the map in the map field. handleResponse parses the JSON reply into the markers list and
 * addMarkers draws them. addMarkers returns without drawing while map is still null.
 */
package com.ralletec.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.LocationHelper;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMap extends FragmentActivity implements View.OnClickListener,OnMapReadyCallback{
	private ImageView backButton;
	private TextView titleText;
	/**
	 * Null until onMapReady assigns it; addMarkers checks for that.
	 */
	public com.google.android.gms.maps.GoogleMap map =null;
	/**
	 * Created during construction on the main thread, so handleMessage runs there too; case 52
	 * matches the request code passed in onMapReady.
	 */
	Handler messageHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			Logger.log("handlemessage " + msg.what);
			switch (msg.what) {
			case 52:
				handleResponse(msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getActivityHelper().setCurrentActivity(this);
		setContentView(R.layout.google_map);
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.title_imgBack);
		titleText = (TextView) findViewById(R.id.title_txtTitle);
		titleText.setText(R.string.wifimap);
		backButton.setOnClickListener(this);
	}
	/**
	 * Replaced by handleResponse and read by addMarkers.
	 */
	List<MarkerInfo> markers = new ArrayList<MarkerInfo>();
	public void addMarkers()
	{
		if(markers==null||map==null) return;
		// Every iteration moves the camera to its spot at zoom 13, so after the loop the camera
		// rests on the last spot in the list.
		for(int i=0;i<markers.size();i++){
			MarkerInfo marker = markers.get(i);
			LatLng location = new LatLng(marker.latitude,marker.longitude);
			map.setMyLocationEnabled(true);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
			com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();;
			// All nearby spots share the same marker icon and are titled with their SSID.
			com.google.android.gms.maps.model.BitmapDescriptor img = BitmapDescriptorFactory.fromResource(R.drawable.wifimap);
			markerOptions.title(marker.ssid).position(location).icon(img);
			map.addMarker(markerOptions);
		}
	}
	@Override
	public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
		// The nearby-spot request is sent before the device's own marker is placed and before map
		// is assigned.
		AppManager.getApi().getNearWifi(messageHandler, 52);
		// When no location is available, no marker for the device is added and the camera is not
		// moved here.
		LocationHelper.LocationInfo location = LocationHelper.getLocation(AppManager.getContext());
		if(location!=null){
			LatLng marker = new LatLng(location.latitude,location.longitude);
			googleMap.setMyLocationEnabled(true);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 13));
			com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();;
			markerOptions.position(marker);
			googleMap.addMarker(markerOptions);
		}
		map= googleMap;
	}
	
	/**
	 * The marker list is replaced only when the success field equals the success code. Any
	 * exception, including obj not being a String, ends the method; the exception is logged.
	 */
	public void handleResponse(Object obj) {
		try {
			JSONObject object = new JSONObject((String)obj);
			String result = object.getString(CommitMessage.M_SUCCESS);
			if (result.equals(CommitMessage.M_SUCCESSCODE)) {
				// The list is cleared only after the success check passes, so a failed reply keeps
				// the old list. An exception part-way through the loop leaves a partly filled list
				// that is not drawn.
				markers.clear();
				JSONArray array = object.getJSONArray(CommitMessage.M_RETOBJ);
			  for(int i=0;i<array.length();i++){
				  MarkerInfo marker = new MarkerInfo();
				  JSONObject spot = array.getJSONObject(i);
				  marker.ssid = spot.getString(CommitMessage.M_SSID);
				  marker.longitude = spot.getDouble(CommitMessage.M_LONGITUDE);
				  marker.latitude = spot.getDouble(CommitMessage.M_LATITUDE);
				  markers.add(marker);
			  }
			  addMarkers();
			}
		} catch (Exception e) {
			Logger.log("handleResponse failed " + e);
		}
	}
	
	/**
	 * Plain holder for one parsed spot; the boxed Double values are unboxed when building the
	 * LatLng.
	 */
	public class MarkerInfo
	{
		  public String ssid;
		  public Double longitude;
		  public Double latitude;
	}
	
	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener.
		switch (v.getId()) {
		case R.id.title_imgBack:
			finish();
			break;
		}
	}
}
