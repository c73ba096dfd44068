/*
 * Shows recommended devices fetched in one request: the first four feed an image carousel placed
 * as the list's header, and the rest fill a pull-to-refresh XListView. onCreate builds the list
 * and header and calls initData, which starts a CategroyTask when the network is up. onPostExecute
 * splits the result and, on the first success only, creates the adapter and the carousel. A
 * refresh fetches again and rebuilds the list part, while load-more only marks the end because
 * everything arrives at once. The carousel pages through the same four ImageViews by taking each
 * position modulo four, and the dots and caption follow the selected page.
 */
package com.bratanor.videomonitor.activity.videosource;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity2;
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

public class RecommendedAct extends BaseActivity2 implements XListView.IXListViewListener, View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,ViewPager.OnPageChangeListener{

	
	
	private List<String> list =new ArrayList<String>();
	private List<AttentDeviceBeen> categroyList =new ArrayList<AttentDeviceBeen>();
	/**
	 * Rows shown under the carousel; the adapter gets this list at creation and again through
	 * setList, and refreshes clear and refill it in place.
	 */
	private List<AttentDeviceBeen> listviewList =new ArrayList<AttentDeviceBeen>();
	// The four devices the carousel was built with; a refresh replaces categroyList but not them.
	private List<AttentDeviceBeen> viewpagerList;
	private TuijianAdapter adapter;
	private SuperVodApplication application;
	private LinearLayout recomment_viewpager;
	private ViewPager viewPager;
	private ImageView[] mImageViews;
	private ImageView[] tips;
	private int[] imgIdArray;
	private TextView viewTextView;
	private LinearLayout lindia=null;
	
