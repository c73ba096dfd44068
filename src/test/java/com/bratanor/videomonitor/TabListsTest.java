/*
 * Checks the list screens inside Desktop's tabs against the test server: recommended, personal and
 * group video sources under the second tab, the shows tab, device and activity search, and the
 * follow tab's devices and activities. The tests cover load-more, pull-to-refresh, taps that open
 * details, and what each screen does with the server stopped or the device offline. The static
 * helpers work on any ListView and are shared with MyListsTest: rows reads data rows only,
 * skipping header and footer views, and shows waits for expected rows, then repeats a failed wait
 * as an assertEquals so the failure shows both lists. failedPullsComeToRest and failuresComeToRest
 * group the failure paths; each leaves the server stopped or the device offline, so it comes near
 * a test's end.
 */
package com.bratanor.videomonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.desktop.Desktop;
import com.bratanor.videomonitor.activity.detail.ActiveDetail;
import com.bratanor.videomonitor.activity.detail.DeviceDetail;
import com.bratanor.videomonitor.activity.search.SearchActivitysAct;
import com.bratanor.videomonitor.activity.search.SearchEquipmentAct;
import com.bratanor.videomonitor.activity.tuantixiangqing.TuantiXingqingAct;
import com.bratanor.videomonitor.customview.XListView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The list screens of Desktop's follow, video-source and shows tabs. */
public class TabListsTest extends AppSetup {

	static XListView list(Activity a) {
		// Every list screen tested here uses this same view id.
		return (XListView) a.findViewById(R.id.shouye_new_listview);
	}

	/** The first text of each data row. */
	static List<String> rows(ListView l) {
		List<String> out = new ArrayList<String>();
		if (l.getAdapter() == null)
			return out;
		// Data rows lie between the header and footer views. With one header, one footer and 10
		// data rows, the adapter counts 12 and i runs from 1 to 10.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++)
			out.add(texts(l.getAdapter().getView(i, null, l)).get(0));
		return out;
	}

	/** Waits until the list shows exactly these rows. */
	static void shows(ListView l, String... want) {
		try {
			// waitFor throws AssertionError when it gives up, so the catch turns a timeout into a
			// comparison of the expected rows with the rows shown.
			waitFor(() -> rows(l).equals(Arrays.asList(want)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(want), rows(l));
		}
	}

	/** Waits until the list shows n rows, then checks the first and last. */
	static void shows(ListView l, int n, String first, String last) {
		try {
			waitFor(() -> rows(l).size() == n);
		} catch (AssertionError e) {
			assertEquals(n, rows(l).size());
		}
		// With n rows, the first is at index 0 and the last at n - 1, so n must be at least 1.
		assertEquals(Arrays.asList(first, last), Arrays.asList(rows(l).get(0), rows(l).get(n - 1)));
	}

	/** Taps the footer and waits for the list to leave loading. */
	static void more(ListView l) {
		footer(l).performClick();
		// The footer reads 正在加载... while a page loads; any other text means the load has ended,
		// whether it worked or not.
		waitFor(() -> !footer(l).getText().toString().equals("正在加载..."));
	}

	/** Pulls the list down past the refresh height and lets go. */
	static void pull(ListView l) {
		long t = SystemClock.uptimeMillis();
		// The events go straight to the list's own touch handling: down at y 0, a move to y 400
		// and release there, all with the same time.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 400, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 400, 0));
	}

	/** The next screen started, checked by class and, when given, one extra. */
	static void started(Class<?> cls, String... extra) {
		// Each call takes the next started screen from the queue, so consecutive calls check
		// consecutive starts.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// extra, when given, is a key followed by its expected value.
		if (extra.length > 0)
			assertEquals(extra[1], intent.getStringExtra(extra[0]));
	}

	@Test
	public void recommended() {
		// The video-source tab hosts its lists as inner activities; "videosource" is the
		// recommended one.
		Activity screen = inner(tab(startDesktop(), 1), "videosource");
		XListView l = list(screen);
		shows(l, "钱塘江大桥", "河坊街");
		assertEquals(4, ((ViewGroup) screen.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("西湖全景", ((TextView) screen.findViewById(R.id.view_text)).getText().toString());
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.viewPager);
		// The page whose left edge equals the pager's scroll is the one on screen; tapping it
		// opens device 101.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				pager.getChildAt(i).performClick();
		started(DeviceDetail.class, "deviceId", "101");
		click(l, 1);
		started(DeviceDetail.class, "deviceId", "106");
		// The pull shows the lin_dia indicator, which hides once the reload ends with the same
		// rows.
		pull(l);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_dia).getVisibility());
		waitFor(() -> screen.findViewById(R.id.lin_dia).getVisibility() == View.GONE);
		shows(l, "钱塘江大桥", "河坊街");
		// With the server stopped, the pull ends with the toast 服务器异常 and the header back at rest.
		server.stop();
		pull(l);
		waitFor(() -> screen.findViewById(R.id.lin_dia).getVisibility() == View.GONE);
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals("下拉刷新", header(l));
		// Offline, the pull never shows the indicator, and the header stays at rest.
		offline(true);
		pull(l);
		assertEquals(View.GONE, screen.findViewById(R.id.lin_dia).getVisibility());
		assertEquals("下拉刷新", header(l));
	}

