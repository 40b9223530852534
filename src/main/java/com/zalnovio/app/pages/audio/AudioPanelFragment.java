/*
 * Binds to AudioService in onCreate and unbinds in onDestroy. The connection keeps the
 * LocalBinder, registers this fragment for audio events and shows the state. showState reads the
 * binder and, while a track runs, schedules itself again one second later through mHandler.
 * onAudioEvent posts the same runnable on the UI thread. Every button goes through the binder only
 * if it is connected. onDestroyView clears mTrackName, so showState does nothing while no views
 * exist.
 */
package com.zalnovio.app.pages.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;

/**
 * The player bar in music_layout_container: the current track's name, its state (loading,
 * playing, paused) and position, and play/pause, previous, next and seek, through
 * AudioService.LocalBinder. It binds to the service itself, so that it also works when the
 * "Now playing" notification brings the app back.
 */
public class AudioPanelFragment extends Fragment implements AudioService.AudioEventListener {
	/**
	 * The delay between position refreshes during playback, in milliseconds.
	 */
	private static final long POSITION_UPDATE_MS = 1000;

	/**
	 * Created with the fragment on the main thread, so the delayed refreshes run where views may
	 * be touched.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Null before the connection and after a disconnect; each use checks it.
	 */
	private AudioService.LocalBinder mBinder;
	private TextView mTrackName;
	private TextView mTrackPosition;
	private View mLoading;
	private View mPlaying;
	private CompoundButton mPlayButton;
	private SeekBar mSeekBar;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (AudioService.LocalBinder) service;
			mBinder.registerEventListener(AudioPanelFragment.this);
			// onCreateView may already have run without a binder, so the state is drawn as soon as
			// the connection exists.
			showState();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}
	};

	/**
	 * The same runnable serves the timer and the service events, so one removeCallbacks in
	 * showState clears any pending repeat and no second timer builds up.
	 */
	private Runnable mPositionUpdater = new Runnable() {
		@Override
		public void run() {
			showState();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BIND_AUTO_CREATE starts the service if it is not running yet.
		getActivity().bindService(new Intent(getActivity(), AudioService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.audio_page_control_bar, container, false);
		mTrackName = (TextView) root.findViewById(R.id.track_name);
		mTrackPosition = (TextView) root.findViewById(R.id.track_position);
		mLoading = root.findViewById(R.id.loading_progress);
		mPlaying = root.findViewById(R.id.playing_image);
		mPlayButton = (CompoundButton) root.findViewById(R.id.action_play);
		mSeekBar = (SeekBar) root.findViewById(R.id.action_seek);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBinder != null) {
					int state = mBinder.getState();
					// A track still loading counts as playing, so a tap while it prepares pauses
					// it.
					if (state == AudioPlayer.MEDIA_RUNNING || state == AudioPlayer.MEDIA_STARTING) {
						mBinder.pause();
					} else {
						mBinder.resume();
					}
				}
				// Refreshes at once; with no binder, showState returns early.
				showState();
			}
		});
		root.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBinder != null) {
					mBinder.prevTrack();
				}
			}
		});
		root.findViewById(R.id.action_forward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBinder != null) {
					mBinder.nextTrack();
				}
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// showState's own setProgress also calls this method, so without fromUser every
				// refresh would seek; progress is in seconds, the unit showState uses.
				if (fromUser && mBinder != null) {
					mBinder.setCurrentTrackPosition(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		LayoutApplier.getInstance().applyColors(root);
		showState();
		return root;
	}

	@Override
	public void onAudioEvent() {
		if (getActivity() != null) {
			// Events may come from a thread other than the UI thread; getActivity is null once the
			// fragment is detached, and then the event is dropped.
			getActivity().runOnUiThread(mPositionUpdater);
		}
	}

	/** Shows the service's track and state; while it plays, again every second for the position. */
	private void showState() {
		// Cancelled first, so an early return below also ends the repeating refresh.
		mHandler.removeCallbacks(mPositionUpdater);
		// mTrackName is null before onCreateView and after onDestroyView, so a late event touches
		// no views.
		if (mBinder == null || mTrackName == null || !isAdded()) {
			return;
		}
		int state = mBinder.getState();
		mTrackName.setText(mBinder.getCurrentTrackName());
		mLoading.setVisibility(state == AudioPlayer.MEDIA_STARTING ? View.VISIBLE : View.GONE);
		mPlaying.setVisibility(state == AudioPlayer.MEDIA_RUNNING ? View.VISIBLE : View.GONE);
		mPlayButton.setChecked(state == AudioPlayer.MEDIA_RUNNING || state == AudioPlayer.MEDIA_STARTING);
		// Milliseconds are turned into whole seconds; duration is already in seconds, and the cast
		// truncates it.
		int position = (int) (mBinder.getCurrentTrackPosition() / 1000);
		int duration = (int) mBinder.getCurrentTrackDuration();
		mSeekBar.setMax(duration);
		mSeekBar.setProgress(position);
		// For example, 125300 ms gives 125 s, shown as 2:05; a duration of 245.7 gives 245, shown
		// as 4:05; the line reads "2:05 / 4:05".
		mTrackPosition.setText(String.format("%d:%02d / %d:%02d", position / 60, position % 60, duration / 60, duration % 60));
		// Only running playback repeats; while loading or paused, only service events refresh the
		// bar.
		if (state == AudioPlayer.MEDIA_RUNNING) {
			mHandler.postDelayed(mPositionUpdater, POSITION_UPDATE_MS);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A refresh that is still pending would otherwise run against views that are gone.
		mHandler.removeCallbacks(mPositionUpdater);
		mTrackName = null;
	}

	@Override
	public void onDestroy() {
		// Unbinds with the activity that bound in onCreate, before the fragment is torn down.
		getActivity().unbindService(mConnection);
		super.onDestroy();
	}
}
