/*
 * Shows the installed app version and checks it against the server. onCreate reads the package
 * versionName and versionCode, binds the title and click listeners, then starts VersionTask if the
 * network is available. The "new version" row starts the same task again on demand. VersionTask
 * fetches a Version in the background and, back on the main thread, compares its verCode with the
 * stored code field. It then either reports the app as current or passes the Version to
 * UpdateService.
 */
package com.bratanor.videomonitor.activity.my;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.Version;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.service.UpdateService;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.about_us)
public class AboutUs extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.common_back)
	private ImageView backImage;
	@InjectView(R.id.new_version)
	private RelativeLayout new_version;
	@InjectView(R.id.commmon_title)
	private TextView topTitle;
	@InjectView(R.id.version_code)
	private TextView version_code;
	@InjectView(R.id.feedback_rl)
	private View feedback; // 意见反馈
	@InjectView(R.id.progressBar1)
	private ProgressBar pb;
	private String versionName; // 版本号
	/**
	 * Installed versionCode, used only for the comparison in reflushData; it stays 0 if the
	 * package lookup fails, so any server verCode other than 0 then takes the update branch.
	 */
	private int code;
	@InjectView(R.id.is_version)
	private TextView is_version; // 是否是最新的版本信息
	private SuperVodApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first because getVersionCode writes into the injected version_code
		// view, which must already be bound when it runs.
		super.onCreate(savedInstanceState);
		/* 获取应用的版本信息 */
		getVersionCode();
		initUI();
		initListener();
		initData();
	}

	/**
	 * 初始化数据信息
	 */
	private void initData() {
		application = (SuperVodApplication) getApplication();
		if (Verify.isNetworkAvailable(this)) {
			new VersionTask().execute("");
		} else {
			Dialog.showAlertDialog(mAlertDialog, R.string.dialog_msg_network_fail);
		}

	}

	/**
	 * 初始化用户的UI
	 */
	private void initUI() {
		topTitle.setText(R.string.about_us);
		backImage.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化用户的监听器
	 */
	private void initListener() {
		backImage.setOnClickListener(this);
		feedback.setOnClickListener(this);
		new_version.setOnClickListener(this);
	}

	/**
	 * 获取当前的版本信息
	 */
	private void getVersionCode() {
		try {
			// Both values come from the same PackageInfo lookup for this package with no flags:
			// versionName is the display text, versionCode the integer that is compared.
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			code = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			version_code.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.new_version: // 检查版本更新
			// Same network guard as initData, so a tap while offline shows the failure dialog
			// instead of starting a request.
			if (Verify.isNetworkAvailable(this)) {
				new VersionTask().execute("");
			} else {
				Dialog.showAlertDialog(mAlertDialog, R.string.dialog_msg_network_fail);
			}

			break;
		case R.id.feedback_rl: // 意见反馈页面
			Intent feedBack = new Intent(this, FeedBack.class);
			startActivity(feedBack);
			break;
		case R.id.common_back:// 点击返回键后关闭页面
			AboutUs.this.finish();
			break;
		}

	}

	/**
	 * The task result carries only an outcome code, so the failure text and the parsed Version are
	 * kept in fields for onPostExecute to read on the main thread.
	 */
	private class VersionTask extends AsyncTask<String, Void, Integer> {
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		private String errorString;
		private Version version;

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The anonymous TypeToken subclass yields Version as a java.lang.reflect.Type, passed
			// to download as the target type of the GET with type=android.
			Type type = new TypeToken<Version>() {
			}.getType();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", "android");
			try {
				version = (Version) application.downloadInstance.download(application.get_my_version, map, HttpRequestType.Get,
						type);
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:
				// 请求成功处理
				reflushData();
				break;
			case STATE_EXCEPTION:
				// 请求异常处理
				Dialog.showAlertDialog(mAlertDialog, errorString);
				// The progress bar is hidden on both outcomes: here for failure, and inside
				// reflushData for success.
				pb.setVisibility(View.INVISIBLE);
				break;
			}
		}

		private void reflushData() {
			// Plain equality decides the branch. For example, installed 5 and server 5 reports up
			// to date, while server 6, or even 4, shows the release content and calls
			// versionCompare.
			if (code == version.verCode) {
				is_version.setText("当前版本为最新版");
				System.out.println(version.url + "................");
				pb.setVisibility(View.INVISIBLE);
			} else {

				is_version.setText(version.content);
				pb.setVisibility(View.INVISIBLE);
				System.out.println(version.url + "................");
				new UpdateService(AboutUs.this, version).versionCompare();

			}
		}
	}
}
