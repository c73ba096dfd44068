/*
 * Collects a name and a phone number for a request to join a group, and submits them. onCreate
 * wires the views and takes orgId from the launching Intent. A tap on the title_right image
 * reaches onClick's default branch, which checks the phone number and calls initData; initData
 * starts CategroyTask only when the network is available. The task shows the shared dialog and
 * posts the form on a background thread. It then dismisses the dialog and either closes the
 * activity on success or toasts the mapped error.
 */
package com.bratanor.videomonitor.activity.tuantixiangqing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity2;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.customview.CustomDialog;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Verify;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameCheckActivity extends BaseActivity2 implements View.OnClickListener {
	private EditText phoneEditText;
	private ImageView bac;
	private String orgId;
	private TextView textView;
	private ImageView sure;
	private SuperVodApplication application;
	private CustomDialog dialog;
	private EditText nameEditText;
	private boolean isclick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.namecheck);
		application = (SuperVodApplication) this.getApplication();
		dialog = new CustomDialog(NameCheckActivity.this, "",
				R.style.CustomDialog, 0.8f);
		bac = (ImageView) this.findViewById(R.id.title_bac);
		bac.setOnClickListener(this);
		textView = (TextView) this.findViewById(R.id.title_title);
		textView.setText("加入团体验证");
		nameEditText =(EditText)this.findViewById(R.id.tuantishenhe_editname);
		nameEditText.setOnClickListener(this);
		phoneEditText = (EditText)this.findViewById(R.id.tuantishenhe_editphone);
		sure = (ImageView) this.findViewById(R.id.title_right);
		sure.setOnClickListener(this);
		sure.setVisibility(View.VISIBLE);
		
		
		Intent intent = getIntent();
		intent.getStringExtra("checkMess");
		// orgId is sent unchanged with the request and is null if the extra is absent; the
		// checkMess extra is read, but its value is not kept.
		orgId = intent.getStringExtra("orgId");
		
	}
	/**
	 * Without a network connection nothing happens: no task starts and no message is shown, and
	 * the confirm image stays disabled until the 4000 ms timer fires.
	 */
	private void initData() {
		if (Verify.isNetworkAvailable(NameCheckActivity.this)) {
			new CategroyTask().execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bac:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
	
			break;
		case R.id.tuantishenhe_editname:
			
			break;
		default:
			// Block repeated submits for a few seconds
			sure.setClickable(false);
			// The Handler is created on the UI thread, so the re-enable runs there after 4000 ms
			// whether or not the request has finished by then.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					sure.setClickable(true);
					
				}
			}, 4000);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			// Accepts exactly 11 digits starting with 1, matched against the trimmed field text.
			// For example, "13812345678" matches as "138" plus eight digits, while the 10-digit
			// "1381234567" or "23812345678" fails and only shows the format toast.
			Pattern pattern =Pattern
					.compile("^((1[0-9][0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
			System.out.println(phoneEditText.getText().toString().trim()+"------");
			Matcher m=pattern.matcher(phoneEditText.getText().toString().trim());
			
			if (!m.matches()) {
				Toast.makeText(getApplicationContext(), "手机格式不正确", Toast.LENGTH_SHORT).show();
				
			
			} else {
				initData();
			}
			break;
		}
		
	}
	/**
	 * Sends the join request with orgId, name and telNum filled in; checkMsg goes empty.
	 */
	@SuppressLint("NewApi")
	public class CategroyTask extends AsyncTask<String, Void, Integer> {
		private String errorStr;
		private final int STATE_FINISH = 1;

		private final int STATE_ERROR = 0;

		public CategroyTask() {

		}

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, Object> postMap = new HashMap<String, Object>();
			postMap.put("orgId", orgId);
			postMap.put("operation", 1);
			postMap.put("checkMsg", "");
			postMap.put("name", nameEditText.getText().toString());
			postMap.put("telNum", phoneEditText.getText().toString());
			try {
				// The returned value is ignored and no result type is given, so success means only
				// that download threw no exception.
				application.downloadInstance.download(
						application.getSubmitAddGroupMess_url, postMap,
						HttpRequestType.Post, null);

			} catch (Exception e) {
				errorStr = application.errorCodeInstance.getErrorString(e);
				e.printStackTrace();
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(final Integer flag) {
			 isclick = false;
			if (flag == STATE_FINISH) {
				dialog.dismiss();
				finish();
			} else {
				dialog.dismiss();
				// The toast is skipped when the error mapper gave no message, so a failure can end
				// with only the dialog dismissed.
				if (errorStr != null) {
					Toast.makeText(getApplicationContext(), errorStr,
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	

	

}
