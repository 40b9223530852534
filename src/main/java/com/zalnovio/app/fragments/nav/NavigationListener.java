/*
 * Gets the index of the page row chosen in ListNavigationFragment's list.
 */
package com.zalnovio.app.fragments.nav;

public interface NavigationListener {
	void onPageClicked(int pageIndex);
}
