/*
 * Shows the current user's activities in a list loaded from the server. onCreate finds the views,
 * starts ReadActivityInfo when a network is available or shows a network-failure alert otherwise,
 * and wires the click listeners. The task downloads into the shared field mai on a background
 * thread. On success it posts message 1 to the handler, which binds a new MyActivityAdapter over
 * mai and hides the progress bar. Error code 10013 clears the login state and offers the login
 * screen; any other error shows its message, and tapping a row opens playback for the activity id
 * tagged on that row.
 */
package com.bratanor.videomonitor.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.adapter.MyActivityAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MyActivityInfo;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 我的活动
 * @ClassName MyActivity
 */
public class MyActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	
	private ImageView back;
	private TextView title;
	private ProgressBar pb;

	private ListView listView;
	private AlertDialog.Builder mAlertDialog;
	
	private MyActivityAdapter adapter;
	/**
	 * Written by the background task and read by the handler on the main thread when message 1
	 * arrives; null until the first successful download.
	 */
	private List<MyActivityInfo> mai;
	private SuperVodApplication application;
	private UserStateChanged stateUser;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);
		application = (SuperVodApplication) getApplication();
		mAlertDialog = new AlertDialog.Builder(this);
		stateUser = UserStateChanged.getState();
		initResource();
		initData();
		setListener();
		// The handler is created after initData has started the task, which is still in time: the
		// task's onPostExecute runs on the main thread, so it cannot post before onCreate returns.
		handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				if (msg.what == 1) 
				{
					// A new adapter is made for each message, so the list shows exactly the latest
					// mai and never merges it with an earlier load.
					adapter = new MyActivityAdapter(MyActivity.this);
					adapter.setData(mai);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					pb.setVisibility(View.INVISIBLE);
				}
			}
		};
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 初始化资源.
	 */
	private void initResource() 
	{
		back = (ImageView) findViewById(R.id.common_back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.commmon_title);
		title.setText("我的活动");
		listView = (ListView) findViewById(R.id.activity_show);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
	}
	/**
	 * 设置监听事件.
	 */
	private void setListener() 
	{
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	/**
	 * 初始化数据.
	 */
	private void initData()
	{
		// Without a network no task starts, so the list stays empty and only the failure alert
		// shows.
		if(Verify.isNetworkAvailable(this)){
			 new ReadActivityInfo().execute("");
	    }else{
	    	Dialog.showAlertDialog(mAlertDialog, R.string.dialog_msg_network_fail);
	    }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			  this.finish();
			  break;
		default:
			break;
		}
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		 // Passes the tapped position to the adapter and redraws the rows before any navigation
		 // happens.
		 adapter.setPosition(position);
	     adapter.notifyDataSetChanged();
	     TextView tv=(TextView) view.findViewById(R.id.activity_title);
	     // The activity id is stored as the tag of the row's title view; a row whose tag is null
	     // starts nothing.
	     String activityId=(String) tv.getTag();
	     if(activityId!=null){         
			StartPlay.startActiveDetailPlay(this, activityId);
	     }	    
	}
	/**
	 * 提示用户登录.
	 * @param m 提示内容
	 */
	private void showDialog(String m) {
		// mAlertDialog is one builder shared by every dialog here, so the title, message and both
		// buttons are set again before each show.
		mAlertDialog.setTitle(R.string.dialog_tip);
		mAlertDialog.setMessage(m);
		mAlertDialog.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Confirming opens the login screen and finishes this page, so this list
						// is not reloaded after login.
						Intent it = new Intent(MyActivity.this,
								UserLogin.class);
						startActivity(it);
						finish();
					}
				});
		mAlertDialog.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Cancelling clears the user-changed flag and the application's login
						// flag, and the user stays on this page.
						if (stateUser != null)
							stateUser.setUserChanged(false);
						application.loginFlag = false;
						arg0.dismiss();
					}
				});
		mAlertDialog.show();
	}
	
	
	private class ReadActivityInfo extends AsyncTask<String, Void, Integer> {
		private String  errorString = null;
		private String errorCode;
		
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		@Override
		protected Integer doInBackground(String... arg0) {
			
			Type type = new TypeToken<List<MyActivityInfo>>() {}.getType(); 
			try {
			
				// Runs off the main thread and asks download for the activity-list address with no
				// parameters, as a GET, using the Gson type for List<MyActivityInfo>; the result
				// is cast to that list.
				mai = (List<MyActivityInfo>) application.downloadInstance.download(application.get_my_activity, null, HttpRequestType.Get, type);
				
			} catch (Exception e) {
				// The application's error helper turns the exception into a message and exposes
				// the code it found in errorCode; both are kept for onPostExecute.
				errorString = application.errorCodeInstance.getErrorString(e);
				errorCode = application.errorCodeInstance.errorCode;
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:
				reflushData();
				break;
				
			case STATE_EXCEPTION:
				 if(errorCode!=null){
					 // Code 10013 marks the user as logged out and offers the login dialog; any
					 // other code only shows its message.
					 if(errorCode.equalsIgnoreCase("10013")){
							if(stateUser != null)
								stateUser.setUserChanged(false);
								application.loginFlag = false;
								showDialog("您尚未登录，是否登陆");
					 }else {
						 Dialog.showAlertDialog(mAlertDialog, errorString);
					 }
				 }else{
					 Dialog.showAlertDialog(mAlertDialog, errorString);
					 stateUser.setUserChanged(false);
				 }
				 // Every error path hides the progress bar here; on success the handler hides it
				 // instead.
				 pb.setVisibility(View.INVISIBLE);
			default:
				break;
			}
		}
		private void reflushData() {
			
			// The task only signals the activity; the adapter is built in handleMessage, on the
			// main thread.
			handler.sendEmptyMessage(1);
		}
	}
	
}
