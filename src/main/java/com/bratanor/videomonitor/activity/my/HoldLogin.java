/*
 * Background service that keeps the login session alive by calling the hold-login URL every ten
 * minutes. onStart schedules a TimerTask that only posts a message to a Handler. The Handler is
 * created on the thread that runs onStart, and it starts a ReadHoldLogin AsyncTask when the
 * network is available. The task reports its outcome through the shared UserStateChanged state and
 * the application's loginFlag. onDestroy cancels both the task and the timer.
 */
package com.bratanor.videomonitor.activity.my;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Verify;

import java.util.Timer;
import java.util.TimerTask;

public class HoldLogin extends Service {
	private Timer timer;
	private TimerTask task;
	private SuperVodApplication application;
	public AlertDialog.Builder mAlertDialog;
	protected Context context; 
	private UserStateChanged stateUser;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void onCreate() {
		super.onCreate();
	    context = getApplicationContext();
	    this.mAlertDialog = new AlertDialog.Builder(context);
	    application=(SuperVodApplication)getApplication();
	}

	public void onStart(Intent intent, int startId) {

		// Created here so it binds to the looper of the thread calling onStart; timer ticks then
		// reach that thread as messages, instead of starting tasks on the timer thread.
		BaseHandler baseHandler=new BaseHandler(context);
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				baseHandler.sendEmptyMessage(0);
			}

		};

		// The first run has no delay, then it repeats every 10 * 60 * 1000 = 600000 ms, which is
		// ten minutes.
		timer.scheduleAtFixedRate(task, 0, 10 * 60 * 1000);

	}
	public void onDestroy() {
		super.onDestroy();
		task.cancel();
		timer.cancel();
	}
	class BaseHandler extends Handler{
		private Context context;
		public BaseHandler(Context context){
			this.context=context;
		}
		@Override
		public void handleMessage(Message msg) {
			 // Fetched again on every tick, so the task's callbacks act on the latest state
			 // object.
			 stateUser = UserStateChanged.getState();
			if (msg.what==0){
				System.out.println("Login.....");
				if (Verify.isNetworkAvailable(context)) { 					
					new ReadHoldLogin().execute("");
				} 
			}
		} 
	}
	/**
	   * 保持登陆状态	
	   */
	  private class ReadHoldLogin extends AsyncTask<String, Void, Integer>{

		  private final int STATE_FINISH = 0;
	        private final int STATE_EXCEPTION = 1;
		  private String errorString = null;
		  private String errorCode;
			protected void onPreExecute() {
				super.onPreExecute();
			}			
			protected Integer doInBackground(String... s) {
				try {
					application.downloadInstance.download(application.get_my_holdlogin,
					   null,HttpRequestType.Get,null);
				} catch (Exception e) {			
					errorString = application.errorCodeInstance.getErrorString(e);
					errorCode = application.errorCodeInstance.errorCode;
					return STATE_EXCEPTION;
				}
				return STATE_FINISH;
			}
			protected void onPostExecute(Integer result) {
				switch (result) {
				case STATE_FINISH:
					// 请求成功处理
					reflushData();
					break;
				case STATE_EXCEPTION:
					// 请求异常处理
			          if(errorCode != null){
			        	  // Error code "10013" sets the user-changed flag and loginFlag to false
			        	  // without a toast; any other error shows its text as a toast.
			        	  if(errorCode.equalsIgnoreCase("10013")){
			        	    if (stateUser != null) stateUser.setUserChanged(false);
							application.loginFlag = false;
			        	  }else{
				    	       Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
			        	  }
			          }else{
			    	       Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
			    	       stateUser.setUserChanged(false);
			           }
					break;
				}
				
			}
			private void reflushData(){
				// A successful call marks the user state as changed to true.
				stateUser.setUserChanged(true);
				
			}
		}
	
}
