/*
 * Lists show activities page by page in a pull-to-refresh, load-more XListView, opens the detail
 * player for a tapped row and opens a search screen from the top button. onResume loads data
 * whenever no rows are held, and onRefresh and onLoadMore also go through initData, which checks
 * the network before starting CategroyTask. The task requests 10 rows for the current page and
 * advances page, which the failure branch undoes. onPostExecute uses isfirst and isflush to choose
 * between building the adapter, replacing its rows, or appending to loadedList.
 */
package com.bratanor.videomonitor.activity.show;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity2;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.activity.search.SearchActivitysAct;
import com.bratanor.videomonitor.adapter.XiuChangAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.XiuChang;
import com.bratanor.videomonitor.bean.XiuChangItem;
import com.bratanor.videomonitor.customview.XListView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;

@ContentView(R.layout.videoshow)
public class VideoShow extends BaseActivity2 implements XListView.IXListViewListener,
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private SuperVodApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoshow);
		application = (SuperVodApplication) getApplication();
		// initview assigns listView and searchButton, so it must run before the XListView setup
		// below.
		initview();
		list.add("秀场");
		lindia = (LinearLayout) findViewById(R.id.lin_dia);
		layout = (RelativeLayout) findViewById(R.id.progress_rel);
		LinearLayout.LayoutParams dialoy_layout_params = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		// The progress box is 4/5 of the screen width and a quarter of that high; a 720 px screen
		// gives 576 by 144.
		dialoy_layout_params.width = screen_width * 4 / 5;
		dialoy_layout_params.height = dialoy_layout_params.width / 4;
		layout.setLayoutParams(dialoy_layout_params);
		((XListView) listView).setPullLoadEnable(true);
		((XListView) listView).setOnScrollListener(this);
		((XListView) listView).setXListViewListener(this);
		((XListView) listView).setOnItemClickListener(this);
		((XListView) listView).stopLoadMore();
	}

	private void initview() {
		listView = (XListView) findViewById(R.id.shouye_new_listview);
		searchButton = (Button) findViewById(R.id.button_topsearch);
		searchButton.setBackgroundResource(R.drawable.searchactivity);
		searchButton.setOnClickListener(this);
	}

	private void initData() {
		// With no network the task never runs, so the progress box and list indicators are stopped
		// here.
		if (Verify.isNetworkAvailable(this)) {
			new CategroyTask().execute();
		} else {
			lindia.setVisibility(View.GONE);
			((XListView) listView).stopRefresh();
			((XListView) listView).stopLoadMore();
			Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private List<String> list = new ArrayList<String>();
	/**
	 * Holds the page just returned, or after an append the same object as loadedList; onItemClick
	 * and onResume read it.
	 */
	private List<XiuChangItem> categroyList = new ArrayList<XiuChangItem>();
	/**
	 * Every row fetched since the last refresh.
	 */
	private List<XiuChangItem> loadedList = new ArrayList<XiuChangItem>();
	/**
	 * True until the first successful result creates the adapter.
	 */
	private boolean isfirst = true;
	private XiuChangAdapter adapter;
	/**
	 * True for pull-to-refresh, which replaces rows; false for load-more, which appends.
	 */
	private boolean isflush = true;
	private int page = 1;
	private LinearLayout lindia = null;
	private RelativeLayout layout;
	private int screen_width;
	private Button searchButton;

	/**
	 * Fetches one page off the UI thread and applies it to the list in onPostExecute on the UI
	 * thread.
	 */
	@SuppressLint("NewApi")
	public class CategroyTask extends
			AsyncTask<String, Void, Integer> {
		private final int STATE_FINISH = 1;
		private final int STATE_ERROR = 0;
		private String errorStr;
		private List<XiuChangItem> activities;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			System.out.println("2222222222222");
			Type categoryType = new TypeToken<XiuChang>() {
			}.getType();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("pageSize", 10);
			param.put("pageNum", page);
			// Advanced before the request: a first load sends pageNum 1 and leaves page at 2.
			page++;
			try {
				XiuChang xiuChang = (XiuChang) application.downloadInstance.download(
						application.getXiuChang_url, param, HttpRequestType.Get, categoryType);
				System.out.println(categroyList + "的沙发上");
				// A null response throws NullPointerException here, which the catch turns into
				// STATE_ERROR.
				activities = xiuChang.getActivities();

			} catch (Exception e) {
				errorStr = application.errorCodeInstance.getErrorString(e);
				e.printStackTrace();
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// A null activities list counts as failure as well.
			if (result == STATE_FINISH & activities != null) {
				categroyList = activities;
				lindia.setVisibility(View.GONE);
				// The first page gets no short-page or empty check, so HaveNoDate is called only
				// from the append branch.
				if (isfirst) {
					loadedList.addAll(categroyList);
					if (categroyList != null) {
						adapter = new XiuChangAdapter(categroyList,
								VideoShow.this);
						((XListView) listView).setAdapter(adapter);
						((XListView) listView).stopRefresh();
						isfirst = false;
					}
				} else {
					// Refresh shows only this page; onRefresh replaced loadedList, so the
					// accumulation restarts here.
					if (isflush) {
						adapter.setList(categroyList);
						loadedList.addAll(categroyList);
						adapter.notifyDataSetChanged();
						((XListView) listView).stopRefresh();
						((XListView) listView).stopLoadMore();
					} else {
						((XListView) listView).stopLoadMore();
						if (categroyList.size() == 0) {
							((XListView) listView).HaveNoDate();
						}
						loadedList.addAll(categroyList);
						// categroyList and loadedList become one object, so 10 rows then 10 more
						// gives the adapter 20.
						categroyList = loadedList;
						adapter.setList(categroyList);
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				// Undoes the increment from doInBackground so the same page is retried.
				page--;
				lindia.setVisibility(View.GONE);
				((XListView) listView).stopRefresh();
				((XListView) listView).stopLoadMore();
				Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of categroyList indexes: position 1 maps to index 0.
		StartPlay.startActiveDetailPlay(this, categroyList.get(position - 1).getActivityId());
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
		case R.id.button_topsearch:
			Intent intent = new Intent(this, SearchActivitysAct.class);
			startActivity(intent);
			// Opens the search screen with a slide-up transition.
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		isflush = true;
		page = 1;
		if (loadedList.size() > 0) {
			// Replaced rather than cleared because after an append the adapter holds this same
			// object, and clearing it would empty the shown rows before the refresh result
			// arrives.
			loadedList = new ArrayList<XiuChangItem>();
		}
		lindia.setVisibility(View.VISIBLE);
		initData();
	}

	@Override
	public void onLoadMore() {
		// page is kept, so the page after the last successful one is requested.
		isflush = false;
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while categroyList is empty: the first resume after onCreate does the initial
		// load, returning from other screens keeps loaded rows, and an empty first result is
		// requested again on each resume.
		if(categroyList.size()<=0){
			initData();
		}

	}
}
