/*
 * Tests the group detail screen TuantiXingqingAct reached from the video-source tab's group list:
 * its content, joining, leaving, and failures of both. detail() opens a list row and builds the
 * started activity, returning the controller so a test can pause and resume it. header() waits for
 * a button label and returns the three texts after the first, so each join or leave is judged by
 * member count and button labels. Joins that need a form open TuantiShenHeAct or
 * NameCheckActivity; the detail is paused while the form is up and resumed after it finishes.
 */
package com.bratanor.videomonitor;

import static com.bratanor.videomonitor.TabListsTest.list;
import static com.bratanor.videomonitor.TabListsTest.rows;
import static com.bratanor.videomonitor.TabListsTest.shows;
import static com.bratanor.videomonitor.TabListsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.desktop.Desktop;
import com.bratanor.videomonitor.activity.detail.DeviceDetail;
import com.bratanor.videomonitor.activity.my.MyGroup;
import com.bratanor.videomonitor.activity.my.UserLogin;
import com.bratanor.videomonitor.activity.tuantixiangqing.NameCheckActivity;
import com.bratanor.videomonitor.activity.tuantixiangqing.TuantiShenHeAct;
import com.bratanor.videomonitor.activity.tuantixiangqing.TuantiXingqingAct;
import com.bratanor.videomonitor.customview.XListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group detail, joining and leaving, from the video-source tab's group list. */
public class GroupJoinTest extends AppSetup {

	@Before
	public void reset() {
		// The three static flags are set before each test so a value left by an earlier test does
		// not carry over.
		TuantiXingqingAct.isplay = TuantiXingqingAct.stick = TuantiXingqingAct.clicl_click = true;
	}

	/** Opens row i of the group list as the user does. */
	ActivityController<TuantiXingqingAct> detail(Desktop desktop, int i) {
		Activity vs = tab(desktop, 1);
		// The group radio button switches tab 1 to the inner screen "group"; ten rows means the
		// list has loaded.
		vs.findViewById(R.id.videosourch_radiogroup_tuantibutton).performClick();
		XListView l = list(inner(vs, "group"));
		waitFor(() -> rows(l).size() == 10);
		click(l, i);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The list only starts an intent; building from it with setup() runs the detail through
		// create, start and resume.
		ActivityController<TuantiXingqingAct> c = Robolectric.buildActivity(TuantiXingqingAct.class, intent).setup();
		waitFor(() -> c.get().findViewById(R.id.tuantixiangqing_chengyuan_count) != null);
		return c;
	}

