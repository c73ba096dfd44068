/*
 * Drives the signed-in user's profile screen: it shows either a logged-in view (name, avatar,
 * logout and password buttons) or a not-logged-in view, opens feature screens, and logs the user
 * out or back in. initData picks the view from flags on SuperVodApplication, stored
 * SharedPreferences keys and the user row in DB, and runs from both onCreate and onResume. Logging
 * out goes from the ExitUserMethod popup to the ExitLogin task and then to reflushData, which
 * resets those same flags and keys. Background re-login goes from the UserLoginRegiste receiver to
 * ReadUserInfo; microblog login goes through ReadmicroblogInfo. The UserStateChanged singleton
 * holds the login flag that the feature menu items check before opening.
 */
package com.bratanor.videomonitor.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MyMicroblog;
import com.bratanor.videomonitor.bean.MyUser;
import com.bratanor.videomonitor.customview.ImageTools;
import com.bratanor.videomonitor.database.DB;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.httprequest.ImgDown;
import com.bratanor.videomonitor.util.AccessTokenKeeper;
import com.bratanor.videomonitor.util.AppUtil;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 微博，站内登隆用户显示处理
 */

@ContentView(R.layout.myname)
public class My extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Filled in on each receiver broadcast to check whether Wi-Fi or mobile data is up.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo mMobile;
	private NetworkInfo mWifi;
	private UserStateChanged stateUser;
	/**
	 * Copied from the stored DB user by the receiver and sent by ReadUserInfo as its request
	 * parameters.
	 */
	private String email;
	private String password;
	private SuperVodApplication application;
	/**
	 * Set only in the instationLogin branch of initData, so onCreate sees false unless that branch
	 * ran.
	 */
	private boolean microblogLogin;
	private MyUser queryUser;
	/**
	 * Refreshed from UserStateChanged on each click of a login-gated menu item.
	 */
	private boolean isLogin;
	private UserLoginRegiste loginRegiste;

	// -----------------------------------个人资料
	@InjectView(R.id.user_head)
	private ImageView user_head;// 头像
	@InjectView(R.id.user_name)
	TextView userName;// 昵称
	@InjectView(R.id.user_login)
	TextView userLogin;// 用户登陆
	@InjectView(R.id.modify_password)
	TextView modifyPwd;// 修改密码

	// ------------------------------------

	@InjectView(R.id.my_video_source)
	View myVideoSource;
	@InjectView(R.id.my_activity)
	View myActivity;
	@InjectView(R.id.my_group)
	View myGroup;
	@InjectView(R.id.my_notice)
	View myNotice;
	@InjectView(R.id.my_about)
	View aboutUs;
	@InjectView(R.id.progressBar1)
	private ProgressBar pb;
	@InjectView(R.id.exit_login)
	Button exit_login;
	@InjectView(R.id.watch_switch)
	CheckBox watch_switch;

	// --------------------------------------------
	@InjectView(R.id.commmon_title)
	TextView userCenterTitleView;
	private WifiStateChanged state;
	@InjectView(R.id.commmon_title)
	private TextView commmon_title;

	/**
	 * One builder shared by every showDialog call; it is created in initClickView, so showDialog
	 * must not run before that.
	 */
	private AlertDialog.Builder mDialog;
	private Oauth2AccessToken mAccessToken;
	private boolean tencent;

	/**
	 * Opens UserLogin when the dialog button using this listener is pressed.
	 */
	private DialogInterface.OnClickListener confirmLogin = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 跳到登陆页面
			Intent intent = new Intent();
			intent.setClass(My.this, UserLogin.class);
			My.this.startActivity(intent);
		}
	};

	/**
	 * Cancels the dialog and takes no other action.
	 */
	private DialogInterface.OnClickListener cancleLogin = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key defaults to 0, which leaves the watch switch unchecked.
		int network = AppUtil.getUtil(this).getSharedPreferences()
				.getInt("networkstate", 0);
		// The change listener is attached before setChecked runs, so checking the box with a
		// stored 1 fires onCheckedChanged, which writes the same 1 back.
		initClickView();
		if (network == 0) {
			watch_switch.setChecked(false);
		} else {
			watch_switch.setChecked(true);
		}

		application = (SuperVodApplication) getApplication();
		// Shared singleton; the login-gated menu items later read its flag.
		stateUser = UserStateChanged.getState();
		initData();
		state = WifiStateChanged.getState();

		// userCenterTitleView and commmon_title are injected from the same view id, so this
		// replaces the text set in initClickView.
		commmon_title.setText("我");

		Bitmap ima = BitmapFactory.decodeResource(getResources(),
				R.drawable.my_usernotlogin);
		user_head.setImageBitmap(ImageTools.toRoundBitmap(ima));

		// The receiver is registered only for this combination of flags; it re-reads the stored
		// user and logs in again whenever a network connection comes up, until onDestroy.
		if (application.loginstate == true && microblogLogin) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			loginRegiste = new UserLoginRegiste();
			registerReceiver(loginRegiste, filter);
		}

	}

	/**
	 * 根据各种登录状态刷新界面
	 */

	private void initData() {

		// instationLogin false means the in-station account is the candidate; that login is shown
		// only if DB holds a user and loginFlag is false.
		if (application.instationLogin == false) {
			DB dbhelper = DB.getNewInstance(this);
			queryUser = dbhelper.queryUser();
			// With no stored user the login flag is cleared and the views are left as they are.
			if (queryUser == null) {
				UserStateChanged state = UserStateChanged.getState();
				state.setUserChanged(false);
			} else {
				if (application.loginFlag == false) {
					System.out.println(".......站内登陆成功");
					String nickName = queryUser.getNickName();
					
					// An empty nickname leaves the current views unchanged.
					if(nickName!=null && !"".equals(nickName)){
						userName.setText(nickName);
						String head = queryUser.getFigureUrl();
						ImgDown.getInstance(this).setHeadImg( SuperVodApplication.pub_ip+head, user_head);
						exit_login.setVisibility(View.VISIBLE);
						userLogin.setVisibility(View.INVISIBLE);
						modifyPwd.setVisibility(View.VISIBLE);
					}


				} else {
					System.out.println(".......站内登陆失败");
					userName.setText("尚未登录");
					Bitmap ima = BitmapFactory.decodeResource(getResources(),
							R.drawable.my_usernotlogin);
					user_head.setImageBitmap(ImageTools.toRoundBitmap(ima));
					UserStateChanged state = UserStateChanged.getState();
					state.setUserChanged(false);

					exit_login.setVisibility(View.INVISIBLE);
					userLogin.setVisibility(View.VISIBLE);
					modifyPwd.setVisibility(View.INVISIBLE);

				}

			}

		} else if (application.instationLogin == true) {
			// tencentLoginFlag false is treated as a live QQ login, with name and avatar taken
			// from preferences.
			if (application.tencentLoginFlag == false) {
				System.out.println(".......QQ登陆成功");
				String name = AppUtil.getUtil(this).getSharedPreferences()
						.getString("nickname", "");
				String head = AppUtil.getUtil(this).getSharedPreferences()
						.getString("head", "");
				// getString is called with empty-string defaults, so missing keys give empty text
				// instead of null.
				if (name != null && head != null) {
					userName.setText(name);
					ImgDown.getInstance(this).setHeadImg(head, user_head);
					UserStateChanged state = UserStateChanged.getState();
					state.setUserChanged(true);

					exit_login.setVisibility(View.VISIBLE);
					userLogin.setVisibility(View.INVISIBLE);
					modifyPwd.setVisibility(View.INVISIBLE);

					// Returning here skips the microblog block below; that block runs only when
					// this branch does not return.
					return;
				}
			} else {

				System.out.println(".......QQ登陆失败");
				userName.setText("尚未登录");
				Bitmap ima = BitmapFactory.decodeResource(getResources(),
						R.drawable.my_usernotlogin);
				user_head.setImageBitmap(ImageTools.toRoundBitmap(ima));
				UserStateChanged state = UserStateChanged.getState();
				state.setUserChanged(false);

				exit_login.setVisibility(View.INVISIBLE);
				userLogin.setVisibility(View.VISIBLE);
				modifyPwd.setVisibility(View.INVISIBLE);

			}

			// reflushData stores true here after logout, so the microblog block is skipped until
			// the key is reset to false.
			microblogLogin = AppUtil.getUtil(this).getSharedPreferences()
					.getBoolean("microbloglogin", false);
			if (microblogLogin == false) {
				if (application.microblogStart == false) {
					System.out.println(".......微博登陆成功");
					String name = AppUtil.getUtil(this).getSharedPreferences()
							.getString("nickname", "");
					String head = AppUtil.getUtil(this).getSharedPreferences()
							.getString("head", "");
					if (name != null && head != null) {
						userName.setText(name);
						ImgDown.getInstance(this).setHeadImg(head, user_head);
						UserStateChanged state = UserStateChanged.getState();
						state.setUserChanged(true);

						exit_login.setVisibility(View.VISIBLE);
						userLogin.setVisibility(View.INVISIBLE);
						modifyPwd.setVisibility(View.INVISIBLE);
					}

				} else {
					// Only when the microblog flow has started and loginFlag is set does it show
					// the logged-out view and then fetch the microblog profile again.
					if (application.loginFlag == true) {
						System.out.println(".......微博登陆失败");
						userName.setText("尚未登录");
						Bitmap ima = BitmapFactory.decodeResource(
								getResources(), R.drawable.my_usernotlogin);
						user_head
								.setImageBitmap(ImageTools.toRoundBitmap(ima));
						UserStateChanged state = UserStateChanged.getState();
						state.setUserChanged(false);

						exit_login.setVisibility(View.INVISIBLE);
						userLogin.setVisibility(View.VISIBLE);
						modifyPwd.setVisibility(View.INVISIBLE);

						new ReadmicroblogInfo().execute("");
					}
				}
			}

		}

	}

	/**
	 * initData is also called in onCreate, and onResume always follows it, so the first showing
	 * refreshes twice; later resumes, such as returning from UserLogin, refresh the view from the
	 * updated flags.
	 */
	protected void onResume() {
		super.onResume();
		int count = AppUtil.getUtil(My.this).getSharedPreferences()
				.getInt("PushMessCount", 0);
		System.out.println("给您推送" + count + "条消息");

		initData();
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loginRegiste stays null unless onCreate registered it; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		if (loginRegiste != null)
			unregisterReceiver(loginRegiste);
	}

	private void initClickView() {
		mDialog = new AlertDialog.Builder(this);
		// title
		userCenterTitleView.setText(R.string.my_title);
		// user
		userLogin.setOnClickListener(this);
		modifyPwd.setOnClickListener(this);

		myVideoSource.setOnClickListener(this);
		myActivity.setOnClickListener(this);
		myGroup.setOnClickListener(this);
		myNotice.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		exit_login.setOnClickListener(this);

		watch_switch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_login: {
			Intent userLogin = new Intent(My.this, UserLogin.class);
			startActivity(userLogin);
			break;
		}
		case R.id.modify_password:
			Intent modidyPwd = new Intent(My.this, ModifyPassword.class);
			startActivity(modidyPwd);
			break;
		/** 跳到我的观看 */
		case R.id.my_video_source:
			// Video source, activity, group and notice all check the shared login flag first and
			// otherwise offer to open the login screen; password change and about open without
			// this check.
			isLogin = UserStateChanged.getState().isUserChanged();
			if (isLogin) {
				Intent videoSource = new Intent(My.this, MyVideoSource.class);
				startActivity(videoSource);

			} else {
				showDialog("您尚未登录，是否现在登录？");

			}

			break;
		case R.id.my_activity: {
			isLogin = UserStateChanged.getState().isUserChanged();
			if (isLogin) {
				Intent act = new Intent(My.this, MyActivity.class);
				startActivity(act);

			} else {
				showDialog("您尚未登录，是否现在登录？");

			}
			break;
		}

		case R.id.my_group:
			isLogin = UserStateChanged.getState().isUserChanged();
			if (isLogin) {
				Intent myGroup = new Intent(My.this, MyGroup.class);
				startActivity(myGroup);
			} else {
				showDialog("您尚未登录，是否现在登录？");
			}
			break;

		case R.id.my_notice:
			isLogin = UserStateChanged.getState().isUserChanged();
			if (isLogin) {
				Intent myNotice = new Intent(My.this, MyNotice.class);
				startActivity(myNotice);
			} else {
				showDialog("您尚未登录，是否现在登录？");
			}
			break;
		case R.id.my_about:
			// 关于我们
			Intent aboutUs = new Intent(My.this, AboutUs.class);
			startActivity(aboutUs);
			break;

		case R.id.exit_login:
			// 登出
			ExitUser();
			break;
		default:
			break;
		}
	}

	private ExitUserMethod exitUser;

	/**
	 * Shows the logout popup anchored at the bottom centre of the window that holds the logout
	 * button.
	 */
	private void ExitUser() {
		exitUser = new ExitUserMethod(My.this);
		exitUser.showAtLocation((View) findViewById(R.id.exit_login),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Calls the server's logout endpoint with GET; only success or failure is used to choose what
	 * happens on the UI thread.
	 */
	private class ExitLogin extends AsyncTask<String, Void, Integer> {
		private final int Exit_FINISH = 0;
		private final int Exit_EXCEPTION = 1;
		private String loginStart;
		private String errorCode;
		private String errorString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pb.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... strings) {
			try {

				// A failure in this call returns Exit_EXCEPTION with the error text and code taken
				// from the shared errorCodeInstance.
				loginStart = (String) application.downloadInstance
						.download(application.get_my_loginStart, null,
								HttpRequestType.Get, null);
			} catch (Exception e) {
				e.printStackTrace();

				errorString = application.errorCodeInstance
						.getErrorString(e);
				errorCode = application.errorCodeInstance.errorCode;

				return Exit_EXCEPTION;
			}
			return Exit_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case Exit_FINISH:
				// reflushData hides the progress bar itself, so this branch does not.
				reflushData();

				break;
			case Exit_EXCEPTION:
				if (errorCode != null) {
					// Only code 10013 clears the login flag and offers to log in again; any other
					// code just shows the error text.
					if (errorCode.equalsIgnoreCase("10013")) {
						// 用户未登录--提示登录
						if (stateUser != null) {
							stateUser.setUserChanged(false);
						}
						application.loginFlag = true;
						showDialog("您尚未登录，是否登录");

					} else {
						Dialog.showAlertDialog(mAlertDialog, errorString);

					}
				} else {
					Dialog.showAlertDialog(mAlertDialog, errorString);
					stateUser.setUserChanged(false);
				}
				pb.setVisibility(ProgressBar.INVISIBLE);
				break;
			}
		}

	}

	/**
	 * Resets everything to logged out. Worked trace: loginFlag, instationLogin and
	 * tencentLoginFlag become true and microbloglogin is stored as true, so the next initData
	 * enters the instationLogin branch, shows the logged-out view and skips the microblog block.
	 */
	public void reflushData() {
		pb.setVisibility(ProgressBar.INVISIBLE);

		userName.setText("尚未登录");
		UserStateChanged state = UserStateChanged.getState();
		state.setUserChanged(false);

		AppUtil.getUtil(this).getEditor().putInt("login", 0).commit();
		AppUtil.getUtil(this).getEditor().putBoolean("microbloglogin", true)
				.commit();
		exit_login.setVisibility(View.INVISIBLE);
		userLogin.setVisibility(View.VISIBLE);
		modifyPwd.setVisibility(View.INVISIBLE);

		application.loginFlag = true;
		application.instationLogin = true;
		application.tencentLoginFlag = true;
		AppUtil.getUtil(this).getEditor()
				.putBoolean("tencentLoginFlag", true).commit();
		
		// Both broadcasts carry login=true so that receivers listening for these actions can react
		// to the logout.
		Intent intent = new Intent();
		intent.setAction("AttendRecmm");
		intent.putExtra("login",true);
		sendBroadcast(intent);
		
		Intent it = new Intent();
		it.setAction("AttendActivitys");
		it.putExtra("login",true);
		sendBroadcast(it);
		

		Bitmap ima = BitmapFactory.decodeResource(getResources(),
				R.drawable.my_usernotlogin);
		user_head.setImageBitmap(ImageTools.toRoundBitmap(ima));
		
		// 退出登录后停止保持登录的服务
		Intent itLogin = new Intent(this,HoldLogin.class);
		itLogin.setAction("LiuTao.IO.First_Service");
		stopService(itLogin);

	}

	/**
	 * 
	 * 网络处于wifi
	 * 
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Stores 1 for checked and 0 for unchecked; onCreate reads this key to restore the switch.
		if (isChecked) {
			AppUtil.getUtil(this).getEditor().putInt("networkstate", 1).commit();
		} else {
			AppUtil.getUtil(this).getEditor().putInt("networkstate", 0).commit();
		}

	}

	/**
	 * Registered for three network actions; each broadcast where Wi-Fi or mobile data is both
	 * available and connected, and where DB holds a user, starts a new ReadUserInfo with that
	 * user's stored email and password.
	 */
	private class UserLoginRegiste extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			mWifi = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			mMobile = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if ((mWifi != null && mWifi.isAvailable())
					|| (mMobile != null && mMobile.isAvailable())) {

				if ((mWifi != null && mWifi.isConnected())
						|| (mMobile != null && mMobile.isConnected())) {

					DB dbhelper = DB.getNewInstance(My.this);
					queryUser = dbhelper.queryUser();
					if (queryUser != null) {
						email = queryUser.getEmail();
						password = queryUser.getPassword();
						new ReadUserInfo().execute("");
					}

				}

			}
		}

	}

	/**
	 * 登录显示数据
	 */
	private class ReadUserInfo extends AsyncTask<String, Void, Integer> {

		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;

		private DB dbmanager;
		private MyUser user;

		private String errorString;
		private String errorCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... s) {

			// The server expects the keys email and passwd; the TypeToken tells the download
			// helper to parse the reply as a MyUser.
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("email", email);
			params.put("passwd", password);
			// 泛型
			Type type = new TypeToken<MyUser>() {
			}.getType();
			try {
				user = (MyUser) application.downloadInstance.download(
						application.get_my_userInfo, params, HttpRequestType.Post,
						type);

			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(
						e);
				errorCode = application.errorCodeInstance.errorCode;
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:
				// The reply is given back the credentials that were sent, so the row saved to DB
				// keeps them for the next background login.
				user.setEmail(email);
				user.setPassword(password);
				reflushLogin();
				break;

			case STATE_EXCEPTION:
				pb.setVisibility(ProgressBar.INVISIBLE);
				Dialog.showAlertDialog(mAlertDialog, errorString);
				break;

			}

		}

		/**
		 * Inserts the user when DB has none and otherwise updates the stored row; then it sets the
		 * shared login flag and clears loginFlag, so the next initData takes the in-station
		 * success path.
		 */
		private void reflushLogin() {

			// 更新用户登陆信息

			dbmanager = DB.getNewInstance(My.this);
			// This local is read before insertUser runs and hides the activity field of the same
			// name.
			MyUser queryUser = dbmanager.queryUser();
			if (queryUser == null) {
				dbmanager.insertUser(user);
			} else {

				dbmanager.updataUser(user);
			}

			pb.setVisibility(ProgressBar.INVISIBLE);
			stateUser.setUserChanged(true);
			application.loginFlag = false;
			String nickName = queryUser.getNickName();
			if(nickName!=null && !"".equals(nickName)){
				userName.setText(nickName);
				exit_login.setVisibility(View.VISIBLE);
				userLogin.setVisibility(View.INVISIBLE);
				modifyPwd.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Every call resets the title, message and both buttons on the shared builder before creating
	 * a new dialog, so earlier listeners never carry over.
	 */
	private void showDialog(String message) {

		mDialog.setTitle(R.string.dialog_tip);
		mDialog.setMessage(message);
		mDialog.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Declining clears the login flag and sets loginFlag, which initData reads
						// as not logged in.
						if (stateUser != null) {
							stateUser.setUserChanged(false);
						}
						application.loginFlag = true;
						dialog.dismiss();
					}

				});
		mDialog.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(My.this, UserLogin.class);
						startActivity(it);
					}

				});
		mDialog.create().show();
	}

	/**
	 * Posts the stored microblog access token to the server; on success it shows the name and
	 * avatar kept in preferences and broadcasts the action login.
	 */
	private class ReadmicroblogInfo extends
			AsyncTask<String, Void, Integer> {

		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;

		private MyMicroblog user;
		private UserStateChanged state;

		private String errorString;
		private String token;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(ProgressBar.VISIBLE);
			// The token is read on the UI thread before doInBackground runs, so the background
			// thread only reads the token field.
			mAccessToken = AccessTokenKeeper.readAccessToken(My.this);
			token = mAccessToken.getToken();
			state = UserStateChanged.getState();
		}

		@Override
		protected Integer doInBackground(String... s) {

			Map<String, Object> params = new HashMap<String, Object>();
			// An empty token is left out of the request, and the request is still sent with no
			// parameters.
			if (!Verify.isEmpty(token)) {
				params.put("accessToken", token);
			}
			// 泛型
			Type type = new TypeToken<MyMicroblog>() {
			}.getType();
			try {
				user = (MyMicroblog) application.downloadInstance
						.download(application.get_my_microblogLogin, params,
								HttpRequestType.Post, type);
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(
						e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:
				reflushInfo();
				break;
			case STATE_EXCEPTION:
				pb.setVisibility(ProgressBar.INVISIBLE);
				Dialog.showAlertDialog(mAlertDialog, errorString);
				break;

			}

		}

		private void reflushInfo() {

			String name = AppUtil.getUtil(My.this).getSharedPreferences()
					.getString("nickname", "");
			String head = AppUtil.getUtil(My.this).getSharedPreferences()
					.getString("head", "");
			// loginFlag false with instationLogin true makes initData treat this as a live login
			// on later resumes.
			application.loginFlag = false;
			application.instationLogin = true;

			if (name != null && head != null) {
				userName.setText(name);
				ImgDown.getInstance(My.this).setHeadImg(head, user_head);
				UserStateChanged state = UserStateChanged.getState();
				state.setUserChanged(true);
				exit_login.setVisibility(View.VISIBLE);
				userLogin.setVisibility(View.INVISIBLE);
				modifyPwd.setVisibility(View.VISIBLE);

			}

			Intent intent = new Intent();
			// Tells other receivers a login has finished; the progress bar is hidden only after
			// this broadcast.
			intent.setAction("login");
			sendBroadcast(intent);
			pb.setVisibility(ProgressBar.INVISIBLE);
		}

	}

	/**
	 * 操作菜单
	 */
	private class ExitUserMethod extends PopupWindow {
		/**
		 * exitBtn0 confirms logout and exitBtn1 closes the popup.
		 */
		private Button exitBtn0, exitBtn1;

		private View mMenuView;
		private Context context;

		public ExitUserMethod(Activity context) {
			super(context);
			this.context = context;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.exit_dialog_from_settings,
					null);

			exitBtn0 = (Button) mMenuView.findViewById(R.id.exitBtn0);
			exitBtn1 = (Button) mMenuView.findViewById(R.id.exitBtn1);

			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// Only the strip above exit_layout2 counts as outside. Example: if that
					// layout's top is 300 px, lifting a finger at y=120 closes the popup and
					// lifting at y=400 does nothing; every touch is consumed by returning true.
					int height = mMenuView.findViewById(R.id.exit_layout2)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

			exitBtn0.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Without a network connection the logout request is not sent and the popup
					// stays open behind the alert.
					if (Verify.isNetworkAvailable(My.this)) {
						new ExitLogin().execute("");
						// The popup is dismissed as soon as the task is started, before the server
						// replies; the progress bar shows that the request is still running.
						dismiss();
					} else {
						Dialog.showAlertDialog(mAlertDialog,
								R.string.dialog_msg_network_fail);

					}

				}
			});

			exitBtn1.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

}
