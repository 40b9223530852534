package com.zalnovio.app.pages.map;

import android.support.v4.app.Fragment;

public class MapFragment extends Fragment {
	public static MapFragment createInstance(double lat, double lng, String name, String address) {
		return new MapFragment();
	}
}
