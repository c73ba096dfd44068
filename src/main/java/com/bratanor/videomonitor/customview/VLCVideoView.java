/*
 * A SurfaceView that plays a stream through a shared LibVLC instance and passes its player events
 * on to a VLCMediaCallback. setVideoPath stores the URL, callback and activity and calls
 * openVideo, and surfaceCreated calls openVideo again. The surface is attached only when a URL is
 * set and a holder exists, and each such attach starts StopMediaService with playOrStop true.
 * LibVLC reports the video size through setSurfaceSize, which posts to mHandler so that
 * changeSurfaceSize runs on the looper of the thread that built the view. stop detaches the
 * surface and tells the same service to stop, and onDetachedFromWindow unregisters the event
 * handler.
 */
package com.bratanor.videomonitor.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.bratanor.videomonitor.service.StopMediaService;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.util.VLCInstance;

/**
 * 视频/音频播放控制器
 */
@SuppressLint("HandlerLeak")
public class VLCVideoView extends SurfaceView implements IVideoPlayer,SurfaceHolder.Callback {
    
    /**
     * Frame size and visible area from the last non-empty setSurfaceSize call; they stay 0 until
     * then, which makes changeSurfaceSize return early.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    /**
     * Sample aspect ratio as numerator and denominator; when the two are equal, changeSurfaceSize
     * treats pixels as square.
     */
    private int mSarNum;
    private int mSarDen;

    /**
     * Set by initVideoView and by each surface callback and cleared in surfaceDestroyed, so null
     * means there is no surface to attach or resize.
     */
    private SurfaceHolder mSurfaceHolder;

    // 画面尺寸模式
    private int mCurrentSize = SURFACE_SIZE;

    /**
     * Size modes tested by the if chain in changeSurfaceSize; mCurrentSize starts at SURFACE_SIZE,
     * which is 3 and so selects the SURFACE_FILL branch.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    /**
     * Also used as the message code that setSurfaceSize sends and VideoPlayerHandler matches.
     */
    private static final int SURFACE_SIZE = 3;

    private static final int SHOW_PROGRESS = 2;
    private static final int AUDIO_SERVICE_CONNECTION_SUCCESS = 5;
    private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;
    private static final int FADE_OUT = 1;
    private static final int FADE_OUT_INFO = 4;
    

    //全局播放视频地址
    private String mUrl;
    private LibVLC vlcMediaPlayer;
    
    private VLCMediaCallback vlcMediaCallback;

    private EventHandler mEventManager;
    private Activity mActivity;
	private Context mContext;

