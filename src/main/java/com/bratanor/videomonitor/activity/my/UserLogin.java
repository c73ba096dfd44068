/*
 * Runs the login screen, which offers three routes. Email and password go through the ReadUserInfo
 * task. QQ sign-in goes through the Tencent SDK, and its listener then runs the TencentLogin task
 * with the SDK's access token. Weibo goes through WeiboAuth: AuthListener saves the token and
 * TokenChecking sends it to the server. Each successful route writes the profile to the DB or to
 * preferences and sets the shared UserStateChanged flag. It also starts the HoldLogin service and
 * finishes the screen; the email and Weibo routes also broadcast "login". mTencent and ct are
 * static so that other code, such as Register through LoginExit, can reach them.
 */
package com.bratanor.videomonitor.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MyMicroblog;
import com.bratanor.videomonitor.bean.MyUser;
import com.bratanor.videomonitor.customview.CustomDialog;
import com.bratanor.videomonitor.database.DB;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.AccessTokenKeeper;
import com.bratanor.videomonitor.util.AppUtil;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Util;
import com.bratanor.videomonitor.util.Verify;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

 public class UserLogin extends BaseActivity implements View.OnClickListener{
	
	private String email,password;
	private ImageView  back;
	private TextView login_title,user_register ;  
	private Button user_login,sina_oauth,test_oauth;
	private EditText et_accountnumber,et_password;
	private SuperVodApplication application;
	private ProgressBar pb ;
	
	/*腾讯登录*/
	private Button tencent;
	private UserInfo mInfo;
	private QQAuth mQQAuth;
	private String mAppid;  
	private static final String TAG = UserLogin.class.getName();  
	/**
	 * Shared by all instances. It is created in onCreate only when null, and replaced each time
	 * TencentLogin runs.
	 */
	public static Tencent mTencent;  
	/**
	 * The most recently created UserLogin, so the static LoginExit can finish it.
	 */
	private static Context ct; 
	
	private CustomDialog cd;
	
	private UserStateChanged state ;
	
	/*微博登录*/
	private UsersAPI mUsersAPI;
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken; 
	
	
	/**
	 * Handed to mTencent.login. Its onComplete comes from BaseUiListener, which starts the
	 * TencentLogin task once the SDK holds an access token.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override  
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime()); 
			initOpenidAndToken(values);//设置accessToken
			updateUserInfo();//获取个人信息
		}  
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		
		// A modal dialog shown while the QQ and Weibo tasks run; the email route uses the progress
		// bar pb instead.
		cd = new CustomDialog(UserLogin.this,  
				"",R.style.CustomDialog,0.8f );
		 application = (SuperVodApplication) getApplication();
		 
		 ct = this;  
		 if (mTencent == null) {  
		    	mAppid = "YOUR_QQ_APP_ID";  
		    	mTencent = Tencent.createInstance(mAppid, this);  
		    }   
		// Views must be found before init, because init writes the saved email and password into
		// the two EditTexts.
		initProgress();
		initResource();  
		setListener();
		init();
	}
	
	/**
	 * Builds the Weibo auth object and loads any saved Weibo token. It also prefills the login
	 * fields from the user record stored by an earlier login or registration.
	 */
	private void init(){
		// 微博应用的AppKey
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html",
		"email,direct_messages_read,direct_messages_write,"
		+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		+ "follow_app_official_microblog,"
		+ "invitation_write");
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		state = UserStateChanged.getState();
		DB dbmanager = DB.getNewInstance(UserLogin.this);
		MyUser userinfo=null;
		userinfo = dbmanager.queryUser();
		if(null!=userinfo){
			email = userinfo.getEmail();
			password = userinfo.getPassword();
			et_accountnumber.setText(email);
			et_password.setText(password);
		}
	}

	private void initResource() {
		back = (ImageView) findViewById(R.id.common_back);
		back.setVisibility(View.VISIBLE);
		login_title = (TextView) findViewById(R.id.commmon_title);
		login_title.setText("登录");
		
		user_register = (TextView) findViewById(R.id.user_register);
		user_register.setVisibility(View.VISIBLE);
		user_login = (Button) findViewById(R.id.user_login);
		et_accountnumber = (EditText) findViewById(R.id.et_accountnumber);
		et_password = (EditText) findViewById(R.id.et_password);
		
		sina_oauth = (Button) findViewById(R.id.sina_oauth);
		
		
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		tencent = (Button) findViewById(R.id.tencent);
	}


	private void setListener() {
		back.setOnClickListener(this);
		user_register.setOnClickListener(this);
		sina_oauth.setOnClickListener(this);
		user_login.setOnClickListener(this);
		tencent.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.common_back:
			this.finish();  
			break;
		case R.id.user_register: 
			Intent register = new Intent(UserLogin.this,Register.class);
			startActivity(register);
			break;
		case R.id.user_login: 
			UserLogin();
			break;
		case R.id.tencent: 
			TencentLogin();
			break;
		case R.id.sina_oauth: 
			// Opens Weibo authorization; its result arrives in AuthListener.
			mWeiboAuth.anthorize(new AuthListener());
			break;
		}
	}  
	
	
	/**
	 * 腾讯登录
	 */
	private void TencentLogin(){
    	// Rebuilds the SDK instance on every tap. If a session is still valid it logs out before
    	// logging in, so each tap asks for a fresh login.
    	getApplicationContext();  
    	mAppid = "YOUR_QQ_APP_ID";  
    	mTencent = Tencent.createInstance(mAppid, this);
        if (!mTencent.isSessionValid()) {  
        	mTencent.login(this, "all", loginListener);
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        } else {  
            mTencent.logout(this);  
            mTencent.login(this, "all", loginListener);
        }  
    }
	 
    /**
     * onComplete ignores the response object and checks the token the SDK itself holds; without
     * one, nothing further happens.
     */
    private class BaseUiListener implements IUiListener { 
    	@Override  
        public void onComplete(Object response) { 
             if (mTencent.getAccessToken() != null) { 
        	    	new TencentLogin().execute("");
			}
        }  

        protected void doComplete(JSONObject values) {

        }  

        @Override  
        public void onError(UiError e) { 
            
        }  

        @Override  
        public void onCancel() {  
            // On cancel it shows a toast and dismisses the dialog through Util.
            Util.toastMessage(UserLogin.this, "onCancel: ");  
            Util.dismissDialog();  
        }  
    } 
    
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
             IUiListener listener = new IUiListener() {
                 @Override
                 public void onError(UiError e) {

                 }

                 @Override
                 public void onComplete(final Object response) {
                 }

                 @Override
                 public void onCancel() {
                 }
             };
             mInfo = new UserInfo(this, mTencent.getQQToken());
             mInfo.getUserInfo(listener); 
        } 
   }
    
    /**
     * Copies access_token, expires_in and openid into the SDK only when all three are non-empty. A
     * missing key throws and is caught here, leaving the SDK state unchanged.
     */
    protected void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) 
                    && !TextUtils.isEmpty(openId)){
            	mTencent.setAccessToken(token, expires);
            	mTencent.setOpenId(openId);
            }
        } catch(Exception e) {
        }
    } 
    
    
	/**
	 * 用户登录
	 */
	private void UserLogin() {
		// An empty account or an empty password shows the same message. The check is on untrimmed
		// text; the trimmed values are what get sent.
		if(!"".equals(et_accountnumber.getText().toString()) ){
			if(!"".equals(et_password.getText().toString())){
						if(Verify.isNetworkAvailable(UserLogin.this)){
							email = et_accountnumber.getText().toString().trim();
							password = et_password.getText().toString().trim();
								
							new ReadUserInfo().execute("");
						}else{
							Dialog.showAlertDialog(mAlertDialog, R.string.dialog_msg_network_fail);
						}
			}else {
				Dialog.showAlertDialog(mAlertDialog, R.string.my_userInfo);
			}
		}else {
			Dialog.showAlertDialog(mAlertDialog, R.string.my_userInfo);
		}  
		
	}
	
	/**
	 * Finishes whichever UserLogin instance last ran onCreate; ct is null until one has.
	 */
	public static void LoginExit(){  
		((Activity) ct).finish(); 
	}
	
	/**
	 * Posts email and passwd to the user-info URL. On success it saves the returned MyUser, and on
	 * failure it shows a message chosen by error code.
	 */
	private class ReadUserInfo extends AsyncTask<String, Void, Integer>{
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		
		private String errorString;
		private String errorCode;
		private DB dbmanager ;
		private MyUser user;
		
		private Intent intent;

		@Override
		protected void onPreExecute() {
			Log.v(TAG, "pb visible");  
			pb.setVisibility(View.VISIBLE);
		} 


		@Override
		protected Integer doInBackground(String... params) {
			Map<String, Object> form = new HashMap<String, Object>();
			form.put("email", email);
			form.put("passwd", password);
			
			
			Type type = new TypeToken<MyUser>() {
			}.getType();

			try {
				user = (MyUser) application.downloadInstance.download(application.get_my_userInfo, form,HttpRequestType.Post, type);
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(e);
				// The error code is captured from errorCodeInstance right after the message, for
				// the same exception.
				errorCode = application.errorCodeInstance.errorCode;
				return STATE_EXCEPTION;
			}

			return STATE_FINISH;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:
				user.setEmail(email);
				user.setPassword(password);
				this.reflushData();
				break;
			case STATE_EXCEPTION:
				// Worked cases: code "10013" shows no dialog and only clears the flag. Any other
				// non-null code shows the message and leaves the flag as it was. A null code shows
				// the message and clears the flag. The progress bar is hidden in all three.
				if(errorCode!= null){ 
					if(errorCode.equalsIgnoreCase("10013")){
						state.setUserChanged(false);
					}else {
						Dialog.showAlertDialog(mAlertDialog, errorString);
					}
				}else {
					Dialog.showAlertDialog(mAlertDialog, errorString);
					state.setUserChanged(false);
				}
				Log.v(TAG, "pb Invisible");  
				pb.setVisibility(View.INVISIBLE);
				break;
			}

		}
		
		/**
		 * Inserts or updates the local user, writes login=1 and sets the shared flag. Then it
		 * notifies the rest of the app and closes the screen.
		 */
		private void reflushData(){
			dbmanager = DB.getNewInstance(UserLogin.this);
			MyUser userinfo=null;
			userinfo = dbmanager.queryUser();
			if(userinfo==null){
				dbmanager.insertUser(user);
			}else{
				dbmanager.updataUser(user);
			}
			
			Log.v(TAG, "pb invisible3");  
			pb.setVisibility(View.INVISIBLE);
			AppUtil.getUtil(UserLogin.this).getEditor().putInt("login", 1).commit();
			
		
			state.setUserChanged(true);
			application.loginFlag = false;
			
			application.microblogStart = true;
			// loginFlag was set to false two lines above, so this test is always true and the
			// HoldLogin service is always started here.
			if(!application.loginFlag)
			{
				Intent it = new Intent(UserLogin.this, HoldLogin.class);
				it.setAction("LiuTao.IO.First_Service");
				startService(it);
				
			}
			
			application.instationLogin = false;
			Intent intent = new Intent();
			// A broadcast with action "login", limited to this app's own package by setPackage.
			intent.setAction("login");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);   
			UserLogin.this.finish();
			}   
	} 
	
	/**
	 * Sends the Tencent SDK access token to the QQ login URL and receives a MyMicroblog profile;
	 * cd is shown while it runs.
	 */
	private class TencentLogin extends AsyncTask<String, Void, Integer>{
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		
		private String errorString;
		private MyMicroblog user;
		

		@Override
		protected void onPreExecute() {
			Log.v(TAG, "pb visible");  
			cd.show();
		} 


		@Override
		protected Integer doInBackground(String... params) {
			Map<String, Object> form = new HashMap<String, Object>();
			// With no token, the form is posted with no accessToken entry.
			if (mTencent.getAccessToken() != null) { 
					form.put("accessToken", mTencent.getAccessToken());
			}
			
			
			Type type = new TypeToken<MyMicroblog>() {
			}.getType();

			try {
				user = (MyMicroblog) application.downloadInstance.download(application.get_my_tencent, form,HttpRequestType.Post, type);
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}

			return STATE_FINISH;
		}
		
		@Override
		protected void onPostExecute(Integer result) { 
			switch (result) {
			case STATE_FINISH:
				this.reflushData();
				break;
			case STATE_EXCEPTION:
				if(cd!= null){ 
					Log.v(TAG, "pb invisible2");  
					cd.dismiss();
				}
				Dialog.showAlertDialog(mAlertDialog, errorString);
				break;
			}

		}
		
		/**
		 * Saves the nickname, avatar URL, tencentLoginFlag=false and the token to preferences, not
		 * to the DB, and marks instationLogin true. Unlike the other two routes, it sends no
		 * "login" broadcast.
		 */
		private void reflushData(){
			cd.dismiss();
			application.tencentLoginFlag = false;
			application.instationLogin = true;
			AppUtil.getUtil(UserLogin.this).getEditor().putString("nickname",user.getNickName()).commit();
			AppUtil.getUtil(UserLogin.this).getEditor().putString("head",user.getFigureUrl()).commit();
			AppUtil.getUtil(UserLogin.this).getEditor().putBoolean("tencentLoginFlag",false).commit();
			AppUtil.getUtil(UserLogin.this).getEditor().putString("token",mTencent.getAccessToken()).commit();
			state.setUserChanged(true);
			 
			Intent it = new Intent(UserLogin.this, HoldLogin.class);
			it.setAction("LiuTao.IO.First_Service");
			startService(it);
			
			UserLogin.this.finish();
		}

	} 
	
	 
	class AuthListener implements WeiboAuthListener{
		@Override
		public void onCancel()
		{
			Toast.makeText(UserLogin.this, R.string.weibo_toast_auth_canceled,
			Toast.LENGTH_LONG).show();
		}

		@Override  
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token 
			mAccessToken = Oauth2AccessToken.parseAccessToken(values); 
			
			// The token is written to AccessTokenKeeper before the task starts, because
			// TokenChecking.onPreExecute reads it back from there rather than from this field.
			if (mAccessToken.isSessionValid()) {
				
				AccessTokenKeeper.writeAccessToken(UserLogin.this, mAccessToken);
				new TokenChecking().execute("");
				 
				Toast.makeText(UserLogin.this,R.string.weibo_toast_auth_success,
				Toast.LENGTH_SHORT).show();
			}
			
			else {
				// On an invalid session the toast adds the returned "code" value when one is
				// present.
				String code = values.getString("code");
				String message = getString(R.string.weibo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
				message = message + "\nObtained the code: " + code;
				}				
				
				Toast.makeText(UserLogin.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(UserLogin.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
							}
									
	}
	

	/**
	 * Posts the saved Weibo token to the microblog login URL. It reuses the same dialog and error
	 * handling as TencentLogin.
	 */
	private class TokenChecking extends AsyncTask<String, Void, Integer>{
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		
		private String token;
		private String errorString;
		private MyMicroblog user;
		

		@Override
		protected void onPreExecute() {
			cd.show();
			mAccessToken = AccessTokenKeeper.readAccessToken(UserLogin.this); 
			token = mAccessToken.getToken();
		} 


		@Override
		protected Integer doInBackground(String... params) {
			Map<String, Object> form = new HashMap<String, Object>();
			// An empty token is left out of the form rather than sent as a blank value.
			if(!Verify.isEmpty(token)){
				form.put("accessToken",token);
			}
			
			Type type = new TypeToken<MyMicroblog>() {
			}.getType();

			try {
				user = (MyMicroblog) application.downloadInstance.download(application.get_my_microblogLogin, form,HttpRequestType.Post, type);
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}

			return STATE_FINISH;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:
				this.reflushData();
				break;
			case STATE_EXCEPTION:
				if(cd!= null){
					Log.v(TAG, "pb invisible2");  
					cd.dismiss();
				}
				Dialog.showAlertDialog(mAlertDialog, errorString);
				break;
			}

		}
		
		/**
		 * Stores the profile in preferences with microbloglogin=false and tencentLoginFlag=true.
		 * It then sets loginFlag=false, instationLogin=true and microblogStart=false, starts
		 * HoldLogin, broadcasts "login" and finishes.
		 */
		private void reflushData(){
			cd.dismiss();
			AppUtil.getUtil(UserLogin.this).getEditor().putString("nickname",user.getNickName()).commit();
			AppUtil.getUtil(UserLogin.this).getEditor().putString("head",user.getFigureUrl()).commit();
			AppUtil.getUtil(UserLogin.this).getEditor().putBoolean("microbloglogin",false).commit();
			AppUtil.getUtil(UserLogin.this).getEditor().putBoolean("tencentLoginFlag",true).commit();
			state.setUserChanged(true);
			application.loginFlag = false;
			application.instationLogin = true;
			application.microblogStart = false;
			Intent it = new Intent(UserLogin.this, HoldLogin.class);
			it.setAction("LiuTao.IO.First_Service");
			startService(it);
			
			Intent intent = new Intent();
			intent.setAction("login");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);   
			
			UserLogin.this.finish();
		}

	} 
	
}
