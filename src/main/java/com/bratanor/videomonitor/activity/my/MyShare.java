/*
 * Shows which users a device is shared with, and lets the user add or cancel those shares.
 * onCreate reads the deviceId extra, then ReadShareList fetches the list through
 * application.downloadInstance and fills shareList, which backs MyShareAdapter and the count
 * label. Adding (AddShareList, operation "1") and cancelling (CancelShare, operation "2") both
 * post to get_my_addshare, and on success each starts ReadRefreshList, which clears and refills
 * shareList. shareAccount and cancleShare are set on the UI thread before their task starts and
 * are read in that task's doInBackground.
 */
package com.bratanor.videomonitor.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.adapter.MyShareAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MyShareInfo;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyShare extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    private TextView title;
    /**
     * Replaced by a new MyShareAdapter on every load and refresh rather than updated in place.
     */
    private MyShareAdapter msa;
    private ImageView back;
    private EditText et_share;
    private ListView lv_share;
    private Button bt_share;
    private ProgressBar pb;
    private TextView tv_user;
    /**
     * Device id from the launching Intent's deviceId extra; when it is null, every task sends its
     * request with an empty parameter map.
     */
    private String device;
    /**
     * Account read from the long-pressed row's tv_account tag and sent by CancelShare as toUserId.
     */
    private String cancleShare;
    /**
     * Trimmed text of et_share, captured by addShare just before AddShareList starts.
     */
    private String shareAccount;
    private SuperVodApplication application;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_share);

        // initResource has to run first because setListener and initData use the views it looks
        // up.
        initResource();
        setListener();
        initData();

    }

    private void setListener() {
        this.back.setOnClickListener(this);
        this.bt_share.setOnClickListener(this);
        // A long press on a row opens the cancel-share confirmation dialog.
        this.lv_share.setOnItemLongClickListener(this);
    }

    private void initResource(){
        this.back = (ImageView) findViewById(R.id.common_back);
        this.back.setVisibility(View.VISIBLE);
        this.title = (TextView) findViewById(R.id.commmon_title);
        this.title.setText("分享");
        this.lv_share = (ListView) findViewById(R.id.lv_share);
        this.bt_share  = (Button) findViewById(R.id.bt_share);
        this.tv_user = (TextView) findViewById(R.id.tv_user);
        this.et_share = (EditText) findViewById(R.id.et_share);
        this.pb = (ProgressBar) findViewById(R.id.progressBar1);
    }
    private void initData(){
        //获取设备id
        this.device = getIntent().getStringExtra("deviceId");
        application = (SuperVodApplication) getApplication();
        // Without a network the list is not requested; only the network alert is shown.
        if(Verify.isNetworkAvailable(this)){
            new ReadShareList().execute("");
        }
        else{
            Dialog.showAlertDialog(this.mAlertDialog, R.string.dialog_msg_network_fail);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.common_back:
            finish();
            break;
        case R.id.bt_share:
            addShare();
            break;
        }

    }

    private void addShare() {
        // The input is trimmed before the Verify.isEmpty check, so surrounding spaces are neither
        // checked nor sent.
        if(!Verify.isEmpty(et_share.getText().toString().trim())){
            shareAccount = et_share.getText().toString().trim();            
            if(Verify.isNetworkAvailable(MyShare.this)){
                new AddShareList().execute("");
            }else{
                Dialog.showAlertDialog(this.mAlertDialog, R.string.dialog_msg_network_fail);
            }
        }else{
            Dialog.showAlertDialog(this.mAlertDialog, R.string.my_register_mailbox);
        }
    }

    /**
     * Posts a share of device to shareAccount with operation "1"; the value download returns is
     * not used, so success only means that no exception was thrown.
     */
    private class AddShareList extends AsyncTask<String,Void,Integer>{
        private final int STATE_FINISH = 0;
        private final int STATE_EXCEPTION = 1;
        private String operation = "1";
        private String errorString;

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            Map<String,Object> params = new HashMap<String, Object>();
            if(device != null){
                params.put("deviceId", device);
                params.put("toUserId", shareAccount);
                params.put("operation", operation);
            }
            try{
                application.downloadInstance.download(application.get_my_addshare, params, HttpRequestType.Post, null);
            }
            //如果下载中出现异常，则出现提示框
            catch (Exception e) {
                e.printStackTrace();
                // errorString is written on the background thread and read in onPostExecute, which
                // AsyncTask runs only after doInBackground has returned.
                errorString = application.errorCodeInstance.getErrorString(e);
                return STATE_EXCEPTION;
            }

            return STATE_FINISH;
        }
        @Override
        protected void onPostExecute(Integer result) {
            switch(result){
            case STATE_EXCEPTION:
                pb.setVisibility(View.INVISIBLE);
                Dialog.showAlertDialog(mAlertDialog,errorString);
                break;
            case STATE_FINISH:
                reflushData();
                break;
            }

        }
        private void reflushData() {
            // The progress bar is hidden as soon as ReadRefreshList is queued, not when the reload
            // finishes.
            new ReadRefreshList().execute("");
            pb.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        
    }
    /**
     * Loads the share list for the first time. Unlike ReadRefreshList, it does not clear shareList
     * first, so it is only run once, from initData.
     */
    private class ReadShareList extends AsyncTask<String,Void,Integer>{

        private final int STATE_FINISH = 0;
        private final int STATE_EXCEPTION = 1;
        private List<MyShareInfo> myShareInfos;
        private String errorString;
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }
        @Override
        protected Integer doInBackground(String... arg0) {
            Map<String,Object> params = new HashMap<String, Object>();
            if(device != null){
                params.put("deviceId", device);
            }
            Type type = new TypeToken<List<MyShareInfo>>(){}.getType();
            try {
                // The Gson TypeToken captures the generic List<MyShareInfo> type, which a class
                // literal cannot express; download's Object result is then cast unchecked.
                myShareInfos = (List<MyShareInfo>) application.downloadInstance.download(application.get_my_share, params, HttpRequestType.Get, type);
            } catch (Exception e) {
                e.printStackTrace();
                errorString = application.errorCodeInstance.getErrorString(e);
                return STATE_EXCEPTION;
            } 
            return STATE_FINISH;
        }
        protected void onPostExecute(Integer result) {
            switch(result){
            case STATE_EXCEPTION:
                pb.setVisibility(View.INVISIBLE);
                Dialog.showAlertDialog(mAlertDialog,errorString);
                break;
            case STATE_FINISH:
                reflushData();
                break;
            }


        }
        private void reflushData() {
            msa = new MyShareAdapter(MyShare.this);
            // Entries are appended to the activity-wide shareList. A null list from the server
            // would throw here, because only exceptions from download are handled.
            for(MyShareInfo m:myShareInfos){
                shareList.add(m);
            }
            msa.setData(shareList);
            lv_share.setAdapter(msa);
            // The count comes from this response, not from shareList. Both match only while
            // shareList was empty before the append.
            tv_user.setText("已分享给"+myShareInfos.size()+"个用户");
            pb.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Reloads the list after an add or a cancel. shareList is cleared in onPreExecute, on the UI
     * thread, before the download starts, so the old rows are dropped and not duplicated.
     */
    private class ReadRefreshList extends AsyncTask<String,Void,Integer>{

        private final int STATE_FINISH = 0;
        private final int STATE_EXCEPTION = 1;
        private List<MyShareInfo> myShareInfos;
        private String errorString;
        protected void onPreExecute() {
            // Runs on the UI thread, as onPostExecute does, so shareList is never touched from the
            // background thread.
            shareList.clear();
        }
        @Override
        protected Integer doInBackground(String... arg0) {
            Map<String,Object> params = new HashMap<String, Object>();
            if(device != null){
                params.put("deviceId", device);
            }
            Type type = new TypeToken<List<MyShareInfo>>(){}.getType();
            try {
                myShareInfos = (List<MyShareInfo>) application.downloadInstance.download(application.get_my_share, params, HttpRequestType.Get, type);
            } catch (Exception e) {
                e.printStackTrace();
                errorString = application.errorCodeInstance.getErrorString(e);
                return STATE_EXCEPTION;
            } 
            return STATE_FINISH;
        }
        protected void onPostExecute(Integer result) {
            switch(result){
            case STATE_EXCEPTION:
                pb.setVisibility(View.INVISIBLE);
                Dialog.showAlertDialog(mAlertDialog,errorString);
                break;
            case STATE_FINISH:
                reflushData();
                break;
            }


        }
        private void reflushData() {
            msa = new MyShareAdapter(MyShare.this);
            for(MyShareInfo m:myShareInfos){
                shareList.add(m);
            }
            msa.setData(shareList);
            lv_share.setAdapter(msa);
            tv_user.setText("已分享给"+myShareInfos.size()+"个用户");
            // The input box is cleared after any successful reload, including the one that follows
            // a cancel.
            et_share.setText("");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2,
            long arg3) {
        View tv_account= view.findViewById(R.id.tv_account);
        // The account comes from the row view's tag, so the adapter has to set it on tv_account; a
        // row without a tag leaves cancleShare null.
        cancleShare = (String) tv_account.getTag();
        dialog();
        return false;
    }

    private void dialog(){
        AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
        builder.setMessage("确定要删除这条消息吗？");
        builder.setTitle("提示");

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button starts CancelShare. Unlike addShare, no network check is
                // made first.
                new CancelShare().execute("");

            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();

    }
    /**
     * Sends operation "2" for cancleShare to the same endpoint AddShareList uses, and shows
     * BaseActivity's mProgressDlg instead of pb.
     */
    private class CancelShare extends AsyncTask<String,Void,Integer>{

        private final int STATE_FINISH = 0;
        private final int STATE_EXCEPTION = 1;
        private String operation = "2";
        private String errorString;
        protected void onPreExecute() {
            mProgressDlg.show();
        }
        @Override
        protected Integer doInBackground(String... arg0) {
            Map<String,Object> params = new HashMap<String, Object>();
            if(device != null){
                params.put("deviceId", device);
                params.put("toUserId", cancleShare);
                params.put("operation", operation);
            }
            try  {
                application.downloadInstance.download(application.get_my_addshare, params, HttpRequestType.Post, null);
            } catch (Exception e) {
                e.printStackTrace();
                errorString = application.errorCodeInstance.getErrorString(e);
                return STATE_EXCEPTION;
            } 
            return STATE_FINISH;
        }
        protected void onPostExecute(Integer result) {
            switch(result){
            case STATE_EXCEPTION:
                if (mProgressDlg != null && mProgressDlg.isShowing()) {
                    mProgressDlg.dismiss();
                }
                Dialog.showAlertDialog(mAlertDialog,errorString);
                break;
            case STATE_FINISH:
                reflushData();
                break;
            }
        }
        private void reflushData() {
            new ReadRefreshList().execute("");
            // The progress dialog is dismissed once the refresh task is queued, before its result
            // arrives.
            mProgressDlg.dismiss();
        }

    }
    /**
     * Appended to by both list tasks; ReadRefreshList empties it first, while ReadShareList adds
     * to whatever it already holds.
     */
    private List<MyShareInfo> shareList = new ArrayList<MyShareInfo>(); 
}
