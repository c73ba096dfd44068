/*
 * Checks the four personal lists opened from the Me tab after logging in: video sources in an
 * expandable list, activities, groups and paged notices. Each test checks the rows the test server
 * returns and the detail screen a tap starts. open() logs in, builds Desktop, taps the entry on
 * its fourth tab and returns the screen that entry started. sessionEnded goes through the same
 * path with the server's sessions ended and expects a login prompt that leads to UserLogin.
 */
package com.bratanor.videomonitor;

import static com.bratanor.videomonitor.TabListsTest.more;
import static com.bratanor.videomonitor.TabListsTest.shows;
import static com.bratanor.videomonitor.TabListsTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.detail.ActiveDetail;
import com.bratanor.videomonitor.activity.detail.DeviceDetail;
import com.bratanor.videomonitor.activity.my.MyActivity;
import com.bratanor.videomonitor.activity.my.MyGroup;
import com.bratanor.videomonitor.activity.my.MyNotice;
import com.bratanor.videomonitor.activity.my.MyVideoSource;
import com.bratanor.videomonitor.activity.my.UserLogin;
import com.bratanor.videomonitor.activity.tuantixiangqing.TuantiXingqingAct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's own lists, opened from the "me" tab. */
public class MyListsTest extends AppSetup {

	/** Logs in and opens an entry of the "me" tab. */
	<T extends Activity> T open(int entry, Class<T> cls) {
		// Logging in comes first; when logged out, the same entries raise a login prompt instead
		// (see MyTest.personalEntriesAskToLogIn).
		login();
		tab(startDesktop(), 3).findViewById(entry).performClick();
		return opened(cls);
	}

	@Test
	public void myVideoSources() {
		ExpandableListView l = (ExpandableListView) open(R.id.my_video_source, MyVideoSource.class).findViewById(R.id.video_source_list);
		// The adapter is only set once the sources have loaded, so reading groups before this
		// would see none.
		waitFor(() -> l.getExpandableListAdapter() != null);
		ExpandableListAdapter a = l.getExpandableListAdapter();
		List<String> shown = new ArrayList<String>();
		// Flattens the list into display order: each group title followed by the first text of
		// each of its child rows, for example "我创建的" then "我家客厅".
		for (int g = 0; g < a.getGroupCount(); g++) {
			shown.add((String) a.getGroup(g));
			for (int c = 0; c < a.getChildrenCount(g); c++)
				shown.add(texts(a.getChildView(g, c, false, null, l)).get(0));
		}
		assertEquals(Arrays.asList("我创建的", "我家客厅", "获授权的", "小爱的书房", "获分享的", "阿波的车库"), shown);
		// Passes the view of the first group's first child at position 1, right after the group's
		// own row; the detail it starts must be for device 107.
		l.performItemClick(a.getChildView(0, 0, false, null, l), 1, 0);
		DeviceDetail detail = opened(DeviceDetail.class);
		assertEquals("107", detail.getIntent().getStringExtra("deviceId"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.common_detail_share).getVisibility());
	}

	@Test
	public void myActivities() {
		ListView l = (ListView) open(R.id.my_activity, MyActivity.class).findViewById(R.id.activity_show);
		shows(l, "西湖音乐节", "元宵灯会");
		click(l, 1);
		started(ActiveDetail.class, "activityId", "205");
	}

	@Test
	public void myGroups() {
		ListView l = (ListView) open(R.id.my_group, MyGroup.class).findViewById(R.id.group_show);
		shows(l, "小区业主委员会");
		click(l, 0);
		started(TuantiXingqingAct.class, "orgId", "303");
	}

	@Test
	public void myNotices() {
		ListView l = (ListView) open(R.id.my_notice, MyNotice.class).findViewById(R.id.notice_show);
		// The first page holds 10 notices, from number 12 down to 3; one load-more makes 12,
		// ending at number 1; a further load-more finds nothing and the footer says so.
		shows(l, 10, "系统通知12：欢迎使用视频监控", "系统通知3：欢迎使用视频监控");
		more(l);
		shows(l, 12, "系统通知12：欢迎使用视频监控", "系统通知1：欢迎使用视频监控");
		more(l);
		assertEquals("没有更多数据", footer(l).getText().toString());
	}

	/** A session ended on the server (10013) asks to log in on each list. */
	@Test
	public void sessionEnded() {
		int[] entries = { R.id.my_video_source, R.id.my_activity, R.id.my_group, R.id.my_notice };
		Class<?>[] screens = { MyVideoSource.class, MyActivity.class, MyGroup.class, MyNotice.class };
		for (int i = 0; i < entries.length; i++) {
			// Clearing the shadow's dialog record makes the wait below find this entry's prompt,
			// not the one left by the previous loop.
			ShadowAlertDialog.reset();
			login();
			// The client still holds its login while the server has dropped the session, so the
			// list request is what meets the ended session.
			server.endSessions();
			tab(startDesktop(), 3).findViewById(entries[i]).performClick();
			// asSubclass turns the Class<?> from the array into a Class of an Activity subtype, as
			// opened needs.
			opened(screens[i].asSubclass(Activity.class));
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您尚未登录，是否登陆", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The condition holds at once, so this only gives the positive button's work a pass
			// through waitFor before the started screen is read.
			waitFor(() -> true);
			started(UserLogin.class);
		}
	}
}
