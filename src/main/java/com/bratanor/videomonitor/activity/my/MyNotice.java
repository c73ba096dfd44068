/*
 * Shows the user's notices in an XListView, loaded 10 at a time, with each pull-up adding the next
 * page. onCreate resets the stored push-message count, finds the views, loads the first page and
 * then wires the listeners. Each ReadNoticeInfo asks for pageNum = page with pageSize 10 and
 * advances page. Its reflushData builds the adapter on notices from the first non-null result,
 * appends later pages to notices, and tells the list when no more data remains. Error code 10013
 * clears the login state and offers the login screen, and a long press on a row shows a
 * confirmation dialog.
 */
package com.bratanor.videomonitor.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity2;
import com.bratanor.videomonitor.adapter.MyNoticeAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MyNoticeInfo;
import com.bratanor.videomonitor.bean.MyNoticeList;
import com.bratanor.videomonitor.customview.XListView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.AppUtil;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的通知
 * @ClassName MyNotice
 */
public class MyNotice extends BaseActivity2 implements XListView.IXListViewListener,View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemLongClickListener{

	private ImageView back;
	private TextView title;
	private LinearLayout custom_dialog=null;
	private MyNoticeAdapter adapter;
	private SuperVodApplication application;
	private UserStateChanged stateUser;
	private AlertDialog.Builder mAlertDialog;
	private MyNoticeAdapter mna;
	private List<String> testList =new ArrayList<String>();
	/**
	 * Next page number to request, starting at 1; doInBackground sends it and then increments it,
	 * so the first load asks for page 1 and the next for page 2.
	 */
	private int page = 1;
	/**
	 * Stays true until a load returns a non-null list and the adapter is created.
	 */
	private boolean isfirst = true;
	/**
	 * Every notice loaded so far; the adapter shows this list.
	 */
	private List<MyNoticeList> notices = new ArrayList<MyNoticeList>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notice);
        //消息数显示清除
		AppUtil.getUtil(this).getEditor().putInt("PushMessCount", 0).commit();
		mAlertDialog = new AlertDialog.Builder(this);
		stateUser = UserStateChanged.getState();
		initResource();
		initData();
		setListener();
	}
	private void initResource() {
		back = (ImageView) findViewById(R.id.common_back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.commmon_title);
		title.setText("我的通知");
		// This view must be an XListView, because setListener, onRefresh, onLoadMore and
		// reflushData all cast it.
		listView = (ListView) findViewById(R.id.notice_show);
		custom_dialog=(LinearLayout) findViewById(R.id.lin_dia);
	}
	private void setListener() 
	{
		// Enabling pull-load makes the list call onLoadMore when it is pulled up past its end;
		// this activity also registers for scroll, refresh and long-click callbacks.
		back.setOnClickListener(this);
		((XListView)listView).setPullLoadEnable(true);
		((XListView)listView).setOnScrollListener(this);
		((XListView)listView).setXListViewListener(this);
		((XListView)listView).setOnItemLongClickListener(this);		
	}
	private void initData()
	{
		application = (SuperVodApplication) getApplication();
		if(Verify.isNetworkAvailable(this)){
			 // Each call starts a new task for the page number now in page, so the same method
			 // serves both the first load and onLoadMore.
			 new ReadNoticeInfo().execute("");
	    }else{
	    	Dialog.showAlertDialog(mAlertDialog, R.string.dialog_msg_network_fail);
	    }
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
	@Override
	public void onRefresh() {
		((XListView)listView).stopRefresh();
		((XListView)listView).stopLoadMore();
	}
	@Override
	public void onLoadMore() {

		initData();
	}
    @Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// The dialog opens for any row, and returning false leaves the long click unconsumed.
		deleteMessageDialog();
		return false;
	}


	private void deleteMessageDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MyNotice.this);
		builder.setMessage("确定要删除这条消息吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{					
						
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
		builder.create().show();
	}
	/**
	 * 负责数据的获取
	 * @ClassName ReadNoticeInfo
	 */
	private class ReadNoticeInfo extends AsyncTask<String, Void, Integer> {
		private String  errorString;
		private String errorCode;
		private List<MyNoticeList> msgs;
		private MyNoticeInfo myNoticeInfo;
		 protected void onPreExecute() {
	
			
			 // custom_dialog serves as the loading indicator; it is shown before each load and
			 // hidden in reflushData or on the error path.
			 custom_dialog.setVisibility(View.VISIBLE);
		}
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		@Override
		protected Integer doInBackground(String... arg0) {
			  Type type = new TypeToken<MyNoticeInfo>() {}.getType(); 
			  // The query asks for 10 notices on page number page; reflushData uses the same 10 to
			  // detect a short first page.
			  Map<String,Object>map=new HashMap<String,Object>();
			  map.put("pageSize", 10);
			  map.put("pageNum", page);
			  page++;
			  try {
				  	myNoticeInfo = (MyNoticeInfo) application.downloadInstance.download(application.get_my_message, map, HttpRequestType.Get, type);
				  	// The notice list is taken out of the decoded MyNoticeInfo wrapper.
				  	msgs = myNoticeInfo.getMsgs();	
				  	
			  } catch (Exception e) {
				  e.printStackTrace();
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
					 if(stateUser != null)
						 stateUser.setUserChanged(false);
					 Dialog.showAlertDialog(mAlertDialog, errorString);
				 }
				// On error only the loading indicator is hidden; isfirst and notices stay as they
				// were.
				custom_dialog.setVisibility(View.INVISIBLE);
			default:
				break;
			}
		}
		private void reflushData() 
		{
			// The first page creates the adapter on notices. A null list leaves isfirst true, so the
			// next load takes this branch again.
			if(isfirst){
				if(msgs!=null)
					notices.addAll(msgs);
				custom_dialog.setVisibility(View.GONE);
				if(msgs!=null){
					adapter = new MyNoticeAdapter(MyNotice.this,notices);
					((XListView)listView).setAdapter(adapter);
					isfirst = false;
					// A first page of 7 notices is under 10, so the list is told there is no more
					// data; a full page of 10 leaves pull-load on.
					if(msgs.size() < 10){
						((XListView)listView).HaveNoDate();
					}
				}
			}else{
				((XListView)listView).stopLoadMore();
				// On later pages an empty or missing list tells the list view there is no more data.
				if(msgs==null || msgs.size()==0){
					((XListView)listView).HaveNoDate();
				}
				// New notices are appended to notices, the list the adapter was built on, and the
				// adapter is then told to redraw.
				if(msgs!=null)
					notices.addAll(msgs);
				msgs = notices;
				adapter.notifyDataSetChanged();	
				custom_dialog.setVisibility(View.GONE);
			}
		}
	}
    //提示用户登录
	private void showDialog(String m) {
		// The shared builder is reset with a title, message and both buttons before each show;
		// confirming opens login and finishes this page, while cancelling clears both login flags.
		mAlertDialog.setTitle(R.string.dialog_tip);
		mAlertDialog.setMessage(m);
		mAlertDialog.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent it = new Intent(MyNotice.this, UserLogin.class);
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
}
