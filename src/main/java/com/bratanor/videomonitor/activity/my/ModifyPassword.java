/*
 * Lets the logged-in user change the password. alterPassword reads the stored user from the local
 * DB and checks, in order: all three fields are filled, the new and confirm values pass
 * Verify.isPassword, the old value equals the stored password, new matches confirm, and the
 * network is up. The first failed check shows a dialog and stops. AlterPasswordTask then posts the
 * old and new passwords. On success it writes the new password back to the local DB and closes the
 * screen.
 */
package com.bratanor.videomonitor.activity.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MyUser;
import com.bratanor.videomonitor.database.DB;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.util.HashMap;
import java.util.Map;

/*
 * 
 * 修改密码页面
 * 
 */
public class ModifyPassword extends BaseActivity implements View.OnClickListener{
private TextView title;
private ImageView back;
private Button submit;
private EditText et_password;
private EditText et_new_password;
private EditText et_affirm;
private ProgressBar pb;
/**
 * Assigned again by alterPassword and by reflushData, each time from DB.getNewInstance, rather
 * than once in onCreate.
 */
private DB dbmanager;
/*旧密码*/
private String password;
/* 新密码 */
private  String new_password;
private Intent intent;
private SuperVodApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		/*资源初始化*/
		initResource();
		/*注册监听器*/
		setListener();
		// First read inside AlterPasswordTask, which only a click can start, so assigning it after
		// setListener still comes before any use.
		application = (SuperVodApplication)getApplication();
	}
	/*
	 * 
	 * 资源初始化
	 */
	private void initResource() {
		back = (ImageView)findViewById(R.id.common_back);
		back.setVisibility(View.VISIBLE);
		title = (TextView)findViewById(R.id.commmon_title);
		title.setText("修改密码");
	    et_password = (EditText)findViewById(R.id.password);
		et_new_password = (EditText)findViewById(R.id.new_password);
		et_affirm = (EditText)findViewById(R.id.affirm);
		submit = (Button)findViewById(R.id.submit);
		pb = (ProgressBar)findViewById(R.id.progressBar1);
	}
		
	/*
	 * 
	 * 设置监听器
	 */
     private void setListener(){
    	 back.setOnClickListener(this);
    	 submit.setOnClickListener(this);
     }
     /*资源处理事件*/
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_back:
			this.finish();
			break;
		case R.id.submit:
			alterPassword();
			break;
		}
	}
	/*
	 * 
	 * 修改密码
	 */
	private void alterPassword(){
		dbmanager = DB.getNewInstance(this);
		MyUser user = dbmanager.queryUser();
		// The old-password field must match this exactly. For example, stored "abc123" and typed
		// "abc123" passes, while "abc124" shows my_password_verify_db.
		String pword = user.getPassword();
		/*如果用户显示密码为空*/
		if("".equals(et_password.getText().toString())||"".equals(et_new_password.getText().toString())||
				"".equals(et_affirm.getText().toString())){
			Dialog.showAlertDialog(mAlertDialog,R.string.my_register_password);
			return;
		}
		/*判断密码是否正常*/
		if(!Verify.isPassword(et_new_password.getText().toString())){
			Dialog.showAlertDialog(mAlertDialog, R.string.my_password_verify);
			return;
		}
		if(!Verify.isPassword(et_affirm.getText().toString())){
			Dialog.showAlertDialog(mAlertDialog, R.string.my_password_verify);
			return;
		}
		/*判断用户旧密码是否正常*/
		if(!et_password.getText().toString().equals(pword)){	//判断原密码是否正确
			Dialog.showAlertDialog(mAlertDialog, R.string.my_password_verify_db);
			return;
		}
		/*判断用户的新建密码是否正常*/
		if(!et_new_password.getText().toString().equals(et_affirm.getText().toString())){	//判断两次的密码是否相同
			Dialog.showAlertDialog(mAlertDialog, R.string.my_verify_password);
			return;
		}
		/*网络数据是否正常*/
		if (Verify.isNetworkAvailable(this)) {
			// The values are kept in fields so the background task can read them without touching
			// the views off the main thread.
			password = et_password.getText().toString().trim();
			new_password =  et_new_password.getText().toString().trim();
			new AlterPasswordTask().execute("");
		} else {
			Dialog.showAlertDialog(mAlertDialog,R.string.dialog_msg_network_fail);
		}
	}
	/*
	 * 
	 * 修改密码  AsyncTask
	 */
	private class AlterPasswordTask extends AsyncTask<String, Void, Integer>{
		
		private final int ALTER_FINISH = 0;
	    private final int ALTER_EXCEPTION = 1;
	    
	    private String errorString;
	    private String pw;
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);// 进度条显示
		}
		protected Integer doInBackground(String... strings) {
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("oldPasswd", password);
			params.put("newPasswd", new_password);
			try {		
				// The return value is cast to String and held in pw; success is decided only by
				// the absence of an exception.
				pw = (String) application.downloadInstance.download(application.get_my_alertPassword, params, HttpRequestType.Post,null);

			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(e);
				return ALTER_EXCEPTION;
			}
			return ALTER_FINISH;
		}
		protected void onPostExecute(Integer result) {
			switch (result) {
			case ALTER_FINISH:
				// 请求成功处理
				reflushData();
				break;
			case ALTER_EXCEPTION:
				// 请求异常处理
				pb.setVisibility(View.INVISIBLE);
				Dialog.showAlertDialog(mAlertDialog, errorString);
				break;
			}
		}
		private void reflushData(){
			pb.setVisibility(View.INVISIBLE);
			dbmanager = DB.getNewInstance(ModifyPassword.this);
			MyUser user = dbmanager.queryUser();
			// Keeping the local copy in step with the server means the next change's old-password
			// check compares against the new value.
			user.setPassword(new_password);
			dbmanager.updataUser(user);
			Toast.makeText(ModifyPassword.this, "修改成功！", Toast.LENGTH_LONG).show();
			ModifyPassword.this.finish();
		}
	}

}
