package com.bratanor.videomonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.detail.ActiveDetail;
import com.bratanor.videomonitor.activity.detail.DeviceDetail;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.service.StopMediaService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;

/** Detail screens as StartPlay opens them, and playback as the system runs StopMediaService. */
public abstract class DetailSetup extends AppSetup {
	private ServiceController<StopMediaService> media;

	/** LibVLC's player and event handlers are process-wide: a late answer from an earlier test must not arrive. */
	@Before
	public void resetPlayer() throws Exception {
		// Player is destroyed first, then the handler list is emptied.
		LibVLC.getInstance().destroy();
		handlers().clear();
	}

	/** The handlers LibVLC's events go to. */
	protected static List<?> handlers() throws Exception {
		// The field is private. Field.get returns the live list, so clear() empties LibVLC's own
		// handlers.
		Field handlers = EventHandler.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		return (List<?>) handlers.get(EventHandler.getInstance());
	}

	protected DeviceDetail device(String id, String isPublic) {
		StartPlay.startDeviceDetailPlay(startDesktop(), id, isPublic);
		return screen(DeviceDetail.class);
	}

	protected ActiveDetail activity(String id) {
		StartPlay.startActiveDetailPlay(startDesktop(), id);
		return screen(ActiveDetail.class);
	}

	/** Brings up the detail screen the app opened; its load is answered once the screen is up, as on a device. */
	protected <T extends Activity> T screen(Class<T> cls) {
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks submitted while the screen is being set up are held back rather than run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		T a = opened(cls);
		// The override is removed before the held tasks are released, so later tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		// The load counts as done once R.id.lin_dia is hidden.
		waitFor(() -> !shown(a, R.id.lin_dia));
		return a;
	}

	/** Delivers the play requests the app sent to StopMediaService; returns the last URL, or null. */
	protected String play() {
		String url = null;
		// Drains every started-service intent. Those without playOrStop=true are skipped.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (!i.getBooleanExtra("playOrStop", false))
				continue;
			if (media == null)
				media = Robolectric.buildService(StopMediaService.class, i).create();
			media.withIntent(i).startCommand(0, 1);
			url = i.getStringExtra("playUrl");
		}
		return url;
	}

	/** The user leaves the screen: it is paused. */
	protected static void leave(Activity a) {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(a);
	}

	protected static boolean shown(Activity a, int id) {
		return shown(a.findViewById(id));
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** Writes a comment in the screen's comment pop-up and posts it. */
	protected void comment(Activity a, String text) {
		a.findViewById(R.id.comment_start).performClick();
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.editText1)).setText(text);
		pop.findViewById(R.id.button2).performClick();
	}

	/** Waits for n play/posts; each as "devId phase result path". */
	protected List<String> posts(int n) {
		waitFor(() -> server.playPosts().size() >= n);
		List<String> out = new ArrayList<String>();
		for (Map<String, String> p : server.playPosts())
			out.add(p.get("devId") + " " + p.get("phase") + " " + p.get("result") + " " + p.get("url").replace(server.baseUrl(), ""));
		return out;
	}

	/** The texts of each row of a list, headers and footers left out. */
	protected static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Positions from the header count up to the footers, so only data rows are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		return out;
	}
}
