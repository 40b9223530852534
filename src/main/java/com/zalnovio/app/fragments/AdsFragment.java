package com.zalnovio.app.fragments;

import android.support.v4.app.Fragment;

public class AdsFragment extends Fragment {
	public void onNewAd(int type, String content) {
	}
}
