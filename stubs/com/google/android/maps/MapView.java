// Stand-in for Google's v1 maps com.google.android.maps.MapView (not served by a registry): a plain
// view in layout map_view that draws no map.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
