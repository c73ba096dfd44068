/*
 * Application object for the whole process. onCreate reads and converts the device's Wi-Fi MAC
 * address, creates the shared ErrorCode and DownloadStrategy once, configures the universal image
 * loader, and then builds every REST endpoint string from the static base address pub_ip. The
 * endpoint, login-state and helper fields are public so other classes can read them; the adapters,
 * for one, prefix pub_ip to poster paths. Because each URL is a plain string concatenated inside
 * updateUrl, a change to pub_ip reaches these fields only after updateUrl runs again.
 */
package com.bratanor.videomonitor.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.bratanor.videomonitor.bean.Version;
import com.bratanor.videomonitor.error.ErrorCode;
import com.bratanor.videomonitor.httprequest.DownloadStrategy;
import com.bratanor.videomonitor.util.MD5;

import org.videolan.vlc.VLCApplication;

public class SuperVodApplication extends VLCApplication {

	@Override
	public void onCreate() {
		// The parent's setup runs first, before any of this class's initialization.
		super.onCreate();
		getLocalMacAddress();
		// The null checks keep one ErrorCode and one DownloadStrategy per instance; the download
		// strategy is given both this application and its application context.
		if (errorCodeInstance == null)
			errorCodeInstance = new ErrorCode(getBaseContext());
		if (downloadInstance == null)
			downloadInstance = new DownloadStrategy(this,
					getApplicationContext());

		// The loader is configured before updateUrl, and ImageLoader must be initialized before
		// any display call uses it.
		initImageLoader(this);
		updateUrl();
	}

	/**
	 * Rebuilds each endpoint field by appending a fixed path to the current pub_ip, overwriting
	 * earlier values; call it again after pub_ip changes, since the fields hold strings built at
	 * the last call.
	 */
	public void updateUrl() {
		getSubmitAddGroupMess_url = pub_ip + "/rest/app/auth/org/joinOrg";
		getSearchActivitys_url = pub_ip + "/rest/app/activity/searchActivity";
		getSearchDev_url = pub_ip + "/rest/app/dev/searchDevice";

		// 获取关注列表
		getAttentShiPinYuan_url = pub_ip + "/rest/app/auth/dev/getFollowedDevice";
		getAttentXiuChang_url = pub_ip + "/rest/app/auth/activity/getWatchedActivity";

		get_my_register = pub_ip + "/rest/app/account/registeAccount";

		get_my_microblogLogin = pub_ip + "/rest/app/account/weibo/login";

		get_my_alertPassword = pub_ip + "/rest/app/auth/account/updatePasswd";
		
		get_my_loginStart = pub_ip + "/rest/app/auth/account/exit";

		get_my_group = pub_ip + "/rest/app/auth/account/getMyAttendOrg";
		get_my_activity = pub_ip + "/rest/app/auth/account/getMyActivity";
		
		get_my_message = pub_ip + "/rest/app/auth/account/getMessage";
		get_my_version = pub_ip + "/rest/app/version";
		get_my_share = pub_ip + "/rest/app/auth/dev/getSharedUserByDevice";
		get_my_addshare = pub_ip + "/rest/app/auth/dev/shareDevice";
		get_my_tencent = pub_ip + "/rest/app/account/qq/login";
		get_my_holdlogin = pub_ip+"/rest/app/auth/ping";
		

		// 获取所有秀场
		getXiuChang_url = pub_ip + "/rest/app/activity/getActivity";

		// 通过组织id获取相应的组织信息
		getTuantiXiangqing_url = pub_ip + "/rest/app/org/getOrgDetail";
		// 搜索所有组织

		getVedioSearce_tuanti_url = pub_ip + "/rest/app/org/getOrg";

		// 搜索所有公开个人视频
		getVedioSearce_geren_url = pub_ip
				+ "/rest/app/dev/getPublicPersonalDevice";
		// 获取热门和关注
		getVedioSearce_tuijian_url = pub_ip + "/rest/app/dev/getRecommendDevice";

		// 登陆
		get_my_userInfo = pub_ip + "/rest/app/account/login";
		getVedioSearce_tuijian_url = pub_ip + "/rest/app/dev/getRecommendDevice";
		// 我的视频源列表
		get_my_video_source = pub_ip
				+ "/rest/app/auth/dev/getAllRelatedDevice";
		// 我的通知列表
		get_my_notice = pub_ip+"/rest/app/auth/account/getMessage";
		// 建议反馈
		submit_feedback_info_url = pub_ip + "/rest/app/report/addFeedback";

		//某设备信息
		get_device_detail_url = pub_ip + "/rest/app/dev/getDeviceDetail";
		//关注设备
		get_watch_device_url = pub_ip + "/rest/app/auth/dev/watchDevice";
		//获取设备留言
		get_device_comment_url = pub_ip + "/rest/app/dev/getDeviceComment";
		//增加设备留言
		get_add_device_comment_url = pub_ip + "/rest/app/auth/dev/addComment";
		//获取与设备有关的活动
		get_device_activity_url = pub_ip + "/rest/app/dev/getDeviceActivity";
		//举报
		get_report_url = pub_ip + "/rest/app/auth/report/reportActivity";
		// 活动详情
		get_active_detail_url = pub_ip + "/rest/app/activity/getActivityDetail";
		//活动评论
		get_active_comment_url = pub_ip + "/rest/app/dev/getActivityComment";
		//增加活动评论
		get_add_active_comment_url = pub_ip + "/rest/app/auth/activity/addComment";
		//获取活动议程
		get_active_plan_url = pub_ip + "/rest/app/activity/getSubActivity";
		//给主题投票
		get_active_vote_url = pub_ip + "/rest/app/auth/activity/addVote";
		//获取所有投票选项
		get_active_all_vote_url = pub_ip + "/rest/app/activity/getActivityVote";
		//关注活动
		get_watch_active_url = pub_ip + "/rest/app/auth/activity/watchActivity";
		//点播接口
		set_dianbo_url = pub_ip + "/rest/app/play/post";
	}

