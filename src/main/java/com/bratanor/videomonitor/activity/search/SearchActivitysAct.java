/*
 * Searches activities by keyword and lists the results page by page in an XListView, opening the
 * detail player when an item is tapped. The search button, pull-to-refresh and load-more all go
 * through initData, which starts a CategroyTask only when the network is available. The task
 * requests a page of 10 using the shared page counter and the keyword in the edit text. Its
 * onPostExecute uses isfirst and isflush to choose one of three paths: build the adapter, replace
 * the shown page, or append to loadedList. The flags clickfirst, isfirst and isflush and the page
 * counter are set by the click and list callbacks and read by the task.
 */
package com.bratanor.videomonitor.activity.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.bratanor.videomonitor.adapter.XiuChangAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.XiuChang;
import com.bratanor.videomonitor.bean.XiuChangItem;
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

public class SearchActivitysAct extends BaseActivity2 implements
		XListView.IXListViewListener, View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private SuperVodApplication application;
	/**
	 * List behind the adapter and item clicks; it is reassigned to each page's result, and after a
	 * load-more to loadedList itself.
	 */
	private List<XiuChangItem> categroyList = new ArrayList<XiuChangItem>();
	/**
	 * All pages gathered since the last search or refresh.
	 */
	private List<XiuChangItem> loadedList = new ArrayList<XiuChangItem>();
	private List<String> list = new ArrayList<String>();
	private XiuChangAdapter adapter;
	/**
	 * True until the first successful result builds the adapter; every later result reuses that
	 * adapter.
	 */
	private boolean isfirst = true;
	/**
	 * Chooses the result path: true for a refresh, which replaces the shown page, and false for
	 * search and load-more, which append to loadedList.
	 */
	private boolean isflush = true;
	private LinearLayout lindia = null;
	/**
	 * Next page to request; the task increments it on its worker thread before the request, and a
	 * failed request steps it back.
	 */
	private int page = 1;
	private String search_content = "";
	private ClearEditText editText;
	private ImageView bacButton, sureButton;
	private RelativeLayout layout, nodataLayout;
	private int screen_width;
	/**
	 * Guards the search button so a new search task starts only after the previous one has
	 * finished or could not start.
	 */
	private boolean clickfirst = true;
	private LinearLayout layout1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout1 = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.searchact, null);
		AnimationUtils.loadAnimation(this,
				R.anim.slide_down_in);
		addContentView(layout1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		application = (SuperVodApplication) getApplication();// 获得单例模式
		nodataLayout = (RelativeLayout) findViewById(R.id.nodata);
		// 进度条
		lindia = (LinearLayout) findViewById(R.id.lin_dia);
		layout = (RelativeLayout) findViewById(R.id.progress_rel);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		screen_width = getResources().getDisplayMetrics().widthPixels;
		// The progress box is four fifths of the screen width and a quarter of that tall; for
		// example, a 1080 px wide screen gives 864 by 216.
		params.width = screen_width * 4 / 5;
		params.height = params.width / 4;
		layout.setLayoutParams(params);
		initview();
		list.add("搜索活动");
		((XListView) listView).setPullLoadEnable(true);
		((XListView) listView).setOnScrollListener(this);
		((XListView) listView).setXListViewListener(this);
		((XListView) listView).setOnItemClickListener(this);
		((XListView) listView).stopLoadMore();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		 this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void initview() {
		listView = (XListView) findViewById(R.id.shouye_new_listview);
		bacButton = (ImageView) findViewById(R.id.searchview_bac);
		bacButton.setOnClickListener(this);

		sureButton = (ImageView) findViewById(R.id.searchview_sure);
		sureButton.setOnClickListener(this);
		editText = (ClearEditText) findViewById(R.id.searchview_edit);
		editText.setHint("搜索活动");
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				System.out.println("FFFFFFFFFFFFFFFF");
				return false;
			}
		});

		// 延迟弹出软键盘
		Timer timer = new Timer();
		// After 500 ms the soft keyboard is toggled so that it opens once the screen is up; the
		// task runs on the Timer's own thread.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) SearchActivitysAct.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	// 查询数据
	private void initData() {
		// Without network no task starts, so the search guard, the progress box and the list
		// spinners are reset here, just as the task does on failure.
		if (Verify.isNetworkAvailable(SearchActivitysAct.this)) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println(position + "          9999999999999");
		// List positions are one ahead of categroyList indexes, so position 1 opens item 0; the
		// selected row uses the same offset.
		StartPlay.startActiveDetailPlay(this, categroyList.get(position - 1)
				.getActivityId());
		adapter.setSelect(position - 1);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.searchview_bac:
			onBackPressed();
			break;
		case R.id.searchview_sure:
			isflush = false;
			lindia.setVisibility(View.VISIBLE);
			// A new search clears both lists and restarts at page 1. After the first result it
			// takes the append path, because isflush is false, so its page fills the emptied
			// loadedList.
			loadedList.clear();
			categroyList.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			page = 1;
			View v = this.getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// A tap while a search is still running clears the lists and resets page, but starts
			// no second task.
			if (clickfirst) {
				clickfirst = false;
				initData();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		isflush = true;
		page = 1;
		// A refresh restarts from page 1 and discards pages already accumulated; the adapter keeps
		// showing them until the refresh's result comes.
		if (loadedList.size() > 0) {
			loadedList = new ArrayList<XiuChangItem>();
		}
		lindia.setVisibility(View.VISIBLE);
		initData();
	}

	@Override
	public void onLoadMore() {
		// Load-more keeps page as the last successful task advanced it, so it asks for the
		// following page.
		isflush = false;
		initData();
	}

	/**
	 * 查询数据，需要用到查询条件
	 */
	@SuppressLint("NewApi")
	public class CategroyTask extends AsyncTask<String, Void, Integer> {

		private final int STATE_FINISH = 1;
		private final int STATE_ERROR = 0;
		private String errorStr;
		private List<XiuChangItem> activities;

		@Override
		protected void onPreExecute() {
			nodataLayout.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			Type categoryType = new TypeToken<XiuChang>() {
			}.getType();
			XiuChang xiuChang = null;
				// 组装参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pageSize", 10);
			// pageNum is read before the increment, so the request carries the current page and
			// page points past it afterward; for example, requesting page 1 leaves page at 2.
			params.put("pageNum", page);
			System.out.println("page="+page);
			page = page + 1;
			// The keyword is read from the edit text at request time, so text changed after
			// tapping search is used by later load-more and refresh requests.
			params.put("keyWord", editText.getText().toString().trim());
			try {
				xiuChang = (XiuChang) application.downloadInstance.download(
						application.getSearchActivitys_url, params,
						HttpRequestType.Get, categoryType);
				// xiuChang can be null here; the resulting exception is reported through the
				// error path.
				activities = xiuChang.getActivities();
				System.out.println(activities + "的沙发上");
			} catch (Exception e) {
				errorStr = application.errorCodeInstance.getErrorString(e);
				e.printStackTrace();
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		protected void onPostExecute(Integer result) {
			// A null activity list counts as failure.
			if (result == STATE_FINISH && activities != null) {
				categroyList = activities;
				clickfirst = true;
				lindia.setVisibility(View.GONE);
				// First result: the page is also added to loadedList, an empty page shows the
				// no-data view, and fewer than 10 items calls HaveNoDate.
				if (isfirst) {
					loadedList.addAll(categroyList);
					if (categroyList != null) {
						if (categroyList.size() == 0) {
							nodataLayout.setVisibility(View.VISIBLE);
						}
						adapter = new XiuChangAdapter(categroyList, SearchActivitysAct.this);
						((XListView) listView).setAdapter(adapter);
						((XListView) listView).stopRefresh();
						isfirst = false;
						if (categroyList.size() < 10) {
							((XListView) listView).HaveNoDate();
						}
					}
				} else {
					// Refresh result: the adapter shows only this page, while loadedList, emptied
					// by onRefresh, starts over from it.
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
						// Load-more path: an empty page calls HaveNoDate, then the page is
						// appended and the merged list is shown. The size checks below therefore
						// test the total; for example, pages of 10 and 3 items give 13, which is
						// not below 10.
						if (categroyList.size() == 0) {
							System.out.println("111111111111111");
							((XListView) listView).HaveNoDate();
						}
						loadedList.addAll(categroyList);
						// From here categroyList and loadedList are the same list object, so
						// item clicks index into all loaded pages.
						categroyList = loadedList;
						if (categroyList.size() == 0) {
							nodataLayout.setVisibility(View.VISIBLE);
						}
						if (categroyList.size() < 10) {
							((XListView) listView).HaveNoDate();
						}
						adapter.setList(categroyList);
						adapter.notifyDataSetChanged();
					}
				}
			} else {// 失败
				clickfirst = true;
				// A failed request for page 3 has left page at 4; this returns it to 3 for the
				// next attempt.
				page = page - 1;
				lindia.setVisibility(View.GONE);
				((XListView) listView).stopRefresh();
				((XListView) listView).stopLoadMore();
				Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
			}
		}

	}

}
