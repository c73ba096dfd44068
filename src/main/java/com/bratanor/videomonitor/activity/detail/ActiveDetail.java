/*
 * Shows one live channel and plays its video. onCreate reads the screen size and the activityId
 * extra, then ActiveDetailTask loads the channel detail in the background. When the detail
 * arrives, the four tab fragments are built and the first device's stream starts, with the web URL
 * tried before the local URL and the poster image shown when the device has neither. The user can
 * pick another device from the switch list, switch between web and local sources, go full screen,
 * follow the channel or report it. Playback milestones are posted to the server by PlayPostTask,
 * and the defaultActivePlay and selectDeviceSource flags decide which device id and URL it sends.
 */
package com.bratanor.videomonitor.activity.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.activity.my.UserLogin;
import com.bratanor.videomonitor.activity.my.UserStateChanged;
import com.bratanor.videomonitor.activity.report.Report;
import com.bratanor.videomonitor.adapter.SwitchActiveList;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.ActiveDetailBean;
import com.bratanor.videomonitor.bean.ActiveGroupRelevanceDevice;
import com.bratanor.videomonitor.bean.DeviceWatch;
import com.bratanor.videomonitor.customview.VLCMediaCallback;
import com.bratanor.videomonitor.customview.VLCVideoView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * @Description: 直播详细 -- （用户查看直播详细信息， 直播频道） 
 */