	/**
	 * Sets macAddress to the MD5.convert result of the Wi-Fi MAC. An address read at once is
	 * converted at once. When it is null and Wi-Fi is off, a background thread turns Wi-Fi on,
	 * polls, then turns it off again. When it is null with Wi-Fi on, macAddress stays null.
	 */
	private void getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		macAddress = info.getMacAddress();
		// Taken only when no address was read and Wi-Fi is disabled; macAddress may still be null
		// when onCreate returns, since the thread fills it in later.
		if (macAddress == null && !wifi.isWifiEnabled()) {
			// 循环获取10次
			final WifiManager wifiT = wifi; 
			new Thread() {
				@Override
				public void run() {
					wifiT.setWifiEnabled(true);
					// Up to 10 reads spaced 500 ms apart, about 5 seconds at most; the first
					// non-null address is converted and ends the loop.
					for(int i = 0;i<10;i++){
						macAddress = wifiT.getConnectionInfo().getMacAddress();
						if(macAddress == null){
							try {
								sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else{
							macAddress = MD5.convert(macAddress);
							break;
						}
					}
					// Runs after the loop whether or not an address was found, so Wi-Fi ends
					// disabled as it was before the thread started.
					wifiT.setWifiEnabled(false);
				}
			}.start();
		} else if(macAddress != null){
			macAddress = MD5.convert(macAddress);
		}	
	}

	private void initImageLoader(Context context) {
		// One eighth of the maximum heap, so a 64 MB limit gives the memory cache 8 MB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory()/8);
		MemoryCacheAware<String, Bitmap> memoryCache ;
		// Gingerbread (API 9) and newer use LruMemoryCache; older releases fall back to
		// LRULimitedMemoryCache with the same size limit.
		if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.GINGERBREAD){
			 memoryCache = new LruMemoryCache(cacheSize);
		}else{
			 memoryCache = new LRULimitedMemoryCache(cacheSize);
		}
		// Loader threads run at NORM_PRIORITY - 2, which is 3, below normal. Each image URI keeps
		// one decoded size in memory, disc cache files are named by an MD5 of the URI, and LIFO
		// ordering serves the most recently queued request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(memoryCache).denyCacheImageMultipleSizesInMemory()
				// 将保存的时候的URI名称用MD5 加密
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Static base address shared by updateUrl and the adapters, which prepend it to poster paths.
	 */
	public static String pub_ip = "http://www.livecam.example:80";

	public String getSubmitAddGroupMess_url;
	public String getSearchActivitys_url;
	public String getSearchDev_url;
	// 关注列表
	public String getAttentShiPinYuan_url;// 关注的视频源
	public String getAttentXiuChang_url;// 关注的秀场视频

	public boolean upgardeFlag = false;
	public String apkName = new String("VideoMonitor2.apk");

	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	/**
	 * Comma-separated scope list built by string concatenation, with no spaces between the
	 * entries.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";

	public boolean loginFlag = false;

	/**
	 * Null until getLocalMacAddress succeeds; it then holds the MD5.convert result, not the raw
	 * address.
	 */
	public String macAddress = null; 

	public boolean loginstate = false;

	public boolean instationLogin = false;

	public boolean microblogStart = false;

	public boolean tencentLoginFlag = false;

	// 注册
	public String get_my_register;
	// 登陆
	public String get_my_userInfo;
	// 重置密码
	public String get_my_alertPassword;
	// 获取已经加入组织信息
	public String get_my_group;
	// 我的活动
	public String get_my_activity;

	// 微博登陆
	public String get_my_microblogLogin;

	// 我的消息
	public String get_my_message;

	// 版本更新
	public String get_my_version;

	// 获取所有秀场
	public String getXiuChang_url;
	// 通过组织id获取相应的组织信息
	public String getTuantiXiangqing_url;
	// 搜索所有组织
	public String getVedioSearce_tuanti_url;
	// 搜索所有公开个人视频
	public String getVedioSearce_geren_url;
	// 获取热门和关注
	public String getVedioSearce_tuijian_url;

	public String get_my_share;

	public String get_my_addshare;

	public String get_my_holdlogin;
	// 退出登陆
	public String get_my_loginStart;

	public String get_my_tencent;

	public String get_my_notice;
	// 我的视频源列表
	public String get_my_video_source;

	// 建议反馈
	public String submit_feedback_info_url;

	// 服务器会话ID
	public static String http_session_id;
	
	public Version version = null;
	
	public String get_device_detail_url;
	public String get_watch_device_url;
	public String get_device_comment_url;
	public String get_add_device_comment_url;
	public String get_device_activity_url;
	public String get_report_url;//举报
	public String get_active_detail_url;
	public String get_active_comment_url;
	public String get_add_active_comment_url;
	public String get_active_plan_url;
	public String get_active_vote_url;
	public String get_active_all_vote_url;
	public String get_watch_active_url;
	public String set_dianbo_url;
	public String get_version_url;

	// 错误信息类
	public ErrorCode errorCodeInstance = null;

	// 下载策略
	public DownloadStrategy downloadInstance = null;

}
