package com.bratanor.videomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.desktop.Desktop;
import com.bratanor.videomonitor.activity.my.UserLogin;
import com.bratanor.videomonitor.activity.my.UserStateChanged;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.database.DB;
import com.bratanor.videomonitor.util.AppUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Host set-up shared by the start and the job tests: the backend replacement, the app pointed at it, Desktop. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSetup {
	protected BackendServer server;
	protected SuperVodApplication app;

	/** A finger on the screen puts it in touch mode; DB and AppUtil must not keep an earlier test's context. */
	@Before
	public void startBackend() throws Exception {
		// The sandbox flag has to be replaced before any activity is built, because Desktop embeds
		// its tabs through LocalActivityManager.
		hostFlags();
		new Instrumentation().setInTouchMode(true);
		// Both fields are static, so they are set on the class with a null receiver.
		for (Class<?> cls : new Class<?>[] { DB.class, AppUtil.class }) {
			Field field = cls.getDeclaredField(cls == DB.class ? "db" : "instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		server = BackendServer.start();
		// Set before app.updateUrl(), so the URLs it refreshes use this server's address.
		SuperVodApplication.pub_ip = server.baseUrl();
		// No session is carried over from an earlier test, so every test starts logged out.
		SuperVodApplication.http_session_id = null;
		UserStateChanged.getState().setUserChanged(false);
		app = (SuperVodApplication) RuntimeEnvironment.getApplication();
		app.updateUrl();
	}

	@After
	public void stopBackend() {
		// Desktop.desktop is static and outlives the test. It is null if no test built a Desktop.
		if (Desktop.desktop != null)
			Desktop.desktop.isExit = false;
		server.stop();
	}

	/** Brings the backend back, on a new port, after server.stop(). */
	public void restart() throws Exception {
		// The new server has a new port, so the address and the app's URLs are set again, in the
		// same order as in startBackend.
		server = BackendServer.start();
		SuperVodApplication.pub_ip = server.baseUrl();
		app.updateUrl();
	}

	/** LocalActivityManager embeds an activity under SDK 35 only with this sandbox flag off. */
	public static void hostFlags() throws Exception {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		field.set(null, flags);
	}

	public static Desktop startDesktop() {
		Desktop desktop = Robolectric.buildActivity(Desktop.class).setup().get();
		desktop.isExit = false;
		return desktop;
	}

	/** Runs the main looper until the condition holds (AsyncTasks finish on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 15 s. The condition is checked after each idle, so one that already
		// holds returns without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Gives the AsyncTask threads time to post their results before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity the app started last, checked and brought up as the system would. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T opened(Class<T> cls) {
		// getNextStartedActivity consumes the intent. If nothing was started it returns null, and
		// getComponent throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs the seed's test account in through UserLogin, as a user does. */
	public static void login() {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_accountnumber)).setText("test@example.com");
		((EditText) login.findViewById(R.id.et_password)).setText("abc123");
		login.findViewById(R.id.user_login).performClick();
		waitFor(() -> login.isFinishing());
	}

	/** Taps Desktop's tab i and returns the screen it shows. */
	public static Activity tab(Desktop desktop, int i) {
		((GridView) desktop.findViewById(R.id.desktop_bar)).performItemClick(null, i, i);
		// The tab's entry in tab_item_mark is the id its screen has in the LocalActivityManager.
		return desktop.getLocalActivityManager().getActivity(desktop.getResources().getStringArray(R.array.tab_item_mark)[i]);
	}

	/** The screen a tab group shows under this mark. */
	public static Activity inner(Activity group, String mark) {
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(mark);
	}

	/** Clicks data row i as the user's tap does. */
	public static void click(ListView l, int i) {
		// Positions count the header rows, so data row 0 is at getHeaderViewsCount().
		int p = i + l.getHeaderViewsCount();
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
	}

	/** XListView's load-more footer (tapping it loads the next page). */
	public static TextView footer(ListView l) {
		// The footer is the adapter's last position.
		return (TextView) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
	}

	/** The message of the latest alert, or null. */
	public static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** The texts a view tree shows. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE adds nothing, and neither do its children. Texts come
		// depth-first, in child order.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
