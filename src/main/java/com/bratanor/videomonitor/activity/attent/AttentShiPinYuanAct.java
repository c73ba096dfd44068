/*
 * Lists the devices the user follows in a pull-to-refresh XListView, fetched from a URL held by
 * the application object. initData starts CategroyTask only when the network is available and
 * UserStateChanged.getState().isUserChanged() is true; when that flag is false, it shows the
 * unlogged panel instead. The task downloads a typed list off the UI thread. onPostExecute swaps
 * that list into categroyList, creating the adapter on the first success and refreshing it
 * afterwards. onResume, onRefresh and a receiver for the "AttendRecmm" broadcast clear or reload
 * the list as login state changes, and item clicks open device playback.
 */
package com.bratanor.videomonitor.activity.attent;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity2;
import com.bratanor.videomonitor.activity.my.UserStateChanged;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.adapter.TuijianAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.AttentDeviceBeen;
import com.bratanor.videomonitor.customview.XListView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AttentShiPinYuanAct extends BaseActivity2 implements
		XListView.IXListViewListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private List<String> list = new ArrayList<String>();
	private List<AttentDeviceBeen> categroyList = new ArrayList<AttentDeviceBeen>();
	private TuijianAdapter adapter;
	private SuperVodApplication application;

	private int screen_width;
	private RelativeLayout layout;
	private MyBroadcaseReceive myBroadcaseReceive;
	private LinearLayout unloginlLayout;
	private LinearLayout lindia = null;
	private boolean hasdata = false;
	private boolean isfirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuijianact);
		application = (SuperVodApplication) getApplication();
		listView = (XListView) findViewById(R.id.shouye_new_listview);
		layout = (RelativeLayout) findViewById(R.id.progress_rel);
		unloginlLayout = (LinearLayout) findViewById(R.id.unloginimg);
		lindia = (LinearLayout) findViewById(R.id.lin_dia);
		// The cast requires the loading panel's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
				.getLayoutParams();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		// Gives the loading panel four fifths of the screen width and a 4:1 ratio; for example,
		// 1080 px wide gives 864 by 216.
		params.width = screen_width * 4 / 5;
		params.height = params.width / 4;
		layout.setLayoutParams(params);

		list.add("关注视频源");

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		myBroadcaseReceive = new MyBroadcaseReceive();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AttendRecmm");
		registerReceiver(myBroadcaseReceive, intentFilter);

		((XListView) listView).setPullLoadEnable(true);
		((XListView) listView).setOnScrollListener(this);
		((XListView) listView).setXListViewListener(this);
		((XListView) listView).setOnItemClickListener(this);
		((XListView) listView).stopLoadMore();
		// Runs last because it toggles the views found above.
		initData();

	}

	/**
	 * Without network or without the login flag, the loading panel is hidden. The unlogged panel
	 * appears only when the flag is false; with the flag set but no network, it is left as it was.
	 */
	private void initData() {
		if (Verify.isNetworkAvailable(this)
				&& UserStateChanged.getState().isUserChanged()) {
			unloginlLayout.setVisibility(View.GONE);
			lindia.setVisibility(View.VISIBLE);
			new CategroyTask().execute();

		} else {
			lindia.setVisibility(View.GONE);
			if (!UserStateChanged.getState().isUserChanged()) {
				unloginlLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty list, for instance after a failed or cleared load, triggers a new fetch on
		// every resume.
		if (categroyList != null && categroyList.size() <= 0) {
			initData();
		}
		// When the flag is off, rows left from an earlier login are cleared and handed back to the
		// adapter so the list shows empty.
		if (!UserStateChanged.getState().isUserChanged() && categroyList != null
				&& categroyList.size() > 0 && adapter != null) {
			categroyList.clear();
			adapter.setList(categroyList);
			adapter.notifyDataSetChanged();
			unloginlLayout.setVisibility(View.VISIBLE);

		}
		if (!UserStateChanged.getState().isUserChanged()) {
			unloginlLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcaseReceive);
	}

	/**
	 * doInBackground only downloads the list and records the outcome; onPostExecute applies the
	 * result to the fields and views on the UI thread.
	 */
	@SuppressLint("NewApi")
	public class CategroyTask extends AsyncTask<String, Void, Integer> {
		private final int STATE_FINISH = 1;
		private final int STATE_ERROR = 0;
		private String errorStr;
		private List<AttentDeviceBeen> devices;

		@Override
		protected void onPreExecute() {

		}

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(String... params) {
			System.out.println("gu关注设备2222222");
			// The anonymous TypeToken subclass keeps the generic element type, so the download can
			// be converted into a List of AttentDeviceBeen.
			Type categoryType = new TypeToken<List<AttentDeviceBeen>>() {
			}.getType();

			try {
				// Kept for onPostExecute, which puts it in the field on the UI thread.
				devices = (List<AttentDeviceBeen>) application.downloadInstance
						.download(application.getAttentShiPinYuan_url, null,
								HttpRequestType.Get, categoryType);
			} catch (Exception e) {
				// Any exception from the download ends the task with STATE_ERROR, which
				// onPostExecute reports with a toast.
				errorStr = application.errorCodeInstance.getErrorString(e);
				e.printStackTrace();
				return STATE_ERROR;
			}

			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// A successful call that returned null is handled like a failure: the loading panel
			// hides, the refresh stops and the toast appears.
			if (result == STATE_FINISH && devices != null) {
				categroyList = devices;
				lindia.setVisibility(View.GONE);
				((XListView) listView).stopRefresh();
				// Only the first successful load creates the adapter and attaches it to the list;
				// later loads give the existing adapter the new list.
				if (isfirst) {
					isfirst = false;
					categroyList.size();
					adapter = new TuijianAdapter(categroyList,
							AttentShiPinYuanAct.this);
					((XListView) listView).setAdapter(adapter);
					((XListView) listView).HaveNoDate();
				} else {
					adapter.setList(categroyList);
					adapter.notifyDataSetChanged();
					((XListView) listView).stopRefresh();
					((XListView) listView).HaveNoDate();
				}
			} else {
				lindia.setVisibility(View.GONE);
				((XListView) listView).stopRefresh();
				Toast.makeText(getApplicationContext(), "网络请求失败稍后再试",Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Rows start at position 1, so tapping position 1 opens categroyList.get(0); the same index is
	 * then marked as selected in the adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println(position + "9999999999999");
		// Position 0 is the list header
		StartPlay.startDeviceDetailPlay(this, categroyList.get(position - 1)
				.getDeviceId(), "");
		adapter.setSelect(position - 1);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Only with network and the login flag set does it clear the rows and start a new load.
	 * Otherwise it stops the refresh indicator at once so the pull does not stay open.
	 */
	@Override
	public void onRefresh() {
		if (Verify.isNetworkAvailable((this.getApplicationContext()))
				&& UserStateChanged.getState().isUserChanged()) {
			categroyList.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			initData();
			lindia.setVisibility(View.VISIBLE);
		} else {
			((XListView) listView).stopRefresh();
		}

	}

	/**
	 * The download takes no page argument, so a load-more request is answered at once with the
	 * no-more-data state.
	 */
	@Override
	public void onLoadMore() {
		((XListView) listView).HaveNoDate();

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * A "login" extra of true clears the shown rows. False, or a missing extra, clears and
	 * reloads, but only when the network is available and the login flag is set.
	 */
	private class MyBroadcaseReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AttendRecmm")) {
				boolean login = intent.getBooleanExtra("login", false);
				if (login) {
					System.out.println("2222222222222222");
					// 登录了
					if (categroyList != null && categroyList.size() != 0) {
						categroyList.clear();
						adapter.notifyDataSetChanged();
					}
				} else {
					// 退出
					if (Verify
							.isNetworkAvailable((AttentShiPinYuanAct.this
									.getApplicationContext()))
							&& UserStateChanged.getState().isUserChanged()) {
						if (categroyList != null && categroyList.size() != 0) {
							categroyList.clear();
							adapter.notifyDataSetChanged();
						}
						initData();
						lindia.setVisibility(View.VISIBLE);
					}

				}

			}
		}

	}

}
