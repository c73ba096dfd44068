/*
 * Collects feedback text plus optional phone and e-mail and posts them to the server. onCreate
 * reads the app versionCode and prepares the progress dialog, then binds views and listeners. The
 * submit button validates the input and hands the cleaned strings to SubmitTask. SubmitTask posts
 * them with the version and shows the progress dialog while running. On success it clears the
 * fields, shows a toast and closes the screen; on failure it shows the error in a dialog and keeps
 * the input.
 */
package com.bratanor.videomonitor.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈信息
 */
public class FeedBack extends BaseActivity implements View.OnClickListener {
	private SuperVodApplication application;
	private ImageView back; // 返回
	private TextView feedBackTitle; // 标题
	private Button feedback_submit; // 发布
	private EditText contentEditText; // 反馈内容
	private EditText emailEditText;
	private EditText phoneEditText;
	private ImageView search;
	private String mobPhoneStr; // 手机
	private String contentStr; // 反馈内容
	private String emailStr; // E-mail
	/**
	 * Stays 0 if the package lookup throws, and is then sent as "0".
	 */
	private int versionCode; // 版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		application = (SuperVodApplication) getApplication();
		/* 获取应用的版本信息 */
		getVersionCode();
		initProgress();
		initView();
		setListener();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.common_back);
		back.setVisibility(View.VISIBLE);
		feedBackTitle = (TextView) findViewById(R.id.commmon_title);
		feedBackTitle.setText(R.string.about_us_feedback);
		feedback_submit = (Button) findViewById(R.id.feedback_submit);
		contentEditText = (EditText) findViewById(R.id.suggest_edit);
		phoneEditText = (EditText) findViewById(R.id.edit_cellphone);
		emailEditText = (EditText) findViewById(R.id.edit_mail);
	}

	/**
	 * @Description 设置监听器
	 */
	private void setListener() {
		back.setOnClickListener(this);
		feedback_submit.setOnClickListener(this);
	}

	/**
	 * @Description 隐藏键盘
	 */
	private void hideInputWindow() {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the window token of the currently focused view to dismiss the soft keyboard before
		// the screen finishes.
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/*
	 * 获取应用的版本号
	 */
	private void getVersionCode() {
		try {
			versionCode = FeedBack.this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			hideInputWindow();
			this.finish();
			break;
		case R.id.feedback_submit:
			handleFeedBackSumbit();
			break;
		}
	}

	/**
	 * 处理发布信息
	 */
	private void handleFeedBackSumbit() {
		contentStr = contentEditText.getText().toString().trim();
		mobPhoneStr = phoneEditText.getText().toString().trim();
		emailStr = emailEditText.getText().toString().trim();

		// Only the content is required; phone and e-mail may be empty, are still checked, and are
		// sent as empty strings.
		if (TextUtils.isEmpty(contentStr)) {
			Dialog.showAlertDialog(mAlertDialog, R.string.feedback_content_empty);
			return;
		} else if (StringUtil.sql_inj(contentStr)
				|| StringUtil.sql_inj(mobPhoneStr)
				|| StringUtil.sql_inj(emailStr)) {
			Dialog.showAlertDialog(mAlertDialog,
					R.string.feedback_content_illegal);
			return;
		} else {
			// The array order is the contract with doInBackground: index 0 is content, 1 is phone
			// and 2 is e-mail, each with HTML tags stripped.
			String[] strs = { StringUtil.removeHtmlTag(contentStr),
					StringUtil.removeHtmlTag(mobPhoneStr),
					StringUtil.removeHtmlTag(emailStr) };
			new SubmitTask().execute(strs);
		}
	}

	/**
	 * @description 用户反馈操作
	 */
	private class SubmitTask extends AsyncTask<String, Void, Integer> {
		private final int STATE_SUCCESS = 0; // 成功
		private final int STATE_EXCEPTION = 1; // 异常
		private String errorString;

		@Override
		protected void onPreExecute() {
			mProgressDlg.show();
		}

		@Override
		protected Integer doInBackground(String... strings) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("content", strings[0]);
			params.put("phoneNum", strings[1]);
			params.put("email", strings[2]);
			// The version integer is sent as text; for example, versionCode 12 becomes "12".
			params.put("version", String.valueOf(versionCode));

			try {

				// The response value is not used: a normal return counts as success and any
				// exception as failure.
				application.downloadInstance.download(
						application.submit_feedback_info_url, params,
						HttpRequestType.Post, null);

			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance
						.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			switch (integer) {
			case STATE_EXCEPTION:
				// The dialog is dismissed only if it exists and is still showing, so one that is
				// already closed is left alone.
				if (null != mProgressDlg && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
				}
				Dialog.showAlertDialog(mAlertDialog, errorString);
				break;
			case STATE_SUCCESS:
				if (null != mProgressDlg && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
				}
				clearText();
				Toast.makeText(FeedBack.this, R.string.feedback_success,
						Toast.LENGTH_SHORT).show();
				FeedBack.this.finish();
				break;
			}
		}
	}

	/**
	 * 文本信息清空
	 */
	private void clearText() {
		contentEditText.getText().clear();
		phoneEditText.getText().clear();
		emailEditText.getText().clear();

	}
}