	@Test
	public void groupDetail() {
		TuantiXingqingAct detail = detail(startDesktop(), 0).get();
		ExpandableListView l = (ExpandableListView) detail.findViewById(R.id.home_expandableListView);
		// The packed position gives group 1's flat index; subtracting the first visible position
		// turns it into the index of its row view among the list's children.
		int p = l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
		l.performItemClick(l.getChildAt(p - l.getFirstVisiblePosition()), p, p);
		// A condition that is already true makes waitFor idle the main looper once, running posted
		// work before the next check.
		waitFor(() -> true);
		// The expected texts are every visible, non-empty text in tree order, since texts() skips
		// hidden views.
		assertEquals(Arrays.asList("西湖志愿者协会", "成员:1人", "加入团体", "西湖志愿者协会的公开监控", "提示:加入团体享受更多视频",
				"湖滨片区", "2", "西湖全景", "西湖全景的实时画面", "2 关注", "断桥残雪", "断桥残雪的实时画面", "1 关注", "北山片区", "1"),
				texts(detail.getWindow().getDecorView()));
		// Device rows are tagged with their device id, so tapping tag 102 starts DeviceDetail for
		// device 102.
		l.findViewWithTag("102").performClick();
		started(DeviceDetail.class, "deviceId", "102");
		detail.findViewById(R.id.tuantixiangqing_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前状态未登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		started(UserLogin.class);
		// A volume key leaves the screen open; only back finishes it.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(detail.isFinishing());
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}

	/** A join or leave that fails shows why, closes the loading dialog and leaves the header as it was. */
	@Test
	public void joinAndLeaveFailures() {
		login();
		ActivityController<TuantiXingqingAct> c = detail(startDesktop(), 4);
		TuantiXingqingAct detail = c.get();
		List<String> out = header(detail, "加入团体");
		// With the session expired the join fails; failed() checks the toast and that the loading
		// dialog closed, and the header must match the one captured before.
		server.endSessions();
		detail.findViewById(R.id.tuantixiangqing_button).performClick();
		failed("您尚未登录或登录已过期，请重新登录");
		assertEquals(out, header(detail, "加入团体"));
		c.pause();
		login();
		// Logging in between pause and resume lets the resumed detail use the new session, so the
		// same button now joins.
		c.resume();
		detail.findViewById(R.id.tuantixiangqing_button).performClick();
		List<String> in = header(detail, "退出团体");
		// Stopping the backend makes the leave request fail with the network toast while the
		// header keeps its joined state.
		server.stop();
		detail.findViewById(R.id.tuantixiangqing_tuichubutton).performClick();
		failed("网络连接失败，请检查网络设置");
		assertEquals(in, header(detail, "退出团体"));
	}

	static void failed(String message) {
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is the loading dialog opened for the request; it must be dismissed
		// after a failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The header's texts once the detail has loaded again. */
	static List<String> header(Activity detail, String button) {
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains(button));
		// subList(1, 4) skips text 0, which in groupDetail is the group name, and keeps member
		// count and the two texts after it.
		return texts(detail.getWindow().getDecorView()).subList(1, 4);
	}

	@Test
	public void joinAtOnceAndLeave() {
		login();
		Desktop desktop = startDesktop();
		tab(desktop, 3).findViewById(R.id.my_group).performClick();
		// The MyGroup list is kept open and checked after each step, so it must follow joins and
		// leaves without being reopened.
		ListView mine = (ListView) opened(MyGroup.class).findViewById(R.id.group_show);
		shows(mine, "小区业主委员会");
		TuantiXingqingAct detail = detail(desktop, 4).get();
		assertEquals(Arrays.asList("成员:1人", "加入团体", "登山爱好者的公开监控"), header(detail, "加入团体"));
		detail.findViewById(R.id.tuantixiangqing_button).performClick();
		// Group row 4 joins at once: the count goes from 1 to 2, and leaving brings it back to 1.
		assertEquals(Arrays.asList("成员:2人", "申请加入", "退出团体"), header(detail, "退出团体"));
		shows(mine, "小区业主委员会", "登山爱好者");
		detail.findViewById(R.id.tuantixiangqing_tuichubutton).performClick();
		assertEquals(Arrays.asList("成员:1人", "加入团体", "登山爱好者的公开监控"), header(detail, "加入团体"));
		shows(mine, "小区业主委员会");
	}

	@Test
	public void joinWithMessage() {
		login();
		ActivityController<TuantiXingqingAct> c = detail(startDesktop(), 0);
		c.get().findViewById(R.id.tuantixiangqing_button).performClick();
		waitFor(() -> true);
		TuantiShenHeAct check = opened(TuantiShenHeAct.class);
		c.pause();
		assertEquals("  请说明加入理由", ((TextView) check.findViewById(R.id.checktext)).getText().toString());
		((EditText) check.findViewById(R.id.tuantishenhe_edit)).setText("我住在湖边");
		// Focus is placed on the reason field before submitting, as the user's typing would leave
		// it.
		shadowOf(check).setCurrentFocus(check.findViewById(R.id.tuantishenhe_edit));
		check.findViewById(R.id.title_right).performClick();
		waitFor(() -> check.isFinishing());
		c.resume();
		// After the reason is sent the count stays at 1 and the header shows the pending label.
		assertEquals(Arrays.asList("成员:1人", "审核中", "西湖志愿者协会的公开监控"), header(c.get(), "审核中"));
	}

	@Test
	public void joinWithNameAndPhone() {
		login();
		ActivityController<TuantiXingqingAct> c = detail(startDesktop(), 1);
		c.get().findViewById(R.id.tuantixiangqing_button).performClick();
		waitFor(() -> true);
		NameCheckActivity check = opened(NameCheckActivity.class);
		c.pause();
		((EditText) check.findViewById(R.id.tuantishenhe_editname)).setText("张三");
		EditText phone = (EditText) check.findViewById(R.id.tuantishenhe_editphone);
		shadowOf(check).setCurrentFocus(phone);
		phone.setText("2381234567");
		check.findViewById(R.id.title_right).performClick();
		// A ten-digit phone is refused with a toast; the looper clock is advanced four seconds
		// before the eleven-digit retry, which is accepted and raises the count to 2.
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		phone.setText("13812345678");
		check.findViewById(R.id.title_right).performClick();
		waitFor(() -> check.isFinishing());
		c.resume();
		assertEquals(Arrays.asList("成员:2人", "实名认证中", "申请加入"), header(c.get(), "实名认证中"));
	}
}
