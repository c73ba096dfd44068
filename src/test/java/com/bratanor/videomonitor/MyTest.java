/*
 * Checks the Me tab (My, Desktop's fourth tab) and the screens it opens: account, Weibo and QQ
 * login, registration and its input checks, logout, password change, the about screen with its
 * update download, feedback, login prompts, the HoldLogin service and the Wi-Fi switch. myTab
 * builds a fresh Desktop on each call and keeps its controller in the field desktop, so back() can
 * pause and resume that Desktop once a screen opened over it has finished; a test must call myTab
 * before back(). Messages are read through click(), which clears the shadow dialog record before
 * tapping, so it returns only the alert raised by that tap. Typing goes through type(), which
 * focuses the field before setting its text.
 */
package com.bratanor.videomonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.desktop.Desktop;
import com.bratanor.videomonitor.activity.my.AboutUs;
import com.bratanor.videomonitor.activity.my.FeedBack;
import com.bratanor.videomonitor.activity.my.HoldLogin;
import com.bratanor.videomonitor.activity.my.ModifyPassword;
import com.bratanor.videomonitor.activity.my.My;
import com.bratanor.videomonitor.activity.my.Register;
import com.bratanor.videomonitor.activity.my.UserLogin;
import com.bratanor.videomonitor.activity.my.UserStateChanged;
import com.bratanor.videomonitor.bean.MyUser;
import com.bratanor.videomonitor.database.DB;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.service.UpdateService;
import com.bratanor.videomonitor.util.AccessTokenKeeper;
import com.bratanor.videomonitor.util.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab (Desktop's fourth): accounts and settings. */
public class MyTest extends AppSetup {
	/**
	 * Controller of the Desktop that myTab built last; back() drives its lifecycle.
	 */
	private ActivityController<Desktop> desktop;

	/** UpdateService.flag stays set once the dialog was shown. */
	@Before
	public void freshStatics() {
		// Static fields outlive a single test in the same JVM, so this one is reset before every
		// test.
		UpdateService.flag = false;
	}

	/** Desktop from the start, its fourth tab. */
	private My myTab() {
		desktop = Robolectric.buildActivity(Desktop.class).setup();
		desktop.get().isExit = false;
		// Index 3 is the fourth tab, whose activity is cast to My.
		return (My) tab(desktop.get(), 3);
	}

	/** Back on Desktop after the screen opened over it closed. */
	private void back() {
		// Pausing and resuming the Desktop runs whatever it and its tabs do on resume, as when a
		// user returns, before My's views are checked.
		desktop.pause().resume();
	}

	private UserLogin loginScreen(My my) {
		my.findViewById(R.id.user_login).performClick();
		return opened(UserLogin.class);
	}

	private String str(int id) {
		return app.getString(id);
	}

	/** Taps and returns the message of the alert that follows. */
	private static String click(View v) {
		// Without the reset, an alert left by an earlier tap would satisfy the wait and its
		// message would be returned.
		ShadowAlertDialog.reset();
		v.performClick();
		// alert() is null until an alert is showing, then gives its message.
		waitFor(() -> alert() != null);
		return alert();
	}

	private static void ok() {
		// The latest alert's positive button is pressed; the empty wait that follows lets the work
		// of that press run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		// The field gets focus first, as it would when a user types into it.
		shadowOf(a).setCurrentFocus(e);
		e.setText(text);
	}

	/** My shows this name, logout and no login link. */
	private static boolean shows(My my, String name) {
		// All three must hold: the name appears among the texts under the window's decor view,
		// logout is visible and the login link is not.
		return texts(my.getWindow().getDecorView()).contains(name)
				&& my.findViewById(R.id.exit_login).getVisibility() == View.VISIBLE
				&& my.findViewById(R.id.user_login).getVisibility() != View.VISIBLE;
	}

	/** The head at this address was loaded for My. */
	private static void showsHead(String url) {
		// The image loader keys its memory cache by the image address followed by an underscore
		// and the target size, so a prefix match finds the head at whatever size it was loaded.
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_")));
	}

	private List<String> broadcasts() {
		List<String> out = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			out.add(i.getAction() + i.getBooleanExtra("login", false));
		return out;
	}

	private void exit(My my) {
		my.findViewById(R.id.exit_login).performClick();
		// Logout asks for confirmation in a popup window, whose button exitBtn0 confirms it.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.exitBtn0).performClick();
	}

	@Test
	public void loginWithAccount() {
		My my = myTab();
		UserLogin login = loginScreen(my);
		View go = login.findViewById(R.id.user_login);
		// With both fields empty, and again with only the account filled in, the same local
		// message my_userInfo comes up; only a wrong password reaches the server and returns its
		// own message.
		assertEquals(str(R.string.my_userInfo), click(go));
		type(login, R.id.et_accountnumber, "test@example.com");
		assertEquals(str(R.string.my_userInfo), click(go));
		type(login, R.id.et_password, "wrong1");
		assertEquals("账号或密码错误", click(go));
		type(login, R.id.et_password, "abc123");
		go.performClick();
		waitFor(() -> login.isFinishing());

		// A successful login stores the user row with the password typed, plus the nickname the
		// server returned.
		MyUser row = DB.getNewInstance(app).queryUser();
		assertEquals("test@example.com abc123 测试用户", row.getEmail() + " " + row.getPassword() + " " + row.getNickName());
		// Login starts the HoldLogin service, which logout later stops.
		assertEquals(HoldLogin.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(broadcasts().contains("loginfalse"));
		back();
		assertTrue(shows(my, "测试用户"));
		assertEquals(View.VISIBLE, my.findViewById(R.id.modify_password).getVisibility());
		// The server's profile points to this head image, which My loads after the return.
		showsHead(server.baseUrl() + "/head/h1.png");
	}

	@Test
	public void register() {
		My my = myTab();
		UserLogin login = loginScreen(my);
		login.findViewById(R.id.user_register).performClick();
		Register reg = opened(Register.class);
		type(reg, R.id.mailbox, "test@example.com");
		type(reg, R.id.nickname, "新人");
		type(reg, R.id.password, "new123");
		assertEquals("该邮箱已被注册", click(reg.findViewById(R.id.register)));
		type(reg, R.id.mailbox, "new@example.com");
		reg.findViewById(R.id.register).performClick();
		waitFor(() -> reg.isFinishing());
		// Registering also closes the login screen under it, so back() returns straight to My.
		assertTrue(login.isFinishing());
		// The server now holds the new account with the nickname and password typed, and the local
		// row has the same password.
		assertEquals("新人 new123", server.account("new@example.com").get("nickName") + " "
				+ server.account("new@example.com").get("passwd"));
		assertEquals("new123", DB.getNewInstance(app).queryUser().getPassword());
		assertTrue(UserStateChanged.getState().isUserChanged());
		back();
		assertTrue(shows(my, "新人"));
	}

	@Test
	public void registerChecksInOrder() {
		loginScreen(myTab()).findViewById(R.id.user_register).performClick();
		Register reg = opened(Register.class);
		View ok = reg.findViewById(R.id.register);
		// The inputs are checked in a fixed order, each message showing only once the checks
		// before it pass: mailbox empty, mailbox format, nickname, password empty, then the
		// password rule.
		assertEquals(str(R.string.my_register_mailbox), click(ok));
		type(reg, R.id.mailbox, "new@example");
		assertEquals("邮箱格式不正确请重新输入！", click(ok));
		type(reg, R.id.mailbox, "new@example.com");
		assertEquals(str(R.string.my_register_nickname), click(ok));
		type(reg, R.id.nickname, "新人");
		assertEquals(str(R.string.my_register_password), click(ok));
		type(reg, R.id.password, "new_12");
		// new_12 fails the password rule with my_password_verify, while new123 passes.
		assertEquals(str(R.string.my_password_verify), click(ok));
		type(reg, R.id.password, "new123");
		// With the default network inactive the request is never made, as the absent server
		// account below shows.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		assertEquals(str(R.string.dialog_msg_network_fail), click(ok));
		assertNull(server.account("new@example.com"));
	}

	@Test
	public void weiboAndQqLogin() {
		My my = myTab();
		UserLogin login = loginScreen(my);
		login.findViewById(R.id.sina_oauth).performClick();
		waitFor(() -> login.isFinishing());
		// Third-party accounts are stored on the test server under "weibo:" or "qq:" plus the
		// access token the login obtained.
		Map<String, String> weibo = server.account("weibo:" + AccessTokenKeeper.readAccessToken(app).getToken());
		back();
		assertTrue(shows(my, weibo.get("nickName")));
		showsHead(weibo.get("figureUrl"));

		UserLogin qq = loginScreen(my);
		qq.findViewById(R.id.tencent).performClick();
		waitFor(() -> qq.isFinishing());
		String nick = server.account("qq:" + UserLogin.mTencent.getAccessToken()).get("nickName");
		// The QQ nickname is also written to shared preferences under "nickname".
		assertEquals(nick, AppUtil.getUtil(app).getSharedPreferences().getString("nickname", ""));
		back();
		assertTrue(shows(my, nick));
	}

	@Test
	public void logout() throws Exception {
		login();
		My my = myTab();
		assertTrue(shows(my, "测试用户"));
		exit(my);
		waitFor(() -> texts(my.getWindow().getDecorView()).contains("尚未登录"));
		assertFalse(UserStateChanged.getState().isUserChanged());
		assertEquals(View.VISIBLE, my.findViewById(R.id.user_login).getVisibility());
		// Logout sends both broadcasts with the login extra set to true, and stops HoldLogin.
		assertTrue(broadcasts().containsAll(List.of("AttendRecmmtrue", "AttendActivitystrue")));
		assertEquals(HoldLogin.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The session must also be closed on the server: a request with the old session has to
		// fail.
		try {
			app.downloadInstance.download(app.get_my_holdlogin, null, HttpRequestType.Get, null);
			fail("session still open");
		} catch (Exception e) {
			// getErrorString parses the exception and leaves the code in errorCode; 10013 is the
			// code of an ended session.
			app.errorCodeInstance.getErrorString(e);
			assertEquals("10013", app.errorCodeInstance.errorCode);
		}
	}

	@Test
	public void changePassword() {
		login();
		myTab().findViewById(R.id.modify_password).performClick();
		ModifyPassword mp = opened(ModifyPassword.class);
		View ok = mp.findViewById(R.id.submit);
		type(mp, R.id.password, "abc123");
		// The new password is checked first: empty gives my_register_password, and new12 fails the
		// rule with my_password_verify.
		assertEquals(str(R.string.my_register_password), click(ok));
		type(mp, R.id.new_password, "new12");
		type(mp, R.id.affirm, "new12");
		assertEquals(str(R.string.my_password_verify), click(ok));
		type(mp, R.id.new_password, "new123");
		type(mp, R.id.affirm, "new124");
		type(mp, R.id.password, "abc124");
		// With the old password wrong and the confirmation differing, the message is
		// my_password_verify_db; once the old password is right, the mismatch gives
		// my_verify_password, so the old password is checked before the confirmation.
		assertEquals(str(R.string.my_password_verify_db), click(ok));
		type(mp, R.id.password, "abc123");
		assertEquals(str(R.string.my_verify_password), click(ok));
		type(mp, R.id.affirm, "new123");
		ok.performClick();
		waitFor(() -> mp.isFinishing());
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// The change reaches both the server account and the local user row.
		assertEquals("new123", server.account("test@example.com").get("passwd"));
		assertEquals("new123", DB.getNewInstance(app).queryUser().getPassword());
	}

	/** The manifest says versionCode 1, versionName 1.0; the seed's version record is 2. */
	@Test
	public void aboutUsAndUpdate() throws Exception {
		My my = myTab();
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Raising the installed versionCode to the seed's version 2 makes the app count as up to
		// date, so the about screen says so and no alert appears.
		installed.versionCode = 2;
		my.findViewById(R.id.my_about).performClick();
		AboutUs same = opened(AboutUs.class);
		waitFor(() -> texts(same.getWindow().getDecorView()).contains("当前版本为最新版"));
		assertTrue(texts(same.getWindow().getDecorView()).contains("1.0"));
		assertNull(alert());

		// Back at 1, below the seed's 2, the about screen shows the release notes and an alert
		// offering version 2.0.
		installed.versionCode = 1;
		my.findViewById(R.id.my_about).performClick();
		AboutUs about = opened(AboutUs.class);
		waitFor(() -> alert() != null);
		assertTrue(texts(about.getWindow().getDecorView()).contains("1. 新增活动投票\n2. 修复若干问题"));
		assertTrue(alert().contains("2.0"));
		ok();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1234 shows while the download runs and is gone once the install screen
		// starts.
		waitFor(() -> shadowOf(nm).getNotification(1234) != null);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
		// The file handed to the installer must match the APK in the stub server's files byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/download/VideoMonitor2.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertNull(shadowOf(nm).getNotification(1234));
	}

	@Test
	public void feedback() {
		myTab().findViewById(R.id.my_about).performClick();
		opened(AboutUs.class).findViewById(R.id.feedback_rl).performClick();
		FeedBack fb = opened(FeedBack.class);
		View ok = fb.findViewById(R.id.feedback_submit);
		// An empty text and an injection-like text are refused locally with their own messages.
		assertEquals(str(R.string.feedback_content_empty), click(ok));
		type(fb, R.id.suggest_edit, "x' or 1=1");
		assertEquals(str(R.string.feedback_content_illegal), click(ok));
		type(fb, R.id.suggest_edit, "<b>画面卡顿</b>");
		type(fb, R.id.edit_cellphone, "13800000000");
		type(fb, R.id.edit_mail, "<i>a@b.cn</i>");
		ok.performClick();
		waitFor(() -> fb.isFinishing());
		assertEquals(str(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Map.of("content", "画面卡顿", "phoneNum", "13800000000", "email", "a@b.cn", "version", "1"),
				server.feedbacks().get(0));
	}

	@Test
	public void personalEntriesAskToLogIn() {
		My my = myTab();
		// When logged out, each personal entry raises the same prompt, and confirming it opens
		// UserLogin.
		for (int id : new int[] { R.id.my_video_source, R.id.my_activity, R.id.my_group, R.id.my_notice }) {
			assertEquals("您尚未登录，是否现在登录？", click(my.findViewById(id)));
			ok();
			opened(UserLogin.class);
		}
	}

	/** An ended session logs the user out, also after the login prompt is cancelled; a failed ping says why. */
	@Test
	public void holdLoginPingsAndSessionEnds() {
		login();
		Intent start = shadowOf(app).getNextStartedService();
		// The flag is cleared so the wait below can only pass once the first ping sets it again.
		UserStateChanged.getState().setUserChanged(false);
		// Each ping builds the service from the intent login started and delivers a new start id:
		// 1, 2, 3.
		ServiceController<HoldLogin> ping = Robolectric.buildService(HoldLogin.class, start).create().startCommand(0, 1);
		waitFor(() -> UserStateChanged.getState().isUserChanged());
		ping.destroy();
		server.endSessions();
		ping = Robolectric.buildService(HoldLogin.class, start).create().startCommand(0, 2);
		// After the server ends the session, the next ping clears the flag, logging the user out
		// locally.
		waitFor(() -> !UserStateChanged.getState().isUserChanged());
		ping.destroy();

		My my = myTab();
		// My already treats the user as logged out, so a personal entry prompts for login.
		assertEquals("您尚未登录，是否现在登录？", click(my.findViewById(R.id.my_group)));
		ShadowAlertDialog.reset();
		exit(my);
		waitFor(() -> alert() != null);
		assertEquals("您尚未登录，是否登录", alert());
		// Cancelling the prompt that logout raises still leaves My logged out, with the login link
		// showing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		back();
		assertEquals(View.VISIBLE, my.findViewById(R.id.user_login).getVisibility());

		server.stop();
		ping = Robolectric.buildService(HoldLogin.class, start).create().startCommand(0, 3);
		// With the server stopped, a ping fails with the network-failure toast.
		waitFor(() -> str(R.string.dialog_msg_network_fail).equals(ShadowToast.getTextOfLatestToast()));
		ping.destroy();
	}

	@Test
	public void wifiSwitchKept() {
		CheckBox sw = (CheckBox) myTab().findViewById(R.id.watch_switch);
		assertFalse(sw.isChecked());
		sw.performClick();
		// The second myTab builds a new Desktop, so the switch is read back from stored state, not
		// from the view tapped.
		assertTrue(((CheckBox) myTab().findViewById(R.id.watch_switch)).isChecked());
	}
}
