/*
 * Lets the user write a verification message and send it as a request to join a group. onCreate
 * sizes the message box from the screen width, shows the checkMess text passed in and keeps orgId.
 * A tap on the title_right image hides the keyboard and calls initData, which shows the dialog and
 * starts CategroyTask only when the network is available. The task posts orgId and the typed text,
 * then closes the activity on success or shows a fixed failure toast.
 */
package com.bratanor.videomonitor.activity.tuantixiangqing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class TuantiShenHeAct extends BaseActivity2 implements View.OnClickListener {
	private String orgId;
	private EditText editText;
	private int screen_width;
	private TextView checktTextView;
	private ImageView bac;
	private TextView textView;
	private ImageView sure;
	private SuperVodApplication application;
	private CustomDialog dialog;
	private boolean isbac = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuantishenheact);
		dialog = new CustomDialog(TuantiShenHeAct.this, "",
				R.style.CustomDialog, 0.8f);
		application = (SuperVodApplication) this.getApplication();
		screen_width = this.getResources().getDisplayMetrics().widthPixels;
		editText = (EditText) this.findViewById(R.id.tuantishenhe_edit);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText
				.getLayoutParams();
		// The box is 90% of the screen width wide and 40% of it tall: on a 1080 px screen that is
		// 972 by 432 px. The multiplication comes before the integer division, so 1080 * 9 = 9720
		// is divided to 972 rather than truncated early.
		params.width = screen_width * 9 / 10;
		params.height = screen_width * 2 / 5;
		editText.setLayoutParams(params);
		bac = (ImageView) this.findViewById(R.id.title_bac);
		bac.setOnClickListener(this);
		textView = (TextView) this.findViewById(R.id.title_title);
		textView.setText("验证信息");
		sure = (ImageView) this.findViewById(R.id.title_right);
		sure.setOnClickListener(this);
		sure.setVisibility(View.VISIBLE);
		checktTextView = (TextView) this.findViewById(R.id.checktext);
		Intent intent = getIntent();
		String checkMess = intent.getStringExtra("checkMess");
		orgId = intent.getStringExtra("orgId");
		// Two leading spaces are added, and a missing extra makes this show "  null" through
		// string concatenation.
		checktTextView.setText("  " + checkMess);
	}

	private void initData() {
		if (Verify.isNetworkAvailable(TuantiShenHeAct.this)) {
			dialog.show();
			new CategroyTask().execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_bac:
			finish();

			break;
		default:
			((InputMethodManager) TuantiShenHeAct.this
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(TuantiShenHeAct.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			initData();
			break;
		}

	}

	@SuppressLint("NewApi")
	public class CategroyTask extends AsyncTask<String, Void, Integer> {
		private String errorStr;
		private final int STATE_FINISH = 1;

		private final int STATE_ERROR = 0;

		public CategroyTask() {

		}

		/**
		 * Nothing is done here because initData already showed the dialog before calling execute.
		 */
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, Object> postMap = new HashMap<String, Object>();
			postMap.put("orgId", orgId);
			postMap.put("operation", 1);
			// checkMsg carries the typed text as it is, empty text included, with operation set to
			// 1 as in the name-check request.
			postMap.put("checkMsg", editText.getText().toString());
			try {
				application.downloadInstance.download(
						application.getSubmitAddGroupMess_url, postMap,
						HttpRequestType.Post, null);
			} catch (Exception e) {
				errorStr = application.errorCodeInstance.getErrorString(e);
				System.out.println(errorStr+"第四是垃圾");
				e.printStackTrace();
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(final Integer flag) {
			if (flag == STATE_FINISH) {
				isbac = true;
				dialog.dismiss();
				finish();
			} else {
				dialog.dismiss();
				// A fixed message is shown; errorStr is only printed to standard output.
				Toast.makeText(getApplicationContext(), "网络请求失败稍后再试",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

}
