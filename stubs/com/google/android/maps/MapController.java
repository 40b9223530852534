// Stand-in for Google's v1 maps com.google.android.maps.MapController (not served by a registry):
// takes the centre and zoom of the stand-in MapView, which draws no map.
package com.google.android.maps;

public class MapController {
	public void setCenter(GeoPoint point) {
	}

	public int setZoom(int zoomLevel) {
		// Unclamped here; the real controller clamps the returned level.
		return zoomLevel;
	}
}
