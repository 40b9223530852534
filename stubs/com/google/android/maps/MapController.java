// Stand-in for Google's v1 maps com.google.android.maps.MapController (not served by a registry):
// keeps the centre and zoom that it is given; the stand-in MapView draws no map.
package com.google.android.maps;

public class MapController {
	private GeoPoint mCenter;
	private int mZoom;

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}

	public int setZoom(int zoomLevel) {
		mZoom = zoomLevel;
		return mZoom;
	}
}
