/*
 * Loads one organisation's details from the server and shows them in an expandable list. The first
 * group row is the organisation itself, and each further group row is one of its groups, with that
 * group's devices as its children. CategroyTask fills the shared groups and childs lists on each
 * resume and builds a new QQListAdapter over them. That adapter sends messages to TuantiHandler,
 * which starts a join (or opens a check screen first), a quit, or the login screen. JoinTask and
 * QuitTask post to the submit URL, broadcast "group", then run ReloadTask, which rebuilds the same
 * lists in place and refreshes the existing adapter.
 */
package com.bratanor.videomonitor.activity.tuantixiangqing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.my.UserLogin;
import com.bratanor.videomonitor.activity.my.UserStateChanged;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.AttentDeviceBeen;
import com.bratanor.videomonitor.bean.TuantiXiangqingGroup;
import com.bratanor.videomonitor.bean.TuantiXingqing;
import com.bratanor.videomonitor.bean.TuantixiangqingTitle;
import com.bratanor.videomonitor.customview.CustomDialog;
import com.bratanor.videomonitor.customview.QQListAdapter;
import com.bratanor.videomonitor.customview.QQListView;
import com.bratanor.videomonitor.customview.TuantiXiangQingDialog;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团体详情
 */
public class TuantiXingqingAct extends Activity implements View.OnClickListener {
    private ImageView backButton;
    /**
     * Created in CategroyTask.onPostExecute and in the handler's default case; ReloadTask only
     * feeds rebuilt lists into it, so a reload needs an earlier load to have finished.
     */
    private QQListAdapter adapter;
    private QQListView exList;
    /**
     * When false, the next onResume skips its reload and sets the flag back to true. It is public
     * static, so code outside this class can clear it.
     */
    public static boolean isplay = true;
    private CustomDialog customDialog;
    /**
     * Set from the response, then blanked while group rows are built, which is why requests send
     * intentOrgId instead.
     */
    private String orgId; 
    private TextView titTextView;
    private TuantiXiangQingDialog dialog;
    private LinearLayout lindia = null;
    private SuperVodApplication application;
    /**
     * Registered for the "login" action in initview and unregistered in onDestroy.
     */
    private MyBroadcaseReceive myBroadcaseReceive;
    /**
     * Refreshed from UserStateChanged right before each request and sent as the "loginTag"
     * parameter.
     */
    private boolean loginTag;
    private TuantiHandler handler;
    /**
     * The organisation id from the launching intent's "orgId" extra; every request and both check
     * screens use it.
     */
    private String intentOrgId;
    /**
     * needCheck, checkType and checkMsg are working copies that the row-building loops reset to
     * "". The org* copies keep the organisation-level values that TuantiHandler reads when a join
     * is requested.
     */
    private String needCheck = "";
    private String orgNeedCheck="";
    private String checkType = "";
    private String orgCheckType="";
    private String orgCheckMsg="";
    private String checkMsg = "";
    private String orgName = "";
    private String trueName = "";
    /**
     * Set to true on every resume; it is public static, so other code can read it.
     */
    public static boolean stick = true;
    /**
     * Set back to true whenever a join or quit attempt ends, fails, or cannot start because the
     * network is down.
     */
    public static boolean clicl_click = true;
    /**
     * Keeps the organisation name for the title, because orgName is reset to "" for each group
     * row.
     */
    private String initorgName="";
    /**
     * application and customDialog are assigned before initview because initview dismisses the
     * dialog. initData runs after it and reads the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuantixiangqing);
        application = (SuperVodApplication) getApplication();
        customDialog = new CustomDialog(this, "", R.style.CustomDialog, 0.8f);
        initview();
        initData();
    }
    /**
     * Parallel lists. groups.get(i) holds row i under key "g", and childs.get(i) holds that row's
     * children under key "c". Index 0 is the organisation with one fixed child. For example, a
     * reply with two groups gives three entries in each list.
     */
    List<Map<String, TuantixiangqingTitle>> groups = new ArrayList<Map<String, TuantixiangqingTitle>>();
    List<List<Map<String, AttentDeviceBeen>>> childs = new ArrayList<List<Map<String, AttentDeviceBeen>>>();

