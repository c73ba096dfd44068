/*
 * Full-screen activity that plays the MediaSource passed in its Intent in a VLCVideoView. It shows
 * a loading dialog until the first video output arrives, and an error dialog whose button closes
 * the screen. Volume keys and a seek bar listener drive the music stream volume through curVolume.
 * Taps toggle the static isShow flag, which a Handler clears again after intervalTime. A button
 * switches between a fixed-height portrait layout and landscape full screen. Two AsyncTasks write
 * the source to the local database and post play events to a server.
 */
package com.bratanor.videomonitor.activity.play;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.activity.detail.DeviceActiveFragment;
import com.bratanor.videomonitor.activity.detail.DeviceCommentFragment;
import com.bratanor.videomonitor.activity.detail.DeviceDetailFragment;
import com.bratanor.videomonitor.activity.report.Report;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MediaSource;
import com.bratanor.videomonitor.customview.VLCMediaCallback;
import com.bratanor.videomonitor.customview.VLCVideoView;
import com.bratanor.videomonitor.database.DBManager;
import com.bratanor.videomonitor.httprequest.HttpRequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class VlcVideoPlayer extends BaseActivity implements View.OnClickListener {

	private VLCVideoView videoView;
	private ProgressDialog progressDialog = null;
	private AlertDialog.Builder alertdialogBuilder;
	private ImageView button;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Delay in milliseconds before hiddenRunnable clears isShow; 5000 means controls count as
	 * hidden 5 s after the last showView.
	 */
	private int intervalTime = 5000;
	/**
	 * Static, so the value is shared by every instance of the player and outlives a single
	 * activity.
	 */
	public static boolean isShow = false;
	
	private DeviceActiveFragment daf;
	private DeviceCommentFragment dcf;
	private DeviceDetailFragment ddf;
	
	private TextView deviceDetail;
	private TextView deviceComment;
	private TextView deviceActive;
	
	private ImageView back;
	private ImageButton playButton;

	private ImageButton sound_down_btn;
	private RelativeLayout sound_layout;
	private ImageView defaultImageView;
	private Handler showOrHiddenHandler = new Handler();
	private AudioManager audioManager = null;
	private int maxVolume;
	private int curVolume;

	private boolean firstPlayed = true;
	private int playState = 0;
	private TextView titleView;
	
	private TextView collectView;
	boolean collectYes = false;
	
	/**
	 * Set in onPause and cleared in onResume; onPlayerVout reads it to stop playback that produced
	 * output after the page was paused.
	 */
	private boolean isPause = false;
	private ImageButton collect_btn;

	
	

	private boolean isFullScreen = false;
	private MediaSource mediaSource;
	
	private SuperVodApplication application;
	
	private RelativeLayout titleLayout;
	
	private ImageButton player_back;
	private ImageView deviceDetailReport;//举报按钮
	private SeekBar sound_seekbar;
	private ImageButton sound_down_up;
	//底部的灰色区域
	private View deviceDetailBottom;
	private ImageView deviceDetailAttent;
	
	
	
	/**
	 * Portrait height of the video view, taken from a dimension resource and restored when leaving
	 * full screen.
	 */
	private int playHeight = 0;

	
	
	private  List<String> testList = new ArrayList<String>();
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("langchao", "onCreate");
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Metrics are read once, in the orientation current at creation; the full-screen branch of
		// onClick swaps them to size the landscape view.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		playHeight = (int) getResources().getDimension(R.dimen.surfaceview_height);
		
		
		// setContentView must run before initView so findViewById finds the views, and initView
		// before setData because setData registers vlcMediaCallback, whose handlers use the
		// dialogs initView creates.
		setContentView(R.layout.video_play);
		
		testData();
		initView();
		setLisener();

		setData();
		
	}

	@Override
	protected void onStart() {
		Log.i("langchao", "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.i("langchao", "onResume");
		isPause = false;
		// Shown again on every resume, so returning to the screen shows the loader until
		// onPlayerVout dismisses it; it relies on onCreate having built the dialog.
		progressDialog.show();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// isPause is set before stopping, so a video output that still arrives afterwards is also
		// stopped by onPlayerVout; stop is used rather than pause.
		isPause = true;
		progressDialog.dismiss();
		Log.i("langchao", "onPause");
		if (videoView != null) {
			Log.i("langchao", "onPause-----videoView.pause()");
			videoView.stop();
		}
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("langchao", "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("langchao", "onDestroy");
		super.onDestroy();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		// 设置ProgressDialog 的进度条是否不明确
		progressDialog.setIndeterminate(true);
		// 设置ProgressDialog 提示信息
		progressDialog.setMessage("正在加载数据...");
		// 设置ProgressDialog 是否可以按退回按键取消
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// setCancelable(false) blocks the normal Back cancel, so this listener handles Back itself
		// by dismissing and closing the activity; returning false leaves the event unconsumed.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            dialog.dismiss();
		            finish();
		        }
		        return false;
		    }
		});

		progressDialog.show();

		// The builder is kept and onError calls create on it each time, so every playback error
		// shows a fresh dialog.
		alertdialogBuilder = new AlertDialog.Builder(this);// 新建一个AlertDialog建造器
		alertdialogBuilder.setTitle("提示");// 设置标题
		alertdialogBuilder.setMessage("网络不给力或视频源加载失败，请稍候重试！");// 设置内容
		alertdialogBuilder.setCancelable(false);
		alertdialogBuilder.setPositiveButton("确定",// 添加确定按钮,取消对话框并退出播放
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				});
		

		videoView = (VLCVideoView)findViewById(R.id.mediaplayer);
		button = (ImageView) findViewById(R.id.button);
		
		//播放器层
		back = (ImageView) findViewById(R.id.common_detail_back);

		//下半部分
		deviceDetail = (TextView) findViewById(R.id.device_detail);
		deviceComment = (TextView) findViewById(R.id.device_comment);
		deviceActive = (TextView) findViewById(R.id.device_active);
		deviceDetailBottom = findViewById(R.id.device_detail_bottom);
		deviceDetailReport = (ImageView) findViewById(R.id.common_detail_report);
		deviceDetailAttent = (ImageView) findViewById(R.id.common_detail_attent);

	}

	private void setLisener() {
		button.setOnClickListener(this);
		back.setOnClickListener(this);
		deviceDetail.setOnClickListener(this);
		deviceComment.setOnClickListener(this);
		deviceActive.setOnClickListener(this);
		deviceDetailReport.setOnClickListener(this);
		deviceDetailAttent.setOnClickListener(this);

	}

	/**
	 * Posted by showView and the seek bar listener, so that isShow falls back to false after
	 * intervalTime.
	 */
	Runnable hiddenRunnable = new Runnable() {
		@Override
		public void run() {
			hiddenView();
		}
	};

	/**
	 * While the bar is dragged, the pending hide is cancelled. On release it is scheduled again.
	 * User changes pass progress straight in as the STREAM_MUSIC index and copy it into curVolume,
	 * so later volume key presses step from the dragged value.
	 */
	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			showOrHiddenHandler.postDelayed(hiddenRunnable, intervalTime);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// showView posts a hide and the next line cancels it again, so nothing hides while the
			// finger is on the bar.
			showView();
			showOrHiddenHandler.removeCallbacks(hiddenRunnable); 
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.i("wanglin" , "onProgressChanged" + progress);
			if (fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
				curVolume = progress;
			}
		}
	};

	/**
	 * Removing the pending callback first keeps at most one hide queued, so each call restarts the
	 * full countdown.
	 */
	private void showView() {
		showOrHiddenHandler.removeCallbacks(hiddenRunnable);
		isShow = true;
		showOrHiddenHandler.postDelayed(hiddenRunnable, intervalTime);
	}

	/**
	 * Only clears the flag; a hide already queued stays queued and later clears it again.
	 */
	private void hiddenView() {
		isShow = false;
	}

	private void setData() {
		application = (SuperVodApplication) this.getApplication();
		// The Intent must carry a MediaSource under "mediaSouce"; its url is handed to the view
		// together with the callback that reports playback events.
		mediaSource = (MediaSource)this.getIntent().getSerializableExtra("mediaSouce");
		videoView.setVideoPath(mediaSource.url, vlcMediaCallback, this);

		// curVolume starts from the current system music volume, and maxVolume bounds the
		// volume-up clamp in onKeyDown.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

	}
	
	public VLCMediaCallback vlcMediaCallback = new VLCMediaCallback() {

		@Override
		public void onStop() {

		}

		@Override
		public void onPlay() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onError() {
			// Any player error shows the non-cancelable alert, whose only button closes the
			// activity.
			alertdialogBuilder.create().show();
		}

		@Override
		public void onEnd() {
		}

		@Override
		public void onBuffering() {
		}

		// Called when video output starts: the loader is dismissed here, and firstPlayed goes from
		// true to false on the first call.
		@Override
		public void onPlayerVout() {
			// 页面已暂停时不继续播放
			if (isPause && videoView != null) {
				videoView.stop();
			}
			progressDialog.dismiss();

			if (firstPlayed) {
				firstPlayed = false;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the gesture detector first; only when it reports them unhandled does the
		// default Activity handling run.
		boolean result = gestureDetector.onTouchEvent(event);
		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search is swallowed by returning true with no action. Volume keys move curVolume one
		// step, clamped to 0..maxVolume, and call showView. Example: with maxVolume 15 and
		// curVolume 15, volume up gives 16, which is clamped back to 15. Flag 0 sets the stream
		// without showing the system volume panel. All other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// 屏蔽搜索键
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			showView();
			curVolume--;
			if (curVolume < 0) {
				curVolume = 0;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume,
					0);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			showView();
			curVolume++;
			if (curVolume > maxVolume) {
				curVolume = maxVolume;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume,
					0);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Created as a field initializer, so it exists before onCreate and before any touch reaches
	 * onTouchEvent.
	 */
	private GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// Single tap and long press both toggle the same way: hide if shown, else show
					// and start the auto-hide countdown.
					if (isShow) {
						hiddenView();
					} else {
						showView();
					}
					return true;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					if (isShow) {
						hiddenView();
					} else {
						showView();
					}

				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});

	@Override
	public void onClick(View v) {
		 Intent intent2Report;
		switch (v.getId()) {
		case R.id.common_detail_back:
			finish();
			break;
		case R.id.button:
			// Leaving full screen restores the screen width and the dimension-based height, goes
			// back to portrait and shows the bottom area again.
			if (isFullScreen) {
				setLayoutParmsF(videoView, screenWidth, playHeight);
				orientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				isFullScreen = false;
				deviceDetailBottom.setVisibility(View.VISIBLE);
				
			} else {
				// Width and height are passed swapped because they were measured in portrait; a
				// 1080x1920 portrait screen gives a 1920x1080 view in landscape.
				setLayoutParmsF(videoView, screenHeight, screenWidth);
				orientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				isFullScreen = true;
				deviceDetailBottom.setVisibility(View.GONE);
			}
			
			
			break;
		case R.id.common_detail_report://举报
			intent2Report = new Intent(VlcVideoPlayer.this, Report.class);
			// The report screen gets the device id and a type of "1".
			intent2Report.putExtra("id", mediaSource.devId);
			intent2Report.putExtra("type", "1");
			startActivity(intent2Report);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces whatever occupies the container with the given fragment without animation.
	 * Exceptions, such as committing after the state has been saved, are printed and ignored.
	 */
	public void switchFragment(int id , Fragment fragment){
		 try {
		        FragmentTransaction ft = getFragmentManager().beginTransaction();
		        ft.replace(id,fragment);
		        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		        ft.commit();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		
	}

	/**
	 * A new RelativeLayout.LayoutParams carries no rules, so any alignment the view had in the XML
	 * layout is replaced along with its size.
	 */
	private void setLayoutParmsF(View view, int width, int height) {
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, height);
		view.setLayoutParams(layoutParams);
		view.invalidate();
	}

	/**
	 * Both orientations keep FLAG_FULLSCREEN. Landscape adds FLAG_LAYOUT_NO_LIMITS so the window
	 * may extend past the screen decorations, and portrait clears it again.
	 */
	@SuppressWarnings( { "deprecation", "rawtypes" })
	public void orientationChanged(final int mOrientation) {
		this.setRequestedOrientation(mOrientation);
		if(mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			 //横屏时的相关显示设置
			 WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
			     attrs.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
			     this.getWindow().setAttributes(attrs);
			     this.getWindow().addFlags(
			    		 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			 } else {
			 //竖屏时的相关显示设置
			     WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
			     attrs.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
			     this.getWindow().setAttributes(attrs);
			     this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		}
	 }
	
	
	/**
	 * Fills testList with 20 copies of a placeholder comment string.
	 */
	private void testData(){
		for(int i = 0 ; i < 20 ; i++){
			testList.add("我的评论列表测试！");
		}
		
	}
	
	/**
	 * params[0] selects the action. 1 checks whether (devId, url) is stored with type 2 and sets
	 * collectYes. 2 stores the source as type 2. 3 deletes the type-2 entry. 4 stores it as type 1
	 * without touching collectYes. The task always returns 1, and a call with no params throws.
	 */
	@SuppressLint("NewApi")
	public class CollectionTask extends AsyncTask<Integer, Void, Integer>{
		int flag = 1;
		boolean insertSuccess ;
		@Override
		protected Integer doInBackground(Integer... params) {
			flag = params[0];
			if(flag == 1){
				MediaSource cMediaSource = DBManager.getNewInstance(VlcVideoPlayer.this).queryByDevIdUrl(mediaSource.devId, mediaSource.url,2);
				if(cMediaSource!= null){
					collectYes = true;
				}else{
					collectYes = false;
				}
			}else if(flag == 2){
				// The shared mediaSource is changed in place before the insert, so its
				// isRecodOrCollect keeps the last type written until another action changes it.
				mediaSource.isRecodOrCollect = 2;
				insertSuccess = DBManager.getNewInstance(VlcVideoPlayer.this).insert(mediaSource);
				collectYes = true;
			}else if(flag == 3){
				insertSuccess = DBManager.getNewInstance(VlcVideoPlayer.this).delByDevIdUrl(mediaSource.devId, mediaSource.url,2);
				collectYes = false;
			}else if(flag == 4){
				mediaSource.isRecodOrCollect = 1;
				insertSuccess  = DBManager.getNewInstance(VlcVideoPlayer.this).insert(mediaSource);
			}
			return 1;
		}
		
	}


	/**
	 * Sends device id, url, the application's macAddress as "idfv", and params[0] and params[1] as
	 * phase and result, in a POST to set_dianbo_url. It needs two params. It returns 1 when
	 * download returns normally and 0 when download throws.
	 */
	public class PlayPostTask extends AsyncTask<Integer, Void, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			
				Map<String, Object> map = new HashMap<String,Object>();
				map.put("idfv", application.macAddress);
				map.put("devId", mediaSource.devId);
				map.put("url", mediaSource.url);
				map.put("phase", params[0]);
				map.put("result", params[1]);
				try{
						application.downloadInstance.download(application.set_dianbo_url, map, HttpRequestType.Post, null);
						return 1;
				}catch(Exception e){
					
					e.printStackTrace();
				}
			return 0;
		}
		
	}
}
