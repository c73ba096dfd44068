/*
 * Shows a list of recommended devices fetched from a server, with the first four devices shown as
 * a looping image banner above the rest of the list. A CategroyTask downloads the device list in
 * the background into categroyList, and its onPostExecute splits that list: items from index 4
 * onward go into listviewList for the TuijianAdapter, and on the first successful load with at
 * least four devices initViewpager builds the banner. Pull-to-refresh reruns the task, and the
 * isfirst flag decides whether a result builds the list and banner or only refreshes the existing
 * adapters. Tapping a list row or a banner page opens playback for that device's id.
 */
package com.bratanor.videomonitor.activity.videosource;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.adapter.TuijianAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.AttentDeviceBeen;
import com.bratanor.videomonitor.customview.XListView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.httprequest.ImgDown;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for the XListView (refresh, load more, row clicks, scrolling) and for
 * the banner ViewPager's page changes.
 */
public class RecommentFragment1 extends BaseFragment implements
XListView.IXListViewListener, OnClickListener,
OnScrollListener, OnItemClickListener, OnPageChangeListener {
	
	protected AbsListView listView;
	private TuijianAdapter adapter;
	private SuperVodApplication application;
	private List<String> list = new ArrayList<String>();
	private List<AttentDeviceBeen> categroyList = new ArrayList<AttentDeviceBeen>();
	private List<AttentDeviceBeen> listviewList = new ArrayList<AttentDeviceBeen>();
	// The four devices the banner was built with; a refresh replaces categroyList but not them.
	private List<AttentDeviceBeen> viewpagerList;
	// Only the first banner click after onResume starts playback
	private int click_num = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created once over listviewList, and later updates clear and refill that
		// same list before calling setList.
		adapter = new TuijianAdapter(listviewList, getActivity());
	}

	View view;
	private int screen_width;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tuijianact, container, false);
		screen_width = getResources().getDisplayMetrics().widthPixels;
		application=(SuperVodApplication) getActivity().getApplication();

		listView = (XListView) view.findViewById(R.id.shouye_new_listview);
		// The banner layout is inflated without a parent and added below as a non-selectable list
		// header, so it scrolls with the rows.
		recomment_viewpager = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.recomment_viewpager, null);
		lindia = (LinearLayout) view.findViewById(R.id.lin_dia);
		
		layout = (RelativeLayout) view.findViewById(R.id.progress_rel);
		// The progress box is 4/5 of the screen wide and a quarter of that high: on a 1080px
		// screen, 864 by 216. The cast requires progress_rel to sit in a LinearLayout.
		LayoutParams params = (LayoutParams) layout.getLayoutParams();
		params.width = screen_width * 4 / 5;
		params.height = params.width / 4;
		layout.setLayoutParams(params);
		
		((XListView) listView).setPullLoadEnable(true);
		((XListView) listView).setSelected(true);
		((XListView) listView).setOnScrollListener(this);
		((XListView) listView).setXListViewListener(this);
		((XListView) listView).setOnItemClickListener(this);
		((XListView) listView).addHeaderView(recomment_viewpager, null, false);
		((XListView) listView).stopLoadMore(); 
		System.out.println("EEEEEEEEEEEEEEEEEEEEE");
		initData();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reopens the banner click gate each time the fragment returns to the foreground.
		click_num=1;
	}
	
	/**
	 * The first call downloads when the network is available. Any later call skips the network and
	 * rebuilds the list and banner from the categroyList already held.
	 */
	private void initData() {
		if (isfirst) {
			if (Verify.isNetworkAvailable(getActivity())) {
				new CategroyTask().execute();
			} else {
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
				lindia.setVisibility(View.GONE);
			}
		} else {
			lindia.setVisibility(View.GONE);
			if (listviewList != null) {
				listviewList.clear();
				// With four or more devices the first four feed the banner and the list gets the
				// rest: 7 devices put indices 4, 5 and 6 in the list. With 3 devices, all three go
				// to the list and no banner is built.
				if (categroyList.size() >= 4) {
					for (int i = 4; i < categroyList.size(); i++) {
						listviewList.add(categroyList.get(i));
					}
				} else {
					listviewList.addAll(categroyList);
				}
			}
			((XListView) listView).setAdapter(adapter);
			adapter.setList(listviewList);
			adapter.notifyDataSetChanged();
			((XListView) listView).stopRefresh();
			((XListView) listView).HaveNoDate();
			// initViewpager takes subList(0, 4), so it must only run with at least four devices.
			if (categroyList.size() >= 4) {
				initViewpager();
			}
		}
	}
	private ViewPager viewPager;
	private TextView viewTextView;
	private ImageView[] mImageViews;
	private int[] imgIdArray;
	private ImageView[] tips;
	private MyAdapter myAdapter;
	private LinearLayout lindia = null;
	private boolean isfirst = true;
	// 图片广告放置
	private void initViewpager() {
		ViewGroup group = (ViewGroup) recomment_viewpager.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) recomment_viewpager.findViewById(R.id.viewPager);
		viewTextView = (TextView) recomment_viewpager.findViewById(R.id.view_text);
		viewTextView.setLines(1);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager
				.getLayoutParams();
		layoutParams.width = screen_width;
		// The banner height is 5/8 of the screen width, for example 675px on a 1080px screen.
		layoutParams.height = screen_width * 5 / 8;
		viewPager.setLayoutParams(layoutParams);
		// 载入图片
		imgIdArray = new int[] { R.drawable.moren, R.drawable.moren,
				R.drawable.moren, R.drawable.moren };
		// tips are the page indicator dots, one per banner page. The first dot starts blue to
		// match the starting page.
		tips = new ImageView[imgIdArray.length];

		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new LayoutParams(10, 10));
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.blue);
			} else {
				tips[i].setBackgroundResource(R.drawable.gray);
			}
			LayoutParams tipParams = new LayoutParams(
					new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			tipParams.leftMargin = 5;
			tipParams.rightMargin = 5;
			group.addView(imageView, tipParams);
		}

		// subList(0, 4) throws IndexOutOfBoundsException if categroyList has fewer than four
		// entries, which is why every caller checks the size first.
		viewpagerList = new ArrayList<AttentDeviceBeen>(categroyList.subList(0, imgIdArray.length));
		mImageViews = new ImageView[imgIdArray.length];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ScaleType.FIT_XY);
			// Each page's listener keeps its own index into viewpagerList.
			imageView.setOnClickListener(new Myclick(i));
			mImageViews[i] = imageView;
		}
		myAdapter = new MyAdapter();
		viewPager.setAdapter(myAdapter);
		viewPager.setOnPageChangeListener(this);
		// The adapter reports Integer.MAX_VALUE pages, so starting at item 400 leaves room to
		// swipe backwards as well as forwards. Since 400 % 4 = 0, the first page shown matches the
		// blue first dot.
		viewPager.setCurrentItem(mImageViews.length * 100);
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
	 * doInBackground writes categroyList directly from the worker thread, and onPostExecute reads
	 * it on the UI thread. Any exception from the download turns into STATE_ERROR.
	 */
	@SuppressLint("NewApi")
	public class CategroyTask extends AsyncTask<String, Void, Integer> {

		private final int STATE_FINISH = 1;
		private final int STATE_ERROR = 0;
		private String errorStr;

		@Override
		protected void onPreExecute() {
			lindia.setVisibility(View.VISIBLE);
		}
		@Override
		protected Integer doInBackground(String... params) {
			Type categoryType = new TypeToken<List<AttentDeviceBeen>>() {
			}.getType();
			try {
				// The download can produce null, and onPostExecute then does nothing beyond hiding
				// the dialog.
				categroyList = (List<AttentDeviceBeen>) application.downloadInstance
						.download(application.getVedioSearce_tuijian_url, null,
								HttpRequestType.Get, categoryType);
			} catch (Exception e) {

				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == STATE_FINISH) {
				lindia.setVisibility(View.GONE);
				if (null != categroyList ) {
					// isfirst is cleared only after a successful, non-null download. A failed
					// first load therefore leaves the next refresh on the first-load path.
					if (isfirst) {
						isfirst = false;
						if (categroyList.size() >= 4) {
							for (int i = 4; i < categroyList.size(); i++) {
								listviewList.add(categroyList.get(i));
							}
						} else {
							listviewList.addAll(categroyList);
						}
						((XListView) listView).setAdapter(adapter);
						((XListView) listView).HaveNoDate();
						if (categroyList.size() >= 4) {
							initViewpager();
						}

					} else {
						// The banner pages are bound to viewpagerList, so a refresh only re-renders
						// them with the same devices; the pager is not rebuilt, even if the new list
						// is shorter.
						if (myAdapter != null) {
							myAdapter.notifyDataSetChanged();
						}
						if (listviewList != null) {
							listviewList.clear();
							if (categroyList.size() > 4) {
								for (int i = 4; i < categroyList.size(); i++) {
									listviewList.add(categroyList.get(i));
								}
							} else {
								listviewList.addAll(categroyList);
							}

						}
						adapter.setList(listviewList);
						adapter.notifyDataSetChanged();
						((XListView) listView).stopRefresh();
						((XListView) listView).HaveNoDate();
					}
				}
			} else {
				// On failure the dialog is hidden and the pull-refresh header is stopped before
				// the toast, so the list does not stay in the refreshing state.
				lindia.setVisibility(View.GONE);
				((XListView) listView).stopRefresh();
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapt, View convertView, int position,
			long arg3) {
		TextView textView = (TextView) convertView
				.findViewById(R.id.tuijianlistview_item_title);
		// The device id is read from the tag on the row's title view, which must hold a String or
		// the cast fails.
		String devID = (String) textView.getTag();
		StartPlay.startDeviceDetailPlay(getActivity(), devID, "");
		// The click position counts header rows, including the banner, so 2 is subtracted before
		// marking the adapter's selected row.
		adapter.setSelect(position-2);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// The dialog is made visible first, so the no-network path can hide it again.
		lindia.setVisibility(View.VISIBLE);
		if (Verify.isNetworkAvailable(getActivity())) {
			new CategroyTask().execute();
		} else {
			Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
			lindia.setVisibility(View.GONE);
			((XListView) listView).stopRefresh();
		}
	}

	/**
	 * No paging exists, so a load-more request only tells the list that there is no more data.
	 */
	@Override
	public void onLoadMore() {
		((XListView) listView).HaveNoDate();
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		// Maps the virtual page index onto the four real pages: page 401 becomes 1.
		setImageBackground((arg0 % mImageViews.length));
	}
	
	/**
	 * Opens playback for the banner device at the stored index. The click_num gate lets only one
	 * start through until onResume resets it.
	 */
	class Myclick implements OnClickListener {
		private int position;

		public Myclick(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View arg0) {
			
			System.out.println("Deviceid===================" + viewpagerList.get(position).getDeviceId());
			if (click_num==1) {
				StartPlay.startDeviceDetailPlay(getActivity(), viewpagerList.get(position).getDeviceId(), "");
				click_num++;
			}
		}
	}
	/**
	 * Turns the selected dot blue and the rest gray, and shows the selected device's name. Names
	 * longer than 30 characters are cut to 30 and end with "...", so a 35-character name shows its
	 * first 30 characters.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				String mesString = viewpagerList.get(selectItems)
						.getDeviceName();
				if (mesString.length() > 30) {
					String me = (String) mesString.subSequence(0, 30);
					viewTextView.setText(me + "...");
				} else {
					viewTextView.setText(mesString);
				}
				tips[i].setBackgroundResource(R.drawable.blue);
			} else {
				tips[i].setBackgroundResource(R.drawable.gray);
			}
		}

	}

	/**
	 * Presents an effectively endless pager that reuses the same four ImageViews by taking each
	 * position modulo four.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		/**
		 * Removes the shared view for that position. The same ImageView is added again when
		 * instantiateItem later requests that page.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mImageViews[arg1 % mImageViews.length]);
		}
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mImageViews[arg1 % mImageViews.length],
					0);
			// Poster i of the banner comes from viewpagerList.get(i), the four devices taken when
			// initViewpager ran; it is only called when categroyList.size() >= 4.
			ImgDown.getInstance(getActivity()).setImgw(SuperVodApplication.pub_ip + viewpagerList.get(arg1 % mImageViews.length).getPoster(),
					mImageViews[arg1 % mImageViews.length]);
			// The returned ImageView is also the key that isViewFromObject compares against the
			// page view.
			return mImageViews[arg1 % mImageViews.length];
		}

	}
	private LinearLayout recomment_viewpager;
	private RelativeLayout layout;
}