    /**
     * Each time the screen comes back online, the lists are cleared and CategroyTask is started
     * again. If isplay is false, that single resume is skipped and the flag is reset. When
     * offline, it only hides the loading views and shows a toast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stick = true;
        if (Verify.isNetworkAvailable(TuantiXingqingAct.this)) {
            if(isplay){
                // CategroyTask appends to these lists, so without clearing them every resume would
                // duplicate all rows.
                if(groups!=null&&childs!=null){
                   groups.clear();
                   childs.clear();
                   }
                if(isfirst){
                customDialog.show();
                }else{
                    lindia.setVisibility(View.GONE);
                    customDialog.dismiss();
                }
                 customDialog.show();
                 new CategroyTask().execute();
                     
            }else{
                isplay=true;
            }
          
        } else {
            lindia.setVisibility(View.GONE);
            customDialog.dismiss();
            Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Any key pressed while the loading dialog is showing only dismisses the dialog; otherwise
     * Back finishes the activity. In both cases the event is then passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("11111111111111111111111");
        if (customDialog.isShowing()) {
            customDialog.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pairs with the registerReceiver call in initview.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcaseReceive);
    }

    /**
     * Registers the login receiver, hides the loading views, and puts a header built from
     * R.layout.group on the list. The adapter is set later, once data arrives.
     */
    private void initview() {
        myBroadcaseReceive = new MyBroadcaseReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login");
        registerReceiver(myBroadcaseReceive, intentFilter);
        lindia = (LinearLayout) findViewById(R.id.lin_dia);
        lindia.setVisibility(View.GONE);
        customDialog.dismiss();
        exList = (QQListView) findViewById(R.id.home_expandableListView);
        exList.setHeaderView(getLayoutInflater().inflate(R.layout.group, exList,
                false));
        backButton = (ImageView) findViewById(R.id.title_bac);
        backButton.setOnClickListener(this);
        titTextView = (TextView) findViewById(R.id.title_title);
        titTextView.setTextColor(Color.WHITE);
    }

   

    /**
     * True until the first CategroyTask succeeds; onResume uses it to choose how to treat the
     * loading views.
     */
    private boolean isfirst=true;

    /**
     * The intent's id is copied to intentOrgId because orgId is overwritten by every response.
     */
    private void initData() {
        orgId = getIntent().getStringExtra("orgId");
        intentOrgId = orgId;
        handler = new TuantiHandler();
        dialog = new TuantiXiangQingDialog(this);
       
       
    }

    /** A failed join or quit closes the loading views, tells why and lets the button be tapped again. */
    private void joinOrQuitFailed(String errorStr) {
        lindia.setVisibility(View.GONE);
        customDialog.dismiss();
        Toast.makeText(getApplicationContext(), errorStr,
                Toast.LENGTH_SHORT).show();
        clicl_click = true;
    }


    /**
     * Only the title back button is handled; other ids fall through with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_bac:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * First load of the organisation details. The request runs in doInBackground, and the result
     * is turned into list rows and a new adapter in onPostExecute on the UI thread.
     */
    @SuppressLint("NewApi")
    public class CategroyTask extends AsyncTask<String, Void, Integer> {
        private final int STATE_FINISH = 1;
        private final int STATE_ERROR = 0;
        private String errorStr;
        TuantiXingqing tuantiXingqing = null;

        @Override
        protected void onPreExecute() {
            customDialog.show();
        }

