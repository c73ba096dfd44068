/*
 * Drives the device detail screen, opened from the personal source list or straight through
 * StartPlay, against the backend replacement. Playback is checked with play(), which hands the
 * app's service intents to StopMediaService and returns the last stream URL, and with posts(),
 * which reads the backend's play reports as "devId phase result path". Further tests cover comment
 * paging and posting, the device's activity list, following, sharing an own device and reporting,
 * reading each outcome from alerts, toasts, broadcasts, list rows or the backend's records.
 */
package com.bratanor.videomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.detail.ActiveDetail;
import com.bratanor.videomonitor.activity.detail.DeviceDetail;
import com.bratanor.videomonitor.activity.my.MyShare;
import com.bratanor.videomonitor.activity.report.Report;
import com.bratanor.videomonitor.httprequest.HttpRequestType;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceDetailTest extends DetailSetup {

	@Test
	public void deviceFromTheListPlays() {
		// Tab 1 is the video-source tab; its radio button switches it to the inner screen
		// registered as "personal".
		Activity sources = tab(startDesktop(), 1);
		sources.findViewById(R.id.videosourch_radiogroup_gerenbutton).performClick();
		ListView list = (ListView) inner(sources, "personal").findViewById(R.id.shouye_new_listview);
		waitFor(() -> list.getCount() > 2);
		click(list, 0);
		// screen() holds the detail's load until the activity is set up, then waits for the
		// loading dialog lin_dia to hide.
		DeviceDetail d = screen(DeviceDetail.class);
		assertTrue(texts(d.findViewById(R.id.vPager)).containsAll(List.of("西湖全景", "2关注", "西湖全景的实时画面")));
		assertTrue(shown(d, R.id.detail_web_net) && shown(d, R.id.detail_local_net) && shown(d, R.id.device_active));
		// The spinner stays up until play() delivers the start request to StopMediaService and the
		// player reports back.
		assertTrue(shown(d, R.id.load_progress));
		assertEquals(server.baseUrl() + "/live/101.ts", play());
		waitFor(() -> !shown(d, R.id.load_progress));
		// "101 0 1 /live/101.ts" reads as device 101, phase 0, result 1, on the web stream path.
		assertEquals(List.of("101 0 1 /live/101.ts"), posts(1));

		// The local-net button restarts playback on the -local stream; its report is checked after
		// leave(d), when posts(2) waits for a second entry with phase 1.
		d.findViewById(R.id.detail_local_net).performClick();
		assertTrue(shown(d, R.id.load_progress));
		assertEquals(server.baseUrl() + "/live/101-local.ts", play());
		waitFor(() -> !shown(d, R.id.load_progress));

		ViewPager pages = (ViewPager) d.findViewById(R.id.vPager);
		d.findViewById(R.id.device_active).performClick();
		// device_active and device_comment select pages 2 and 1 of the pager.
		assertEquals(2, pages.getCurrentItem());
		d.findViewById(R.id.device_comment).performClick();
		assertEquals(1, pages.getCurrentItem());
		// The button toggles full screen: landscape hides the bottom bar, and a second tap returns
		// to portrait and shows it again.
		d.findViewById(R.id.button).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
		assertFalse(shown(d, R.id.device_detail_bottom));
		d.findViewById(R.id.button).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
		assertTrue(shown(d, R.id.device_detail_bottom));

		leave(d);
		assertEquals(List.of("101 0 1 /live/101.ts", "101 1 1 /live/101-local.ts"), posts(2));
	}

	@Test
	public void posterWithoutStreamAndFailedStream() {
		// Device 103 has no stream: the default image shows, spinner and network buttons stay
		// hidden, and play() returns null because no play intent was started.
		DeviceDetail poster = device("103", "");
		assertTrue(shown(poster, R.id.default_image));
		assertFalse(shown(poster, R.id.load_progress) || shown(poster, R.id.detail_web_net));
		assertNull(play());

		// Device 102's stream fails, so its report carries result 0 and load_video_fail replaces
		// the spinner.
		DeviceDetail failed = device("102", "");
		assertEquals(server.baseUrl() + "/live/102.ts", play());
		waitFor(() -> shown(failed, R.id.load_video_fail));
		assertFalse(shown(failed, R.id.load_progress));
		assertEquals(List.of("102 0 0 /live/102.ts"), posts(1));
	}

	@Test
	public void deviceComments() {
		DeviceDetail d = device("101", "");
		ListView list = (ListView) d.findViewById(R.id.list_show);
		// rows() leaves out header and footer, so three rows is the first load; a footer tap adds
		// two more and the footer text changes.
		waitFor(() -> rows(list).size() == 3);
		footer(list).performClick();
		waitFor(() -> rows(list).size() == 5);
		assertEquals("没有更多数据", footer(list).getText().toString());
		comment(d, "夜景也不错");
		// Commenting while logged out only raises an alert; after login, a comment of one space is
		// refused with a different alert, so blank text counts as empty.
		assertEquals("你尚未登录，是否现在登录？", alert());
		login();
		comment(d, " ");
		assertEquals("输入的内容为空，请输入评论内容", alert());
		comment(d, "夜景也不错");
		// A posted comment becomes the top row, starting with the logged-in user's name, and the
		// list drops back to three rows with the footer offering more again.
		waitFor(() -> rows(list).get(0).endsWith("夜景也不错"));
		assertEquals(3, rows(list).size());
		assertTrue(rows(list).get(0).startsWith("测试用户"));
		assertEquals("加载更多", footer(list).getText().toString());
		// With the backend stopped the post fails; waitFor polls because the request runs off the
		// main thread.
		server.stop();
		comment(d, "夜景也不错");
		waitFor(() -> "网络连接失败，请检查网络设置".equals(alert()));
	}

	@Test
	public void deviceActivitiesOpenTheActivity() {
		DeviceDetail d = device("101", "");
		d.findViewById(R.id.device_active).performClick();
		ListView list = (ListView) d.findViewById(R.id.detail_plan);
		waitFor(() -> list.getCount() == 2);
		View ongoing = list.getAdapter().getView(0, null, list);
		assertTrue(texts(ongoing).contains("西湖音乐节"));
		assertTrue(shown(ongoing.findViewById(R.id.active_mark)));
		// Passing ongoing as convertView checks that a recycled row is rebound: the mark shown for
		// the first activity is hidden for the second.
		View over = list.getAdapter().getView(1, ongoing, list);
		assertTrue(texts(over).contains("茶文化节"));
		assertFalse(shown(over.findViewById(R.id.active_mark)));
		// The tap only starts an intent; it is inspected for activityId 207, not brought up.
		list.performItemClick(over, 1, 1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ActiveDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("207", open.getStringExtra("activityId"));
	}

	@Test
	public void followDeviceAndActivity() throws Exception {
		DeviceDetail d = device("101", "");
		View heart = d.findViewById(R.id.common_detail_attent);
		// The first tap, logged out, only prompts; after login a tap follows the device, switches
		// the background to attent_on, sends AttendRecmm and adds deviceId 101 to the backend's
		// follow list.
		heart.performClick();
		assertEquals("你尚未登录，是否现在登录？", alert());
		login();
		heart.performClick();
		waitFor(() -> broadcasts("AttendRecmm") == 1);
		assertEquals(R.drawable.attent_on, shadowOf(heart.getBackground()).getCreatedFromResId());
		assertTrue(followed(app.getAttentShiPinYuan_url).contains("\"deviceId\":\"101\""));
		// A second tap undoes the follow and sends a second broadcast.
		heart.performClick();
		waitFor(() -> broadcasts("AttendRecmm") == 2);
		assertEquals(R.drawable.attent, shadowOf(heart.getBackground()).getCreatedFromResId());
		assertFalse(followed(app.getAttentShiPinYuan_url).contains("\"deviceId\":\"101\""));

		ActiveDetail a = activity("202");
		View activityHeart = a.findViewById(R.id.common_detail_attent);
		// Activity 202 starts out followed, so one tap unfollows it.
		assertEquals(R.drawable.attent_on, shadowOf(activityHeart.getBackground()).getCreatedFromResId());
		activityHeart.performClick();
		waitFor(() -> broadcasts("AttendActivitys") == 1);
		assertFalse(followed(app.getAttentXiuChang_url).contains("\"activityId\":\"202\""));
	}

	private long broadcasts(String action) {
		// Counts every broadcast with this action sent so far, so the count grows across the test:
		// 1 after following, 2 after unfollowing.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
	}

	private String followed(String url) throws Exception {
		// Reads the follow list through the app's own downloader and returns it as raw JSON text,
		// checked by substring.
		return (String) app.downloadInstance.download(url, null, HttpRequestType.Get, null);
	}

	@Test
	public void shareOwnDevice() {
		login();
		// Device 107 with isPublic "false" shows only the share button; follow, report and
		// activities are hidden.
		DeviceDetail d = device("107", "false");
		assertTrue(shown(d, R.id.common_detail_share));
		assertFalse(shown(d, R.id.common_detail_attent) || shown(d, R.id.common_detail_report) || shown(d, R.id.device_active));
		d.findViewById(R.id.common_detail_share).performClick();
		MyShare share = opened(MyShare.class);
		TextView count = (TextView) share.findViewById(R.id.tv_user);
		ListView list = (ListView) share.findViewById(R.id.lv_share);
		waitFor(() -> "已分享给1个用户".equals(count.getText().toString()));
		assertEquals(List.of("阿波 bob@example.com"), rows(list));
		EditText account = (EditText) share.findViewById(R.id.et_share);
		share.findViewById(R.id.bt_share).performClick();
		// An empty account is refused at once; an unknown one gets an error alert from the
		// backend; a known one raises the count to 2 and is appended as the last row.
		assertEquals("请输入邮箱", alert());
		account.setText("nobody@example.com");
		share.findViewById(R.id.bt_share).performClick();
		waitFor(() -> "该用户不存在".equals(alert()));
		account.setText("alice@example.com");
		share.findViewById(R.id.bt_share).performClick();
		waitFor(() -> "已分享给2个用户".equals(count.getText().toString()));
		assertEquals(List.of("阿波 bob@example.com", "小爱 alice@example.com"), rows(list));
		// Long-pressing row 0 and confirming removes that share, and the count drops back to 1.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已分享给1个用户".equals(count.getText().toString()));
		assertEquals(List.of("小爱 alice@example.com"), rows(list));
	}

	@Test
	public void reportDeviceAndActivity() {
		login();
		device("101", "").findViewById(R.id.common_detail_report).performClick();
		Report report = opened(Report.class);
		report.findViewById(R.id.send).performClick();
		assertEquals("请你选择你要举报的原因！", alert());
		report.findViewById(R.id.violence_checkbox).performClick();
		// endSessions expires the session, so the send fails with a login alert and Report stays
		// open instead of finishing.
		server.endSessions();
		report.findViewById(R.id.send).performClick();
		waitFor(() -> "您尚未登录或登录已过期，请重新登录".equals(alert()));
		assertFalse(report.isFinishing());
		login();
		report.findViewById(R.id.send).performClick();
		waitFor(report::isFinishing);
		assertEquals("举报成功啦！", ShadowToast.getTextOfLatestToast());
		// The backend records one report: the checked reason as subject, id 101 and type 1.
		assertEquals(List.of(Map.of("subject", "暴力血腥", "id", "101", "type", "1")), server.reports());

		activity("201").findViewById(R.id.common_detail_report).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Report.class.getName(), open.getComponent().getClassName());
		assertEquals("201", open.getStringExtra("id"));
		// The activity's report intent carries type "2" where the device report carried "1".
		assertEquals("2", open.getStringExtra("type"));
	}
}
