// Stand-in for LibVLC, the video renderer, which cannot be had here: playMRL checks that the MRL can be read and reports the player events; nothing is drawn or heard.
package org.videolan.libvlc;

import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LibVLC {

	private static LibVLC instance;

	private volatile boolean playing;
	/** The thread opening the latest MRL; stop and destroy clear it so a late answer is dropped. */
	private Thread opening;

	public static synchronized LibVLC getInstance() {
		if (instance == null)
			instance = new LibVLC();
		return instance;
	}

	public static synchronized LibVLC getExistingInstance() {
		return instance;
	}

	public void destroy() {
		synchronized (LibVLC.class) {
			instance = null;
		}
		synchronized (this) {
			opening = null;
			playing = false;
		}
	}

	public void attachSurface(Surface surface, IVideoPlayer player) {
	}

	public void detachSurface() {
	}

	public void playMRL(final String mrl) {
		Thread t = new Thread() {
			@Override
			public void run() {
				boolean readable;
				try {
					InputStream in = new URL(mrl).openStream();
					readable = in.read() != -1;
					in.close();
				} catch (IOException e) {
					readable = false;
				}
				synchronized (LibVLC.this) {
					if (opening != this)
						return;
					playing = readable;
					if (readable) {
						EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
						EventHandler.getInstance().callback(EventHandler.MediaPlayerVout);
					} else {
						EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
					}
				}
			}
		};
		synchronized (this) {
			opening = t;
		}
		t.start();
	}

	public synchronized void stop() {
		opening = null;
		playing = false;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Ignored here; LibVLC switches to the given audio track.
	 */
	public void setAudioTrack(int track) {
	}
}
