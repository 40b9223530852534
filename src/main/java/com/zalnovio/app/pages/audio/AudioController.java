/*
 * Page controller for the audio section. It picks the fragment to show, binds the app to the
 * playback service and routes album and track selections. The constructor makes one empty
 * item-data slot per album in the page data. onAlbumSelected loads or refreshes a slot and sets
 * mIsAlbumSelected, so getPageDetailFragment returns the track list. onTrackSelected clears that
 * flag, starts playback through the binder and adds the player panel if it is missing. mBinder is
 * set and cleared by the connection callbacks and by unbindAudioService.
 */
package com.zalnovio.app.pages.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.pages.BaseCmsPageController;

import java.util.ArrayList;

public class AudioController extends BaseCmsPageController {
    /**
     * Stays null until the service connects, and again after a disconnect or unbind.
     */
    private AudioService.LocalBinder mBinder;
    /**
     * Chooses which detail fragment getPageDetailFragment builds.
     */
    private boolean mIsAlbumSelected = false;

    public AudioController(BasePageData pageData, Context appContext) {
        super(pageData, appContext);
        mItemsLists = new ArrayList<ItemData>();

        // For example, four albums give slots 0 to 3, each a new AudioItemData, so onAlbumSelected
        // can index mItemsLists directly.
        int tabNumber = ((AudioPageData) pageData).getItems().size();
        for (int i = 0; i < tabNumber; i++) {
            mItemsLists.add(i, createItemData(i));
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for a service running in the same process, which returns its
            // LocalBinder.
            mBinder = (AudioService.LocalBinder) service;
        }
    };

    @Override
    protected ItemData createItemData(int index) {
        return new AudioPageData.AudioItemData();
    }
    
    @Override
    public Fragment getPageFragment() {
        AudioPageData audioPageData = (AudioPageData) mPageData;
        // With one album the track list is shown directly, and with two or more a grid of albums
        // is shown first.
        return audioPageData.getItems().size() > 1 ? new AudioAlbumsGridFragment()
                                                   : new AudioAlbumTracksListFragment();
    }

    @Override
    public Fragment getPageDetailFragment() {
        return mIsAlbumSelected ? new AudioAlbumTracksListFragment() : new AudioTrackDetailsFragment(); 

    }

    public boolean bindAudioService(FragmentActivity activity) {
        // While a bind is still pending, mBinder is null, so a second call asks bindService again.
        if (mBinder == null) {
            Intent intent =
                    new Intent(activity, AudioService.class);
            if (!activity.bindService(intent, mConnection,
                                            Context.BIND_AUTO_CREATE)) {
                return false;
            }
        }

        return true;

    }

    public void unbindAudioService(FragmentActivity activity) {
        // Unbinds only once connected, so a call made while a bind is still pending does nothing.
        if (mBinder != null) {
            activity.unbindService(mConnection);
            // The binder is cleared once unbound, so a later bindAudioService binds again.
            mBinder = null;
        }
    }

    public void setTracks(AudioService.Track[] tracks) {
        // Tracks sent before the service connects are dropped and not queued.
        if (mBinder != null) {
            mBinder.setTracks(tracks);
        }
    }

    public void onTrackSelected(FragmentActivity activity, int index) {
        mIsAlbumSelected = false;
        super.onItemClicked(activity, index, true);
        
        // Assumes the service is connected, because the binder is used here without a null check.
        mBinder.play(index);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment musicFragment = fragmentManager.findFragmentById(R.id.music_layout_container);
        // The player panel is added once, and later selections reuse the one already in the
        // container.
        if (musicFragment == null) {
            FragmentTransaction musicTransaction = activity.getSupportFragmentManager().beginTransaction(); 
            musicFragment = new AudioPanelFragment();
            musicTransaction.replace(R.id.music_layout_container, musicFragment);
            musicTransaction.commit();
        }
            
    }

    public void onAlbumSelected(FragmentActivity activity, int index) {
        ItemData itemData = getTabData(index);
        // When the slot already has a callback context, it is only refreshed if it is marked as
        // needing one. Otherwise its first data is requested using the same slot.
        if (itemData != null && itemData.getCallbackContext() != null) {
            if (itemData.isRefreshNeeded()) {
                PagesManager.getInstance().refreshPageTab(itemData.getCallbackContext(), itemData);
            }
        } else {
            
            PagesManager.getInstance()
                        .requestPageInitialData(index, mPageData.getId(), mItemsLists.get(index));
        }
        // The tab and flag are set before onItemClicked, so the detail fragment it creates is the
        // track list.
        mSelectedTab = index;
        mIsAlbumSelected = true;
        
        onItemClicked(activity, index, true);
    }
    @Override
    public void selectTab(FragmentActivity activity, int tabIndex) {
        AudioPageData audioPageData = (AudioPageData)mPageData;
        // With several albums the tab is drawn by this controller, and with one album the base
        // class handles it.
        if (audioPageData.getItems().size() > 1) {
            renderUI(activity,tabIndex); 
        } else {
            super.selectTab(activity, tabIndex);
        } 
    }

}
