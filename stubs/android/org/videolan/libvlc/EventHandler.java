// Stand-in for LibVLC's event dispatcher (the video renderer cannot be had here): each event goes to every added Handler as a Message whose data holds int "event".
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandler {

	public static final int MediaPlayerPlaying = 1;
	public static final int MediaPlayerPaused = 2;
	public static final int MediaPlayerStopped = 3;
	public static final int MediaPlayerEndReached = 4;
	public static final int MediaPlayerEncounteredError = 5;
	public static final int MediaPlayerVout = 6;

	private static final EventHandler instance = new EventHandler();

	private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	public static EventHandler getInstance() {
		return instance;
	}

	public void addHandler(Handler handler) {
		handlers.addIfAbsent(handler);
	}

	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	void callback(int event) {
		for (Handler handler : handlers) {
			Bundle b = new Bundle();
			b.putInt("event", event);
			Message msg = handler.obtainMessage();
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
