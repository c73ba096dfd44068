/*
 * Base screen that, on creation, points the process-wide image loader at a default configuration
 * and prepares a progress dialog, a custom dialog and an alert-dialog builder for subclasses. It
 * also carries two flags that control whether image loading pauses while a list scrolls or flings.
 * These flags survive recreation by being saved and restored under two fixed bundle keys.
 */
package com.bratanor.videomonitor.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.Tuanti;
import com.bratanor.videomonitor.customview.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity2 extends Activity {
	public ProgressDialog mProgressDlg;//普通加载框
	public AlertDialog.Builder mAlertDialog;//弹出提示框
	public CustomDialog customDialog;
    /**
     * Static, so every subclass instance shares the last loader assigned in onCreate.
     */
    public static ImageLoader imageLoader = null;
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    protected AbsListView listView;
	protected boolean pauseOnScroll = false;
	/**
	 * By default loading keeps running during a normal scroll and pauses only during a fling.
	 */
	protected boolean pauseOnFling = true;
    public List<Tuanti> tuanti = new ArrayList<Tuanti>();
    public List<Tuanti> loadedTuanti = new ArrayList<Tuanti>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
			// getInstance returns one loader for the whole process, and each screen's onCreate
			// hands it a default configuration built from that screen.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			initProgress();
			mAlertDialog = new AlertDialog.Builder(this);
	}

	protected void initProgress() {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(this);
			// The custom dialog is created only together with the first progress dialog, so both
			// stay null until initProgress runs.
			customDialog = new CustomDialog(this, R.style.CustomDialog);
		}
		   mProgressDlg.setMessage(getString(R.string.dialog_progress_tip));
		  mProgressDlg.setIndeterminate(true);
		  mProgressDlg.setCanceledOnTouchOutside(true);
		   mProgressDlg.setCancelable(true);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The fallback values match the field initializers, so a bundle without these keys leaves
		// the defaults unchanged.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}
	private void applyScrollListener() {
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These are the same keys onRestoreInstanceState reads, so the two flags round-trip across
		// recreation.
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
}
