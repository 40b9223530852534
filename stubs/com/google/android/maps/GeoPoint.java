// Stand-in for Google's v1 maps com.google.android.maps.GeoPoint (not served by a registry): a place
// in microdegrees.
package com.google.android.maps;

/**
 * No getters, unlike the real class.
 */
public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}
}
