package com.zalnovio.app.fragments.nav;

import android.support.v4.app.Fragment;

public class GridFragment extends Fragment {
}
