/*
 * Loads the user's devices ten at a time on a background task and shows them in a pull-to-refresh
 * XListView. initData checks the network and starts a CategroyTask. doInBackground sends the
 * shared page counter and swaps in the fetched page, and onPostExecute picks first load, refresh
 * or load-more to decide what the adapter shows. The isfirst, isflush and page fields are shared
 * between the listener callbacks and the task, so onRefresh and onLoadMore set them before calling
 * initData. onResume starts the first load while nothing has been fetched, and a re-created view
 * re-attaches the existing adapter.
 */
package com.bratanor.videomonitor.activity.videosource;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.adapter.TuijianAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.AttentDeviceBeen;
import com.bratanor.videomonitor.bean.GeRen;
import com.bratanor.videomonitor.customview.XListView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of the user's devices; categroyList holds the most recent page, and loadedList
 * accumulates every page loaded since the last pull-to-refresh.
 */
public class PersonalFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	
	private List<String> list =new ArrayList<String>();
	private List<AttentDeviceBeen> categroyList =new ArrayList<AttentDeviceBeen>();
	private List<AttentDeviceBeen> loadedList =new ArrayList<AttentDeviceBeen>();
	private TuijianAdapter adapter;
	private SuperVodApplication application;
	private LinearLayout lindia=null;
	
	private RelativeLayout layout;
	private int screen_width;
	/**
	 * True until the first successful load attaches the adapter; onCreateView and onPostExecute
	 * both branch on it.
	 */
	private boolean isfirst=true;
	/**
	 * True for a refresh and false for load-more; after the first load, onPostExecute reads it to
	 * choose between showing only the new page and showing the accumulated pages.
	 */
	private boolean isflush=true;
	/**
	 * Page number sent as pageNum; it starts at 1, is reset by onRefresh, and is advanced in
	 * doInBackground when each request is built and stepped back when that request fails.
	 */
	private int page=1;
	
	
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The adapter starts with the initial empty list; each later load hands it a list through
		// setList.
		adapter=new TuijianAdapter(categroyList, getActivity());
	}

	private  View view=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.tuijianact, container, false);
		application=(SuperVodApplication) getActivity().getApplication();
		listView=(XListView) view.findViewById(R.id.shouye_new_listview);
		listView.setSelector(R.drawable.ic_launcher);
		
		list.add("个人");
		
		
		lindia=(LinearLayout) view.findViewById(R.id.lin_dia);
		layout = (RelativeLayout) view.findViewById(R.id.progress_rel);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layout.getLayoutParams(); 
		screen_width=getResources().getDisplayMetrics().widthPixels;
		// The progress box is four fifths of the screen width and a quarter of that high, so a
		// 1080-pixel screen gives 864 by 216.
		linearParams.width = (screen_width*4)/5;
		linearParams.height =linearParams.width/4;
		layout.setLayoutParams(linearParams);
		
		((XListView)listView).setPullLoadEnable(true);
		((XListView)listView).setOnScrollListener(this);
		((XListView)listView).setXListViewListener(this);
		((XListView)listView).setOnItemClickListener(this);
		((XListView)listView).stopLoadMore();
		// A view made again after the first load shows the rows already loaded.
		if(!isfirst){
			((XListView)listView).setAdapter(adapter);
		}
		
		return view;
	}
	
	//设置listview每个item加载动画  
		 private LayoutAnimationController getListAnim() {  
			 // Each row fades in over 300 ms while sliding down into place from one own height
			 // above over 2000 ms; with a delay of 0.5, each next row starts half the animation's
			 // length after the previous one.
			 final int duration=2000;//动画时间  
		     final float delayPercent=0.5f;//延迟比  
		     final float toDelta=-1f;//开始y  
		     final float toDelta1=0;//结束y  
		     AnimationSet set=new AnimationSet(true);  
		     Animation animation=new AlphaAnimation(0.0f,1.0f);  
		     animation.setDuration(300);  
		     set.addAnimation(animation);  
		     animation=new TranslateAnimation(  
		           Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,  
		           Animation.RELATIVE_TO_SELF,toDelta,Animation.RELATIVE_TO_SELF,toDelta1);  
		     animation.setDuration(duration);  
		     set.addAnimation(animation);  
		     LayoutAnimationController controller= new LayoutAnimationController(set,delayPercent);  
		     return controller;  
		 }  
	

	private void initData(){
		if(Verify.isNetworkAvailable(getActivity())){
			new CategroyTask().execute();
		}else{
			// Offline, the loading box is hidden and both list indicators are stopped so no
			// spinner stays on.
			lindia.setVisibility(View.GONE);
			((XListView)listView).stopRefresh();
			((XListView)listView).stopLoadMore();
			Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean click=false;
	@Override
	public void onResume() {
		super.onResume();
		// After an item click, onResume only redraws and never fetches, even if categroyList is
		// empty; otherwise an empty list starts the first load.
		if(click){
			adapter.setList(categroyList);
			adapter.notifyDataSetChanged();
		}else{
			if(categroyList.size()==0){
				initData();
			}else{
				adapter.setList(categroyList);
				adapter.notifyDataSetChanged();
			}
				
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView textView=(TextView) view.findViewById(R.id.tuijianlistview_item_title);
		String devID=(String) textView.getTag();
		StartPlay.startDeviceDetailPlay(getActivity(),devID,"");
		click=true;
		// setSelect gets the row position minus one; the flag set above keeps onResume from
		// refetching when the player screen returns.
		adapter.setSelect(position-1);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh() {
		isflush=true;
		page=1;
		// A refresh starts over from page 1, so the accumulated pages are dropped before the new
		// first page is added to loadedList.
		if(loadedList.size()>0){
			loadedList.clear();
			adapter.notifyDataSetChanged();
		}
		lindia.setVisibility(View.VISIBLE);
		initData();
	}

	@Override
	public void onLoadMore() {
		isflush=false;
		// Load-more keeps page as the last request left it, so the next page number is sent.
		initData();
	}
	/*
	* 获取分类数据
	*/
	@SuppressLint("NewApi")
	public class CategroyTask extends AsyncTask<String, Void, Integer> {
		final int STATE_FINISH = 1;
		final int STATE_ERROR = 0;
		private String errorStr;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... arg0) {
			System.out.println(page+"2222222222222");
			Type categoryType = new TypeToken<GeRen>() {
			}.getType();
			Map<String, Object> parmas = new HashMap<String, Object>();
			// Pages hold ten items, the size onPostExecute compares against to find the last page.
			// For example, page 1 sends pageNum 1 and leaves page at 2; if the request throws,
			// page is back at 1.
			parmas.put("pageSize", 10);
			parmas.put("pageNum", page);
			// The counter advances as soon as the request is built; a failed request steps it back.
			page++;
			try {
				GeRen   geRen = (GeRen) application.downloadInstance.download(
						 application.getVedioSearce_geren_url, parmas, HttpRequestType.Get,categoryType);
				System.out.println(categroyList+"的沙发上");
				// This replaces categroyList with just the fetched page; onPostExecute decides
				// whether to append it to loadedList.
				categroyList=geRen.getDevices();
			} catch (Exception e) {
				// Any failure, including a null response that breaks getDevices, becomes an error
				// string and STATE_ERROR.
				errorStr =application.errorCodeInstance.getErrorString(e);
				e.printStackTrace();
				page--;
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A null device list is handled like a failed request.
			if(result == STATE_FINISH && categroyList!=null){

				lindia.setVisibility(View.GONE);
				if(isfirst){
					loadedList.addAll(categroyList);
					
					
					if(categroyList!=null){
						((XListView)listView).setAdapter(adapter);
						adapter.setList(categroyList);
						adapter.notifyDataSetChanged();
						((XListView)listView).stopLoadMore();
						isfirst=false;
						// A first page with fewer than ten devices means nothing more is left;
						// seven devices on page 1 marks the end at once.
						if(categroyList.size()<10){
							((XListView)listView).HaveNoDate();
						}
					}
				}else{
					
					
					if(isflush){
						// On refresh the adapter shows only the fresh page, and loadedList
						// restarts from it.
						adapter.setList(categroyList);
						loadedList.addAll(categroyList);
						adapter.notifyDataSetChanged();
						((XListView)listView).stopRefresh();
						((XListView)listView).stopLoadMore();
						if(categroyList.size()<10){
							((XListView)listView).HaveNoDate();
						}
					}else{  
						//点击非头部刷新   
						((XListView)listView).stopLoadMore();
						// Here only an empty page marks the end, unlike the first-load and refresh
						// paths, which do so for any page under ten items.
						if(categroyList.size()==0){
							((XListView)listView).HaveNoDate();
						}
						loadedList.addAll(categroyList);
						// From here categroyList and loadedList refer to the same list, so
						// later appends to loadedList also change what the adapter shows.
						categroyList=loadedList;
						adapter.setList(categroyList);
						adapter.notifyDataSetChanged();
					}
					
				}
			}else{
				// Failure hides the loading box and stops both indicators; the page counter was
				// already stepped back in doInBackground.
				lindia.setVisibility(View.GONE);
				((XListView)listView).stopRefresh();
				((XListView)listView).stopLoadMore();
				Toast.makeText(getActivity(), "网络请求失败稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}



}
