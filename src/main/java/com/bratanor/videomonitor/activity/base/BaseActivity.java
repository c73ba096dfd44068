/*
 * Base screen that, on creation, gives subclasses a shared alert-dialog builder and an
 * indeterminate progress dialog. The builder is dropped again when the screen is destroyed.
 */
package com.bratanor.videomonitor.activity.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.bratanor.videomonitor.activity.R;

import roboguice.activity.RoboActivity;

public class BaseActivity extends RoboActivity{
	public ProgressDialog mProgressDlg;//普通加载框
	public AlertDialog.Builder mAlertDialog;//弹出提示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAlertDialog = new AlertDialog.Builder(this);
		initProgress();

	}

	protected void initProgress() {
		// The dialog is built only once, so a later call just reapplies the same message and
		// cancel settings to it.
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(this);
		}
		mProgressDlg.setMessage(getString(R.string.dialog_progress_tip));
		mProgressDlg.setIndeterminate(true);
		mProgressDlg.setCanceledOnTouchOutside(true);
		mProgressDlg.setCancelable(true);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAlertDialog = null;
	}


}
