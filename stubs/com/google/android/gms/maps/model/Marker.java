// A stand-in for Google Maps' Marker (map rendering), written for this project: a marker put on
// the map, with the options it was made from.
package com.google.android.gms.maps.model;

public final class Marker {

	final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}
}