public class ActiveDetail extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**播放栏显示的时间长度 */
	private int intervalTime = 5*1000;
	/**显示或者隐藏任务执行器 */
	private Handler showOrHiddenHandler = new Handler();
	/** 显示 */
	public static boolean isShow = false;
	/** 是否是第一次播放 */
	private boolean firstPlayed = true;
	/** 是否是全屏*/
	private boolean isFullScreen = false;
	/** 播放高度 */
	private int playHeight = 0,screenWidth, screenHeight;
	/** 控制监控列表显示or隐藏 */
	private int switchCounter = 0;
	/** 当前直播id */
	private String activityId = "";
	/** 点击播放 or 暂停 或出现播放器相关控制View*/
	private boolean isShowFullScreenImage = false;
	/** 播放控件 */
	private VLCVideoView videoView;
	/** 详情&评论&计划&投票 */
	private TextView activeDetail,activeComment,activePlan,activeVote;
	/** 举报 & 关注 */
	private ImageView activeDetailReport,activeDetailAttent,btnfullScreen,activeDefaultImage;
	/** 直播切换列表 */
	private ListView activeDeviceList;
	/**直播切换适配器 */
	private SwitchActiveList sal;
	/** 切换 */
	private View switchShowDeviceList;
	/** 全屏时底部Bar */
	private View deviceDetailBottom,activeHidden;
	/** fragment */
	private ActiveDetailFragment fragmentDetail;
	private ActiveCommentFragment fragmentComment;
	private ActiveDetailPlanFragment fragmentPlan;
	private ActiveDetailVoteFragment fragmentVote;
	/**
	 * Written by ActiveDetailTask on its background thread and read later on the main thread;
	 * while it is null, item clicks in the switch list do nothing.
	 */
	private ActiveDetailBean activeDetailReturn;
	/** 全局Application */
	private SuperVodApplication application;
	/**
	 * agrd is the first device in the detail response and selectAgrd is the one last tapped in the
	 * switch list; the web/local buttons read whichever one the current source flag points to.
	 */
	private ActiveGroupRelevanceDevice agrd,selectAgrd;
	/** 网络切换 */
	private TextView webNet,localNet,loadVideoFail;
	/** 加载动画*/
	private ProgressBar pb;
	/**
	 * Loading layout shown only while ActiveDetailTask runs, separate from the spinner pb that
	 * covers video buffering.
	 */
	private LinearLayout progressBar;
	/** 播放器默认是否直播和点击切换播放 */
	private boolean defaultActivePlay = false,selectDeviceSource = false;
	/** 默认播放URL */
	private String defaultPlayUrl = "",defaultPlayDeviceId = "";
	/** 点击直播源切换URL */
	private String selectPlayDeviceId = "",selectPlayDeviceUrl = "";
	/** 第一次加载一次字 */
	private boolean isFirstPb = true;
	/** 监听屏幕 */
	private ActiveDetail.RelativeBroadcastReceiver receiver;
	
	// 关注
	private boolean alreadyAttent = false;
	/**
	 * Becomes true only when the response lists more than one device; the end, error and
	 * first-frame callbacks then reveal the switch button.
	 */
	private boolean isShowSwitchShowDeviceList = false;
	
	/**
	 * The order of these calls matters: initView must fill the view fields before setLisener and
	 * setData use them, and getInitValue must set activityId before setData starts the request
	 * that sends it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail);
		initView();
		setLisener();
		getInitValue();
		setData();
		registBroadCastScreen();
		
	}

	/**
	 * 隐藏控制
	 */
	Runnable hiddenRunnable = new Runnable() {
		// Runs on the main thread through showOrHiddenHandler, which initView and showView post
		// to.
		public void run() {
			hiddenView();
		}
	};

	/**
	 * 触摸时显示或隐藏控制View
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Same show/hide toggle as tapping the video view; returning false leaves the touch event
		// unconsumed, so other handlers still receive it.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!isShowFullScreenImage) {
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
	protected void onResume() {
		isResume = true;
		// The spinner is forced on only for the first resume; onPause also clears isFirstPb, so
		// returning to the screen does not show it again.
		if(isFirstPb){
			pb.setVisibility(View.VISIBLE);
			isFirstPb = false;
		}
		
		// Clears any old failure message left by onEnd or onError.
		loadVideoFail.setVisibility(View.INVISIBLE);
		super.onResume();
	}
	
	/**
	 * True only between onResume and onPause; the screen-on receiver reads it to decide whether to
	 * reopen the video.
	 */
	private boolean isResume = false;

	@Override
	protected void onPause() {
		isFirstPb = false;
		pb.setVisibility(View.GONE);
		isResume = false;
		if(videoView != null){
			// A playback report with phase 1 and result 1 is sent only when stop() returns true.
			boolean result = this.videoView.stop();
			if(result){
				new PlayPostTask().execute(1, 1);
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in registBroadCastScreen, which onCreate runs once.
		unregisterReceiver(receiver);
		mAlertDialog = null;
		super.onDestroy();
	}
	
	private void initView() {
		videoView = (VLCVideoView) findViewById(R.id.active_vlc);
		btnfullScreen = (ImageView)findViewById(R.id.active_button);
		activeDetail = ((TextView)findViewById(R.id.active_detail));
		activeComment = ((TextView)findViewById(R.id.active_comment));
		activePlan = ((TextView)findViewById(R.id.active_plan));
		activeVote = ((TextView)findViewById(R.id.active_vote));
		deviceDetailBottom = findViewById(R.id.active_detail_bottom);
	    activeDetailReport = ((ImageView)findViewById(R.id.common_detail_report));
	    activeDetailAttent = ((ImageView)findViewById(R.id.common_detail_attent));
		activeDeviceList = ((ListView)findViewById(R.id.switch_active_list));
		sal = new SwitchActiveList(this);
        activeHidden = findViewById(R.id.active_hidden);
        switchShowDeviceList = findViewById(R.id.active_switch);
        webNet = ((TextView)findViewById(R.id.active_web_net));
        localNet = ((TextView)findViewById(R.id.active_local_net));
        pb = ((ProgressBar)findViewById(R.id.active_load_progress));
        loadVideoFail = ((TextView)findViewById(R.id.active_load_video_fail));
        activeDefaultImage = ((ImageView)findViewById(R.id.active_default_image));
		progressBar = (LinearLayout) findViewById(R.id.lin_dia);
        
        // Schedules the first auto-hide here, so the overlay disappears after intervalTime (5000
        // ms) even if the user never touches it.
        showOrHiddenHandler.postDelayed(hiddenRunnable, intervalTime);
	}

	private void setLisener() {
		videoView.setOnClickListener(this);
		btnfullScreen.setOnClickListener(this);
		findViewById(R.id.common_detail_back).setOnClickListener(this);
		switchShowDeviceList.setOnClickListener(this);
		activeDetail.setOnClickListener(this);
		activeComment.setOnClickListener(this);
		activePlan.setOnClickListener(this);
		activeVote.setOnClickListener(this);
		activeDetailReport.setOnClickListener(this);
		activeDetailAttent.setOnClickListener(this);
		webNet.setOnClickListener(this);
		localNet.setOnClickListener(this);
		// Taps on the device list go to onItemClick, where position indexes the same list passed
		// to sal.setData.
		activeDeviceList.setOnItemClickListener(this);
	}
	
	/**
	 * 显示控制View
	 */
	private void showView() {
		// Any pending hide is removed before a new one is posted, so every show restarts the full
		// 5 s countdown; without this, an earlier post would hide the overlay early.
		showOrHiddenHandler.removeCallbacks(hiddenRunnable);
		activeHidden.setVisibility(View.VISIBLE);
		isShow = true;
		showOrHiddenHandler.postDelayed(hiddenRunnable, intervalTime);
	}
	
	/**
	 * 隐藏控制View
	 */
	private void hiddenView() {
		activeHidden.setVisibility(View.GONE);
		isShow = false;
		// Resetting the toggle here lets the next tap show the overlay again, even when the hide
		// came from the timer rather than a tap.
		isShowFullScreenImage = false;
	}

	private void setData() {
		activeDeviceList.setAdapter(sal);
		// application must be set before the task starts, because doInBackground reads its
		// download helper and URLs.
		application = ((SuperVodApplication)getApplication());
		// With no network the request is never sent, so the tabs, fragments and video stay empty
		// until the screen is opened again.
		if(Verify.isNetworkAvailable(this)){
			new ActiveDetailTask().execute("");
		}else{
			Dialog.showAlertDialog(mAlertDialog,
                    R.string.dialog_msg_network_fail);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() runs and the default handling still follows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the video flips the overlay between shown and hidden.
		case R.id.active_vlc:
			if (!isShowFullScreenImage) {
				showView();
				isShowFullScreenImage = true;
			} else {
				hiddenView();
				isShowFullScreenImage = false;
			}
			break;
		// Each tab highlights itself, clears the other three backgrounds, then swaps in its
		// fragment. The fragment fields stay null until ActiveDetailTask's onPostExecute builds
		// them.
		case R.id.active_detail:
			activeDetail.setBackgroundResource(R.drawable.active_tab_text_bg_on);
			activeComment.setBackgroundDrawable(null);
			activePlan.setBackgroundDrawable(null);
			activeVote.setBackgroundDrawable(null);
			switchFragment(R.id.active_show_content, fragmentDetail);
			break;
		case R.id.active_comment:
			activeComment.setBackgroundResource(R.drawable.active_tab_text_bg_on);
			activeDetail.setBackgroundDrawable(null);
			activePlan.setBackgroundDrawable(null);
			activeVote.setBackgroundDrawable(null);
			switchFragment(R.id.active_show_content, fragmentComment);
			break;
		case R.id.active_plan:
			activePlan.setBackgroundResource(R.drawable.active_tab_text_bg_on);
			activeDetail.setBackgroundDrawable(null);
			activeComment.setBackgroundDrawable(null);
			activeVote.setBackgroundDrawable(null);
			switchFragment(R.id.active_show_content, fragmentPlan);
			break;
		case R.id.active_vote:
			activeVote.setBackgroundResource(R.drawable.active_tab_text_bg_on);
			activeDetail.setBackgroundDrawable(null);
			activeComment.setBackgroundDrawable(null);
			activePlan.setBackgroundDrawable(null);
			switchFragment(R.id.active_show_content, fragmentVote);
			break;
		// The width and height passed in are swapped because both were measured at creation in the
		// starting orientation. On a 1080x1920 portrait screen the landscape video gets 1920x1080,
		// and going back gives width 1080 and height playHeight from the surfaceview_height
		// dimension.
		case R.id.active_button:
			if (!isFullScreen) {
				btnfullScreen.setImageResource(R.drawable.cancel_full_screen);
				setLayoutParmsF(videoView, screenHeight , screenWidth);
				orientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				isFullScreen = true;
				// The tab bar is hidden in full screen and shown again when it ends.
				deviceDetailBottom.setVisibility(View.GONE);
			} else {
				btnfullScreen.setImageResource(R.drawable.play_full_screen);
				setLayoutParmsF(videoView, screenWidth , playHeight);
				orientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				isFullScreen = false;
				deviceDetailBottom.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.active_switch:
			// switchCounter only ever holds 0 or 1, so it works as a show/hide toggle for the
			// device list.
			if(switchCounter != 0){
				activeDeviceList.setVisibility(View.INVISIBLE);
				switchCounter = 0;
			}else{
				activeDeviceList.setVisibility(View.VISIBLE);
				switchCounter++;
			}
			break;
		case R.id.active_web_net:
			// Once the detail has loaded, only one of the two flags is set, because onItemClick
			// clears defaultActivePlay. Before that neither is set, and only the labels and
			// spinner change. The saved id and URL are what PlayPostTask later reports.
			if(defaultActivePlay){
				videoView.setVideoPath(agrd.getWebUrl(), vlcMediaCallback, ActiveDetail.this);
				defaultPlayUrl = agrd.getWebUrl(); 
				defaultPlayDeviceId = agrd.getId();
			}
			
			if(selectDeviceSource){
				videoView.setVideoPath(selectAgrd.getWebUrl(), vlcMediaCallback, ActiveDetail.this);
				selectPlayDeviceId = selectAgrd.getId();
				selectPlayDeviceUrl = selectAgrd.getWebUrl();
			}
			// Red marks the source currently chosen, and the other label goes white.
			webNet.setTextColor(Color.RED);
			localNet.setTextColor(Color.WHITE);
			pb.setVisibility(View.VISIBLE);
			loadVideoFail.setVisibility(View.INVISIBLE);
			break;
		case R.id.active_local_net:
			// Mirrors the web branch above, using the local URL instead.
			if(defaultActivePlay){
				videoView.setVideoPath(agrd.getLocalUrl(), vlcMediaCallback, ActiveDetail.this);
				defaultPlayUrl = agrd.getLocalUrl(); 
				defaultPlayDeviceId = agrd.getId();
			}
			if(selectDeviceSource){
				videoView.setVideoPath(selectAgrd.getLocalUrl(), vlcMediaCallback, ActiveDetail.this);
				selectPlayDeviceId = selectAgrd.getId();
				selectPlayDeviceUrl = selectAgrd.getLocalUrl();
			}
			webNet.setTextColor(Color.WHITE);
			localNet.setTextColor(Color.RED);
			pb.setVisibility(View.VISIBLE);
			loadVideoFail.setVisibility(View.INVISIBLE);
			break;
		case R.id.common_detail_back:
			finish();
			break;
		case R.id.common_detail_attent:
			activeAttent();
			break;
		case R.id.common_detail_report:
			activeReport();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置控件的宽高
	 * @param view
	 * @param width 宽
	 * @param height 高
	 */
	private void setLayoutParmsF(View view,int width,int height){
		// The params are RelativeLayout params, so the view must sit inside a RelativeLayout.
		// Width and height are in pixels.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		view.setLayoutParams(layoutParams);
		view.invalidate();
	}
	
	/**
	 * 横竖屏 切换
	 * @param the_orientation
	 */
	public void orientationChanged(int the_orientation) {
		setRequestedOrientation(the_orientation);
		// FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are added in landscape and cleared in
		// portrait.
		if (the_orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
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
	 * switch fragment
	 */
	@SuppressLint("NewApi")
	public void switchFragment(int content, Fragment fragment) {
		if (this != null) {
			try {
				
                // Each call replaces whatever is in the container. Because the fragment instances
                // are kept in fields, going back to a tab reuses the same object.
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.replace(content, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.commit();
                
            } catch (Exception e) {
                // A failed transaction is only printed. The tab highlight has already changed by
                // this point.
                e.printStackTrace();
            }
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(activeDetailReturn != null){
			List<ActiveGroupRelevanceDevice> list_agrd = activeDetailReturn.getDevices();
			// An empty or null device list ignores the tap, so the list stays open and the
			// highlight does not change.
			if(list_agrd != null && list_agrd.size() != 0){
				selectAgrd = list_agrd.get(position);
				if(selectAgrd != null){
					activeDefaultImage.setVisibility(View.GONE);
					// Same choice as for the default device: the web URL first, then the local
					// URL, and otherwise the poster with the spinner hidden.
					if(!Verify.isEmpty(selectAgrd.getWebUrl())){
						videoView.setVideoPath(selectAgrd.getWebUrl(), vlcMediaCallback, ActiveDetail.this);
						selectPlayDeviceId = selectAgrd.getId();
						selectPlayDeviceUrl = selectAgrd.getWebUrl();
						pb.setVisibility(View.VISIBLE);
					}else if(!Verify.isEmpty(selectAgrd.getLocalUrl())){
						videoView.setVideoPath(selectAgrd.getLocalUrl(), vlcMediaCallback, ActiveDetail.this);
						selectPlayDeviceId = selectAgrd.getId();
						selectPlayDeviceUrl = selectAgrd.getLocalUrl();
						pb.setVisibility(View.VISIBLE);
					}else{
						pb.setVisibility(View.GONE);
						if(!Verify.isEmpty(activeDetailReturn.getPoster())){
							activeDefaultImage.setVisibility(View.VISIBLE);
							ImageLoader imageLoader = ImageLoader.getInstance();
							DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.detail_play_bg)
							.showImageForEmptyUri(R.drawable.detail_play_bg)
							.cacheInMemory()
							.cacheOnDisc()
							.bitmapConfig(Bitmap.Config.RGB_565).build();
							// The poster path is relative and gets prefixed with
							// SuperVodApplication.pub_ip.
							imageLoader.displayImage(SuperVodApplication.pub_ip+activeDetailReturn.getPoster(), activeDefaultImage,options);
						}
					}
					// Switching to select mode makes PlayPostTask and the web/local buttons use
					// selectAgrd's id and URL from now on.
					selectDeviceSource = true;
					defaultActivePlay = false;
				}
				// The highlight moves and the list closes even when the element at position is
				// null.
				sal.setSelectPosition(position);
				sal.notifyDataSetChanged();
				loadVideoFail.setVisibility(View.INVISIBLE);
				activeDeviceList.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 直播关注
	 */
	private void activeAttent() {
		// isUserChanged is used as the logged-in test. A user who is not logged in gets the login
		// prompt and no request is sent.
		boolean isLogin = UserStateChanged.getState().isUserChanged();
		if (!isLogin) {
			dialog("你尚未登录，是否现在登录？");
		} else {
			// Operation "1" is sent when the channel is not yet followed and "2" when it is, based
			// on alreadyAttent.
			String operation = "1";
			// The icon changes before the request runs and goes back if it fails. alreadyAttent
			// itself changes only when the server answers.
			if (alreadyAttent) {
				operation = "2";
				activeDetailAttent.setBackgroundResource(R.drawable.attent);
			} else {
				operation = "1";
				activeDetailAttent.setBackgroundResource(R.drawable.attent_on);
			}
			
			// 关注操作
			if(Verify.isNetworkAvailable(this)){
				new DeviceWatchTask(operation).execute("");
			}else{
				// Offline, the icon is put back to match alreadyAttent, since it was changed just
				// above.
				activeDetailAttent.setBackgroundResource(alreadyAttent ? R.drawable.attent_on : R.drawable.attent);
				Dialog.showAlertDialog(mAlertDialog,
	                    R.string.dialog_msg_network_fail);
			}

		}
	}
	
	/**
	 * 举报
	 */
	private void activeReport() {
		boolean isLogin = UserStateChanged.getState().isUserChanged();
		if (!isLogin) {
			dialog("你尚未登录，是否现在登录？");
		} else {
			// Report receives the channel id and the type "2".
			Intent report = new Intent(ActiveDetail.this, Report.class);
			report.putExtra("id", activityId);
			report.putExtra("type", "2");
			startActivity(report);
		}
	}
	
	/**
	 * Sends the follow or unfollow request. doInBackground returns STATE_FINISH or
	 * STATE_EXCEPTION, and onPostExecute branches on that code on the main thread.
	 */
	private class DeviceWatchTask extends AsyncTask<String, Void, Integer> {
		private String errorString = null;
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		private DeviceWatch dW;
		private String operation = "";
		public DeviceWatchTask(String operation) {
			this.operation = operation;
		}
		@Override
		protected void onPreExecute() {
			// The progress dialog opened here is dismissed in both result branches.
			mProgressDlg.show();

		}
		protected Integer doInBackground(String... keyword) {
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("activityId", activityId);
			parameterMap.put("operation", operation);
			Type type = new TypeToken<DeviceWatch>() {
			}.getType();
			try {
				dW = (DeviceWatch) application.downloadInstance.download(application.get_watch_active_url,
						parameterMap, HttpRequestType.Get, type);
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
				
				if(dW != null){
					// Compared ignoring case, so "TRUE" also counts as followed. A null dW leaves
					// alreadyAttent as it was.
					if(dW.getWatchedStatus().equalsIgnoreCase("true")){
						alreadyAttent=  true;
					}else{
						alreadyAttent = false;
					}
				}
				// Sent after every successful call, to any receiver registered for the
				// "AttendActivitys" action.
				Intent intent = new Intent();
				intent.setAction("AttendActivitys");
				sendBroadcast(intent);
				break;

			case STATE_EXCEPTION:
				if (mProgressDlg != null && mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
				}
				// On failure the icon is put back to match the unchanged alreadyAttent.
				activeDetailAttent.setBackgroundResource(alreadyAttent ? R.drawable.attent_on : R.drawable.attent);
				Dialog.showAlertDialog(mAlertDialog,errorString);
				break;
			}
		}
	}
	
	/**
	 * Fetches the channel detail for activityId. Its onPostExecute sets up the tabs, the follow
	 * state, the fragments, the device list and the first playback.
	 */
	private class ActiveDetailTask extends AsyncTask<String, Void, Integer> {
		private String errorString = null;
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;

		private ActiveDetailTask() {
		}
		
		@Override
		protected void onPreExecute() {
			if(progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		protected Integer doInBackground(String... keyword) {
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("activityId", activityId);
			Type type = new TypeToken<ActiveDetailBean>() {
			}.getType();
			try {
				activeDetailReturn = (ActiveDetailBean) application.downloadInstance.download(application.get_active_detail_url,
						parameterMap, HttpRequestType.Get, type);
			} catch (Exception e) {
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:
				if(progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if(activeDetailReturn != null){
					// Tab visibility follows two flags. With hasMoreActivity "true" and hasVote
					// "true", the first branch shows the plan tab, the else-if is skipped, and the
					// next if shows both tabs. With only hasVote "true", the plan tab is hidden
					// and the vote tab shown.
					if(activeDetailReturn.getHasMoreActivity().equals("true")){
						activePlan.setVisibility(View.VISIBLE);
					}else if(activeDetailReturn.getHasVote().equals("true")){
						activePlan.setVisibility(View.GONE);
						activeVote.setVisibility(View.VISIBLE);
					}
					if(activeDetailReturn.getHasMoreActivity().equals("true") && activeDetailReturn.getHasVote().equals("true")){
						activePlan.setVisibility(View.VISIBLE);
						activeVote.setVisibility(View.VISIBLE);
					}
					// Sets the initial follow state that activeAttent later uses to choose the
					// operation.
					if(activeDetailReturn.getHasFollowed().equals("true")){
						alreadyAttent = true;
						activeDetailAttent.setBackgroundResource(R.drawable.attent_on);
					}
					// All four fragments are created here. Tab clicks before this point pass null
					// fragments to switchFragment.
					fragmentDetail = new ActiveDetailFragment();
					fragmentDetail.setData(activeDetailReturn);
					switchFragment(R.id.active_show_content, fragmentDetail);
					
					activeDetail.setBackgroundResource(R.drawable.active_tab_text_bg_on);
					
					fragmentComment = new ActiveCommentFragment(ActiveDetail.this, application, activityId
							,screenWidth,screenHeight);
					fragmentPlan = new ActiveDetailPlanFragment(ActiveDetail.this, application, activityId);
					fragmentVote = new ActiveDetailVoteFragment(ActiveDetail.this, application, activityId);
					
					List<ActiveGroupRelevanceDevice> list_agrd = activeDetailReturn.getDevices();
					if(list_agrd != null && list_agrd.size() != 0){
						// The switch button is enabled only with two or more devices; one device
						// plays without it.
						if(list_agrd.size() > 1){
							isShowSwitchShowDeviceList = true;
						}
						agrd = list_agrd.get(0);
						if(agrd != null){
							// With both URLs, the web URL plays and both source labels are shown,
							// with web marked red. With only one URL, the labels keep whatever
							// visibility the layout gives them.
							if(!Verify.isEmpty(agrd.getWebUrl()) && !Verify.isEmpty(agrd.getLocalUrl())){
								webNet.setVisibility(View.VISIBLE);
								webNet.setTextColor(Color.RED);
								localNet.setVisibility(View.VISIBLE);
								defaultPlayUrl = agrd.getWebUrl();
								defaultPlayDeviceId = agrd.getId();
								videoView.setVideoPath(agrd.getWebUrl(), vlcMediaCallback, ActiveDetail.this);
								pb.setVisibility(View.VISIBLE);
							}else if(!Verify.isEmpty(agrd.getWebUrl())){
								videoView.setVideoPath(agrd.getWebUrl(), vlcMediaCallback, ActiveDetail.this);
								defaultPlayUrl = agrd.getWebUrl();
								defaultPlayDeviceId = agrd.getId();
								pb.setVisibility(View.VISIBLE);
							}else if(!Verify.isEmpty(agrd.getLocalUrl())){
								videoView.setVideoPath(agrd.getLocalUrl(), vlcMediaCallback, ActiveDetail.this);
								defaultPlayUrl = agrd.getLocalUrl();
								defaultPlayDeviceId = agrd.getId();
								pb.setVisibility(View.VISIBLE);
							}else{
								pb.setVisibility(View.GONE);
								if(!Verify.isEmpty(activeDetailReturn.getPoster())){
									activeDefaultImage.setVisibility(View.VISIBLE);
									ImageLoader imageLoader = ImageLoader.getInstance();
									DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showStubImage(R.drawable.detail_play_bg)
									.showImageForEmptyUri(R.drawable.detail_play_bg)
									.cacheInMemory()
									.cacheOnDisc()
									.bitmapConfig(Bitmap.Config.RGB_565).build();
									imageLoader.displayImage(SuperVodApplication.pub_ip+activeDetailReturn.getPoster(), activeDefaultImage,options);
								}
							}
							// Set whenever the first device is non-null, including the poster
							// case, where defaultPlayUrl and defaultPlayDeviceId stay at their
							// empty defaults.
							defaultActivePlay = true;
							sal.setData(list_agrd);
							sal.setSelectPosition(0);
							sal.notifyDataSetChanged();
						}
					}else{
						// No devices at all: the spinner is hidden and the poster is shown if one
						// exists, and the switch list adapter gets no data.
						if(pb != null)
							pb.setVisibility(View.GONE);
						if(!Verify.isEmpty(activeDetailReturn.getPoster())){
							activeDefaultImage.setVisibility(View.VISIBLE);
							ImageLoader imageLoader = ImageLoader.getInstance();
							DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.detail_play_bg)
							.showImageForEmptyUri(R.drawable.detail_play_bg)
							.cacheInMemory()
							.cacheOnDisc()
							.bitmapConfig(Bitmap.Config.RGB_565).build();
							imageLoader.displayImage(SuperVodApplication.pub_ip+activeDetailReturn.getPoster(), activeDefaultImage,options);
						}
					}
				}

				break;

			case STATE_EXCEPTION:
				if(progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				// The error dialog appears only if mAlertDialog is non-null; onDestroy sets it to
				// null.
				if(mAlertDialog != null){
					Dialog.showAlertDialog(mAlertDialog, errorString);
				}
				break;
			}
		}
	}
	
	//未登录时提示先登录
	private void dialog(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s);
		builder.setTitle(R.string.dialog_tip);
		// The negative button carries the ok label and opens UserLogin, while the positive button
		// carries the cancel label and only dismisses.
		builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(ActiveDetail.this,
						UserLogin.class);
				startActivity(it);
			}
		});
		builder.setPositiveButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	private void getInitValue(){
		DisplayMetrics metrics = new DisplayMetrics();
		// The size is read once, in the orientation the activity starts in, and the full-screen
		// toggle relies on these values.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		playHeight = (int) getResources().getDimension(R.dimen.surfaceview_height);
		// This extra is sent as activityId in every request this screen makes, and it is null when
		// the intent lacks it.
		activityId = getIntent().getStringExtra("activityId");
	}
	
	/**
	 * Reports playback to set_dianbo_url. params[0] is the phase and params[1] the result. The
	 * calls in this class pass (0,1) for the first frame, (0,0) for end or error, and (1,1) when
	 * onPause stops playback.
	 */
	public class PlayPostTask extends AsyncTask<Integer, Void, Integer>{
		
		@Override
		protected Integer doInBackground(Integer... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("idfv", application.macAddress);

			// If neither flag is set, devId and url are left out. selectDeviceSource is applied
			// second, so its values would override the default ones.
			if (defaultActivePlay){
				map.put("devId", defaultPlayDeviceId);
				map.put("url", defaultPlayUrl);
			}
			if (selectDeviceSource){
				map.put("devId", selectPlayDeviceId);
				map.put("url", selectPlayDeviceUrl);
			}
			
			map.put("phase", params[0]);
			map.put("result", params[1]);
			try {
				// The return value is ignored because the task has no onPostExecute, and a failed
				// post is only printed.
				application.downloadInstance.download(application.set_dianbo_url, map, HttpRequestType.Post, null);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}
	}
	
	public VLCMediaCallback vlcMediaCallback = new VLCMediaCallback() {
		
		@Override
		public void onStop() {
			
		}
		
		@Override
		public void onPlay() {
			pb.setVisibility(View.GONE);
			// firstPlayed ensures that onPlay and onPlayerVout together send only one success
			// report. Nothing in this class resets it, so later device switches are not reported
			// this way.
			if(firstPlayed){
				new PlayPostTask().execute(0, 1);
				firstPlayed = false;
			}
		}
		
		@Override
		public void onPause() {
			
		}
		@Override
		public void onEnd() {
			// Every end or error posts a failure report and shows the failure text. The switch
			// button appears only when there are several devices to try.
			new PlayPostTask().execute(0, 0);
			pb.setVisibility(View.GONE);
			loadVideoFail.setVisibility(View.VISIBLE);
			if(isShowSwitchShowDeviceList){
				switchShowDeviceList.setVisibility(View.VISIBLE);
			}

		}
		
		@Override
		public void onBuffering() {
			
		}
		
		@Override
		public void onError() {
			new PlayPostTask().execute(0, 0);
			pb.setVisibility(View.GONE);
			loadVideoFail.setVisibility(View.VISIBLE);
			if(isShowSwitchShowDeviceList){
				switchShowDeviceList.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onPlayerVout() {
			// The first video output also hides the spinner and sends the one-time success report
			// shared with onPlay.
			if(isShowSwitchShowDeviceList){
				switchShowDeviceList.setVisibility(View.VISIBLE);
			}
			pb.setVisibility(View.GONE);
			if(firstPlayed){
				new PlayPostTask().execute(0, 1);
				firstPlayed = false;
			}
		
		}
	};
	
	private void registBroadCastScreen(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Both screen actions are registered, but only ACTION_SCREEN_ON is acted on.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		receiver = new RelativeBroadcastReceiver();
		registerReceiver(receiver, filter);
	}
	
	private class RelativeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(action.equals(Intent.ACTION_SCREEN_ON)){
				// The video reopens only while the activity is resumed, because onPause has
				// already stopped it.
				if(isResume){
					videoView.openVideo();
				}
			}
		}
	}

}
