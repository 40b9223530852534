/*
 * Shows one album's tracks as a list under a header with the album image, author and description,
 * and passes the same entries to the page's AudioController as a playlist. onCreate binds the
 * playback service, looks up the controller for mPageIndex and pushes the tracks. onCreateView
 * adds the header and wraps a per-row adapter in the page list adapter, which shows a loading
 * footer until the data reaches its end. On each data change the header is refreshed on the UI
 * thread and the playlist is rebuilt before the base class handles the change. Tapping a row hands
 * the entry's index to the controller, and a buy button opens the entry's link.
 */
package com.zalnovio.app.pages.audio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.fragments.PageListFragment;
import com.zalnovio.app.layout.LayoutApplier;

import java.util.ArrayList;
import java.util.List;

public class AudioAlbumTracksListFragment extends PageListFragment {
    
    /**
     * Wraps the header view. It is set in onCreateView, and setHeaderData relies on it being set.
     */
    private AQuery mHeaderAq;
    /**
     * Key 0 in mLayouts, which is also used as the default layout.
     */
    private static final int LAYOUT_ID = 0;
    private AudioController mAudioController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
         // Binding only starts a connection, and the binder arrives later through a callback, so
         // the setTracks call below forwards tracks only if the service is already connected.
         bindAudioService();
        mAudioController =
                (AudioController) ((ConduitFragAct) getActivity()).getController(mPageIndex);
        setTracks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View headerView =
                LayoutInflater.from(getActivity()).inflate(mIsRtl ?  R.layout.audio_page_tracks_list_header_rtl : R.layout.audio_page_tracks_list_header, null);
        LayoutApplier.getInstance().applyColors(headerView);
        // The null data and false flag make the header not selectable. It is added before
        // setListAdapter, as ListView on older platforms accepts headers only before an adapter is
        // set.
        mList.addHeaderView(headerView, null, false);
        mHeaderAq = new AQuery(getActivity(), headerView);
        setHeaderData();

        // The cast needs the page data to hold an ArrayList of AudioEntry. ArrayAdapter keeps this
        // list itself, so rows follow the page data's list.
        ArrayList<AudioPageData.AudioEntry> listData =
                (ArrayList<AudioPageData.AudioEntry>) mPageListData.getItems();
        AudioListAdapter adapter =
                new AudioListAdapter(getActivity(), R.id.audio_page_list_item_track_name,
                                     listData);
        
