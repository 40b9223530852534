/*
 * Bound background service that keeps a playlist, plays tracks by index through AudioPlayer,
 * pauses for phone calls and resumes afterwards. It posts a notification while a track starts
 * playing and moves on to the next track when one stops. Clients in the same process call it
 * through LocalBinder, which reads and writes the service's mTracks, mCurrentTrackIdx and
 * mListener directly. Tracks must be set before play. play picks the index and stops a different
 * track that is active, and resume then starts the stream for the current index. Player state
 * callbacks cancel notifications whenever the player is not running, and tell the listener unless
 * playback is paused for a call.
 */
package com.zalnovio.app.pages.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.data.AppData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioService extends Service {

    /**
     * Phone state broadcast. Its TelephonyManager.EXTRA_STATE extra drives the pause and resume
     * below.
     */
    private static final String INCOMING_CALL_ACTION = "android.intent.action.PHONE_STATE";

    public static class Track {
        public String name;
        public String url;
    }

    public interface AudioEventListener {
        void onAudioEvent();
    }

    private static final int NOTIFICATION_ID = 1;

    /**
     * Key of a boolean extra added to the notification's intent.
     */
    public static final String MUSIC_INTENT = "some";

    private NotificationManager mNotificationManager;
    
    /**
     * A single binder instance is returned to every client.
     */
    private final IBinder mBinder = new LocalBinder();
    
    private String mCurrentTrackUrl;
    private String mCurrentTrackName;

    private Track[] mTracks;

    private BroadcastReceiver mCallReceiver;
    private AudioPlayer mAudioPlayer;
    /**
     * TRACK_IDX_UNSELECTED until the first successful play. prev, next and auto-advance all need
     * an index of zero or more.
     */
    private int mCurrentTrackIdx;
    private AudioEventListener mListener;
    private static final int TRACK_IDX_UNSELECTED = -1;
    
    /**
     * Set only when a call pauses active playback. While it is set, player state events do not
     * reach the listener.
     */
    private boolean isMusicPausedForCall = false;

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On first creation the player is still null, so initState only resets the index and track
        // fields.
        initState();

        IntentFilter filter = new IntentFilter();
        filter.addAction(INCOMING_CALL_ACTION);
        mCallReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (state != null && (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || state.equals(TelephonyManager.EXTRA_STATE_RINGING))) {
                    int playerState = mAudioPlayer.getState();
                    // Only a running or starting player is paused, so a call during a pause the
                    // user chose does not trigger a resume later.
                    if (playerState == AudioPlayer.MEDIA_RUNNING || playerState ==AudioPlayer.MEDIA_STARTING) {
                        isMusicPausedForCall = true;
                        mAudioPlayer.pausePlaying();
                    }
                    
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && isMusicPausedForCall){
                    // The flag is cleared before resume, so the player state events during the
                    // restart reach the listener again.
                    isMusicPausedForCall = false;
                    resume();
                }
                
            }
        };
        mAudioPlayer = new AudioPlayer(this, new AudioPlayer.PlayerStateListener() {
            
            @Override
            public void onPlayerState(int state) {
                if (state != AudioPlayer.MEDIA_RUNNING) {
                    mNotificationManager.cancelAll();
                }
                // Auto-advance example: with three tracks, a stop at index 1 plays index 2, while
                // a stop at index 2, the last one, plays nothing.
                if (state == AudioPlayer.MEDIA_STOPPED && mTracks != null && mCurrentTrackIdx < mTracks.length -1 && mCurrentTrackIdx >= 0 ) {
                    play(mCurrentTrackIdx + 1);                   
                }
                if (mListener != null && !isMusicPausedForCall) {
                    mListener.onAudioEvent();
                }
            }
        });
        registerReceiver(mCallReceiver, filter);
    }
    

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the player is destroyed, so a late call broadcast
        // cannot reach a destroyed player.
        unregisterReceiver(mCallReceiver);
        mAudioPlayer.destroy();
    }

    private void initState() {
        mCurrentTrackIdx = TRACK_IDX_UNSELECTED;
        mCurrentTrackUrl = "";
        mCurrentTrackName = "";
        if (mAudioPlayer != null) {
            mAudioPlayer.destroy();
            mAudioPlayer = null;
        }
        
    }
   
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }
    
    protected void notify(String msg) {
        // Create an intent that will be fired when the user clicks the
        // notification. The intent needs to be packaged into a
        // {@link PendingIntent} so that the notification service
        // can fire it on our behalf.
        Intent notificationIntent =
                new Intent(this, ConduitFragAct.class);
        // CLEAR_TOP and this extra reopen the activity, which can see the tap came from the music
        // notification.
        notificationIntent.putExtra(MUSIC_INTENT, true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // This constructor is deprecated. Use
        // Notification.Builder instead
        Notification notification =
                new Notification(getResources().getIdentifier("drawable/icon",
                                                              null,
                                                              getPackageName()), msg,
                                 System.currentTimeMillis());
        // FLAG_NO_CLEAR keeps the notification from being swiped away, and reusing NOTIFICATION_ID
        // makes each call replace the previous one.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.setLatestEventInfo(getApplicationContext(),
                                        AppData.getInstance().getHeader().getContent(),
                                        msg, intent);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public void registerEventListener(AudioEventListener l) {
            mListener = l;
        }

        public void setTracks(Track[] tracks) {
            mTracks = tracks;
        }

        public boolean play(int index) {
            return AudioService.this.play(index);
        }

        public boolean resume() {
            return AudioService.this.resume();
        }

        public boolean pause() {
            // The listener is told only when the pause succeeds.
            boolean res = mAudioPlayer.pausePlaying();

            if (res) {
                if (mListener != null) {
                    mListener.onAudioEvent();
                }
            }
            return res;
        }
        
        public int getState() {
            return mAudioPlayer.getState();
        }
        
        
        public String getCurrentTrackName() {
            return mCurrentTrackName;
        }
        
        public long getCurrentTrackPosition() {
            return mAudioPlayer.getCurrentPosition();
        }
        
        public boolean setCurrentTrackPosition(int posInSec) {
            // Converts seconds to milliseconds, so 90 becomes 90000.
            return mAudioPlayer.seekToPlaying(posInSec * 1000);
        }
        
        public float getCurrentTrackDuration () {
            return mAudioPlayer.getDuration(null);
        }
        
        public boolean prevTrack() {
            boolean ret = false;
            // Returns false at index 0 or when no track is selected.
            if (mTracks != null && mCurrentTrackIdx > 0) {
                play(mCurrentTrackIdx - 1);
                ret = true;
            }
            return ret;
        }
        
        public boolean nextTrack() {
            boolean ret = false;
            // For example, with four tracks this moves on only from indexes 0 to 2.
            if (mTracks != null && mCurrentTrackIdx >= 0 && mCurrentTrackIdx < mTracks.length - 1) {
                play(mCurrentTrackIdx + 1);
                ret = true;
            }
            return ret;

        }

        public void stop() {
            mAudioPlayer.stopPlaying();
        }
       
       
    }

    public boolean resume() {
        boolean ret = false;
        // A running or starting player is left alone and reported as success. Otherwise the
        // current index is started from its stream.
        int state = mAudioPlayer.getState();
        ret = (state == AudioPlayer.MEDIA_RUNNING || state == AudioPlayer.MEDIA_STARTING);
        if (!ret) {
            // Needs tracks to be set and mCurrentTrackIdx to be a valid index.
            String streamUrl = resolveSoundCloudUrl(mTracks[mCurrentTrackIdx].url);
            ret = mAudioPlayer.startPlaying(streamUrl);
            if (ret) {
                // The name and URL are recorded only after a successful start, so play compares
                // against the track the player was last started with.
                mCurrentTrackName = mTracks[mCurrentTrackIdx].name;
                mCurrentTrackUrl = mTracks[mCurrentTrackIdx].url;
                notify("Now playing: " + mCurrentTrackName);
                if (mListener != null) {
                    mListener.onAudioEvent();
                }
            }
        }
        return ret;

    }

    private String resolveSoundCloudUrl(String streamUrl) {
        // Only on platform level ECLAIR_MR1 or lower, and only for these stream URLs, the redirect
        // target is read from the Location header without following it. The request runs on the
        // caller's thread.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 && streamUrl.contains("soundcloud/transformStream")) {
            
            URL url;
            try {
                url = new URL(streamUrl);
                HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                ucon.setInstanceFollowRedirects(false);
                String redirectedUrl = ucon.getHeaderField("Location");
                ucon.disconnect();
                if (redirectedUrl != null) {
                    streamUrl = redirectedUrl;
                }
            } catch (IOException e) {
                // keep the original stream URL
            }
        }
        return streamUrl;
    }

    public boolean play(int index) {
        boolean ret = false;
        // An index out of range, or a missing playlist, returns false without touching the player.
        if (mTracks != null && index >= 0 && index < mTracks.length) {
            int state = mAudioPlayer.getState();
            ret =
                    (state == AudioPlayer.MEDIA_RUNNING ||
                     state == AudioPlayer.MEDIA_PAUSED || state == AudioPlayer.MEDIA_STARTING);

            // Example: with A playing at index 0, play(1) sets the index to 1, stops A and starts
            // B, while play(0) finds the same URL and resume simply reports success. A later track
            // sharing A's URL leaves the index unchanged.
            if (!mCurrentTrackUrl.equals(mTracks[index].url)) {
                mCurrentTrackIdx = index;
                if (ret) {
                    mAudioPlayer.stopPlaying();
                }
            }
            ret = resume();
        }
        
        return ret;
    }

}