	@Test
	public void personal() throws Exception {
		Activity vs = tab(startDesktop(), 1);
		vs.findViewById(R.id.videosourch_radiogroup_gerenbutton).performClick();
		Activity screen = inner(vs, "personal");
		XListView l = list(screen);
		shows(l, 10, "西湖全景", "西溪湿地");
		server.stop();
		// With the server stopped, load-more fails with a toast; once restarted, the same tap
		// loads the next page, making 13 rows.
		more(l);
		assertEquals("网络请求失败稍后再试", ShadowToast.getTextOfLatestToast());
		restart();
		more(l);
		shows(l, 13, "西湖全景", "洱海晨光");
		more(l);
		assertEquals("没有更多数据", footer(l).getText().toString());
		pull(l);
		// The tap lands while the refresh runs; the list must still come back to its first 10
		// rows.
		tapLow(l);
		shows(l, 10, "西湖全景", "西溪湿地");
		click(l, 9);
		started(DeviceDetail.class, "deviceId", "113");
		failedPullsComeToRest(screen, l);
		more(l);
	}

	@Test
	public void groups() throws Exception {
		Activity vs = tab(startDesktop(), 1);
		vs.findViewById(R.id.videosourch_radiogroup_tuantibutton).performClick();
		Activity screen = inner(vs, "group");
		XListView l = list(screen);
		// Groups page the same way: 10 rows, then 12 after one load-more, then no more data.
		shows(l, 10, "西湖志愿者协会", "古建筑保护社");
		server.stop();
		more(l);
		assertEquals(app.getString(R.string.dialog_msg_network_fail), ShadowToast.getTextOfLatestToast());
		restart();
		more(l);
		shows(l, 12, "西湖志愿者协会", "跑步俱乐部");
		more(l);
		assertEquals("没有更多数据", footer(l).getText().toString());
		// A pull goes back to the first page, and load-more continues from it again.
		pull(l);
		shows(l, 10, "西湖志愿者协会", "古建筑保护社");
		more(l);
		shows(l, 12, "西湖志愿者协会", "跑步俱乐部");
		click(l, 2);
		started(TuantiXingqingAct.class, "orgId", "303");
		failedPullsComeToRest(screen, l);
		assertEquals(View.GONE, screen.findViewById(R.id.lin_dia).getVisibility());
		more(l);
	}

	/** A pull with the server down, then one offline: each ends with the header at rest. */
	void failedPullsComeToRest(Activity screen, XListView l) {
		server.stop();
		pull(l);
		waitFor(() -> screen.findViewById(R.id.lin_dia).getVisibility() == View.GONE);
		assertEquals("下拉刷新", header(l));
		offline(true);
		pull(l);
		assertEquals("下拉刷新", header(l));
	}

	/** A finger taps the list near its bottom, on a lower row. */
	static void tapLow(ListView l) {
		long t = SystemClock.uptimeMillis();
		// The events go through normal dispatch, at x 10 and 10 pixels above the list's bottom
		// edge, so item tap handling sees them as a user's tap.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, l.getHeight() - 10, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, l.getHeight() - 10, 0));
	}

	/** Types the keyword and taps search. */
	static void search(Activity screen, String keyWord) {
		EditText edit = (EditText) screen.findViewById(R.id.searchview_edit);
		// The field gets focus before its text is set, as when a user types the keyword.
		shadowOf(screen).setCurrentFocus(edit);
		edit.setText(keyWord);
		screen.findViewById(R.id.searchview_sure).performClick();
		waitFor(() -> screen.findViewById(R.id.lin_dia).getVisibility() == View.GONE);
	}

