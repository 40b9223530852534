package com.zalnovio.app.fragments.nav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.layout.LayoutApplier;

/**
 * Grid navigation: a cell for each page; choosing a cell shows that page.
 */
public class GridFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.grid_layout, container, false);
		GridView gridView = (GridView) root.findViewById(R.id.grid_view);
		gridView.setAdapter(new NavigationAdapter(getActivity(), R.layout.grid_item_view, R.id.list_item_text,
				AppData.getInstance().getPages(), Utils.GRID_PLACEMENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((NavigationListener) getActivity()).onPageClicked(position);
			}
		});
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}
}
