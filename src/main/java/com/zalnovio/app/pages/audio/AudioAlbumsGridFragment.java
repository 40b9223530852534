/*
 * Finds the page's AudioController through the hosting ConduitFragAct, by the page index in the
 * arguments. It fills a GridView with an ArrayAdapter over the AudioPageData albums. Each cell
 * shows its album image through AQuery, plus the title. A tap passes the grid position to the
 * controller. The host must be a ConduitFragAct, and the arguments must carry KEY_PAGE_INDEX.
 */
package com.zalnovio.app.pages.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.BasePageController;

/**
 * An audio page with several albums: a grid of their images and titles; choosing one opens its
 * track list through AudioController.onAlbumSelected.
 */
public class AudioAlbumsGridFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.audio_page, container, false);
		// Final, since the click listener below keeps using the same controller.
		final AudioController controller = (AudioController) ((ConduitFragAct) getActivity())
				.getController(getArguments().getInt(BasePageController.KEY_PAGE_INDEX));
		GridView grid = (GridView) root.findViewById(R.id.audio_page_albums_container);
		// The adapter is backed by the page's album list, so a grid position is also the index
		// into getItems.
		grid.setAdapter(new ArrayAdapter<AudioPageData.Album>(getActivity(), R.layout.audio_page_album,
				((AudioPageData) controller.getPageData()).getItems()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// getView inflates cells itself, so colors are applied only to a new cell; a
					// recycled cell keeps them and only its content is rebound.
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.audio_page_album, parent, false);
					LayoutApplier.getInstance().applyColors(convertView);
				}
				AudioPageData.Album album = getItem(position);
				AQuery aq = new AQuery(convertView);
				aq.id(R.id.audio_page_album_image).image(album.getImageUrl());
				aq.id(R.id.audio_page_album_title).text(album.getTitle());
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The controller opens the album's track list from this position.
				controller.onAlbumSelected(getActivity(), position);
			}
		});
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}
}
