/*
 * Runs the account-registration screen: the register button checks the form fields in a fixed
 * order and, if all pass, starts a RegisterUser task that posts the trimmed email, nickname and
 * password to the application's register URL. On success the returned MyUser is given the typed
 * email and password, then written to the local DB. Afterwards the shared UserStateChanged flag is
 * set, the "login" preference is written and both this screen and the UserLogin screen are closed.
 * That last step uses UserLogin.LoginExit, which finishes whatever activity UserLogin.onCreate
 * stored in its static field, so a UserLogin instance must have been created before registration
 * completes.
 */
package com.bratanor.videomonitor.activity.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MyUser;
import com.bratanor.videomonitor.database.DB;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.AppUtil;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Register extends BaseActivity implements View.OnClickListener{
	
	private ImageView  back;
	private TextView title;
	private EditText et_email,et_nickname,et_password;
	private Button bt_register;
	private SuperVodApplication application;
	/**
	 * Trimmed copies of the inputs, taken on the UI thread before the task starts, so
	 * doInBackground reads plain strings instead of views.
	 */
	private String email,nickname,password;
	private ProgressBar pb;
	private Intent intent;
	/**
	 * The process-wide flag from UserStateChanged.getState(), set to true once registration
	 * succeeds.
	 */
	private UserStateChanged state ;
	
	private AlertDialog.Builder builder ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		initResource();
		setListener();
	
		 application = (SuperVodApplication) getApplication();
		 state = UserStateChanged.getState();
		 
	} 

	private void initResource() {
		back = (ImageView) findViewById(R.id.common_back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.commmon_title);
		title.setText("注册");
		
		
		et_email = (EditText) findViewById(R.id.mailbox);
		et_nickname = (EditText) findViewById(R.id.nickname);
		et_password = (EditText) findViewById(R.id.password);
		bt_register = (Button) findViewById(R.id.register);
		
		pb = (ProgressBar) findViewById(R.id.progressBar1);
	}

	private void setListener() {
		back.setOnClickListener(this);
		bt_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			Register.this.finish();  
			break;
		case R.id.register:
			registerUser();
			break;
		}
	}

	/**
	 * 向服务器注册用户
	 */
	private void registerUser() {
		// The checks run in order: email not empty, email format, nickname not empty, password not
		// empty, password format, network. The first one that fails shows its message and stops.
		// Emptiness is tested on the untrimmed text, so a nickname of only spaces passes here and
		// is sent as "" after the trim below.
		if(!"".equals(et_email.getText().toString())){
			if(Verify.isEmail(et_email.getText().toString())){
				if(!"".equals(et_nickname.getText().toString())){
					if(!"".equals(et_password.getText().toString())){
						if(Verify.isPassword(et_password.getText().toString())){
							if(Verify.isNetworkAvailable(Register.this)){
									email = et_email.getText().toString().trim();
									nickname = et_nickname.getText().toString().trim();
									password = et_password.getText().toString().trim();
										
									// The "" argument is ignored by doInBackground, which reads
									// the email, nickname and password fields instead.
									new RegisterUser().execute("");
							}else{
								Dialog.showAlertDialog(mAlertDialog, R.string.dialog_msg_network_fail);
							}
						}else {
							Dialog.showAlertDialog(mAlertDialog, R.string.my_password_verify);
						}
					}else {
						Dialog.showAlertDialog(mAlertDialog, R.string.my_register_password);
					}
				}else {
					Dialog.showAlertDialog(mAlertDialog, R.string.my_register_nickname);
				}
			}else{
				Dialog.showAlertDialog(mAlertDialog, "邮箱格式不正确请重新输入！");
			}
		}else {
			Dialog.showAlertDialog(mAlertDialog, R.string.my_register_mailbox);
		}
		
		
	}
	
	
	/**
	 * Posts the registration form off the UI thread. It hands its outcome to onPostExecute as
	 * REGISTER_FINISH or REGISTER_EXCEPTION, and on success stores the user locally.
	 */
	private class RegisterUser extends AsyncTask<String, Void, Integer>{
		private final int REGISTER_FINISH = 0;
		private final int REGISTER_EXCEPTION = 1;
		
		private String errorString;
		
		private DB dbmanager ;
		private MyUser myUser;

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}


		@Override
		protected Integer doInBackground(String... params) {
			Map<String, Object> form = new HashMap<String, Object>();
			form.put("email", email);
			form.put("nickName", nickname);
			form.put("passwd", password);
			
			
			// An anonymous TypeToken subclass keeps the generic type MyUser at runtime, so
			// download can deserialize the response into that class.
			Type type = new TypeToken<MyUser>() {
			}.getType();

			try {
				myUser = (MyUser) application.downloadInstance.download(application.get_my_register, form, HttpRequestType.Post, type);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the request is turned into a displayable message by
				// errorCodeInstance. It is shown later on the UI thread, because doInBackground
				// cannot touch views.
				errorString = application.errorCodeInstance.getErrorString(e);
				return REGISTER_EXCEPTION;
			}

			return REGISTER_FINISH;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case REGISTER_FINISH:
				// The stored user gets the email and password as typed here, which UserLogin.init
				// later reads back to prefill its fields.
				myUser.setEmail(email);
				myUser.setPassword(password);
				this.reflushData();
				break;
			case REGISTER_EXCEPTION:
				// The progress bar is hidden on both outcomes; on success reflushData hides it.
				pb.setVisibility(View.INVISIBLE);
				Dialog.showAlertDialog(mAlertDialog, errorString);
				break;
			}

		}
		
		private void reflushData(){
			pb.setVisibility(View.INVISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  

			//隐藏软键盘
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
			InputMethodManager.HIDE_NOT_ALWAYS);
			// The DB keeps whatever queryUser returns: insert when it finds nothing, otherwise
			// update the existing record with the new user.
			dbmanager = DB.getNewInstance(Register.this);
			MyUser userinfo=null;
			userinfo = dbmanager.queryUser();
			state.setUserChanged(true);
			
			if(userinfo==null){
				dbmanager.insertUser(myUser);
			}else{
				dbmanager.updataUser(myUser);
			}
			application.loginFlag = false;
			application.instationLogin = false;
			// Writes login=1 to the app preferences, the same key and value the email-login path
			// writes.
			AppUtil.getUtil(Register.this).getEditor().putInt("login", 1).commit();
			// Closes the UserLogin screen held in its static context first, then this activity, so
			// neither remains on the back stack.
			UserLogin.LoginExit(); 
			Register.this.finish();
			}
	}
	
}
