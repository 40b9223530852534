package com.zalnovio.app.fragments.nav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.layout.LayoutApplier;

/**
 * List navigation: a row for each page; choosing a row shows that page.
 */
public class ListNavigationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.list_layout, container, false);
		// The row layout follows the app's text direction, mirrored for right-to-left apps.
		int resId = AppData.getInstance().getAppLayout().getMeta().isRtl() ? R.layout.list_item_view_rtl : R.layout.list_item_view_ltr;
		setPages((AdapterView<ListAdapter>) root.findViewById(android.R.id.list), resId, Utils.LIST_PLACEMENT);
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}

	/** Shows the app's pages in that list or grid, each in the item layout; choosing one shows that page. */
	protected void setPages(AdapterView<ListAdapter> pagesView, int itemLayoutId, int placement) {
		pagesView.setAdapter(new NavigationAdapter(getActivity(), itemLayoutId, R.id.list_item_text,
				AppData.getInstance().getPages(), placement));
		// The clicked position is used as the page index, so rows must stay in AppData's page
		// order. The host activity must implement NavigationListener, or the cast throws.
		pagesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((NavigationListener) getActivity()).onPageClicked(position);
			}
		});
	}
}
