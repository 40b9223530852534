package com.zalnovio.app.fragments.nav;

import android.support.v4.app.Fragment;

public class ListNavigationFragment extends Fragment {
}
