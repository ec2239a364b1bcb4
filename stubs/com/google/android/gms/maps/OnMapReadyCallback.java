// A stand-in for Google Maps' OnMapReadyCallback (map rendering), written for this project.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