        @Override
        protected Integer doInBackground(String... paras) {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            // The intent's id is used because orgId may already have been reset to "" by an
            // earlier build.
            paramMap.put("orgId", intentOrgId);
            loginTag = UserStateChanged.getState().isUserChanged();
            paramMap.put("loginTag", loginTag);
            Type categoryType = new TypeToken<TuantiXingqing>() {
            }.getType();
            try {
                tuantiXingqing = (TuantiXingqing) application.downloadInstance
                        .download(application.getTuantiXiangqing_url,
                                paramMap, HttpRequestType.Get, categoryType);
                System.out.println("团体详情" + orgId + tuantiXingqing);
            } catch (Exception e) {
                errorStr = application.errorCodeInstance.getErrorString(e);
                e.printStackTrace();
                return STATE_ERROR;
            }
            return STATE_FINISH;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success a new adapter is set even when the reply is null. The list then shows
            // whatever the lists already hold, and the title keeps its earlier value.
            if (result == STATE_FINISH) {
                lindia.setVisibility(View.GONE);
                if (tuantiXingqing != null) {
                    orgId =  tuantiXingqing.getOrgId();
                    orgName = tuantiXingqing.getOrgName();
                    // Captured before the group loop resets orgName, so the title shows the
                    // organisation and not "".
                    initorgName=orgName;
                    String poster =  tuantiXingqing.getPoster();
                    String desc = tuantiXingqing.getDesc();
                    String memberCount = tuantiXingqing.getMemberCount();
                    String userStatus = tuantiXingqing.getUserStatus();
                    needCheck = tuantiXingqing.getNeedCheck();
                    // The org* copies are taken before the loop below resets needCheck, checkType
                    // and checkMsg to "".
                    orgNeedCheck = needCheck;
                    checkType = tuantiXingqing.getCheckType();
                    orgCheckType = checkType;
                    checkMsg = tuantiXingqing.getCheckMsg();
                    orgCheckMsg = checkMsg;
                    // An empty groupId and groupName mark this row as the organisation header and
                    // not a group.
                    String groupId = "";
                    String groupName = "";
                    TuantixiangqingTitle tuantixiangqingTitle= new TuantixiangqingTitle(
                            orgId, orgName, poster, desc, memberCount,
                            userStatus, needCheck, checkType, checkMsg,
                            groupId, groupName);
                    Map<String, TuantixiangqingTitle> group = new HashMap<String, TuantixiangqingTitle>();
                    group.put("g", tuantixiangqingTitle);
                    groups.add(group);
                    List<Map<String, AttentDeviceBeen>> child = new ArrayList<Map<String, AttentDeviceBeen>>();
                    Map<String, AttentDeviceBeen> childdata = new HashMap<String, AttentDeviceBeen>();
                    // The header group always gets exactly one child entry, built from constant
                    // literal values.
                    childdata.put("c", new AttentDeviceBeen(
                            "四十", "十分", "十分", "如果", "四十",
                            "舒服点"));
                    child.add(childdata);
                    childs.add(child);
                    List<TuantiXiangqingGroup> list = tuantiXingqing.getGroups();
                    // getGroups() and each group's getDevices() must return lists; a null from
                    // either would throw here.
                    if (list.size() > 0) {

                        for (int i = 0; i < list.size(); i++) {
                            
                            String groupId1 =   list.get(i).getGroupId();
                            String groupName1 =  list.get(i).getGroupName();
                            // Each group row carries only its groupId and groupName, so every
                            // organisation field is reset to "" before the row is built.
                            orgId = "";
                            orgName = "";
                             poster = "";
                             desc = "";
                             memberCount = "";
                             userStatus = "";
                             needCheck = "";
                             checkType = "";
                             checkMsg = "";
                            TuantixiangqingTitle tuantixiangqingTitle1 = new TuantixiangqingTitle(
                                    orgId, orgName, poster, desc, memberCount,
                                    userStatus,needCheck, checkType, checkMsg, groupId1,
                                    groupName1);
                            Map<String, TuantixiangqingTitle> group1 = new HashMap<String, TuantixiangqingTitle>();
                            group1.put("g", tuantixiangqingTitle1);
                            groups.add(group1);
                            List<Map<String, AttentDeviceBeen>> child1 = new ArrayList<Map<String, AttentDeviceBeen>>();
                            List<AttentDeviceBeen> devices = list.get(i).getDevices();
                            // Each device of group i becomes one child map under key "c". A group
                            // with no devices gets an empty child list, which keeps groups and
                            // childs the same length.
                            for (int j = 0; j < devices.size(); j++) {
                                Map<String, AttentDeviceBeen> childdata1 = new HashMap<String, AttentDeviceBeen>();
                                childdata1.put("c", devices.get(j));
                                child1.add(childdata1);
                            }
                            childs.add(child1);
                        }

                    }
                }
                // Both the header layout and the child layout use the same "g" and "c" keys that
                // the rows were stored under.
                customDialog.dismiss();
                titTextView.setText(initorgName);
                adapter = new QQListAdapter(handler, TuantiXingqingAct.this,
                        exList, groups, R.layout.group, new String[] { "g" },
                        new int[] { R.id.groupto }, childs, R.layout.child,
                        new String[] { "c" }, new int[] { R.id.childto });
                exList.setAdapter(adapter);
                isfirst=false;
                // Expands the first real group only when the organisation has exactly one group.
                // For example, one server group gives groups.size() of 2 (header plus group), so
                // index 1 is opened; with two server groups the size is 3 and nothing expands.
                if(groups.size()==2){
                  exList.expandGroup(1);  
                }
            } else {
                // Failure shows a fixed toast rather than errorStr.
                lindia.setVisibility(View.GONE);
                customDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器异常",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a quit request (operation 2) for intentOrgId. On success it broadcasts "group" and
     * reloads the list; on failure it reports through joinOrQuitFailed.
     */
    @SuppressLint("NewApi")
    public class QuitTask extends AsyncTask<String, Void, Integer> {
        private final int STATE_FINISH = 1;
        private final int STATE_ERROR = 0;
        private String errorStr;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... paras) {
            System.out.println("2222222222222");
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("orgId", intentOrgId);
            // The same submit URL is used for both joining and quitting; operation 1 joins and
            // operation 2 quits.
            paramMap.put("operation", 2);
            paramMap.put("checkMsg", "");
            loginTag = UserStateChanged.getState().isUserChanged();
            paramMap.put("loginTag", loginTag);
            try {
                // A null type is passed and the result is ignored; only the absence of an
                // exception counts as success.
                application.downloadInstance.download(
                        application.getSubmitAddGroupMess_url, paramMap,
                        HttpRequestType.Post, null);
            } catch (Exception e) {
                errorStr = application.errorCodeInstance.getErrorString(e);
                e.printStackTrace();
                return STATE_ERROR;
            }
            return STATE_FINISH;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == STATE_FINISH) {
                System.out.println("退出成功--------------------------");
                Intent intent = new Intent();
                // A "group" broadcast is sent so other screens that listen for it can refresh. The
                // ReloadTask started next then updates this screen.
                intent.setAction("group");
                sendBroadcast(intent);
                new ReloadTask().execute();
                
            } else {
                joinOrQuitFailed(errorStr);
            }

        }
    }