	private RelativeLayout layout;
	private int screen_width;
	/**
	 * True until the first successful fetch; the adapter and carousel are created only then, which
	 * the refresh path relies on.
	 */
	private boolean isfirst=true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuijianact);
		screen_width=getResources().getDisplayMetrics().widthPixels;
		application=(SuperVodApplication) getApplication();
		listView=(XListView) findViewById(R.id.shouye_new_listview);
		// The header is inflated unattached and added to the list as a non-selectable header;
		// initViewpager later finds the carousel views inside it.
		recomment_viewpager=(LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.recomment_viewpager, null);
		lindia=(LinearLayout) findViewById(R.id.lin_dia);
		layout = (RelativeLayout) findViewById(R.id.progress_rel);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layout.getLayoutParams(); 
		// The progress box is four fifths of the screen width and a quarter as high as it is wide,
		// e.g. 720 by 180 on a 900-pixel screen.
		linearParams.width = (screen_width*4)/5;
		linearParams.height =linearParams.width/4;
		layout.setLayoutParams(linearParams);
		
		((XListView)listView).setPullLoadEnable(true);
		((XListView)listView).setSelected(true);
		((XListView)listView).setOnScrollListener(this);
		((XListView)listView).setXListViewListener(this);
		((XListView)listView).setOnItemClickListener(this);
		((XListView)listView).addHeaderView(recomment_viewpager, null, false);
		((XListView)listView).stopLoadMore();
		initData();
		
	}
	
	

	
	private void initData(){
		if(Verify.isNetworkAvailable(RecommendedAct.this)){
			new CategroyTask().execute();
		}else{
			Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
			// Offline, the loading box is hidden and the refresh indicator is stopped.
			lindia.setVisibility(View.GONE);
			((XListView)listView).stopRefresh();
		}
	}
	
	
	
	
	
	 // 轮播图 初始化
		private void initViewpager(){
			ViewGroup group = (ViewGroup) recomment_viewpager.findViewById(R.id.viewGroup);  
		    viewPager = (ViewPager) recomment_viewpager.findViewById(R.id.viewPager);  
		    viewTextView=(TextView) recomment_viewpager.findViewById(R.id.view_text);
		    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		    params.width=screen_width;
		    // The carousel spans the screen width at an 8:5 ratio, so a 1080-pixel width gives a
		    // height of 675.
		    params.height=params.width*5/8;
		    viewPager.setLayoutParams(params);
		    // Only this array's length is read here; its four entries set how many dots, images
		    // and carousel devices there are.
		    imgIdArray=new int[]{
		    		R.drawable.moren,
		    		R.drawable.moren,
		    		R.drawable.moren,
		    		R.drawable.moren
		    };
		    
		    tips = new ImageView[imgIdArray.length];
		    for (int i = 0; i < tips.length; i++) {
				ImageView imageView = new ImageView(RecommendedAct.this);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));  
				tips[i] = imageView;
				// The first dot starts highlighted, matching the page shown first.
				if (i == 0) {  
		            tips[i].setBackgroundResource(R.drawable.blue);  
		        } else {  
		            tips[i].setBackgroundResource(R.drawable.gray);  
		        }  
				
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		        layoutParams.leftMargin = 5;  
		        layoutParams.rightMargin = 5;  
				
		        group.addView(imageView, layoutParams);
			}
		    // Needs at least four devices in categroyList, which the caller checks; the copy keeps
		    // the carousel tied to these devices after a refresh replaces categroyList.
		    viewpagerList=new ArrayList<AttentDeviceBeen>(categroyList.subList(0, imgIdArray.length));
		    mImageViews=new ImageView[imgIdArray.length];
		    for (int i = 0; i < mImageViews.length; i++) {
		    	ImageView imageView = new ImageView(this);
		    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		    	imageView.setOnClickListener(new Myclick(i));
		    	mImageViews[i]=imageView;
		    	
		    	// Each poster path is appended to the server address and loaded into its ImageView
		    	// by ImgDown.
		    	ImgDown.getInstance(this).setImg(SuperVodApplication.pub_ip+categroyList.get(i).getPoster(), mImageViews[i]);
			}
		    viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
			viewPager.setOnPageChangeListener(this);
			// Starting at page 400 lets the user swipe back a long way; 400 modulo 4 is 0, so the
			// first image shows.
			viewPager.setCurrentItem((mImageViews.length) * 100);
		}
	 
		
	
		
	@Override
	protected void onResume() {
		super.onResume();
		// A fetch starts here whenever nothing has been loaded, without the network check that
		// initData makes.
		if(categroyList!=null){
			if(categroyList.size()<=0){
				new CategroyTask().execute();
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
		// The device id comes from the tag on the row's title view.
		String devID=(String) textView.getTag();
		StartPlay.startDeviceDetailPlay(this,devID,"");
	}
	
	@Override
	public void onRefresh() {
		//刷新数据
				lindia.setVisibility(View.VISIBLE);
				initData();
				
	}

	@Override
	public void onLoadMore() {
		((XListView)listView).HaveNoDate();
	}
	/*
	* 获取推荐数据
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
			Type categoryType = new TypeToken<List<AttentDeviceBeen>>() {
			}.getType();
			try {
				// The whole list is replaced with the server's response; no query parameters are
				// sent.
				categroyList = (List<AttentDeviceBeen>) application.downloadInstance.download(
						 application.getVedioSearce_tuijian_url, null, HttpRequestType.Get,categoryType);
				
				
			} catch (Exception e) {
				
				// The exception is dropped and reported only as a generic server error in
				// onPostExecute.
				return STATE_ERROR;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result == STATE_FINISH){
				
				lindia.setVisibility(View.GONE);
				if(categroyList!=null){
					if(isfirst){
						isfirst=false;
						// Devices 0 to 3 belong to the carousel, so the list holds only the items
						// from index 4 onward; with fewer than four there is no carousel and the
						// list holds them all.
						for(int i=categroyList.size()>=4?4:0;i<categroyList.size();i++){
							listviewList.add(categroyList.get(i));
						}
						
						adapter = new TuijianAdapter(listviewList, RecommendedAct.this);
						((XListView)listView).setAdapter(adapter);
						((XListView)listView).HaveNoDate();
						if(categroyList.size()>=4){
							initViewpager();
						}
						
						
					}else{
						// A refresh rebuilds the list from index 4. The carousel keeps its devices
						// and images.
						if(listviewList!=null){
							listviewList.clear();
							// On refresh the split always starts at index 4, so with four or fewer
							// devices the list is left empty.
							for(int i=4;i<categroyList.size();i++){
								listviewList.add(categroyList.get(i));
							}
						}
						adapter.setList(listviewList);
						adapter.notifyDataSetChanged();
						((XListView)listView).stopRefresh();
						((XListView)listView).HaveNoDate();
					}
					
				}
			}else{
				lindia.setVisibility(View.GONE);
				((XListView)listView).stopRefresh();
				// On failure the current rows and carousel stay as they were.
				Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	


	/**
	 * An endless PagerAdapter: the count is Integer.MAX_VALUE and each position maps to one of the
	 * four shared ImageViews by modulo, so page 401 shows image 1.
	 */
	public class MyAdapter extends PagerAdapter{  
		  
        @Override  
        public int getCount() {  
            return Integer.MAX_VALUE;  
        }  
  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return arg0 == arg1;  
        }  
        
        /**
         * The view is found by the same modulo, since each ImageView is reused for every fourth
         * page.
         */
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager)container).removeView(mImageViews[position % mImageViews.length]);  
        }  
  
        /**
         * The shared view is added back and returned as the page key, which isViewFromObject
         * matches by identity.
         */
        @Override  
        public Object instantiateItem(View container, int position) {  
            ((ViewPager)container).addView(mImageViews[position % mImageViews.length],0);  
            return mImageViews[position % mImageViews.length];  
        }  
  
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The position is reduced modulo four so the dot and caption match the image, e.g. page
		// 402 selects dot 2.
		setImageBackground(arg0%mImageViews.length);
	}

	/**  
     * 设置选中的tip的背景  
     * @param selectItems  
     */  
    private void setImageBackground(int selectItems){  
        // Exactly one dot turns blue, and the caption is set only for the selected index.
        for(int i=0; i<tips.length; i++){  
            if(i == selectItems){
            	// The caption comes from the carousel's own devices, so it matches its image after a
            	// refresh too.
            	viewTextView.setText(viewpagerList.get(selectItems).getDeviceName());
                tips[i].setBackgroundResource(R.drawable.blue);  
            }else{  
                tips[i].setBackgroundResource(R.drawable.gray);  
            }  
        }  
    }
    
	
	/**
	 * Carousel click handler: it captures the page index and opens the matching device from
	 * viewpagerList when the image is clicked.
	 */
	class Myclick implements View.OnClickListener{
		/**
		 * Page index from 0 to 3, fixed when the image is built.
		 */
		private int i;
		
		public Myclick(int i ){
			this.i=i;

		}
		@Override
		public void onClick(View arg0) {
			// The device is looked up in viewpagerList, so it matches the image even after a
			// refresh.
			StartPlay.startDeviceDetailPlay(RecommendedAct.this,viewpagerList.get(i).getDeviceId(),"");
		}
		
	}
}
