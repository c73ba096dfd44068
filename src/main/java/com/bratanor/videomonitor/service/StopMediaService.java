/*
 * Starts and stops VLC playback on start commands, running each request on its own thread. A play
 * request raises a shared counter and plays once no stop is running. A stop request stops playback
 * only when it takes the counter from one to zero, after up to ten seconds of muted waiting during
 * which a new play can cancel it.
 */
package com.bratanor.videomonitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.util.VLCInstance;

public class StopMediaService extends Service {

	private LibVLC vlcMediaPlayer = null;
	private boolean playOrStop = false;
	private volatile String playUrl = "";
	private volatile boolean Stopping = false;
	private int Count = 0;

	@Override
	public void onCreate() {

		super.onCreate();

		try {
			vlcMediaPlayer = VLCInstance.getLibVlcInstance();
		} catch (LibVlcException e) {

			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			playOrStop = intent.getBooleanExtra("playOrStop", false);

			if (playOrStop) {
				setPlayUrl(intent.getStringExtra("playUrl"));
				doPlay();
			} else {
				doStop();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		vlcMediaPlayer = null;
	}

	/**
	 * With Count at one, polls every 100 ms for up to 100 rounds (about ten seconds), muting each
	 * round; if a play arrives meanwhile, Count goes to two, isCountHandled drops it back to one
	 * and this stop is abandoned.
	 */
	private void doStop() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isCountHandled()) {
					if (isCountEqualOne()) {
						for (int i = 0; i < 100; i++) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {

								e.printStackTrace();
							}
							if (isCountEqualOne()) {

								vlcMediaPlayer.setAudioTrack(-1);// 静音
							}
							if (isCountHandled()) {
								return;
							}
						}
					}
					// Stopping is raised around stop() so play threads that start now wait until
					// the player has stopped.
					if (SubwhenCountEqualOne()) {
						setStoppingState(true);
						stop();
						setStoppingState(false);
					}
				}
			}
		}).start();

	}

	private void doPlay() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				AddCount();
				if (!getPlayUrl().equals("")) {
					while (getStoppingState()) {

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
					try {

						readMedia(getPlayUrl());
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	private synchronized void readMedia(String playUrl) {

		vlcMediaPlayer.playMRL(playUrl);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	private synchronized void stop() {

		vlcMediaPlayer.stop();
	}

	private synchronized void AddCount() {
		Count++;
	}

	private synchronized boolean isCountEqualOne() {
		if (Count == 1) {
			return true;
		}
		return false;
	}

	private synchronized boolean SubwhenCountEqualOne() {
		if (Count == 1) {
			Count--;
			return true;
		}
		return false;
	}

	/**
	 * Returns true when there is nothing to stop: at zero, or above one, where it consumes one
	 * pending play (two plays then a stop leave one).
	 */
	private synchronized boolean isCountHandled() {
		if (Count > 1) {
			Count--;
			return true;
		}
		if (Count == 0) {
			return true;
		}
		return false;
	}

	private void setStoppingState(boolean State) {

		Stopping = State;
	}

	private boolean getStoppingState() {

		return Stopping;
	}

	private void setPlayUrl(String Url) {
		playUrl = Url;
	}

	private String getPlayUrl() {
		return playUrl;
	}
}