    /**
     * Sends a join request (operation 1) with an empty checkMsg. Success and failure follow the
     * same path as QuitTask.
     */
    @SuppressLint("NewApi")
    public class JoinTask extends AsyncTask<String, Void, Integer> {
        private final int STATE_FINISH = 1;
        private final int STATE_ERROR = 0;
        private String errorStr;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... paras) {
            System.out.println(intentOrgId+"------gggHHH---------");
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("orgId", intentOrgId);
            paramMap.put("operation", 1);
            paramMap.put("checkMsg", "");
            loginTag = UserStateChanged.getState().isUserChanged();
            paramMap.put("loginTag", loginTag);
            try {
                // The reply is cast to String here; a reply of another type would throw
                // ClassCastException, which the catch turns into STATE_ERROR.
                String s=(String) application.downloadInstance.download(
                        application.getSubmitAddGroupMess_url, paramMap,
                        HttpRequestType.Post, null);
                System.out.println(s+"加入状态");
            } catch (Exception e) {
                errorStr = application.errorCodeInstance.getErrorString(e);
                e.printStackTrace();
                return STATE_ERROR;
            }
            return STATE_FINISH;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == STATE_FINISH) {
                System.out.println("加入成功--------------------------");
                Intent intent = new Intent();
                intent.setAction("group");
                sendBroadcast(intent);
                new ReloadTask().execute();
            } else {
                joinOrQuitFailed(errorStr);
            }
        }
    }   
    /**
     * On a "login" broadcast it empties the lists and shows the loading dialog. It does not start
     * a reload itself.
     */
    private class MyBroadcaseReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action.equals("login")) {
                if(groups!=null&&childs!=null){
                    groups.clear();
                    childs.clear();
                    }
    customDialog.show();
                    
            }
        }
    }
    /**
     * Refreshes the list after a join or quit. It repeats the CategroyTask request and row
     * building, but reuses the existing adapter through setListData, so CategroyTask must have run
     * successfully before.
     */
    @SuppressLint("NewApi")
    public class ReloadTask extends AsyncTask<String, Void, Integer> {
        private final int STATE_FINISH = 1;
        private final int STATE_ERROR = 0;
        private String errorStr;
        // Fetched off the UI thread; groups and childs, which the adapter shows, are rebuilt
        // from it on the UI thread in onPostExecute.
        private TuantiXingqing tuantiXingqing=null;

        @Override
        protected void onPreExecute() {
           
        }

        @Override
        protected Integer doInBackground(String... paras) {
            System.out.println("更新数据--------------------------");
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("orgId", intentOrgId);
            loginTag = UserStateChanged.getState().isUserChanged();
            paramMap.put("loginTag", loginTag);
            Type categoryType = new TypeToken<TuantiXingqing>() {
            }.getType();
            try {
                tuantiXingqing = (TuantiXingqing) application.downloadInstance
                        .download(application.getTuantiXiangqing_url,
                                paramMap, HttpRequestType.Get, categoryType);
                System.out.println("团体详情" + orgId + tuantiXingqing);
            } catch (Exception e) {
                errorStr = application.errorCodeInstance.getErrorString(e);
                e.printStackTrace();
                return STATE_ERROR;
            }
            return STATE_FINISH;
        }
        @Override
        protected void onPostExecute(Integer result) {
            // The loading views are closed before the result is checked, so they are hidden on
            // both success and failure.
            lindia.setVisibility(View.GONE);
            customDialog.dismiss();
             if (result == STATE_FINISH) {
                 System.out.println("更新数据成功--------------------------");
                 // The lists are cleared only on success, so a failed reload leaves the previous
                 // rows in place.
                 groups.clear();
                 childs.clear();
          
                // Unlike CategroyTask, a null reply is not checked here; a successful request must
                // return an object.
                orgId = tuantiXingqing.getOrgId() ;
                orgName = tuantiXingqing.getOrgName() ;
                 initorgName=orgName;
                 String poster = tuantiXingqing.getPoster();
                 String desc = tuantiXingqing.getDesc() ;
                 String memberCount = tuantiXingqing.getMemberCount();
                 String userStatus = tuantiXingqing.getUserStatus();
                needCheck = tuantiXingqing.getNeedCheck();
                orgNeedCheck = needCheck;
                checkType = tuantiXingqing.getCheckType();
                orgCheckType = checkType;
                checkMsg = tuantiXingqing.getCheckMsg();
               
                String groupId = "";
                String groupName = "";
                TuantixiangqingTitle tuantixiangqingTitle = new TuantixiangqingTitle(
                        orgId, orgName, poster, desc, memberCount,
                        userStatus, needCheck, orgCheckType, checkMsg,
                        groupId, groupName);
                Map<String, TuantixiangqingTitle> group = new HashMap<String, TuantixiangqingTitle>();
                group.put("g", tuantixiangqingTitle);
                groups.add(group);
                List<Map<String, AttentDeviceBeen>> child = new ArrayList<Map<String, AttentDeviceBeen>>();
                Map<String, AttentDeviceBeen> childdata = new HashMap<String, AttentDeviceBeen>();
                childdata.put("c", new AttentDeviceBeen(
                        "四十", "十分", "十分", "如果", "四十",
                        "舒服点"));
                child.add(childdata);
                childs.add(child);
                List<TuantiXiangqingGroup> list =tuantiXingqing.getGroups();
                if (list.size() > 0) {

                    for (int i = 0; i < list.size(); i++) {
                        
                        String groupId1 =   list.get(i).getGroupId();
                        String groupName1 =  list.get(i).getGroupName();
                        orgId = "";
                        orgName = "";
                         poster = "";
                         desc = "";
                         memberCount = "";
                         userStatus = "";
                         needCheck = "";
                         checkType = "";
                         checkMsg = "";
                        TuantixiangqingTitle tuantixiangqingTitle1 = new TuantixiangqingTitle(
                                orgId, orgName, poster, desc, memberCount,
                                userStatus,needCheck, checkType, checkMsg, groupId1,
                                groupName1);
                        Map<String, TuantixiangqingTitle> group1 = new HashMap<String, TuantixiangqingTitle>();
                        group1.put("g", tuantixiangqingTitle1);
                        groups.add(group1);
                        List<Map<String, AttentDeviceBeen>> child1 = new ArrayList<Map<String, AttentDeviceBeen>>();
                        List<AttentDeviceBeen> devices = list.get(i).getDevices();
                        for (int j = 0; j < devices.size(); j++) {
                            Map<String, AttentDeviceBeen> childdata1 = new HashMap<String, AttentDeviceBeen>();
                            childdata1.put("c", devices.get(j));
                            child1.add(childdata1);
                        }
                        childs.add(child1);
                    }

                }
            
                 // The adapter is handed the same list objects again and then told to redraw; no
                 // new adapter or header is created.
                 adapter.setListData(groups, childs);
                 adapter.notifyDataSetChanged();
                
             }else{
                 lindia.setVisibility(View.GONE);
                 customDialog.dismiss();
                 Toast.makeText(getApplicationContext(), "网络请求失败稍后再试",
                         Toast.LENGTH_SHORT).show();
             }
             // Runs after both outcomes, so a join or quit control is always re-enabled once the
             // reload ends.
             clicl_click = true;
        }
        
    } 
        
    /**
     * Receives messages from QQListAdapter, which is given this handler when it is built. what 1
     * asks to join, 3 asks to quit, 33 opens the login screen, and any other value rebuilds the
     * list with a different header.
     */
    public class TuantiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    System.out.println("needCheck="+needCheck); 
                    // orgCheckType decides how a join proceeds. "0" opens TuantiShenHeAct, and "2"
                    // opens NameCheckActivity; both receive orgCheckMsg and intentOrgId. Any other
                    // value sends the join request directly.
                    if(orgCheckType.equals("0")){
                        Intent intent = new Intent(getApplicationContext(),
                                TuantiShenHeAct.class);
                        intent.putExtra("checkMess", orgCheckMsg);
                        intent.putExtra("orgId", intentOrgId);
                        startActivity(intent);
                    }else if(orgCheckType.equals("2")){
                        Intent intent = new Intent(getApplicationContext(),
                                NameCheckActivity.class);
                        intent.putExtra("checkMess", orgCheckMsg);
                        intent.putExtra("orgId", intentOrgId);
                        startActivity(intent);
                    }else{
                        // The network is checked before the task is queued. When offline,
                        // clicl_click is reset at once because no task will reset it later.
                        if (Verify.isNetworkAvailable(TuantiXingqingAct.this)) {
                        customDialog.show();
                        new JoinTask().execute();
                    } else {
                        lindia.setVisibility(View.GONE);
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "请检查网络连接",
                                Toast.LENGTH_SHORT).show();
                    clicl_click = true;
                    }
                    System.out.println("TTTTTTTTTTTTTTTTT");
                    }
                    
                    break;
                case 3:
                    // Quitting needs no check screen; it only needs a network connection before
                    // QuitTask is started.
                    if (Verify.isNetworkAvailable(TuantiXingqingAct.this)) {
                        customDialog.show();
                        new QuitTask().execute();
                    } else {
                        lindia.setVisibility(View.GONE);
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "请检查网络连接",
                                Toast.LENGTH_SHORT).show();
                    clicl_click = true;
                    }

                    break;
                case 33:
                    Intent intent = new Intent(getApplicationContext(),
                            UserLogin.class);
                    startActivity(intent);
                    break;
                // Any unlisted message builds a new adapter over the current lists and gives the
                // list a header from R.layout.group_header instead of R.layout.group.
                default:
                    exList = (QQListView) findViewById(R.id.home_expandableListView);
                    exList.setHeaderView(getLayoutInflater().inflate(
                            R.layout.group_header, exList, false));
                    adapter = new QQListAdapter(handler, TuantiXingqingAct.this,
                            exList, groups, R.layout.group,
                            new String[] { "g" }, new int[] { R.id.groupto },
                            childs, R.layout.child, new String[] { "c" },
                            new int[] { R.id.childto });
                    exList.setAdapter(adapter);
                    break;
                }
               
               
        }

    }
}
