/*
 * Shows one monitoring device. onCreate binds the views, reads the screen size and starts
 * DeviceDetailInfo, whose result on the main thread fills a three-page ViewPager (detail,
 * comments, activity) and picks a stream for the VLC player. The RadioGroup and the ViewPager keep
 * each other in step, and a tap on the player shows a switch layout that a Handler hides again
 * after intervalTime. Follow, report and share act on the deviceId from the launching Intent, and
 * follow and report first require a logged-in state. Playback events and onPause post statistics
 * through PlayPostTask, and a screen-on broadcast reopens the video only while isResume is true.
 */
package com.bratanor.videomonitor.activity.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.my.MyShare;
import com.bratanor.videomonitor.activity.my.UserLogin;
import com.bratanor.videomonitor.activity.my.UserStateChanged;
import com.bratanor.videomonitor.activity.report.Report;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.DeviceDetailDescription;
import com.bratanor.videomonitor.bean.DeviceWatch;
import com.bratanor.videomonitor.customview.VLCMediaCallback;
import com.bratanor.videomonitor.customview.VLCVideoView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备详情页
 */
@SuppressLint("NewApi")
public class DeviceDetail extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener{
	/** 当前共享Application对象*/
    private SuperVodApplication application;
    /** 进度杆布局*/
    private LinearLayout progressBar;
    /** Dialog*/
    private ProgressDialog mProgressDlg;
    /** VideoView*/
    private VLCVideoView videoView;
    /** 返回键*/
    private ImageView back;
    /** 大全屏播放键*/
    private ImageView button;
    /** 中间导航*/
    private RadioGroup radioGroup;
    /** 设备详情导航键*/
    private RadioButton deviceDetail;
    /** 设备评论导航键*/
    private RadioButton deviceComment;
    /** 设备活动导航键*/
    private RadioButton deviceActive;
    /** ViewPager 底部导航键*/
    private View deviceDetailBottom;
    /** 播放Url*/
    private String playUrl;
    /** 设备ID*/
    private String deviceId;
    /** Web网络*/
    private TextView webNet;
    /** 本地网络*/
    private TextView localNet;
    /** 播放失败*/
    private TextView loadVideoFail;
    /** 进度条*/
    private ProgressBar pb;
    /** 屏幕宽*/
    private int screenWidth;
    /** 屏幕高*/
    private int screenHeight;
    /** 屏幕默认显示时间 5 秒*/
    private int intervalTime = 5 * 1000;
    /** 关注按钮*/
    private ImageView deviceDetailAttent;
    /** 举报*/
    private ImageView deviceDetailReport;
    /** 提示对话框*/
    private AlertDialog.Builder mAlertDialog;
    /** 自定义广播器，监听系统屏幕*/
    private RelativeBroadcastReceiver receiver;
    /** handler*/
    private Handler showOrHiddenHandler = new Handler();
    /** 初始化默认图片*/
    private ImageView defaultBgImageView;
    /** 视频是否首次播放*/
    private boolean firstPlayed = true;
    /** 切换布局*/
    private View switchLayout;
    /** ViewPager*/
    private ViewPager viewPager;
    /**
     * Created only once the detail request succeeds and after the three fragments are in the list,
     * so getItem never indexes an empty list.
     */
    private MyAdapter myAdapter;
    /** 是否全屏*/
    private boolean isFullScreen = false;
    /** 竖屏高度*/
    private int playHeight = 0;
    /** 设备是否公共监控*/
    private String deviceIsPulbic = "";
    /**
     * Tap toggle for the switch layout, true while it is shown. hiddenView resets it to false, so
     * after the timed hide the next tap shows the layout again rather than hiding it.
     */
    private boolean isShowFullScreenImage = false;
    /** 是否第一次进度*/
    private boolean isFirstPb = false;
    /** 设备是否已经关注*/
    private boolean alreadyAttent = false;
    /** 设备Pager*/
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/** 该设备详情页*/
	private DeviceDetailFragment ddf;
	/** 该设备评论页*/
	private DeviceCommentFragment dcf;
	/** 该设备活动*/
	private DeviceActiveFragment  daf;
	/** 设备详情描述类*/
	private DeviceDetailDescription deviceDetailDes;
	/** 返回数据*/
	private boolean hasData = false;
	/** 分享*/
	private ImageView deviceShare;
	/** 是否显示切换布局*/
	public static boolean isShow=false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play);
        
        // Order matters here. Views must be bound before listeners are set, and the progress
        // dialog must exist before a follow request. getInitValue must also build mAlertDialog and
        // read the screen size before setData can show a network error or the detail task can pass
        // the size to the comment fragment.
        initView();
        setLisener();
        initProgress();
        getInitValue();
        setData();
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity and not only while it is resumed.
        registBroadCastScreen();
    }
    
    @Override
    protected void onResume() {
    	loadVideoFail.setVisibility(View.INVISIBLE);
    	isResume = true;
    	// isFirstPb is set by onPause, so the spinner reappears only when returning from a pause,
    	// not on the first start, where setUrlAndData controls it.
    	if(isFirstPb){
    		pb.setVisibility(View.VISIBLE);
    		isFirstPb = false;
    	}
    	// The poster view is hidden on each resume; setUrlAndData, which runs later from the
    	// detail task, is the one that shows it.
    	defaultBgImageView.setVisibility(View.INVISIBLE);
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	// Marks that a pause happened so the next onResume shows the spinner again. It also clears
    	// isResume so screen-on broadcasts stop reopening the video.
    	isFirstPb = true;
    	isResume = false;
    	pb.setVisibility(View.GONE);
    	if(videoView != null){
    		// A report with phase 1 and result 1 is posted only when stop returns true; if stop
    		// returns false, nothing is sent.
    		boolean result = videoView.stop();
    		if(result){
    			new PlayPostTask().execute(1,1);
    		}
    	}
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	if(showOrHiddenHandler != null){
    		// Dropping the pending hide keeps hiddenRunnable from touching switchLayout after the
    		// activity is gone.
    		showOrHiddenHandler.removeCallbacks(hiddenRunnable);
    	}
     	mAlertDialog = null;
     	// Pairs with registBroadCastScreen in onCreate; the receiver must be registered exactly
     	// once before this runs.
     	unregisterReceiver(receiver);
    	super.onDestroy();
    }
    
    /**
     * 初始化控件
     */
	private void initView() {
		radioGroup = (RadioGroup)findViewById(R.id.video_source_detail);
		radioGroup.setOnCheckedChangeListener(this);
		videoView = (VLCVideoView) this.findViewById(R.id.mediaplayer);
		button = (ImageView)findViewById(R.id.button);
		back =(ImageView)findViewById(R.id.common_detail_back);
		deviceDetail = (RadioButton)findViewById(R.id.device_detail);
		deviceComment = (RadioButton)findViewById(R.id.device_comment);
		deviceActive = (RadioButton)findViewById(R.id.device_active);
		deviceDetailBottom = findViewById(R.id.device_detail_bottom);
		deviceDetailReport = (ImageView)findViewById(R.id.common_detail_report);
		deviceDetailAttent = (ImageView)findViewById(R.id.common_detail_attent);
		pb = (ProgressBar)findViewById(R.id.load_progress);
		loadVideoFail = (TextView)findViewById(R.id.load_video_fail);
		deviceShare = (ImageView)findViewById(R.id.common_detail_share);
		defaultBgImageView = (ImageView)findViewById(R.id.default_image);
		switchLayout = findViewById(R.id.bottom_bg_rl);
		webNet = (TextView)findViewById(R.id.detail_web_net);
		localNet = (TextView)findViewById(R.id.detail_local_net);
		viewPager = (ViewPager)findViewById(R.id.vPager);
		progressBar = (LinearLayout)findViewById(R.id.lin_dia);
		// Starts the first auto-hide: the switch layout is hidden intervalTime (5000 ms) after the
		// views are bound, unless showView reschedules it.
		showOrHiddenHandler.postDelayed(hiddenRunnable, intervalTime);
	}

	Runnable hiddenRunnable = new Runnable() {
		public void run() {
			hiddenView();
		}
	};

	/** 触摸切换显示或隐藏布局*/
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(!isShowFullScreenImage){
				showView();
				isShowFullScreenImage = true;
			} else {
				hiddenView();
				isShowFullScreenImage = false;
			}
			return false;
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab taps are ignored with no network or before the detail data arrives, since until then
		// the pager has no adapter or pages.
		if(!Verify.isNetworkAvailable(this)){
			return;
		} else {
			if(!hasData){
				return ;
			}
			switch(checkedId){
				case R.id.device_detail:
					// false turns off the scroll animation. Indices follow the order the fragments
					// were added: detail 0, comments 1, activity 2.
					viewPager.setCurrentItem(0,false);
					break;
				case R.id.device_comment:
					viewPager.setCurrentItem(1,false);
					break;
				case R.id.device_active:
					viewPager.setCurrentItem(2,false);
					break;
			}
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
		switch(arg0){
			case 0:
				// Keeps the RadioGroup in step when the user swipes; check fires onCheckedChanged,
				// which moves the pager to the page already shown.
				radioGroup.check(R.id.device_detail);
				break;
			case 1:
				radioGroup.check(R.id.device_comment);
				break;
			case 2:
				radioGroup.check(R.id.device_active);
				break;
		}
	}

    /**
     * 添加监听器类
     */
	private void setLisener() {
		// The activity is the single click listener, and onClick dispatches on the view id.
		videoView.setOnClickListener(this);
		back.setOnClickListener(this);
		webNet.setOnClickListener(this);
		localNet.setOnClickListener(this);
		button.setOnClickListener(this);
		deviceDetail.setOnClickListener(this);
		deviceComment.setOnClickListener(this);
		deviceActive.setOnClickListener(this);
		deviceDetailReport.setOnClickListener(this);
		deviceDetailAttent.setOnClickListener(this);
		deviceShare.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}
    
    /**
     * 显示视图,5秒后自动隐藏
     */
    private void showView(){
		// Removing the pending hide before posting a new one restarts the countdown. A tap 4 s
		// after the views are bound keeps the layout up until 9 s instead of 5 s.
		showOrHiddenHandler.removeCallbacks(hiddenRunnable);
    	switchLayout.setVisibility(View.VISIBLE);
    	isShow=true;
    	showOrHiddenHandler.postDelayed(hiddenRunnable, intervalTime);
    }
    /**
     * 隐藏视图
     */
    private void hiddenView(){
    	switchLayout.setVisibility(View.GONE);
    	// isShow is a static field, so its value is shared by every instance of this activity.
    	isShow=false;
    	isShowFullScreenImage = false;
    }
    /**
     * 初始化数据
     */
    private void setData() {
    	application = (SuperVodApplication)getApplication();
    	// Both extras come from the launching Intent and may be absent, which the empty check
    	// below covers for deviceIsPulbic.
    	deviceId=getIntent().getStringExtra("deviceId");
    	deviceIsPulbic = getIntent().getStringExtra("deviceIsPulbic");
    	//判断是否是公共监控
    	if(!Verify.isEmpty(deviceIsPulbic)){
    		// A false value shows share and hides follow and report. A true value also hides
    		// follow and report but leaves share as the layout has it. Any other value changes
    		// nothing.
    		if(deviceIsPulbic.equalsIgnoreCase("false")){
    			deviceShare.setVisibility(View.VISIBLE);
    			deviceDetailAttent.setVisibility(View.INVISIBLE);
    			deviceDetailReport.setVisibility(View.INVISIBLE);
    		}
    		//公共监控隐藏按钮
    		if(deviceIsPulbic.equalsIgnoreCase("true")){
    			deviceDetailAttent.setVisibility(View.INVISIBLE);
    			deviceDetailReport.setVisibility(View.INVISIBLE);
    		}
    	}
    	// The detail request is the only thing that fills deviceDetailDes; without network,
    	// neither the pages nor the player are set up in this activity.
    	if (Verify.isNetworkAvailable(this)) {
			new DeviceDetailInfo().execute("");
		} else {
			Dialog.showAlertDialog(mAlertDialog, R.string.dialog_msg_network_fail);
		}
    }
    
    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The default handling then runs as well.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    	}
 	   return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 点击事件监听器
     * 返回键
     * 全屏播放键
     * Web播放键
     * 本地网络键
     */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_detail_back:
			finish();
			break;
		case R.id.common_detail_attent:
			deviceAttent();
			break;
		case R.id.common_detail_report:
			deviceReport();
			break;
		case R.id.common_detail_share:
			//分享这个设备
			Intent it = new Intent(DeviceDetail.this,MyShare.class);
			it.putExtra("deviceId", deviceId);
			startActivity(it);
			break;
		case R.id.mediaplayer:
			// Toggles the switch layout: showView restarts the auto-hide timer, and hiddenView
			// hides the layout at once.
			if(!isShowFullScreenImage){
				showView();
				isShowFullScreenImage = true;
			} else {
				hiddenView();
				isShowFullScreenImage = false;
			}
			break;
		case R.id.button:
			// Leaving full screen restores width screenWidth and the fixed portrait height
			// playHeight, and shows the bottom pager area again.
			if(isFullScreen){
				button.setImageResource(R.drawable.play_full_screen);
				setLayoutParmsF(videoView, screenWidth, playHeight);
				orientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				isFullScreen = false;
				deviceDetailBottom.setVisibility(View.VISIBLE);
			} else {
				button.setImageResource(R.drawable.cancel_full_screen);
				// Width and height are swapped because both were read once in getInitValue. On a
				// 1080x1920 portrait display, the player becomes 1920 wide and 1080 high for
				// landscape.
				setLayoutParmsF(videoView, screenHeight, screenWidth);
				orientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				isFullScreen = true;
				deviceDetailBottom.setVisibility(View.GONE);
			}
			break;
		case R.id.detail_web_net:
			// The chosen source is marked red and the other white. The spinner shows until
			// vlcMediaCallback reports play or failure, and deviceDetailDes must already be
			// loaded.
			webNet.setTextColor(Color.RED);
			localNet.setTextColor(Color.WHITE);
			pb.setVisibility(View.VISIBLE);
			loadVideoFail.setVisibility(View.INVISIBLE);
			videoView.setVideoPath(deviceDetailDes.getWebUrl(),vlcMediaCallback,DeviceDetail.this);
			// playUrl is updated after the new path is set; PlayPostTask reads it when a later
			// report runs.
			playUrl = deviceDetailDes.getWebUrl();
			break;
		case R.id.detail_local_net:
			localNet.setTextColor(Color.RED);
			webNet.setTextColor(Color.WHITE);
			pb.setVisibility(View.VISIBLE);
			loadVideoFail.setVisibility(View.INVISIBLE);
			videoView.setVideoPath(deviceDetailDes.getLocalUrl(),vlcMediaCallback,DeviceDetail.this);
			playUrl = deviceDetailDes.getLocalUrl();
			break;
		}
	}

    /**
     * 动态设置布局
     * @param v
     * @param w
     * @param h
     */
	private void setLayoutParmsF(View v,int w,int h){
		// A fresh LayoutParams carries no alignment rules, so any rules the view had from the
		// layout are dropped along with the old size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
		v.setLayoutParams(params);
		v.invalidate();
	}
	
	/**
     * 切换屏幕
     * 0 横屏，1 竖屏
     * @param screenMode
     */
	public void orientationChanged(int screenMode){
		// The javadoc's 0 and 1 match the platform values of SCREEN_ORIENTATION_LANDSCAPE and
		// SCREEN_ORIENTATION_PORTRAIT. Any value other than landscape takes the portrait branch
		// and clears the flags.
		this.setRequestedOrientation(screenMode);
        // FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are added in landscape and cleared in
        // portrait, where the status bar shows again.
        if (screenMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        	WindowManager.LayoutParams attrs = getWindow().getAttributes();  
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; 
			getWindow().setAttributes(attrs);  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
        } else {
        	WindowManager.LayoutParams attrs = getWindow().getAttributes();  
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN; 
			getWindow().setAttributes(attrs);  
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
        }
	}
	
	/**
     * 设置URL并加载播放，优先使用Web地址
     * 根据实际情况，必须判断是否有Web地址和本地地址
     * 两者都没有时显示海报
     */
	private void setUrlAndData(){
		// Must run after deviceDetailDes is loaded, as it is only called from
		// DeviceDetailInfo.onPostExecute; the activity tab is only turned on here.
		if(deviceDetailDes.getHasActivity() != null && deviceDetailDes.getHasActivity().equalsIgnoreCase("true"))
		{
			deviceActive.setVisibility(View.VISIBLE);
		}
		// Seeds alreadyAttent from the server, so the first follow tap on a device that is already
		// followed sends the removal operation.
		if(deviceDetailDes.getHasFollowed() != null && deviceDetailDes.getHasFollowed().equalsIgnoreCase("true")){
			deviceDetailAttent.setBackgroundResource(R.drawable.attent_on);
			alreadyAttent = true;
		}
    	// With both URLs, the web one plays first and both source labels are shown so the user can
    	// switch. With one URL, that one plays and the labels are left as they are.
    	if((!Verify.isEmpty(deviceDetailDes.getWebUrl()))&&(!Verify.isEmpty(deviceDetailDes.getLocalUrl())))
    	{
    			videoView.setVideoPath(deviceDetailDes.getWebUrl(),vlcMediaCallback,DeviceDetail.this);
    			playUrl = deviceDetailDes.getWebUrl();
    			webNet.setVisibility(View.VISIBLE);
    			webNet.setTextColor(Color.RED);
    			localNet.setVisibility(View.VISIBLE);
    			pb.setVisibility(View.VISIBLE);
    	}else if(!Verify.isEmpty(deviceDetailDes.getWebUrl())){
			videoView.setVideoPath(deviceDetailDes.getWebUrl(),vlcMediaCallback,DeviceDetail.this);
			playUrl = deviceDetailDes.getWebUrl();
			pb.setVisibility(View.VISIBLE);
		}else if(!Verify.isEmpty(deviceDetailDes.getLocalUrl())){
			videoView.setVideoPath(deviceDetailDes.getLocalUrl(),vlcMediaCallback,DeviceDetail.this);
			playUrl = deviceDetailDes.getLocalUrl();
			pb.setVisibility(View.VISIBLE);
		} else {
			// With no URL at all, no playback starts and the spinner is hidden. The poster, if
			// any, is loaded from pub_ip plus the poster path, with detail_play_bg shown while
			// loading or for an empty URI.
			pb.setVisibility(View.GONE);
			if(!Verify.isEmpty(deviceDetailDes.getPoster())){
				defaultBgImageView.setVisibility(View.VISIBLE);
				ImageLoader imageLoader = ImageLoader.getInstance();
		        //显示图片的配置  
		        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.detail_play_bg)
		                .showImageForEmptyUri(R.drawable.detail_play_bg)  
		                .cacheInMemory()  
		                .cacheOnDisc()
		                .bitmapConfig(Bitmap.Config.RGB_565)
		                .build(); 
		        imageLoader.displayImage(SuperVodApplication.pub_ip+deviceDetailDes.getPoster(), defaultBgImageView, options);
			}
		}
	}
    
    /**
     * Playback callbacks from VLCVideoView. onPlay and onPlayerVout both count as a start, and
     * firstPlayed limits the success report to one per activity, while every end or error posts a
     * failure report.
     */
    public VLCMediaCallback vlcMediaCallback = new VLCMediaCallback() {
		@Override
		public void onStop() {
		}
		
		@Override
		public void onPlay() {
			pb.setVisibility(View.GONE);
			if(firstPlayed)
			{
				new PlayPostTask().execute(0,1);
				firstPlayed = false;
			}
		}
		
		@Override
		public void onPause() {
		}
		
		@Override
		public void onEnd() {
			// Phase 0 with result 0 reports a failed play. The fail label stays until onResume or
			// a source switch hides it.
			new PlayPostTask().execute(0,0);
			pb.setVisibility(View.GONE);
			loadVideoFail.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onBuffering() {
		}
		
		@Override
		public void onError() {
			new PlayPostTask().execute(0,0);
			pb.setVisibility(View.GONE);
			loadVideoFail.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPlayerVout() {
			pb.setVisibility(View.GONE);
			if(firstPlayed)
			{
				new PlayPostTask().execute(0,1);
				firstPlayed = false;
			}
		}
	};
	
	/**
	 * 关注该设备
	 */
	private void deviceAttent(){
		// isUserChanged is read as the login state: false leads to the login prompt and sends no
		// request.
		boolean isLogin = UserStateChanged.getState().isUserChanged();
		if(!isLogin){
			dialog("你尚未登录，是否现在登录？");
		} else {
			String operation;
			// Operation "2" removes the attention and "1" adds it. The icon flips right away and
			// back if the request fails; alreadyAttent only changes when the server replies, so a
			// second tap before the reply sends the same operation again.
			if(alreadyAttent){
				operation = "2";
				deviceDetailAttent.setBackgroundResource(R.drawable.attent);
			} else {
				operation = "1";
				deviceDetailAttent.setBackgroundResource(R.drawable.attent_on);
			}
			if (Verify.isNetworkAvailable(this)) {
				new DeviceWatchTask(operation).execute("");
			} else {
				// Without network, the icon is put back to match alreadyAttent, which has not
				// changed.
				deviceDetailAttent.setBackgroundResource(alreadyAttent ? R.drawable.attent_on : R.drawable.attent);
				Dialog.showAlertDialog(mAlertDialog, R.string.dialog_msg_network_fail);
			}
		}
	}
	
	/**
	 * 举报该设备
	 */
	private void deviceReport(){
		// Same login check as deviceAttent; Report receives the device id and type "1".
		boolean isLogin = UserStateChanged.getState().isUserChanged();
		if(!isLogin){
			dialog("你尚未登录，是否现在登录？");
		} else {
			Intent report = new Intent(DeviceDetail.this,Report.class);
			report.putExtra("id", deviceId);
			report.putExtra("type", "1");
			startActivity(report);
		}
	}
	
	/**
	 * 得到控件初始一些值
	 */
	private void getInitValue(){
        DisplayMetrics dm = new DisplayMetrics();  
        mAlertDialog = new AlertDialog.Builder(this);
        // Read only once, so a later rotation does not refresh screenWidth or screenHeight, which
        // the full-screen toggle and the comment fragment use.
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenHeight = dm.heightPixels;  
        screenWidth = dm.widthPixels;  
        // getDimension returns pixels as a float and the cast truncates; for example, 200.6
        // becomes 200.
        playHeight = (int) getResources().getDimension(R.dimen.surfaceview_height);
	}
	
	/**
	 * 跳转Dialog
	 * @param message
	 */
	private void dialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(R.string.dialog_tip);
		// The OK label sits on the negative button and opens UserLogin; the cancel label is on the
		// positive button and only dismisses.
		builder.setNegativeButton(R.string.dialog_ok,new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent it = new Intent(DeviceDetail.this,UserLogin.class);
								startActivity(it);
							}
						});
		builder.setPositiveButton(R.string.dialog_cancel,new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}
	
	/**
	 * 进度条初始化
	 */
	protected void initProgress() {
		// Reuses an existing dialog, so repeated calls only reset its settings. The user can
		// cancel it by tapping outside, which does not stop a running DeviceWatchTask.
		if (null == mProgressDlg) {
			mProgressDlg = new ProgressDialog(this);
		}
		mProgressDlg.setMessage(getString(R.string.dialog_progress_tip));
		mProgressDlg.setIndeterminate(true);
		mProgressDlg.setCanceledOnTouchOutside(true);
		mProgressDlg.setCancelable(true);
	}
	
	/**
	 * True between onResume and onPause. The receiver checks it so a screen-on event while the
	 * activity is in the background does not reopen the video.
	 */
	private boolean isResume = false;
	/**
	 * 绑定屏幕广播IO 
	 */
	private void registBroadCastScreen(){
		// Screen on and off broadcasts reach only receivers registered in code like this; only
		// SCREEN_ON is acted on.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		receiver = new RelativeBroadcastReceiver();
		registerReceiver(receiver,filter);
	}
	
	/**
	 * 查询详情信息
	 */
	private class DeviceDetailInfo extends AsyncTask<String , Void ,Integer> {
		/**
		 * Filled only when download throws. A null result returns STATE_EXCEPTION with it unset.
		 */
		private String errorString = null;
		//设置默认值
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Integer doInBackground(String... keyword) {
			// Runs on a worker thread and writes deviceDetailDes directly; onPostExecute on the
			// main thread reads it only after this returns.
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("deviceId", deviceId);
			Type type = new TypeToken<DeviceDetailDescription>() {
			}.getType();
			try {
				deviceDetailDes = (DeviceDetailDescription)application.downloadInstance.download(
						application.get_device_detail_url, map, HttpRequestType.Get, type);
				if(deviceDetailDes != null){
				} else {
					 return STATE_EXCEPTION;
				}
			} catch (Exception e) {
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:
				// hasData unlocks the tab taps. The fragments are added in page order before the
				// adapter is created, and setUrlAndData then starts playback.
				hasData = true;
				ddf = new DeviceDetailFragment(deviceDetailDes);
				dcf = new DeviceCommentFragment(DeviceDetail.this,application,deviceId,screenWidth,screenHeight);
				daf = new DeviceActiveFragment(DeviceDetail.this,application,deviceId);

				fragments.add(ddf);
				fragments.add(dcf);
				fragments.add(daf);
				myAdapter = new MyAdapter();
				viewPager.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
				setUrlAndData();
				progressBar.setVisibility(View.INVISIBLE);
				break;
			case STATE_EXCEPTION:
				progressBar.setVisibility(View.INVISIBLE);
				// mAlertDialog is set to null in onDestroy, so a reply arriving after the activity
				// is destroyed shows no alert.
				if(mAlertDialog != null){
					Dialog.showAlertDialog(mAlertDialog,errorString);
				}
				break;
			}
		}
	}
	
	/**
	 * 广播接收器,监听系统屏幕是否切换
	 */
	private class RelativeBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent){
			// Compared with the platform ACTION_SCREEN_ON string; SCREEN_OFF arrives too but falls
			// through.
			if(intent.getAction().equals("android.intent.action.SCREEN_ON") && isResume){
				videoView.openVideo();
			}
		}
	}
	
	private class DeviceWatchTask extends AsyncTask<String , Void ,Integer> {
		private String errorString = null;
		//设置默认值
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		/** 是否关注*/
		private String operation = "";
		private DeviceWatch dW;
		
		public DeviceWatchTask(String operation){
			this.operation = operation;
		}
		
		protected void onPreExecute() {
			// Shown for the whole request and dismissed in both branches of onPostExecute.
			mProgressDlg.show();
		}
		
		@Override
		protected Integer doInBackground(String... keyword) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("deviceId", deviceId);
			map.put("operation", operation);
			Type type = new TypeToken<DeviceWatch>() {
			}.getType();
			try {
				// The reply is stored in dW for onPostExecute; a null reply still counts as
				// STATE_FINISH.
				dW = (DeviceWatch)application.downloadInstance.download(
						application.get_watch_device_url, map, HttpRequestType.Get, type);
			} catch (Exception e) {
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:
                if (mProgressDlg != null && mProgressDlg.isShowing()) {
                    mProgressDlg.dismiss();
                }
                // alreadyAttent follows the server's watchedStatus, not the operation sent, so the
                // next tap picks its operation from what the server reported. A null reply leaves
                // it unchanged.
                if(dW != null){
                	if(dW.getWatchedStatus().equalsIgnoreCase(("true"))){
                		alreadyAttent = true;
                	} else {
                		alreadyAttent = false;
                	}
                }

                // After every successful reply, the AttendRecmm action is broadcast with no
                // extras.
                Intent intent= new Intent();
                intent.setAction("AttendRecmm");
                sendBroadcast(intent);
				break;
			case STATE_EXCEPTION:
                if (mProgressDlg != null && mProgressDlg.isShowing()) {
                    mProgressDlg.dismiss();
                }
                // On failure, the icon is reset to match alreadyAttent, undoing the early flip
                // made in deviceAttent.
                deviceDetailAttent.setBackgroundResource(alreadyAttent ? R.drawable.attent_on : R.drawable.attent);
                Dialog.showAlertDialog(mAlertDialog, errorString);
				break;
			}
		}
	}

    /**
     * 播放统计接口
     */
	public class PlayPostTask extends AsyncTask<Integer, Void,Integer>{
		/**
		 * Arguments are phase, then result. onPlay or onPlayerVout send 0,1 once, onEnd and
		 * onError send 0,0, and onPause sends 1,1 after a successful stop.
		 */
		protected Integer doInBackground(Integer... params) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("idfv", application.macAddress);
			map.put("devId", deviceId);
			// playUrl is read when the task runs, so a report carries whichever URL is current at
			// that moment.
			map.put("url", playUrl);
			map.put("phase", params[0]);
			map.put("result", params[1]);
			try {
				// The reply is discarded because the type is null, and the 0 or 1 return value
				// goes unused since no onPostExecute is defined.
				application.downloadInstance.download(application.set_dianbo_url,map, HttpRequestType.Post,null);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}
	}
	
	/**
	 * 评论,活动,关于 适配器
	 */
    class MyAdapter extends FragmentPagerAdapter{
        public MyAdapter(){
        	// Pages are managed by the activity's support FragmentManager.
        	super(getSupportFragmentManager());
        }
        public Fragment getItem(int arg0) {
        	return fragments.get(arg0);
        }
        public int getCount() {
        	// Fixed at three, matching the fragments added in onPostExecute; the list must hold
        	// them before the adapter is set.
        	return 3;
        }
    }
}
