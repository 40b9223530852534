package com.zalnovio.app.pages.audio;

import android.support.v4.app.Fragment;

public class AudioTrackDetailsFragment extends Fragment {
}
