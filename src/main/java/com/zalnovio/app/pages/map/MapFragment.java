/*
 * createInstance stores the place in the arguments. onCreateView reuses the single map root that
 * ConduitFragAct holds, detaching it from any earlier parent. It then centres and zooms its
 * MapView on the place. Any balloon left from an earlier place is removed, and a new one is
 * anchored at the point. Tapping the balloon's body opens a directions URL; its close button only
 * hides it.
 */
package com.zalnovio.app.pages.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;

/**
 * A place on the map: the activity's one map root (layout map_view) centred on it, with a balloon
 * that shows the place's name and address; a tap on the balloon asks for directions to it.
 */
public class MapFragment extends Fragment {
	private static final String KEY_LAT = "lat";
	private static final String KEY_LNG = "lng";
	private static final String KEY_NAME = "name";
	private static final String KEY_ADDRESS = "address";
	/**
	 * The zoom level for MapView.
	 */
	private static final int ZOOM_LEVEL = 16;

	/**
	 * Places the coordinates, name and address in the arguments, so they are there again when the
	 * fragment is recreated.
	 */
	public static MapFragment createInstance(double lat, double lng, String name, String address) {
		Bundle args = new Bundle();
		args.putDouble(KEY_LAT, lat);
		args.putDouble(KEY_LNG, lng);
		args.putString(KEY_NAME, name);
		args.putString(KEY_ADDRESS, address);
		MapFragment map = new MapFragment();
		map.setArguments(args);
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map root is made once by the activity, so it leaves the view of an earlier map first.
		ViewGroup root = ((ConduitFragAct) getActivity()).getMapRoot();
		// The returned view is added to this fragment's container, and Android refuses a view that
		// still has a parent.
		if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		final double lat = getArguments().getDouble(KEY_LAT);
		final double lng = getArguments().getDouble(KEY_LNG);
		// GeoPoint takes microdegrees as ints; for example, 12.345678 becomes 12345678, and the
		// cast drops any finer digits.
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		MapView mapView = (MapView) root.findViewById(R.id.mapview);
		mapView.getController().setCenter(point);
		mapView.getController().setZoom(ZOOM_LEVEL);

		// The map view is reused across places, so the previous balloon is found by its id and
		// removed, leaving one balloon.
		View oldBalloon = mapView.findViewById(R.id.balloon_main_layout);
		if (oldBalloon != null) {
			mapView.removeView(oldBalloon);
		}
		// Inflated against mapView only for layout params; it is added below with map-anchored
		// params.
		final View balloon = inflater.inflate(R.layout.balloon_overlay, mapView, false);
		((TextView) balloon.findViewById(R.id.balloon_item_title)).setText(getArguments().getString(KEY_NAME));
		((TextView) balloon.findViewById(R.id.balloon_item_snippet)).setText(getArguments().getString(KEY_ADDRESS));
		balloon.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The place is the destination ("daddr") of a maps directions URL, with the
				// doubles in Java's default text form, e.g. "12.5,-3.25".
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng)));
			}
		});
		balloon.findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hidden; the next onCreateView removes this balloon and adds a new one.
				balloon.setVisibility(View.GONE);
			}
		});
		// The GeoPoint anchors the balloon on the map; with BOTTOM_CENTER its bottom middle sits
		// on the point, so it moves with the map.
		mapView.addView(balloon, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER));
		return root;
	}
}
