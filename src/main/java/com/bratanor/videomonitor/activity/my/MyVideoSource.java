/*
 * Lists the current account's video sources in up to three expandable groups (created, authorised,
 * shared) and starts playback of the device the user taps. onCreate builds the dialog builder,
 * takes the UserStateChanged state and sets up the views. VideoSourceType then downloads a
 * MyVideoSourceInfo, and its reflushData turns the mine, auth and share lists into parallel group
 * titles and child lists for MyVideoSourceAdapter. A child click stores the selected position on
 * the adapter and passes the row's tagged deviceId and intro to StartPlay. A failed load shows the
 * error, or for one error code offers to open UserLogin.
 */
package com.bratanor.videomonitor.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.adapter.MyVideoSourceAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MyVideoSourceInfo;
import com.bratanor.videomonitor.bean.VideoSource;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyVideoSource extends BaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener {
    private TextView title;
    private ImageView back;
    private ExpandableListView expandableListView;
    /**
     * Declaring this field hides BaseActivity's mAlertDialog inside this class; it is created in
     * onCreate and reused by showDialog.
     */
    private AlertDialog.Builder mAlertDialog;
    private SuperVodApplication application;
    private List<VideoSource> share;
    private List<VideoSource> mine;
    private List<VideoSource> auth;
    private MyVideoSourceAdapter mca;
    private ProgressBar pb;
    private UserStateChanged state;
    /**
     * Group titles; title i names the child list item_list.get(i), and both lists are built in the
     * same order.
     */
    private List<String> group_list=new ArrayList<String>();
    private List<List<VideoSource>> item_list=new ArrayList<List<VideoSource>>();
    private List<List<Integer>> item_list2=new ArrayList<List<Integer>>();
    /**
     * Copies of the server lists, so item_list holds lists owned by this activity.
     */
    private List<VideoSource> minelist = new ArrayList<VideoSource>();
    private List<VideoSource> authlist = new ArrayList<VideoSource>();
    private List<VideoSource> sharelist = new ArrayList<VideoSource>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_video_source);
        application = (SuperVodApplication) getApplication();
        mAlertDialog = new AlertDialog.Builder(this);
        // state is fetched before the task starts because the error handling in onPostExecute may
        // clear its user-changed flag.
        state = UserStateChanged.getState();
        initProgress();
        initResource();
        initData();
        setListener();
    }

    private void initResource() {
        this.back = (ImageView) findViewById(R.id.common_back);
        this.back.setVisibility(View.VISIBLE);
        this.title = (TextView) findViewById(R.id.commmon_title);
        this.title.setText("我的视频源");
        this.expandableListView = (ExpandableListView) findViewById(R.id.video_source_list);
        this.pb = (ProgressBar) findViewById(R.id.progressBar1);
    }
    private void setListener() {
        this.back.setOnClickListener(this);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // The selection key is the string "group,child", for example "1,0" for the first
                // child of the second group; notifyDataSetChanged redraws the rows with it.
                mca.setPosition(groupPosition + "," + childPosition);
                mca.notifyDataSetChanged();
                View nameView = v.findViewById(R.id.my_video_name);
                View introView = v.findViewById(R.id.my_video_intro);
                String deviceId = (String) nameView.getTag();
                String intro = (String) introView.getTag();
                // A row without a deviceId tag only updates the selection and starts no playback.
                if(deviceId != null){
                    StartPlay.startDeviceDetailPlay(MyVideoSource.this, deviceId,intro);
                }

                // Returning false reports the child click as not handled.
                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_back:
            finish();

            break;
        }
    }
    private void initData(){

            if(Verify.isNetworkAvailable(MyVideoSource.this)){
                new VideoSourceType().execute("");
            }else{
                Dialog.showAlertDialog(this.mAlertDialog, R.string.dialog_msg_network_fail);
            }

    }

    private class VideoSourceType extends AsyncTask<String, Void, Integer>{
        private String errorString = null;
        private String errorCode;
        private final int STATE_FINISH = 0;
        private final int STATE_EXCEPTION = 1;
        private MyVideoSourceInfo mvsi;
        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }
        @Override
        protected Integer doInBackground(String... keyword) {
            Type type = new TypeToken<MyVideoSourceInfo>() {}.getType();
            try {
                mvsi = (MyVideoSourceInfo) application.downloadInstance.download(application.get_my_video_source, null, HttpRequestType.Get, type);
            } catch (Exception e) {
                errorString = application.errorCodeInstance.getErrorString(e);
                // errorCode is copied from the shared errorCodeInstance field right after this
                // exception is handled.
                errorCode = application.errorCodeInstance.errorCode;
                return STATE_EXCEPTION;
            }
            return STATE_FINISH;
        }
        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
            case STATE_EXCEPTION:
                if(errorCode != null){
                    // The comparison ignores case. This code clears the user-changed flag (if
                    // state exists) and offers login; any other code only shows errorString.
                    if(errorCode.equalsIgnoreCase("10013")){
                        if(state != null){
                            state.setUserChanged(false);
                        }
                        showDialog("您尚未登录，是否登陆");
                    }
                    else{
                        Dialog.showAlertDialog(MyVideoSource.this.mAlertDialog,errorString);
                    }
                }else{
                    // With no error code, the message is shown and the user-changed flag is also
                    // cleared.
                    Dialog.showAlertDialog(MyVideoSource.this.mAlertDialog, errorString);
                    state.setUserChanged(false);
                }
                // pb is hidden on every error path, after the dialog has been requested.
                pb.setVisibility(View.INVISIBLE);
                break;
            case STATE_FINISH:
                reflushData();
                break;
            }
        }

        private void reflushData() {
            share = mvsi.getShare();
            mine = mvsi.getMine();
            auth = mvsi.getAuth();
            // A title is added only for a non-null, non-empty list, in the fixed order mine, auth,
            // share. For example, empty mine, null auth and two shared sources give one title,
            // 获分享的, and group 0 then holds those two sources.
            if(mine != null && mine.size()!=0){
                group_list.add("我创建的");
            }
            if(auth != null && auth.size()!=0){
                group_list.add("获授权的");
            }
            if(share != null && share.size()!=0){
                group_list.add("获分享的");
            }
            // Each non-null list is copied on its own, so a missing list drops only its own group.
            if(mine != null)
                for(VideoSource vs: mine){
                    minelist.add(vs);
                }
            if(auth != null)
                for(VideoSource vs: auth){
                    authlist.add(vs);
                }
            if(share != null)
                for(VideoSource vs: share){
                    sharelist.add(vs);
                }
            // The child lists are added under the same non-empty checks as the titles, so group i
            // lines up with item list i.
            if(minelist.size()!=0){
                item_list.add(minelist);
            }
            if(authlist.size()!=0){
                item_list.add(authlist);
            }
            if(sharelist.size()!=0){
                item_list.add(sharelist);
            }
            mca = new MyVideoSourceAdapter(MyVideoSource.this);
            mca.setData(group_list,item_list,item_list2);
            expandableListView.setGroupIndicator(null);
            expandableListView.setAdapter(mca);
            // Every group starts expanded; with the indicator set to null on the line above, no
            // group arrow is drawn.
            for (int i = 0; i < mca.getGroupCount(); i++){
                expandableListView.expandGroup(i);
            }
            pb.setVisibility(View.INVISIBLE);
        }
    }
    /*
     * 未登录时提示是否跳转登录的对话框
     */
    private void showDialog(String message) {

        // The shared builder is set up again on each call, replacing its title, message and both
        // buttons.
        mAlertDialog.setTitle(R.string.dialog_tip);
        mAlertDialog.setMessage(message);
        mAlertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent it = new Intent(MyVideoSource.this, UserLogin.class);
                startActivity(it);
                // The activity finishes after starting UserLogin, so it does not stay on the back
                // stack behind the login screen.
                finish();
            }
        });

        mAlertDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(state!=null){
                    state.setUserChanged(false);
                }
                // Declining also sets the application's loginFlag to false, in addition to
                // clearing the state flag.
                application.loginFlag = false;
                dialog.dismiss();
            }
        });
        mAlertDialog.show();
    }



}