    /**
     * Added to the process-wide LibVLC EventHandler in openVideo; it turns player events into
     * VLCMediaCallback calls.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);
    /**
     * Resizes the view to arg1 by arg2 pixels for any message that reaches it.
     */
    Handler handler=new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		resetSurfaceLayoutParams(msg.arg1,msg.arg2);
    	};    	
    };
    /**
     * Receives the SURFACE_SIZE message from setSurfaceSize, so the resize work runs on this
     * handler's looper rather than on the caller's thread.
     */
    private final Handler mHandler = new VideoPlayerHandler(this);

    public VLCVideoView(Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }
       
    public VLCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initVideoView();
    }
       
    public VLCVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initVideoView();
    }
 
    /**
     * With a non-empty URL the activity must not be null, because openVideo starts the service
     * through it and changeSurfaceSize reads its decor view size.
     */
    public void setVideoPath(String playUrl,VLCMediaCallback vlcMediaCallback,Activity mactivity){
    	this.vlcMediaCallback = vlcMediaCallback;
    	this.mUrl=playUrl;
    	this.mActivity=mactivity;
    	openVideo();
    }
    
	private void initVideoView() {
		// Get Surface view ready to render video
		mSurfaceHolder = getHolder();

		// RGBX_8888 gives the surface 32-bit pixels with no alpha channel.
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		
        // Registers surfaceCreated, surfaceChanged and surfaceDestroyed; openVideo registers the
        // same callback again.
        mSurfaceHolder.addCallback(this);
		
        setFocusable(true);
	    setFocusableInTouchMode(true);
	    requestFocus();
	}
	  
	public void openVideo() {
		// 当播放视频时，停掉当前正在播放的音乐
		Intent commandIntent = new Intent("com.android.music.musicservicecommand");
		commandIntent.putExtra("command", "pause");
		mContext.sendBroadcast(commandIntent);
		
		// The LibVLC instance is fetched once and reused on later calls; if it cannot be created
		// the method returns before adding the event handler or attaching the surface.
		if (vlcMediaPlayer == null) {
            try {
                vlcMediaPlayer = VLCInstance.getLibVlcInstance();
            } catch (LibVlcException e) {
                e.printStackTrace();
                return;
            }
        }

        mEventManager = EventHandler.getInstance();
        mEventManager.addHandler(eventHandler);
          
		if (mSurfaceHolder != null) {
            mSurfaceHolder.addCallback(this);
            // With no URL yet, as when surfaceCreated fires before setVideoPath, only the handlers
            // are registered, and the later setVideoPath call attaches the surface.
            if(null != mUrl && !mUrl.equals("")){
            	// Passes this view as the IVideoPlayer, so LibVLC reports the frame size back
            	// through setSurfaceSize.
            	vlcMediaPlayer.attachSurface(mSurfaceHolder.getSurface(), this);
            	 // 开启后台播放Service
                Intent intent = new Intent(mActivity, StopMediaService.class);
                intent.putExtra("playOrStop", true);
                intent.putExtra("playUrl", mUrl);
                // The service gets playOrStop true and the URL; stop sends the same service false.
                mActivity.startService(intent);
            }
        }
    }

	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Only the holder is kept; a change in the surface's own size does not trigger a resize
		// here.
		mSurfaceHolder = holder;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		// Re-opening here reattaches a recreated surface as long as a URL was already set.
		openVideo();
	}
	

	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the holder null, openVideo and changeSurfaceSize skip their surface work until
		// surfaceCreated runs again.
		mSurfaceHolder = null; 
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with a minimum of 0 takes the size the parent offers for AT_MOST and
		// EXACTLY specs and 0 for UNSPECIFIED, so measuring ignores the video size.
		int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        
        setMeasuredDimension(w, h);
    }
	
	public void setSurfaceSize(int width,int height,int visible_width,int visible_height,
            int sar_num,int sar_den)
    {
        // A zero width or height is ignored and the last good size stays; for example, a report of
        // 1280x0 returns at once.
        if(width*height==0)
            return;
         //这里请求了界面绘制
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        
        // Posting defers the resize to mHandler's looper, where changeSurfaceSize reads the fields
        // just stored.
        Message msg = mHandler.obtainMessage(SURFACE_SIZE);
        mHandler.sendMessage(msg);
    }
	 /**
	  * Reads the libvlc event code under the bundle key "event" and calls the matching
	  * VLCMediaCallback method; events not listed are dropped, and nothing happens when no
	  * callback is set or the owner has been collected.
	  */
	 private class VideoPlayerEventHandler extends WeakHandler<VLCVideoView> {
	        public VideoPlayerEventHandler(VLCVideoView owner) {
	            super(owner);
	        }
	
	        @Override
	        public void handleMessage(Message msg) {
	            VLCVideoView playerItem = getOwner();
	            if (playerItem == null)
	                return;
	            // Libvlc events
	            Bundle b = msg.getData();
	            switch (b.getInt("event")) {
	                case EventHandler.MediaPlayerPlaying:
	                	if(vlcMediaCallback != null)
	                		vlcMediaCallback.onPlay();
	                    break;
	                case EventHandler.MediaPlayerPaused:
	                	if(vlcMediaCallback != null)
	                		vlcMediaCallback.onPause();
	                    break;
	                case EventHandler.MediaPlayerStopped:
	                	if(vlcMediaCallback != null)
	                		vlcMediaCallback.onStop();
	                    break;
	                case EventHandler.MediaPlayerEndReached:
	                	if(vlcMediaCallback != null)
	                		vlcMediaCallback.onEnd();
	                    break;
	                case EventHandler.MediaPlayerEncounteredError:
	                	if(vlcMediaCallback != null)
	                		vlcMediaCallback.onError();
	                    break;
	                case EventHandler.MediaPlayerVout:
	                	if(vlcMediaCallback != null)
	                		vlcMediaCallback.onPlayerVout();
	                    break;
	            }
	        }
	    }
	    
	    private class VideoPlayerHandler extends WeakHandler<VLCVideoView> {
	        public VideoPlayerHandler(VLCVideoView owner) {
	            super(owner);
	        }
	
	        @Override
	        public void handleMessage(Message msg) {
	            VLCVideoView videoView = getOwner();
	            if(videoView == null) // WeakReference could be GC'ed early
	                return;
	            switch (msg.what) {
	                case SURFACE_SIZE:
	                    videoView.changeSurfaceSize();
	                    break;
	                default:
	                    break;
	            }
	        }
	    }
	    /**
	     * Handler base that holds its owner through a WeakReference; getOwner returns null once
	     * the owner is collected, and each subclass checks for that first.
	     */
	    abstract class WeakHandler<T> extends Handler {
	        private WeakReference<T> mOwner;

	        public WeakHandler(T owner) {
	            mOwner = new WeakReference<T>(owner);
	        }

	        public T getOwner() {
	            return mOwner.get();
	        }

	    }
	
	    /**
	     * Needs layout params, so the view must already sit in a parent; the new size takes effect
	     * on the next layout pass, and the view is made visible in the same step.
	     */
	    private void resetSurfaceLayoutParams(int currentWidth,int currentHeight){
	    	ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.width = currentWidth;
			layoutParams.height = currentHeight;

			setLayoutParams(layoutParams);

			invalidate();
			
			setVisibility(VISIBLE);
	    }
    /**
     * Runs on mHandler's looper after setSurfaceSize and does nothing when there is no surface
     * holder.
     */
    public void changeSurfaceSize() {
    	 int finalHeight=0;
         int finalWidth=0;
        // get screen size
        if (mSurfaceHolder != null) {
            
            int screen_w = 0,screen_h = 0;
            // Without an activity, or before the decor view is laid out, the screen size is 0 and
            // the sanity check below returns.
            if(mActivity != null) {
                screen_w = mActivity.getWindow().getDecorView().getWidth();
                screen_h = mActivity.getWindow().getDecorView().getHeight();
            }

            // sanity check
            if (screen_w * screen_h == 0 || mVideoWidth * mVideoHeight == 0) {
            	return;
            }
            boolean mIsPortrait = false;
            // compute the aspect ratio
            double aspectRatio, visibleWidth;
            // mIsPortrait is always false, so this swap runs only when the decor view is taller
            // than it is wide, making screen_w the longer side; 1080x1920 becomes 1920x1080.
            if(screen_w>screen_h && mIsPortrait
            		||
               screen_w<screen_h && !mIsPortrait)
            {
            	double temp=screen_w;
            	screen_w=screen_h;
            	screen_h=(int)temp;
            }
            // Worked example: visible 720x576 with SAR 16:15 gives visibleWidth 720*16/15 = 768
            // and aspectRatio 768/576 = 1.333; with SAR 1:1 it would be 720/576 = 1.25.
            if (mSarDen == mSarNum) {
                /* No indication about the density, assuming 1:1 */
                visibleWidth = mVideoVisibleWidth;
                aspectRatio = (double)mVideoVisibleWidth / (double)mVideoVisibleHeight;
            } else {
                /* Use the specified aspect ratio */
                visibleWidth = mVideoVisibleWidth * (double) mSarNum / mSarDen;
                aspectRatio = visibleWidth / mVideoVisibleHeight;
            }
         // compute the display aspect ratio
            double displayAspectRatio = (double)screen_w / screen_h;

            // Best fit fills the width when the video is wider than the screen and the height
            // otherwise; on 1920x1080 (ratio 1.778) a 1.333 video is not too wide, so finalWidth
            // is 1080*1.333 = 1440 and finalHeight is 1080.
            if(mCurrentSize==SURFACE_BEST_FIT){
            	 // compute the display aspect ratio
                 double display_aspect_ratio = (double)screen_w / screen_h;
                 boolean video_too_wide = (display_aspect_ratio < aspectRatio);
                 if(video_too_wide){
                	 finalHeight = (int)(screen_w / aspectRatio);
                	 finalWidth=screen_w;
                 }else{
                	 finalWidth = (int)(screen_h * aspectRatio);
                	 finalHeight = screen_h;
                 }
                
            }else if(mCurrentSize==SURFACE_FIT_HORIZONTAL){
            	finalWidth=screen_w;
            	finalHeight = (int)(screen_w / aspectRatio);
            }else if(mCurrentSize==SURFACE_FIT_VERTICAL){
            	finalWidth = (int)(screen_h * aspectRatio);
            	finalHeight=screen_h;
            }else if(mCurrentSize==SURFACE_FILL){
            	finalWidth=screen_w;
            	finalHeight=screen_h;
            }else if(mCurrentSize==SURFACE_16_9){
            	
            	// The same fit as best fit, but with a forced 16:9 ratio; on 1920x1080 the two
            	// ratios are equal, so the else branch gives 1080*16/9 = 1920 by 1080.
            	double tempAspectRatio=16.0/9.0;
            	 boolean video_too_wide = (displayAspectRatio < tempAspectRatio);

                 if(video_too_wide){
                	 finalHeight = (int)(screen_w / tempAspectRatio);
                	 finalWidth=screen_w;
                 }else{
                	 finalWidth = (int)(screen_h * tempAspectRatio);
                	 finalHeight = screen_h;
                 }
            }else if(mCurrentSize==SURFACE_4_3){
            	// With a forced 4:3 ratio on a 1920x1080 screen, the screen is the wider one,
            	// which gives 1440 by 1080.
            	double tempAspectRatio=4.0/3.0;

            	 boolean video_too_wide = (displayAspectRatio < tempAspectRatio);

                 if(video_too_wide){
                	 finalHeight = (int)(screen_w / tempAspectRatio);
                	 finalWidth=screen_w;
                 }else{
                	 finalWidth = (int)(screen_h * tempAspectRatio);
                	 finalHeight = screen_h;
                 }
            }else if(mCurrentSize==SURFACE_ORIGINAL){
            	// Original size uses the SAR-corrected visible width, such as 768 by 576 in the
            	// example above.
            	finalWidth=(int)visibleWidth;
            	finalHeight=mVideoVisibleHeight;
            }
            // The surface buffer is fixed to the full decoded frame size from setSurfaceSize, not
            // to the visible area.
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
            invalidate();
        }

    }
    /**
     * Returns whether LibVLC still reports playing right after the detach and the stop request to
     * the service, or false if no player was ever created.
     */
    public boolean stop(){
    	if(vlcMediaPlayer != null){
    		vlcMediaPlayer.detachSurface();
    		Intent stopVideoPlayer = new Intent(mContext,StopMediaService.class);
    		stopVideoPlayer.putExtra("playOrStop", false);
    		mContext.startService(stopVideoPlayer);
    		return vlcMediaPlayer.isPlaying();
    	}
    	return false;
    }

    /**
     * The event source is process-wide, so the handler openVideo added leaves it with the view;
     * a new surface adds it again.
     */
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	EventHandler.getInstance().removeHandler(eventHandler);
    }

}