	/**
	 * On a search screen showing its first page: a failed load-more, pull and search each stop their indicator and
	 * tell why; the load-more asks again for its page, the rows stay, the adapter agrees with the list and the
	 * search button still works. Ends on a search for 长城.
	 */
	void failuresComeToRest(Activity screen, XListView l, int n, String first, String last) throws Exception {
		server.stop();
		more(l);
		// A failed load-more puts the footer back to 加载更多 so it can be tapped again.
		assertEquals("加载更多", footer(l).getText().toString());
		assertEquals(NETWORK_FAIL, ShadowToast.getTextOfLatestToast());
		restart();
		// After the restart, load-more asks again for the page that failed, giving n rows in all.
		more(l);
		shows(l, n, first, last);
		server.stop();
		pull(l);
		waitFor(() -> screen.findViewById(R.id.lin_dia).getVisibility() == View.GONE);
		assertEquals("下拉刷新", header(l));
		shows(l, n, first, last);
		// Tapping search with the server stopped must leave the adapter and the list in agreement
		// right after the tap.
		screen.findViewById(R.id.searchview_sure).performClick();
		agrees(l);
		waitFor(() -> screen.findViewById(R.id.lin_dia).getVisibility() == View.GONE);
		offline(true);
		// Offline, a search gives the toast 请检查网络连接.
		search(screen, "长城");
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		offline(false);
		restart();
		// Back online with the server restarted, the search for 长城 runs normally and finds
		// nothing, as the tests that follow check.
		search(screen, "长城");
	}

