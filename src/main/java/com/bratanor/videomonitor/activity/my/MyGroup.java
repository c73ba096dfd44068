/*
 * Lists the current user's groups and reloads them when an intent with action "group" is
 * broadcast. onCreate registers MyGroupJudge for that action and onDestroy unregisters it;
 * onCreate then finds the views, starts ReadGroupInfo when a network is available, and wires the
 * listeners. The task downloads the groups in the background. On success reflushData refills the
 * shared groupList and binds a new MyGroupAdapter; error code 10013 clears the login state and
 * offers the login screen, and other errors show their message. Tapping a row opens
 * TuantiXingqingAct with the orgId tagged on that row.
 */
package com.bratanor.videomonitor.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.activity.tuantixiangqing.TuantiXingqingAct;
import com.bratanor.videomonitor.adapter.MyGroupAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MyVideoSourceGroup;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的团体
 * @ClassName MyGroup
 */
public class MyGroup extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	private ImageView back;
	private TextView title;
	private ProgressBar pb;
	
	private ListView listView;
	/**
	 * Null until the first successful load; the broadcast receiver relies on this to ignore reload
	 * requests before then.
	 */
	private MyGroupAdapter mga;
	
	private SuperVodApplication application;
	private UserStateChanged stateUser;
	private RelativeLayout layout;
	private MyGroupJudge mgj;
	/**
	 * Shared by every load: cleared in onPreExecute, refilled in reflushData and handed to each
	 * new adapter.
	 */
	private List<MyVideoSourceGroup> groupList=new ArrayList<MyVideoSourceGroup>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group);
		mgj = new MyGroupJudge();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("group");
		// The receiver is registered before the first load starts and stays registered until
		// onDestroy.
		registerReceiver(mgj, intentFilter);
		initResource();
		initData();	
		setListener();
		}
		private void initResource() {
			back = (ImageView) findViewById(R.id.common_back);
			back.setVisibility(View.VISIBLE);
			title = (TextView) findViewById(R.id.commmon_title);
			title.setText("我的团体");
			listView = (ListView) findViewById(R.id.group_show);
			pb = (ProgressBar) findViewById(R.id.progressBar1);
		}
		private void setListener() 
		{
			back.setOnClickListener(this);
			listView.setOnItemClickListener(this);
		}
		private void initData()
		{
			
			// application is assigned here, not earlier in onCreate; the task and the dialog
			// buttons that use it all run after this call.
			application = (SuperVodApplication) getApplication();
			if(Verify.isNetworkAvailable(this)){
				 new ReadGroupInfo().execute("");
		    }else{
		    	Dialog.showAlertDialog(mAlertDialog, R.string.dialog_msg_network_fail);
		    }
								
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the tapped position to the adapter and redraws the rows before leaving the
			// page.
			mga.setPosition(position);
			mga.notifyDataSetChanged();
			TextView tv=(TextView) view.findViewById(R.id.activity_title);
		    // orgId comes from the tag on the row's title view and is passed under the extra key
		    // "orgId", even when it is null.
		    String orgId=(String) tv.getTag();		    
		    Intent  intent = new Intent(this,TuantiXingqingAct.class);
		    intent.putExtra("orgId", orgId);
			this.startActivity(intent);
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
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
		
		private void showDialog(String m) {
			// The shared builder is reset with a title, message and both buttons before each show;
			// confirming opens login and finishes this page, while cancelling clears both login
			// flags.
			mAlertDialog.setTitle(R.string.dialog_tip);
			mAlertDialog.setMessage(m);
			mAlertDialog.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent it = new Intent(MyGroup.this, UserLogin.class);
							startActivity(it);
							finish();
						}
					});
			mAlertDialog.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (stateUser != null)
								stateUser.setUserChanged(false);
							application.loginFlag = false;
							arg0.dismiss();
						}
					});
			mAlertDialog.show();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// This pairs with the registerReceiver call in onCreate, so the receiver is released
			// together with the activity.
			unregisterReceiver(mgj);
		}

		private class  MyGroupJudge extends BroadcastReceiver{

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				String action = arg1.getAction();
				// Before the first successful load mga is null and the broadcast is ignored; after
				// that it starts a fresh load, or shows the network alert when offline.
				if(action.equals("group")){
					if(mga==null){
						
					}else {
						if(Verify.isNetworkAvailable(MyGroup.this)){
							 new ReadGroupInfo().execute("");
					    }else{
					    	Dialog.showAlertDialog(mAlertDialog, R.string.dialog_msg_network_fail);
					    }
					}
				}
			}
			
		}
		
private class ReadGroupInfo extends AsyncTask<String, Void, Integer> {
	private List<MyVideoSourceGroup> groups;
	private String  errorString;
	private String errorCode;
	protected void onPreExecute() {
		// groupList is cleared before every load, so a reload replaces the shown groups instead of
		// appending to them.
		groupList.clear();
			pb.setVisibility(View.VISIBLE);
		}
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		@Override
		protected Integer doInBackground(String... arg0) {
				
			  Type type = new TypeToken<List<MyVideoSourceGroup>>() {}.getType(); 
			  try {
				  	// groups belongs to this task instance and is read only by its own reflushData.
				  	groups = (List<MyVideoSourceGroup>) application.downloadInstance.download(application.get_my_group, null, HttpRequestType.Get, type);
				 
			  } catch (Exception e) {
				  e.printStackTrace();
				  // The error helper turns the exception into a message and exposes its code,
				  // which onPostExecute checks.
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
					 if(stateUser != null)
						 stateUser.setUserChanged(false);
				 }
				 // Every error path hides the progress bar here; on success reflushData hides it.
				 pb.setVisibility(View.INVISIBLE);
			default:
				break;
			}
		}
		
		private void reflushData() {
			// A new adapter is built on every successful load and bound to groupList, which now
			// holds only this load's groups.
			mga=new MyGroupAdapter(MyGroup.this);
			// Copies this task's groups into groupList. Together with the clear in onPreExecute, a
			// reload that returns 3 groups after an earlier load of 5 leaves exactly 3.
			for (MyVideoSourceGroup m : groups) 
			{
				groupList.add(m);
			}
			if(mga!=null){
				mga.setData(groupList);
				listView.setAdapter(mga);
				mga.notifyDataSetChanged();
			}
			pb.setVisibility(View.INVISIBLE);
		}
	}

}
