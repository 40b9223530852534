/*
 * Inflates the grid layout and hands its grid view to the inherited setPages, with the grid cell
 * layout and the grid placement. The icons are therefore sized for grid cells, at 64 dp in Utils,
 * and the layout colors are then applied.
 */
package com.zalnovio.app.fragments.nav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;

/**
 * Grid navigation: a cell for each page, as the list navigation shows its rows.
 */
public class GridFragment extends ListNavigationFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.grid_layout, container, false);
		// The grid view is cast to AdapterView<ListAdapter>, so it can take the same page adapter
		// setup as the list navigation.
		setPages((AdapterView<ListAdapter>) root.findViewById(R.id.grid_view), R.layout.grid_item_view, Utils.GRID_PLACEMENT);
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}
}
