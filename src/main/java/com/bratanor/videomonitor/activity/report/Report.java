/*
 * Lets the user pick one of five report reasons and posts it to the report URL, together with the
 * "id" and "type" extras from the launching intent. onCreate looks up the views, then registers
 * this activity as the click listener for both buttons and all five checkboxes. Each checkbox
 * click restyles the group and stores its label text in selectText. The send button runs
 * HandleReport, which checks the selection, the extras and the network before starting a
 * ReportTask. The task shows the shared progress dialog and posts in the background, then on the
 * UI thread either closes the screen with a toast or shows the error in an alert.
 */
package com.bratanor.videomonitor.activity.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.customview.CustomDialog;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.util.HashMap;
import java.util.Map;

public class Report extends BaseActivity implements View.OnClickListener {
	private Button send;
	private Button cancel;
	private TextView eroticism_tv;
	private CheckBox eroticism_cb;
	private TextView violence_tv;
	private CheckBox violence_cb;
	private TextView tort_tv;
	private CheckBox tort_cb;
	private TextView sensitive_tv;
	private CheckBox sensitive_cb;
	private TextView other_tv;
	private CheckBox other_cb;
	private SuperVodApplication application;
	/**
	 * Progress dialog built in initResource with an empty message; ReportTask shows it before the
	 * request and dismisses it on either outcome.
	 */
	private CustomDialog dialog;
	private String id = "";
	private String type = "";
	/**
	 * Label text of the most recently clicked reason checkbox; it stays empty until one is
	 * clicked, and HandleReport sends nothing while it is empty.
	 */
	private String selectText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		application = (SuperVodApplication) getApplication();
		// initResource must run before setListener, because setListener calls methods on the views
		// that initResource looks up.
		initResource();
		setListener();
	}

	/**
	 * Description:获取资源
	 */
	private void initResource() {
		cancel = (Button) findViewById(R.id.cancel);
		send = (Button) findViewById(R.id.send);

		eroticism_cb = (CheckBox) findViewById(R.id.eroticism_checkbox);
		eroticism_tv = (TextView) findViewById(R.id.eroticism);
		violence_tv = (TextView) findViewById(R.id.violence_tv);
		violence_cb = (CheckBox) findViewById(R.id.violence_checkbox);
		tort_tv = (TextView) findViewById(R.id.tort_tv);
		tort_cb = (CheckBox) findViewById(R.id.tort_checkbox);
		sensitive_tv = (TextView) findViewById(R.id.sensitive_tv);
		sensitive_cb = (CheckBox) findViewById(R.id.sensitive_checkbox);
		other_tv = (TextView) findViewById(R.id.other_tv);
		other_cb = (CheckBox) findViewById(R.id.other_checkbox);

		dialog = new CustomDialog(Report.this, "", R.style.CustomDialog);
	}

	/**
	 * Description:注册监听事件
	 */
	private void setListener() {
		cancel.setOnClickListener(this);
		send.setOnClickListener(this);
		eroticism_cb.setOnClickListener(this);
		violence_cb.setOnClickListener(this);
		tort_cb.setOnClickListener(this);
		sensitive_cb.setOnClickListener(this);
		other_cb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.send:// 上传举报数据给服务器
			HandleReport();
			break;
		// The five checkbox cases share one pattern: the clicked box gets the selected background,
		// the other four get the plain one, and its label becomes selectText. The group thus acts
		// as a single choice without reading any CheckBox's own checked state, and clicking the
		// same box again keeps it selected.
		case R.id.eroticism_checkbox:
			eroticism_cb.setBackgroundResource(R.drawable.report_checkbox_select);
			violence_cb.setBackgroundResource(R.drawable.report_checkbox);
			tort_cb.setBackgroundResource(R.drawable.report_checkbox);
			sensitive_cb.setBackgroundResource(R.drawable.report_checkbox);
			other_cb.setBackgroundResource(R.drawable.report_checkbox);
			selectText = eroticism_tv.getText().toString();
			break;
		case R.id.violence_checkbox:
			violence_cb.setBackgroundResource(R.drawable.report_checkbox_select);
			eroticism_cb.setBackgroundResource(R.drawable.report_checkbox);
			tort_cb.setBackgroundResource(R.drawable.report_checkbox);
			sensitive_cb.setBackgroundResource(R.drawable.report_checkbox);
			other_cb.setBackgroundResource(R.drawable.report_checkbox);
			selectText = violence_tv.getText().toString();
			break;
		case R.id.tort_checkbox:
			tort_cb.setBackgroundResource(R.drawable.report_checkbox_select);
			violence_cb.setBackgroundResource(R.drawable.report_checkbox);
			eroticism_cb.setBackgroundResource(R.drawable.report_checkbox);
			sensitive_cb.setBackgroundResource(R.drawable.report_checkbox);
			other_cb.setBackgroundResource(R.drawable.report_checkbox);
			selectText = tort_tv.getText().toString();
			break;
		case R.id.sensitive_checkbox:
			sensitive_cb.setBackgroundResource(R.drawable.report_checkbox_select);
			tort_cb.setBackgroundResource(R.drawable.report_checkbox);
			violence_cb.setBackgroundResource(R.drawable.report_checkbox);
			eroticism_cb.setBackgroundResource(R.drawable.report_checkbox);
			other_cb.setBackgroundResource(R.drawable.report_checkbox);
			selectText = sensitive_tv.getText().toString();
			break;
		case R.id.other_checkbox:
			other_cb.setBackgroundResource(R.drawable.report_checkbox_select);
			sensitive_cb.setBackgroundResource(R.drawable.report_checkbox);
			tort_cb.setBackgroundResource(R.drawable.report_checkbox);
			violence_cb.setBackgroundResource(R.drawable.report_checkbox);
			eroticism_cb.setBackgroundResource(R.drawable.report_checkbox);
			selectText = other_tv.getText().toString();
			break;

		default:
			break;
		}
	}

	private void HandleReport() {
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		Log.i("Report", "subject---" + selectText + "id----" + id + "type----"
				+ type);
		if (!Verify.isEmpty(selectText)) {
			// A missing id or type extra makes the tap do nothing: no task starts and no alert is
			// shown.
			if ((id != null) && (type != null)) {
				if (Verify.isNetworkAvailable(Report.this)) {
					ReportTask rt = new ReportTask(selectText, id, type);
					// doInBackground ignores this argument; the task carries its data in the
					// fields set by its constructor.
					rt.execute("");
				} else {
					Dialog.showAlertDialog(mAlertDialog,
							R.string.dialog_msg_network_fail);
				}
			}
		} else {
			Dialog.showAlertDialog(mAlertDialog, "请你选择你要举报的原因！");

		}
	}

	/**
	 * 提交举报内容
	 * 
	 */
	private class ReportTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Result codes passed from doInBackground to onPostExecute; any exception thrown by the
		 * request yields STATE_EXCEPTION.
		 */
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		// 可以用于传到服务器的参数
		private String subject = "";
		private String id = "";
		private String type = "";
		// 用于回显到界面的参数
		private String errorString = null;

		public ReportTask(String subject, String id, String type) {
			this.subject = subject;
			this.id = id;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... keyword) {
			String result = "";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("subject", subject);
			params.put("id", id);
			params.put("type", type);
			try {
				// The server's reply is cast to String but not examined, so any request that
				// returns without throwing counts as a successful report.
				result = (String) application.downloadInstance.download(
						application.get_report_url, params, HttpRequestType.Post,
						null);
			} catch (Exception e) {
				// errorString is written here on the worker thread and read by onPostExecute on
				// the UI thread after this return.
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}

			return STATE_FINISH;
		}

		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:// 提交完成
				if ((dialog != null) && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(Report.this, "举报成功啦！", Toast.LENGTH_SHORT).show();
				// The screen closes only on success; after an error the user stays here with the
				// same selection and can tap send again.
				finish();
				break;
			case STATE_EXCEPTION:// 提交报错
				if ((dialog != null) && dialog.isShowing()) {
					dialog.dismiss();
				}
				Dialog.showAlertDialog(mAlertDialog, errorString);
				break;
			}
		}
	}

}
