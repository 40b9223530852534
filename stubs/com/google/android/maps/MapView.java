// Stand-in for Google's v1 maps com.google.android.maps.MapView (not served by a registry): a plain
// view in layout map_view that draws no map. Its controller takes the centre and zoom; a child
// placed at a GeoPoint (MapView.LayoutParams) sits in the middle of the view.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final MapController mController = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			// Always centred; the real view places the child at point.
			super(width, height, Gravity.CENTER);
			this.point = point;
		}
	}
}
