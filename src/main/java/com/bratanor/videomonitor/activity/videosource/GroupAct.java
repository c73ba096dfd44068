/*
 * Shows a paged, pull-to-refresh list of groups and opens a detail screen for a tapped row.
 * onResume starts CategroyTask directly when tuanti is empty, with no network check. onRefresh and
 * onLoadMore set isflush and go through initData, which checks the network first. Each task
 * fetches one page of 10 into tuanti on a background thread, then onPostExecute merges it into
 * loadedTuanti, the list the adapter shows, according to isfirst and isflush. The callbacks and
 * the task share page, isfirst and isflush, and the order in which these are updated decides which
 * page is requested next.
 */
package com.bratanor.videomonitor.activity.videosource;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity2;
import com.bratanor.videomonitor.activity.tuantixiangqing.TuantiXingqingAct;
import com.bratanor.videomonitor.adapter.TuantiAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.TuantiList;
import com.bratanor.videomonitor.customview.XListView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAct extends BaseActivity2 implements
		XListView.IXListViewListener, View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	private TuantiAdapter adapter;
	private SuperVodApplication application;
	private int screen_width;
	private RelativeLayout layout;
	private List<String> list = new ArrayList<String>();
	private LinearLayout lindia = null;
	private boolean isfirst = true;
	private boolean isflush = true;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuijianact);
		application = (SuperVodApplication) this.getApplication();
		listView = (XListView) this.findViewById(R.id.shouye_new_listview);
		lindia = (LinearLayout) this.findViewById(R.id.lin_dia);
		layout = (RelativeLayout) this.findViewById(R.id.progress_rel);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		screen_width = this.getResources().getDisplayMetrics().widthPixels;
		// The progress box takes four fifths of the screen width and a quarter of that as its
		// height: 1080 px gives 864 by 216.
		params.width = screen_width * 4 / 5;
		params.height = params.width/4 ;
		layout.setLayoutParams(params);
		list.add("团体");
		((XListView) listView).setPullLoadEnable(true);
		((XListView) listView).setOnScrollListener(this);
		((XListView) listView).setXListViewListener(this);
		((XListView) listView).setOnItemClickListener(this);
		((XListView)listView).stopLoadMore();
		// The first page is loaded by onResume, which follows at once.
	}

	private void initData() {
		if (Verify.isNetworkAvailable(GroupAct.this)) {
			new CategroyTask().execute();
		} else {
			Toast.makeText(GroupAct.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			lindia.setVisibility(View.GONE);
			((XListView)listView).stopRefresh();
			((XListView)listView).stopLoadMore();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads the first page, and again on a later resume while nothing has come back.
		if (tuanti.size()<=0) {
			new CategroyTask().execute();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView textView = (TextView) view.findViewById(R.id.tuijianlistview_item_title);
		// The orgId comes from the tag on the clicked row's title view, not from the position
		// argument, so it relies on the adapter having set that tag.
		String orgId = (String) textView.getTag();
		Intent intent = new Intent(GroupAct.this, TuantiXingqingAct.class);
		intent.putExtra("orgId", orgId);
		startActivity(intent);
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {

	}

	@SuppressLint("NewApi")
	public class CategroyTask extends AsyncTask<String, Void, Integer> {
		private String errorStr;
		private final int STATE_FINISH = 1;

		private final int STATE_ERROR = 0;

		public CategroyTask() {

		}

		@Override
		protected void onPreExecute() {			
		}

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, Object> postMap = new HashMap<String, Object>();
			// Post-increment sends the current value: the first load sends pageNum 1 and leaves
			// page at 2, a load-more then sends 2, and a refresh resets page to 1 before sending
			// it.
			postMap.put("pageSize", 10);
			// page advances with the request and steps back when it fails, so the next load asks
			// for the same page again.
			postMap.put("pageNum", page++);
			Type categoryType = new TypeToken<TuantiList>() {
			}.getType();
			try {
				TuantiList tuantiList = (TuantiList) application.downloadInstance.download(
						application.getVedioSearce_tuanti_url, postMap,
						HttpRequestType.Get, categoryType);
				System.out.println(tuantiList+"的沙发上");
				// tuanti is replaced here on the background thread, and onPostExecute reads it
				// back on the UI thread.
				tuanti = tuantiList.getOrgs();
			} catch (Exception e) {
				errorStr = application.errorCodeInstance.getErrorString(e);
				e.printStackTrace();
				page--;
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(final Integer flag) {
			// A failure stops the loading views and shows its message; a null result is ignored.
			if (flag == STATE_FINISH && tuanti != null) {
				lindia.setVisibility(View.GONE);
				// The first successful load creates the adapter on loadedTuanti, the rows shown; later
				// loads change loadedTuanti and notify it.
				if (isfirst) {
					// isfirst only turns false here, so if the first request fails, the next
					// success still takes this branch and builds the adapter, whether it came from
					// a refresh or a load-more.
					loadedTuanti.addAll(tuanti);
					if (tuanti!= null) {
						adapter = new TuantiAdapter(loadedTuanti, GroupAct.this);
						((XListView)listView).setAdapter(adapter);
						isfirst = false;
					}
					
				} else {
					// A refresh shows page 1 alone again.
					if (isflush) {
						loadedTuanti.clear();
						loadedTuanti.addAll(tuanti);
						adapter.notifyDataSetChanged();
						((XListView)listView).stopRefresh();
						((XListView)listView).stopLoadMore();
					} else {
						((XListView)listView).stopLoadMore();
						// An empty page tells the list there is no more data, and appending it
						// afterwards adds nothing.
						if (tuanti.size()==0) {
							((XListView)listView).HaveNoDate();
						}
						// Load-more appends to loadedTuanti and makes tuanti point at it.
						loadedTuanti.addAll(tuanti);
						// Once tuanti points at the shown list, onResume's size check counts every
						// loaded row until the next task replaces tuanti with a fresh page.
						tuanti = loadedTuanti;
						adapter.notifyDataSetChanged();
					}
				}
			} else if (flag == STATE_ERROR) {
				lindia.setVisibility(View.GONE);
				((XListView)listView).stopRefresh();
				((XListView)listView).stopLoadMore();
				Toast.makeText(GroupAct.this, errorStr, Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onRefresh() {
		isflush = true;
		// Resetting page before initData makes the refresh ask for page 1. If the network check
		// fails, page stays at 1 and isflush stays true.
		page = 1;
		
		lindia.setVisibility(View.VISIBLE);
		initData();
	}

	@Override
	public void onLoadMore() {
		// page is left where the last request put it, and a failed request steps it back, so
		// load-more asks for the page after the last one that succeeded.
		isflush = false;
		initData();
	}

}
