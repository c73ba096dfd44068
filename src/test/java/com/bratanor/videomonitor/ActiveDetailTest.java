/*
 * Robolectric tests of the ActiveDetail screen, driven through helpers inherited from DetailSetup
 * against a test server. They cover opening an activity from the shows list and switching its
 * devices, and restoring each tab after recreation. They also check comment posting, paging and
 * failures, which tabs each activity offers, the marked current plan part, and vote checks and
 * results. Background work is awaited with waitFor instead of fixed delays.
 */
package com.bratanor.videomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.detail.ActiveDetail;
import com.bratanor.videomonitor.activity.play.StartPlay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ActiveDetailTest extends DetailSetup {

	/**
	 * Opens the first show from tab 2, checks its detail text, tabs and stream URL, then switches
	 * devices: device 102 fails to load, and switching back to 101 recovers.
	 */
	@Test
	public void activityFromTheShowsList() {
		ListView shows = (ListView) tab(startDesktop(), 2).findViewById(R.id.shouye_new_listview);
		waitFor(() -> shows.getCount() > 2);
		click(shows, 0);
		ActiveDetail a = screen(ActiveDetail.class);
		assertTrue(texts(a.findViewById(R.id.active_show_content)).containsAll(List.of("西湖音乐节", "创建者:测试用户",
				"2014-05-20 09:00:00到2014-05-20 18:00:00", "类型:公开活动")));
		assertTrue(shown(a, R.id.active_plan) && shown(a, R.id.active_vote) && shown(a, R.id.active_local_net));
		assertEquals(server.baseUrl() + "/live/101.ts", play());
		waitFor(() -> shown(a, R.id.active_switch));
		assertFalse(shown(a, R.id.active_load_progress));
		// Exactly one recorded post after the first play; later checks read entries 2 and 3 after
		// each device switch and after leaving.
		assertEquals(List.of("101 0 1 /live/101.ts"), posts(1));

		a.findViewById(R.id.active_switch).performClick();
		ListView devices = (ListView) a.findViewById(R.id.switch_active_list);
		assertTrue(shown(devices));
		assertEquals(List.of("西湖全景", "断桥残雪"), rows(devices));
		// Picks the second device; performItemClick with a null view still reaches the list's item
		// listener.
		devices.performItemClick(null, 1, 1);
		assertEquals(server.baseUrl() + "/live/102.ts", play());
		// Device 102 is expected to fail, so the failure view appears instead of playback.
		waitFor(() -> shown(a, R.id.active_load_video_fail));
		assertEquals("102 0 0 /live/102.ts", posts(2).get(1));
		devices.performItemClick(null, 0, 0);
		assertEquals(server.baseUrl() + "/live/101.ts", play());
		waitFor(() -> !shown(a, R.id.active_load_progress));
		leave(a);
		assertEquals("101 1 1 /live/101.ts", posts(3).get(2));
	}

	/** Any tab shown when the system recreates the screen comes back with its content, then the screen loads again. */
	@Test
	public void tabsSurviveRecreation() {
		// Starts the detail through StartPlay, then builds the launched intent with an
		// ActivityController so the screen can be recreated.
		StartPlay.startActiveDetailPlay(startDesktop(), "201");
		ActivityController<ActiveDetail> c = Robolectric.buildActivity(ActiveDetail.class, shadowOf(app).getNextStartedActivity()).setup();
		// Tab button ids mapped to a text each tab's content must show; LinkedHashMap keeps the
		// visiting order.
		Map<Integer, String> tabs = new LinkedHashMap<Integer, String>();
		tabs.put(R.id.active_detail, "西湖音乐节");
		tabs.put(R.id.active_comment, "期待下一场");
		tabs.put(R.id.active_plan, "主舞台演出");
		tabs.put(R.id.active_vote, "最喜欢的乐队");
		for (Map.Entry<Integer, String> tab : tabs.entrySet()) {
			// Waits until lin_dia is no longer shown before each tab click.
			waitFor(() -> !shown(c.get(), R.id.lin_dia));
			c.get().findViewById(tab.getKey()).performClick();
			waitFor(() -> texts(c.get().findViewById(R.id.active_show_content)).contains(tab.getValue()));
			List<Runnable> held = new ArrayList<Runnable>();
			// Holds every AsyncTask started during recreate instead of running it, so the test
			// decides their order.
			ShadowPausedAsyncTask.overrideExecutor(held::add);
			c.recreate();
			// Puts the normal executor back before the held tasks are released.
			ShadowPausedAsyncTask.overrideExecutor(null);
			// The screen's own load comes first; the restored tab's load follows.
			held.subList(1, held.size()).forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
			// The restored tab must show its text while the screen's own load is still held back.
			waitFor(() -> texts(c.get().findViewById(R.id.active_show_content)).contains(tab.getValue()));
			// Running the held first task last must still bring the detail text 西湖音乐节 into the
			// content.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
			waitFor(() -> texts(c.get().findViewById(R.id.active_show_content)).contains("西湖音乐节"));
		}
	}

	/** A failed post or load-more is shown; the failed page is the one the next load-more asks for. */
	@Test
	public void activityCommentFailures() throws Exception {
		ActiveDetail a = activity("201");
		a.findViewById(R.id.active_comment).performClick();
		waitFor(() -> a.findViewById(R.id.list_show) != null);
		ListView list = (ListView) a.findViewById(R.id.list_show);
		waitFor(() -> rows(list).size() == 3);
		// Logs in while the server is up, then stops it so that the post and the next load-more
		// both fail.
		login();
		server.stop();
		comment(a, "第一");
		waitFor(() -> "网络连接失败，请检查网络设置".equals(alert()));
		// Clears the shown alert so that the next wait sees only the load-more failure.
		ShadowAlertDialog.reset();
		footer(list).performClick();
		waitFor(() -> "网络连接失败，请检查网络设置".equals(alert()));
		restart();
		footer(list).performClick();
		waitFor(() -> rows(list).size() > 3);
		assertEquals(4, rows(list).size());
		assertTrue(rows(list).get(3).startsWith("测试用户"));
	}

	/**
	 * Tabs follow each activity's data: 202 offers only the plan tab, and 203 only the vote tab,
	 * together with the default image and a hidden progress view.
	 */
	@Test
	public void tabsAsTheActivityHasThemAndPoster() {
		ActiveDetail planOnly = activity("202");
		assertTrue(shown(planOnly, R.id.active_plan));
		assertFalse(shown(planOnly, R.id.active_vote));
		ActiveDetail voteOnly = activity("203");
		assertFalse(shown(voteOnly, R.id.active_plan));
		assertTrue(shown(voteOnly, R.id.active_vote) && shown(voteOnly, R.id.active_default_image));
		assertFalse(shown(voteOnly, R.id.active_load_progress));
	}

	/**
	 * Checks comment checks (login, empty text) and paging around posts: each new comment appears
	 * at row 0, load-more adds a page, and a post made after paging returns the list to its first
	 * page.
	 */
	@Test
	public void activityCommentsPageOnAfterPosting() {
		ActiveDetail a = activity("201");
		a.findViewById(R.id.active_comment).performClick();
		waitFor(() -> a.findViewById(R.id.list_show) != null);
		ListView list = (ListView) a.findViewById(R.id.list_show);
		waitFor(() -> rows(list).size() == 3);
		assertEquals("加载更多", footer(list).getText().toString());
		comment(a, "第一");
		assertEquals("你尚未登录，是否现在登录？", alert());
		login();
		// An empty comment is refused with an alert instead of being posted.
		comment(a, "");
		assertEquals("输入的内容为空，请输入评论内容", alert());
		comment(a, "第一");
		waitFor(() -> rows(list).get(0).endsWith("第一"));
		comment(a, "第二");
		waitFor(() -> rows(list).get(0).endsWith("第二"));
		footer(list).performClick();
		waitFor(() -> rows(list).size() == 6);
		assertEquals("加载更多", footer(list).getText().toString());
		comment(a, "第三");
		// Posting after paging resets the list to its first page of 3 rows.
		waitFor(() -> rows(list).size() == 3);
		footer(list).performClick();
		waitFor(() -> rows(list).size() > 3);
		assertEquals(6, rows(list).size());
		// Row 3 opens the second page; its author prefix shows that the page after a reset is
		// requested afresh.
		assertTrue(rows(list).get(3).startsWith("小爱"));
	}

	/**
	 * Of the three plan rows, only index 1 (主舞台演出) shows the going mark and the active_plan
	 * background color.
	 */
	@Test
	public void planMarksTheCurrentPart() {
		ActiveDetail a = activity("201");
		a.findViewById(R.id.active_plan).performClick();
		waitFor(() -> a.findViewById(R.id.detail_plan) != null && ((ListView) a.findViewById(R.id.detail_plan)).getCount() == 3);
		ListView list = (ListView) a.findViewById(R.id.detail_plan);
		int current = a.getResources().getColor(R.color.active_plan);
		for (int i = 0; i < 3; i++) {
			// A null convertView makes getView build a fresh row each time, so each row's state is
			// checked on its own.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(i == 1, shown(row.findViewById(R.id.active_going_mark)));
			assertEquals(i == 1, ((ColorDrawable) row.findViewById(R.id.active_plan_rl).getBackground()).getColor() == current);
		}
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("主舞台演出"));
	}

	/**
	 * Walks the vote checks in order: login required, nothing chosen, too many chosen, then one
	 * valid choice. After voting, the button row reads 已投票, the chosen option hides its checkbox
	 * and shows 2, and the total reads 3.
	 */
	@Test
	public void voteChecksThenShowsResults() {
		ActiveDetail a = activity("201");
		ExpandableListView list = voteList(a);
		ExpandableListAdapter votes = list.getExpandableListAdapter();
		assertEquals(2, votes.getGroupCount());
		assertEquals("最喜欢的乐队", votes.getGroup(0));
		assertEquals(4, votes.getChildrenCount(0));
		// Child 3, the last of the group's 4 rows, holds the vote button.
		View button = votes.getChildView(0, 3, true, null, list).findViewById(R.id.vote_button);
		button.performClick();
		assertEquals("你尚未登录，是否现在登录？", alert());
		login();
		button.performClick();
		assertEquals("请选择你为谁投票", alert());
		tick(list, 0, 0);
		tick(list, 0, 1);
		button.performClick();
		assertEquals("最多只允许投1票", alert());
		// Ticking option 0 again unticks it, leaving option 1 as the single choice.
		tick(list, 0, 0);
		button.performClick();
		waitFor(() -> "已投票".equals(((TextView) votes.getChildView(0, 3, true, null, list).findViewById(R.id.vote_button)).getText().toString()));
		View voted = votes.getChildView(0, 1, false, null, list);
		assertFalse(shown(voted.findViewById(R.id.vote_checkbox)));
		assertEquals("2", ((TextView) voted.findViewById(R.id.vote_result)).getText().toString());
		assertEquals("已投总票数:3", ((TextView) votes.getChildView(0, 3, true, null, list).findViewById(R.id.vote_total)).getText().toString());
		// A voted row is passed as convertView for group 1, which has no vote yet, to prove the
		// reused view is reset: the button is clickable again and the result is hidden.
		View reused = votes.getChildView(1, 2, true, votes.getChildView(0, 3, true, null, list), list);
		assertTrue(reused.findViewById(R.id.vote_button).isClickable());
		assertFalse(shown(reused.findViewById(R.id.vote_result)));
	}

	/** Opens the vote tab and waits for its list to get its adapter. */
	private static ExpandableListView voteList(ActiveDetail a) {
		a.findViewById(R.id.active_vote).performClick();
		waitFor(() -> a.findViewById(R.id.active_vote_list) != null
				&& ((ExpandableListView) a.findViewById(R.id.active_vote_list)).getExpandableListAdapter() != null);
		return (ExpandableListView) a.findViewById(R.id.active_vote_list);
	}

	/**
	 * Builds a fresh child view and clicks its checkbox, so the selection must be kept outside the
	 * view for later getChildView calls to see it.
	 */
	private static void tick(ExpandableListView list, int group, int child) {
		list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.vote_checkbox).performClick();
	}

	/**
	 * With login done before opening, the vote needs no prompt: the last option of group 1, index
	 * 9 of 10, must vote without any alert and show a result of 1.
	 */
	@Test
	public void voteForTheTenthOption() {
		login();
		ActiveDetail a = activity("203");
		ExpandableListView list = voteList(a);
		ExpandableListAdapter votes = list.getExpandableListAdapter();
		assertEquals(10, votes.getChildrenCount(1));
		tick(list, 1, 9);
		votes.getChildView(1, 9, true, null, list).findViewById(R.id.vote_button).performClick();
		assertNull(alert());
		waitFor(() -> "已投票".equals(((TextView) votes.getChildView(1, 9, true, null, list).findViewById(R.id.vote_button)).getText().toString()));
		assertEquals("1", ((TextView) votes.getChildView(1, 9, true, null, list).findViewById(R.id.vote_result)).getText().toString());
	}
}