        // The last argument shows the loading footer only while isEOF() is false, that is, while
        // more items may still come.
        mAdapter = new PageListFragment.ListPageAdapter(getActivity(), adapter, R.layout.list_footer_loading_indicator, !mPageListData.isEOF());
        setListAdapter(mAdapter);
        return view;
    }

    private void setHeaderData() {
        // Needs the page data to be an AudioItemData. A blank author uses invisible rather than
        // gone, so the author keeps its space in the header.
        AudioPageData.AudioItemData albumData = (AudioPageData.AudioItemData) mPageListData;
        mHeaderAq.id(R.id.audio_page_list_header_image).image(albumData.getImageUrl());
        if (Utils.Strings.isBlankString(albumData.getAuthor())) {
            mHeaderAq.find(R.id.audio_page_list_header_author).invisible();
        } else {
            mHeaderAq.find(R.id.audio_page_list_header_author).text(albumData.getAuthor()).visible();
        }
        mHeaderAq.find(R.id.audio_page_list_header_title).text(albumData.getDescription());
    }
    
    private boolean bindAudioService() {
        AudioController controller =
                (AudioController) ((ConduitFragAct) getActivity()).getController(mPageIndex);
        // Returns false only when bindService refuses the request, and true when already bound or
        // when a connection is pending.
        return controller.bindAudioService(getActivity());
    }

    @Override
    protected void createLayoutsMap() {
        mDefaultLayout = LAYOUT_ID;
        // Uses the same RTL or LTR header layout that onCreateView inflates.
        mLayouts.put(LAYOUT_ID, mIsRtl ?  R.layout.audio_page_tracks_list_header_rtl : R.layout.audio_page_tracks_list_header);
    }

    @Override
    public void onDataChanged(int resultType, int requestType) {
        // Header views may be touched only on the UI thread, so this part is posted there, while
        // setTracks runs on the caller's thread before the base class is told.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setHeaderData();
            }
        });
        setTracks();
        super.onDataChanged(resultType, requestType);
    }

    private void setTracks() {
        ArrayList<AudioPageData.AudioEntry> listData =
                (ArrayList<AudioPageData.AudioEntry>) mPageListData.getItems();
        // Builds one Track per entry, in list order. For example, with three entries the array has
        // slots 0 to 2, and play(1) in the service starts the second entry's stream.
        AudioService.Track[] tracks = new AudioService.Track[listData.size()];
       
        for (int i = 0; i < listData.size(); i++) {
           tracks[i] = new AudioService.Track();
           tracks[i].name = listData.get(i).getTitle();
           // Every entry needs a non-null stream here, or building the playlist stops partway.
           tracks[i].url = listData.get(i).getStream().getUrl();
        }
        
        mAudioController.setTracks(tracks);
    }

    private class AudioListAdapter extends ArrayAdapter<AudioPageData.AudioEntry> {
        /**
         * The layout is chosen once when the adapter is created, so a later RTL change does not
         * affect rows already built.
         */
        private int mLayoutId = mIsRtl ? R.layout.audio_page_list_item_rtl : R.layout.audio_page_list_item;
        public AudioListAdapter(Context context, int textViewResourceId,
                                List<AudioPageData.AudioEntry> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on every call and is replaced below whenever a row is
            // recycled.
            AudioTrackViewHolder viewHolder =
                    new AudioTrackViewHolder();

            final AudioPageData.AudioEntry audioEntry = getItem(position);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView =
                        inflater.inflate(mLayoutId, parent,
                                         false);
                viewHolder.titleTv =
                        (TextView) convertView.findViewById(R.id.audio_page_list_item_track_name);
                viewHolder.buyButtonTv =
                        (TextView) convertView.findViewById(R.id.audio_page_list_item_buy_button);

                // Keyed tags need an application resource id as the key, and the same key is used
                // to read the holder back when the row is recycled.
                convertView.setTag(R.id.audio_page_tracks_list_item_root,
                                   viewHolder);
                // Colors are applied only to newly inflated rows, and recycled rows keep the
                // colors they already have.
                LayoutApplier.getInstance().applyColors(convertView);
            } else {
                viewHolder =
                        (AudioTrackViewHolder) convertView.getTag(R.id.audio_page_tracks_list_item_root);
            }
            viewHolder.titleTv.setText(audioEntry.getTitle());
            
            // A blank link hides the buy button, so a recycled row doesn't keep an earlier item's.
            if (!Utils.Strings.isBlankString(audioEntry.getBuyLink())) {
                // visible() undoes a GONE left by an earlier item on this recycled row, and
                // clicked() replaces its previous listener.
                AQuery buyBtnAq = new AQuery(viewHolder.buyButtonTv);
                buyBtnAq.text(LocalizationManager.getInstance().getTranslatedString("HtmlTextPurchaseItemBuy", null)).visible().clicked(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent openLinkIntent =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(audioEntry.getBuyLink()));
                        AudioAlbumTracksListFragment.this.startActivity(openLinkIntent);
                    }
                });
            } else {
                viewHolder.buyButtonTv.setVisibility(View.GONE);
            }
            
            // The listener is replaced on every bind, so it always captures this row's current
            // entry.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Uses the entry's own index and not the adapter position, so the header row
                    // does not shift which track is played.
                    mAudioController.onTrackSelected(getActivity(), audioEntry.getIndex());
                }
            });
            return convertView;
        }

        private class AudioTrackViewHolder {
            TextView titleTv;
            TextView buyButtonTv;
        }

    }

}