	/** Keyword, empty and unmatched searches, with the failures of failuresComeToRest. */
	@Test
	public void deviceSearch() throws Exception {
		tab(startDesktop(), 1).findViewById(R.id.button_topsearch).performClick();
		SearchEquipmentAct screen = opened(SearchEquipmentAct.class);
		XListView l = list(screen);
		search(screen, "湖");
		// 湖 matches four devices, which fit on one page, so the footer says there is no more data.
		shows(l, "西湖全景", "太湖日落", "千岛湖", "南湖夜景");
		assertEquals("没有更多数据", footer(l).getText().toString());
		click(l, 2);
		started(DeviceDetail.class, "deviceId", "111");
		// An empty keyword lists every device, 10 on the first page.
		search(screen, "");
		shows(l, 10, "西湖全景", "西溪湿地");
		failuresComeToRest(screen, l, 13, "西湖全景", "洱海晨光");
		// The closing 长城 search matches no device, so the list is empty and the no-data view
		// shows.
		shows(l);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nodata).getVisibility());
	}

	/** As deviceSearch; a pull before any search lists all and comes to rest. */
	@Test
	public void activitySearch() throws Exception {
		tab(startDesktop(), 2).findViewById(R.id.button_topsearch).performClick();
		SearchActivitysAct screen = opened(SearchActivitysAct.class);
		XListView l = list(screen);
		// A pull before any search lists all activities and its header comes back to rest.
		pull(l);
		shows(l, 10, "西湖音乐节", "音乐节彩排");
		assertEquals("下拉刷新", header(l));
		search(screen, "音乐节");
		shows(l, "西湖音乐节", "音乐节彩排");
		click(l, 1);
		started(ActiveDetail.class, "activityId", "210");
		search(screen, "");
		shows(l, 10, "西湖音乐节", "音乐节彩排");
		failuresComeToRest(screen, l, 12, "西湖音乐节", "荷花节");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nodata).getVisibility());
		// Offline, a pull on the search screen leaves the header at rest.
		offline(true);
		pull(l);
		assertEquals("下拉刷新", header(l));
	}

	/** A failed load-more is asked again; rows stay tappable while a refresh runs; failed or offline pulls come to rest. */
	@Test
	public void showsTab() throws Exception {
		Activity screen = tab(startDesktop(), 2);
		XListView l = list(screen);
		shows(l, 10, "西湖音乐节", "音乐节彩排");
		server.stop();
		more(l);
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
		restart();
		more(l);
		shows(l, 12, "西湖音乐节", "荷花节");
		more(l);
		assertEquals("没有更多数据", footer(l).getText().toString());
		pull(l);
		// Row 11 is tapped while the pull's refresh runs and still opens activity 212; the list
		// then comes back to its first 10 rows.
		click(l, 11);
		started(ActiveDetail.class, "activityId", "212");
		shows(l, 10, "西湖音乐节", "音乐节彩排");
		click(l, 1);
		started(ActiveDetail.class, "activityId", "202");
		failedPullsComeToRest(screen, l);
	}

	@Test
	public void follow() throws Exception {
		// Desktop is built by hand so the test can pause it, log in and resume it.
		ActivityController<Desktop> desktop = Robolectric.buildActivity(Desktop.class).setup();
		desktop.get().isExit = false;
		Activity attent = desktop.get().getLocalActivityManager().getActivity("attent");
		// When logged out, the followed devices list shows the unloginimg view.
		assertEquals(View.VISIBLE, inner(attent, "videosource").findViewById(R.id.unloginimg).getVisibility());
		desktop.pause();
		login();
		// The session ends on the server before the resume, so the follow list's load fails with
		// the toast 网络请求失败稍后再试.
		server.endSessions();
		desktop.resume();
		Activity source = inner(attent, "videosource");
		XListView devices = list(source);
		assertEquals(View.GONE, source.findViewById(R.id.unloginimg).getVisibility());
		waitFor(() -> source.findViewById(R.id.lin_dia).getVisibility() == View.GONE);
		assertEquals("网络请求失败稍后再试", ShadowToast.getTextOfLatestToast());
		// A fresh login and a pull then list the followed device 钱塘江大桥.
		login();
		pull(devices);
		shows(devices, "钱塘江大桥");
		assertEquals("下拉刷新", header(devices));
		click(devices, 0);
		// The follow button on the detail toggles the follow off, leaving the list empty.
		opened(DeviceDetail.class).findViewById(R.id.common_detail_attent).performClick();
		shows(devices);

		attent.findViewById(R.id.attentact_radiogroup_xiuchangbutton).performClick();
		XListView acts = list(inner(attent, "attentshow"));
		shows(acts, "春季马拉松");
		// Follows activity 201 by a direct request with operation "1", outside the screens; the
		// pull then lists it first with 西湖音乐节.
		Map<String, Object> watch = new HashMap<String, Object>();
		watch.put("activityId", "201");
		watch.put("operation", "1");
		app.downloadInstance.download(app.get_watch_active_url, watch, HttpRequestType.Get, null);
		pull(acts);
		// Checked right after the pull, before the list has been laid out again.
		agrees(acts);
		shows(acts, "西湖音乐节", "春季马拉松");
		click(acts, 1);
		// Unfollowing row 1, 春季马拉松, from its detail leaves only 西湖音乐节.
		opened(ActiveDetail.class).findViewById(R.id.common_detail_attent).performClick();
		shows(acts, "西湖音乐节");
		offline(true);
		pull(acts);
		assertEquals("下拉刷新", header(acts));
		offline(false);
		Activity show = inner(attent, "attentshow");
		server.stop();
		pull(acts);
		waitFor(() -> show.findViewById(R.id.lin_dia).getVisibility() == View.GONE);
		assertEquals("下拉刷新", header(acts));
		// Switching back to the device list with the server still stopped, its load and a further
		// pull both come to rest.
		attent.findViewById(R.id.attentact_radiogroup_shipinyuanbutton).performClick();
		waitFor(() -> source.findViewById(R.id.lin_dia).getVisibility() == View.GONE);
		pull(devices);
		waitFor(() -> source.findViewById(R.id.lin_dia).getVisibility() == View.GONE);
		assertEquals("下拉刷新", header(devices));
	}

	/**
	 * Toast the search screens give when a load-more fails with the server stopped.
	 */
	static final String NETWORK_FAIL = "网络连接失败，请检查网络设置";

	/** Takes the device's networks down, or brings them back. */
	static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network the device reports is set to disconnected, or with false back to
		// connected.
		for (NetworkInfo info : cm.getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(off ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
	}

	/** The pull-to-refresh header's text: 下拉刷新 once it is at rest. */
	static String header(ListView l) {
		// Position 0 of the adapter is the pull-to-refresh header, whose first text is its label.
		return texts(l.getAdapter().getView(0, null, l)).get(0);
	}

	/** The list view counts the rows its adapter holds, as it must by its next layout. */
	static void agrees(ListView l) {
		// The list view's own count must match the adapter's count at the moment of the call.
		assertEquals(l.getAdapter().getCount(), l.getCount());
	}
}
