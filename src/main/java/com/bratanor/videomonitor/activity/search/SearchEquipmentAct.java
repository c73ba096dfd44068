/*
 * Screen that searches devices by the typed keyword and shows the results in a pull-to-refresh,
 * load-more list; tapping a row starts playback of that device. The search button clears the lists
 * and resets paging, then calls initData, which checks the network and runs CategroyTask. The task
 * requests 10 rows for the current page and keyword, then advances page. onPostExecute either
 * builds the adapter, replaces its rows, or appends to loadedList, chosen by isfirst and isflush,
 * and rolls page back on failure. clickfirst blocks further search presses until that round ends.
 */
package com.bratanor.videomonitor.activity.search;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity2;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.adapter.TuijianAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.AttentDeviceBeen;
import com.bratanor.videomonitor.bean.GeRen;
import com.bratanor.videomonitor.customview.ClearEditText;
import com.bratanor.videomonitor.customview.XListView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频的搜索设备
 * 
 */
public class SearchEquipmentAct extends BaseActivity2 implements
		XListView.IXListViewListener, View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private ClearEditText editText;
	private ImageView bacButton, sureButton;
	private SuperVodApplication application;
	private LinearLayout layout1;
	private List<String> list = new ArrayList<String>();
	/**
	 * Holds the page just returned, or after an append the same list object as loadedList;
	 * onItemClick indexes into it.
	 */
	private List<AttentDeviceBeen> categroyList = new ArrayList<AttentDeviceBeen>();
	/**
	 * Every row fetched since the last search or refresh; appended pages accumulate here.
	 */
	private List<AttentDeviceBeen> loadedList = new ArrayList<AttentDeviceBeen>();
	private LinearLayout lindia = null;
	private RelativeLayout layout;
	private int screen_width;
	/**
	 * True until the first successful result creates the adapter; later results reuse it through
	 * setList.
	 */
	private boolean isfirst = true;
	private TuijianAdapter adapter;
	/**
	 * True for pull-to-refresh, which replaces rows; false for load-more and the search button,
	 * which append to loadedList.
	 */
	private boolean isflush = true;
	/**
	 * Next page number to request.
	 */
	private int page = 1;
	private String search_content = "";
	/**
	 * False while a search started from the button is in flight.
	 */
	private boolean clickfirst = true;
	/**
	 * 无数据显示
	 */
	private RelativeLayout nodataLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout1 = (LinearLayout) getLayoutInflater().inflate(
				R.layout.searchact, null);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.base_slide_right_in);
		animation.setDuration(500);
		addContentView(layout1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		application = (SuperVodApplication) getApplication();
		nodataLayout=(RelativeLayout) findViewById(R.id.nodata);
		lindia = (LinearLayout) findViewById(R.id.lin_dia);
		layout = (RelativeLayout) findViewById(R.id.progress_rel);
		LinearLayout.LayoutParams dialoy_layout_params = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		// The progress box is 4/5 of the screen width and a quarter of that high; a 1080 px screen
		// gives 864 by 216.
		dialoy_layout_params.width = screen_width * 4 / 5;
		dialoy_layout_params.height = dialoy_layout_params.width / 4;
		layout.setLayoutParams(dialoy_layout_params);

		// initview assigns listView, so it must run before the XListView setup below.
		initview();
		((XListView) listView).setPullLoadEnable(true);
		((XListView) listView).setOnScrollListener(this);
		((XListView) listView).setXListViewListener(this);
		((XListView) listView).setOnItemClickListener(this);
		((XListView) listView).stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void initData() {
		// With no network no task runs, so the lock, progress box and list indicators are reset
		// here instead of in onPostExecute.
		if (Verify.isNetworkAvailable(this)) {
			new CategroyTask().execute();
		} else {
			clickfirst = true;
			lindia.setVisibility(View.GONE);
			((XListView) listView).stopRefresh();
			((XListView) listView).stopLoadMore();
			Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void initview() {
		listView = (XListView) findViewById(R.id.shouye_new_listview);
		bacButton = (ImageView) findViewById(R.id.searchview_bac);
		bacButton.setOnClickListener(this);
		sureButton = (ImageView) findViewById(R.id.searchview_sure);
		sureButton.setOnClickListener(this);
		editText = (ClearEditText) findViewById(R.id.searchview_edit);
		// Show the soft keyboard shortly after the screen opens
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
		}, 500);
	}

	/**
	 * doInBackground only fills devices or errorStr off the UI thread; onPostExecute applies them
	 * to the list on the UI thread.
	 */
	@SuppressLint("NewApi")
	public class CategroyTask extends
			AsyncTask<String, Void, Integer> {
		private final int STATE_FINISH = 1;
		private final int STATE_ERROR = 0;
		private String errorStr;
		private List<AttentDeviceBeen> devices;

		@Override
		protected void onPreExecute() {
			nodataLayout.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			Type categoryType = new TypeToken<GeRen>() {
			}.getType();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("pageSize", 10);
			param.put("pageNum", page);
			// page is advanced before the request, so a first search sends pageNum 1 and leaves
			// page at 2; the failure branch decrements it back to 1.
			page++;
			param.put("keyWord", editText.getText().toString());

			try {
				GeRen geRen = (GeRen) application.downloadInstance.download(
						application.getSearchDev_url, param, HttpRequestType.Get, categoryType);
				System.out.println(categroyList + "的沙发上");
				// A null response throws NullPointerException here, which the catch turns into
				// STATE_ERROR.
				devices = geRen.getDevices();

			} catch (Exception e) {
				errorStr = application.errorCodeInstance.getErrorString(e);
				e.printStackTrace();
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// A null devices list takes the failure branch too, so page is rolled back.
			if (result == STATE_FINISH && devices != null) {
				categroyList = devices;
				clickfirst = true;
				lindia.setVisibility(View.GONE);

				// First result: fewer than 10 rows means less than a full page, so HaveNoDate is
				// called.
				if (isfirst) {
					loadedList.addAll(categroyList);
					if (categroyList != null) {
						if(categroyList.size()==0){
							nodataLayout.setVisibility(View.VISIBLE);
						}
						adapter = new TuijianAdapter(categroyList,
								SearchEquipmentAct.this);
						((XListView) listView).setAdapter(adapter);
						((XListView) listView).stopRefresh();
						isfirst = false;
						if (categroyList.size() < 10) {
							((XListView) listView).HaveNoDate();
						}
					}
				} else {
					// Refresh shows only this page; onRefresh replaced loadedList, so it restarts
					// from this page.
					if (isflush) {
						adapter.setList(categroyList);
						loadedList.addAll(categroyList);
						adapter.notifyDataSetChanged();
						((XListView) listView).stopRefresh();
						((XListView) listView).stopLoadMore();
						if (categroyList.size() < 10) {
							((XListView) listView).HaveNoDate();
						}
					} else {
						((XListView) listView).stopLoadMore();
						((XListView) listView).LoadAgain();
						// Append path: an empty new page calls HaveNoDate even when earlier pages
						// were full.
						if (categroyList.size() == 0) {
							((XListView) listView).HaveNoDate();
						}
						loadedList.addAll(categroyList);
						// From here categroyList and loadedList are one object, so the adapter and
						// onItemClick see every page; 10 rows then 4 gives 14, which is not below
						// 10, so the check below does not call HaveNoDate.
						categroyList = loadedList;
						if (categroyList.size() < 10) {
							((XListView) listView).HaveNoDate();
						}

						adapter.setList(categroyList);
						adapter.notifyDataSetChanged();
						// Total rows are zero only when no page since the last search or refresh
						// had rows.
						if(categroyList.size()==0){
							nodataLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				clickfirst = true;
				// Undoes the increment made in doInBackground so the same page is requested again.
				page--;
				lindia.setVisibility(View.GONE);
				((XListView) listView).stopRefresh();
				((XListView) listView).stopLoadMore();
				Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println(position + "          9999999999999");
		// List positions are one ahead of categroyList indexes: position 1 maps to index 0.
		StartPlay.startDeviceDetailPlay(this, categroyList.get(position-1).getDeviceId(),
				"");

		adapter.setSelect(position - 1);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchview_bac:
			onBackPressed();
			break;
		case R.id.searchview_sure:
			// With isflush false and both lists cleared, the result takes the append path and
			// shows only the new search's rows, unless no adapter exists yet.
			lindia.setVisibility(View.VISIBLE);
			isflush = false;
			loadedList.clear();
			categroyList.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			// Restarts paging so the new keyword is requested from its first page.
			page = 1;
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			// Ignores presses while a search runs; every outcome of initData and of the task sets
			// clickfirst back to true.
			if (clickfirst) {
				clickfirst = false;
				initData();
			}

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		isflush = true;
		page = 1;
		if (loadedList.size() > 0) {
			// A new list is assigned rather than cleared because after an append the adapter holds
			// this same object; clearing it would empty the shown rows before the refresh result
			// arrives.
			loadedList = new ArrayList<AttentDeviceBeen>();
		}
		lindia.setVisibility(View.VISIBLE);
		initData();
	}

	@Override
	public void onLoadMore() {
		// page is not reset, so the page after the last successful one is requested.
		isflush = false;
		initData();
	}
}
