/*
 * Gets the page's AudioController through ConduitFragAct by the page index. It takes the album's
 * AudioItemData from the tab index, and the track at the item index, all from the arguments. The
 * view shows the album image through AQuery, the track's 1-based number and its title. An RTL app
 * layout picks the mirrored layout file.
 */
package com.zalnovio.app.pages.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.BasePageController;

/**
 * The chosen track of an album: the album's image, the track's number in the album and its title.
 */
public class AudioTrackDetailsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean isRtl = AppData.getInstance().getAppLayout().getMeta().isRtl();
		// The RTL flag of the app layout selects between two layout files that share the same view
		// ids.
		View root = inflater.inflate(isRtl ? R.layout.audio_page_details_page_rtl : R.layout.audio_page_details_page,
				container, false);
		Bundle args = getArguments();
		AudioController controller = (AudioController) ((ConduitFragAct) getActivity())
				.getController(args.getInt(BasePageController.KEY_PAGE_INDEX));
		AudioPageData.AudioItemData album =
				(AudioPageData.AudioItemData) controller.getTabData(args.getInt(BasePageController.KEY_TAB_INDEX));
		int index = args.getInt(BaseCmsPageController.KEY_ITEM_INDEX);
		// The item index must be within the album's track list; otherwise get throws.
		AudioPageData.AudioEntry track = (AudioPageData.AudioEntry) album.getItems().get(index);

		AQuery aq = new AQuery(root);
		aq.id(R.id.audio_page_details_page_album_image).image(album.getImageUrl());
		// The stored index is 0-based, so the first track (index 0) shows as "1".
		aq.id(R.id.audio_page_details_page_track_index).text(String.valueOf(index + 1));
		aq.id(R.id.audio_page_details_page_track_title).text(track.getTitle());
		LayoutApplier.getInstance().applyColors(root);
		return root;
	}
}
