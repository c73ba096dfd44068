/*
 * Adapts organization and device data into an expandable list: group 0 becomes a detail card with
 * poster, member count, description and join/exit buttons, later groups show a name and child
 * count, and each child row shows a device poster, name, follower count and description. It also
 * serves QQListView's floating header through a state code per position, filling the header view
 * and a per-group click-status map. Group rows read a map keyed "g" and child rows a map keyed
 * "c", taken from the lists the adapter holds itself. A device row click starts playback through
 * StartPlay, while the card's buttons post message codes to the activity's handler.
 */
package com.bratanor.videomonitor.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.my.UserStateChanged;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.activity.tuantixiangqing.TuantiXingqingAct;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.AttentDeviceBeen;
import com.bratanor.videomonitor.bean.TuantixiangqingTitle;
import com.bratanor.videomonitor.httprequest.ImgDown;
import com.bratanor.videomonitor.util.AppUtil;
import com.bratanor.videomonitor.util.Verify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*****************************************
 * ExpandableListView的装备器，实现QQListView.QQHeaderAdapter，以便QQListView能够调用其中的QQListView()成功显示浮动的头部 *
 ****************************************/
public class QQListAdapter extends SimpleExpandableListAdapter implements QQListView.QQHeaderAdapter {
    /** Group的展开或关闭状态 **/
    public static boolean myisExpanded = false;
    /**
     * Used to inflate rows, read resources and colors, build the login dialog and show toasts.
     */
    private Context context;
    /**
     * The three buttons and the name label are looked up again each time group 0's card is
     * inflated, so they always refer to the most recently built card.
     */
    private Button jiaruButton;
    private Button shenheButton;
    private Button tuichuButton;
    /**
     * Starts at 0 and is only ever set to 1 by JiaruClick, so group 0's card is built whenever
     * groups is non-empty.
     */
    private int num = 0;
    private String orgID="";
    private boolean click = false;
    private boolean btuichu = false;
    private TextView trueName;
    /**
     * One listener instance shared by the join and exit buttons of the current card.
     */
    private JiaruClick jiaruClick;
    // 该群是否需要审核
    private String needCheck;
    //分组数据
    List<Map<String, TuantixiangqingTitle>> groups = new ArrayList<Map<String,TuantixiangqingTitle>>();
    //子节点数据
    List<List<Map<String, AttentDeviceBeen>>> childs = new ArrayList<List<Map<String, AttentDeviceBeen>>>();
    /**
     * Receives the message codes 1, 3 and 33 posted from JiaruClick.
     */
    private TuantiXingqingAct.TuantiHandler handler;
    private ImgClick imgClick;
    /*****************************************
     * 构造函数
     ****************************************/
    public QQListAdapter(TuantiXingqingAct.TuantiHandler handler,Context context, QQListView listView, List<Map<String, TuantixiangqingTitle>> groupData, int expandedGroupLayout,
            String[] groupFrom, int[] groupTo, List<List<Map<String, AttentDeviceBeen>>> childData, int childLayout, String[] childFrom,
            int[] childTo) {
        // The base class receives the same lists, but the count and lookup methods below are
        // overridden to read this class's own fields.
        super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        this.context = context;
        this.listView = listView;
        this.groups = groupData;
        this.childs = childData;
        this.handler = handler;
        // Screen width in pixels, cached once and used to size the row and card images
        // proportionally.
        screen_width = context.getResources().getDisplayMetrics().widthPixels;
        // Falls back to the moren drawable for an empty URI or a failed load and rounds corners
        // with radius 20.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.moren).showImageOnFail(R.drawable.moren)
        .displayer(new RoundedBitmapDisplayer(20)).build();
    }

    /*****************************************
     * 设置分组和子节点的数据，重新得到显示的数据
     ****************************************/
    public void setDate(List<Map<String, TuantixiangqingTitle>> groupData, List<List<Map<String, AttentDeviceBeen>>> childData) {
        // Only swaps the references; nothing is redrawn until notifyDataSetChanged is called.
        this.groups = groupData;
        this.childs = childData;
    }

    /**
     * Same effect as setDate.
     */
    public void setListData(List<Map<String, TuantixiangqingTitle>> groupData, List<List<Map<String, AttentDeviceBeen>>> childData) {
        this.groups = groupData;
        this.childs = childData;
    }

    /*****************************************
     * 得到浮动头标题的状态
     ****************************************/
    @Override
    public int getQQHeaderState(int groupPosition, int childPosition) {
        // Returns 2 for the last child of a group, 0 for a collapsed group's own row
        // (childPosition -1) and 1 otherwise. For example, with 3 children childPosition 2 gives
        // 2. With no children, childCount - 1 is -1, so the group row itself also gives 2.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        }
        else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        }
        else {
            return 1;
        }
    }

    /*****************************************
     * 改变浮动头标题
     ****************************************/
    @Override
    public void configureQQHeader(View header, int groupPosition, int childPosition, int alpha) {
        //分组标题数据
        Map<String, TuantixiangqingTitle> groupData;
        // The cast is needed because getGroup returns Object; it is the map stored in groups at
        // that position.
        groupData = (Map<String, TuantixiangqingTitle>) getGroup(groupPosition);
        // 改变分组标题
        TextView tvGroupName = (TextView) header.findViewById(R.id.groupto);
        tvGroupName.setText(groupData.get("g").getGroupName());
        ImageView imv = (ImageView) header.findViewById(R.id.groupIcon);
        // The header always shows the open-group icon, the same fenzhu1 that getGroupView uses
        // when a group is expanded.
        imv.setImageResource(R.drawable.fenzhu1);
        // 改变分组总人数
        if (childs.get(groupPosition) != null) {
            ((TextView) header.findViewById(R.id.groupnum)).setText(childs.get(groupPosition).size() + "");
        }
        else {
            ((TextView) header.findViewById(R.id.groupnum)).setText("0");
        }
    }

    /*****************************************
     * 子节点是否可选
     ****************************************/
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        if (!myisExpanded) {
            myisExpanded = false;
        }
        // Selectability is taken from the base adapter.
        return super.isChildSelectable(groupPosition, childPosition);
    }

    /** Map存储组标题栏的点击状态 **/
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

    /*****************************************
     * 设置组标题栏的点击状态
     ****************************************/
    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // Entries are keyed by position and are kept when setDate or setListData replaces the
        // data.
        groupStatusMap.put(groupPosition, status);
    }

    /*****************************************
     * 得到组标题栏的点击状态
     ****************************************/
    @Override
    public int getGroupClickStatus(int groupPosition) {
        // Positions that were never set report status 0.
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        }
        else {
            return 0;
        }
    }

    /*****************************************
     * Groups and children are read from the lists setDate or setListData gave last
     ****************************************/
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return super.getChildId(groupPosition, childPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous device, so the visibility, image and text of
        // each view are set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tuijianlistview_item, null);
        }
        LinearLayout grouplLayout = (LinearLayout) convertView.findViewById(R.id.grouplin);
        ImageView img = (ImageView) convertView.findViewById(R.id.tuijianlistview_item_bigimg);

        // Example for a 1080 px wide screen: the poster becomes 720 × 216 px.
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) img.getLayoutParams(); // 取图片当前的布局参数
        layoutParam.width = screen_width * 2 / 3; // 宽为屏幕宽度的2/3
        layoutParam.height = screen_width / 5; // 高为屏幕宽度的1/5
        img.setLayoutParams(layoutParam);

        // 底部原点图片
        ImageView bottomSmallimg = (ImageView) convertView.findViewById(R.id.tuijianlistview_item_botomsmallimg);
        RelativeLayout.LayoutParams bottomLayoutParam = (RelativeLayout.LayoutParams) bottomSmallimg.getLayoutParams(); // 取图片当前的布局参数
        bottomLayoutParam.width = screen_width * 2 / 3; // 宽为屏幕宽度的2/3
        bottomSmallimg.setLayoutParams(bottomLayoutParam);
        // The bottom dot image gets the same 2/3 width but stays hidden.
        bottomSmallimg.setVisibility(View.GONE);

        // 直播图片
        ImageView smallimg = (ImageView) convertView.findViewById(R.id.tuijianlistview_item_smallimg);
        smallimg.setVisibility(View.GONE);
            
        TextView title = (TextView) convertView.findViewById(R.id.tuijianlistview_item_title);
        TextView guishu = (TextView) convertView.findViewById(R.id.tuijianlistview_item_guishu);
        TextView time = (TextView) convertView.findViewById(R.id.tuijianlistview_item_time);
        TextView jianjie = (TextView) convertView.findViewById(R.id.tuijianlistview_item_jianjie);
        TextView guanzhu = (TextView) convertView.findViewById(R.id.tuijianlistview_item_guanzhu);
        title.setVisibility(View.GONE);
        time.setVisibility(View.VISIBLE);
        
        if (childs != null) {
            // When the outer list is empty or this group has no children, the row is returned with
            // its views only resized and hidden.
            if (childs.size() > 0 && childs.get(groupPosition).size() > 0) {// 判空 防闪退
                if (childs.get(groupPosition).get(childPosition).size() > 0) {
                        guishu.setText(childs.get(groupPosition).get(childPosition).get("c").getDeviceName().toString());
                        LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) guanzhu.getLayoutParams();
                        // 设置右边距
                        layoutParams.rightMargin = 26;
                        guanzhu.setText(childs.get(groupPosition).get(childPosition).get("c").getFollowedCount() + " 关注");
                        // The marker is cleared first so a recycled row loses an earlier device's
                        // marker. It is set only when getHasActivity() is the string "true".
                        smallimg.setImageDrawable(null);
                        if (childs.get(groupPosition).get(childPosition).get("c").getHasActivity().equals("true")) {
                            smallimg.setImageResource(R.drawable.devhas_activity);
                        }
                        time.setTextSize(12);
                        time.setText(childs.get(groupPosition).get(childPosition).get("c").getDesc());
                        jianjie.setVisibility(View.GONE);

                        // The default poster is shown until the download completes, so a recycled
                        // row never briefly shows another device's picture.
                        img.setImageResource(R.drawable.bg_poster_default);
                        // The image URL is SuperVodApplication.pub_ip followed by the device's
                        // poster path.
                        ImgDown.getInstance(context).setImg(SuperVodApplication.pub_ip + childs.get(groupPosition).get(childPosition).get("c").getPoster(), img);
                        
                        // The device ID must be set as the tag before ImgClick is built, because
                        // its constructor reads the tag once.
                        grouplLayout.setTag(childs.get(groupPosition).get(childPosition).get("c").getDeviceId());
                        imgClick = new ImgClick(grouplLayout);
                        grouplLayout.setOnClickListener(imgClick);                      
                        // Sets the static flag to true on the first child and on any selectable
                        // child, then back to false on the last child. For a group with a single
                        // child, position 0 is both first and last, so the flag ends up false.
                        if(childPosition==0){
                            // 显示的分割View的状态
                            myisExpanded = true;
                        }
                        if(isChildSelectable(groupPosition, childPosition)){
                            myisExpanded = true;
                        }
                        if(childPosition==getChildrenCount(groupPosition)-1){
                            // 显示的分割View的状态
                            myisExpanded = false;
                        }
                }
            }
        }
        return convertView;
    }
    

    /**
     * Click handler for a device row that opens playback of the device whose ID was in the row's
     * tag at construction.
     */
    public class ImgClick implements View.OnClickListener {
        private String devID;
        private LinearLayout layout;
        public ImgClick(LinearLayout layout) {
            this.layout = layout;
            // The ID is captured here, so retagging the layout later does not change what this
            // listener plays.
            devID=(String)layout.getTag();
        }
        @Override
        public void onClick(View v) {
            
            // isplay is cleared on every click, even when playback is not started.
            TuantiXingqingAct.isplay=false;
            // Playback starts only while TuantiXingqingAct.stick is true. It is cleared before
            // starting, so repeated clicks start nothing until the activity sets it again.
            if(TuantiXingqingAct.stick){
                TuantiXingqingAct.stick=false;
                StartPlay.startDeviceDetailPlay(context, devID, "");
            }
            
        }

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the outer list is empty; otherwise it returns this group's list size,
        // e.g. 4 for a group holding four device maps.
        return childs.size() == 0 ? 0 : childs.get(groupPosition).size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Position 0 is drawn as the organization detail card rather than a normal group row.
        if (groupPosition==0) {
            // When this check fails, the passed convertView is returned unchanged.
            if(num<=3&&groups.size()>0){
                // Inflated fresh on each call instead of reusing convertView, which is why the
                // button and label fields are reassigned every time.
                convertView = LayoutInflater.from(context).inflate(R.layout.tuantixiangqingact, null);
                ImageView iv = (ImageView) convertView.findViewById(R.id.tuantixiangqing_img);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                // Square image at 2/5 of the screen width, e.g. 432 × 432 px on a 1080 px screen.
                layoutParams.width= screen_width*2/5;
                layoutParams.height= layoutParams.width;
                iv.setLayoutParams(layoutParams);
                ImgDown.getInstance(context).setImg(SuperVodApplication.pub_ip+groups.get(groupPosition).get("g").getPoster(),iv);
                jiaruButton = (Button) convertView.findViewById(R.id.tuantixiangqing_button);
                shenheButton = (Button) convertView.findViewById(R.id.tuantixiangqing_shenhebutton);
                tuichuButton = (Button) convertView.findViewById(R.id.tuantixiangqing_tuichubutton);
                trueName = (TextView) convertView.findViewById(R.id.tuantixiangqing_shiname);
                // Defaults before the status branches: join shown with its apply label and review
                // hidden. The exit button and name label keep the layout's settings unless a
                // branch changes them.
                jiaruButton.setVisibility(View.VISIBLE);
                jiaruButton.setText("申请加入");
                shenheButton.setVisibility(View.GONE);
                orgID = groups.get(groupPosition).get("g").getOrgId();
                // userStatus must be non-null. The branches below are independent ifs on "1" to
                // "5", so at most one matches, and any other value leaves the defaults.
                String  userStatus = groups.get(groupPosition).get("g").getUserStatus();
                AppUtil.getUtil(context).getSharedPreferences().getBoolean(orgID, false);
                // 该群是否需要审核
                needCheck = groups.get(groupPosition).get("g").getNeedCheck();
               if(userStatus.equals("2")){//审核中
                  jiaruButton.setVisibility(View.GONE);
                  shenheButton.setVisibility(View.VISIBLE);
                  tuichuButton.setVisibility(View.GONE);
              
                }
               if(userStatus.equals("3")){//不是组成员
                   jiaruButton.setVisibility(View.VISIBLE);
                   jiaruButton.setText("加入团体");
                   shenheButton.setVisibility(View.GONE);
                   tuichuButton.setVisibility(View.GONE);
               }
               // Status "1" shows both join and exit, hides review and leaves the name label as
               // inflated.
               if(userStatus.equals("1")){
                   jiaruButton.setVisibility(View.VISIBLE);
                   tuichuButton.setVisibility(View.VISIBLE);
                   shenheButton.setVisibility(View.GONE);
               }
               if(userStatus.equals("4")){//实名认证中
                   jiaruButton.setVisibility(View.VISIBLE);
                   tuichuButton.setVisibility(View.VISIBLE);
                   shenheButton.setVisibility(View.GONE);
                   trueName.setVisibility(View.VISIBLE);
                   trueName.setText("实名认证中");
               }
               if(userStatus.equals("5")){//实名认证通过
                   jiaruButton.setVisibility(View.VISIBLE);
                   tuichuButton.setVisibility(View.VISIBLE);
                   shenheButton.setVisibility(View.GONE);
                   trueName.setVisibility(View.VISIBLE);
                   trueName.setText("实名认证通过");
               }
               
                TextView tishi = (TextView) convertView.findViewById(R.id.tuantixiangqing_tishi);
                tishi.setTextColor(context.getResources().getColor(R.color.a));//设置颜色
                TextView count = (TextView) convertView.findViewById(R.id.tuantixiangqing_chengyuan_count);
                TextView jianjie = (TextView) convertView.findViewById(R.id.tuantixiangqing_chengyuan_jianjie);
                jianjie.setTextColor(context.getResources().getColor(R.color.a));//设置颜色
                // memberCount and desc must be non-null, because toString is called on them.
                count.setText("成员:"+groups.get(groupPosition).get("g").getMemberCount().toString()+"人");
                count.setTextColor(context.getResources().getColor(R.color.a));//设置颜色
                jianjie.setText(groups.get(groupPosition).get("g").getDesc().toString());
                tishi.setText("提示:加入团体享受更多视频");
                // Both buttons share one listener, which chooses its action by whether the exit
                // button is visible, not by which button was pressed.
                jiaruClick = new JiaruClick();
                tuichuButton.setOnClickListener(jiaruClick);
                jiaruButton.setOnClickListener(jiaruClick);
            }
        }
        else {
            // Other groups inflate the plain group layout on each call.
            convertView = LayoutInflater.from(context).inflate(R.layout.group, null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.groupIcon);
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.listvew_lin);
            TextView textView = (TextView) convertView.findViewById(R.id.groupto);
            TextView textViewnum = (TextView) convertView.findViewById(R.id.groupnum);
            // The name, count and icon are filled only when groups is non-empty and this group's
            // map has entries.
            if (groups.size()>=1&&groups.get(groupPosition).size() > 0) {
                textView.setText(groups.get(groupPosition).get("g").getGroupName().toString());
                if (childs.get(groupPosition) != null) {
                    textViewnum.setText(childs.get(groupPosition).size() + "");
                }
                else {
                    textViewnum.setText("0");
                }
                // fenzhu1 marks an open group and fenzhu a closed one. An open group also resets
                // the static flag.
                if (isExpanded) {
                    iv.setImageResource(R.drawable.fenzhu1);
                    myisExpanded = false;
                }
                else {
                    iv.setImageResource(R.drawable.fenzhu);
                }

                this.notifyDataSetChanged();
            }
        }
        return convertView;
    }
    private QQListView listView;
    private int screen_width;
    DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Fades an image in the first time its URI finishes loading and shows it directly on later
     * loads.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so all adapters share it, and wrapped in a synchronized list so each contains
         * and add call holds the list's lock.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // 500 ms fade-in.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
   
    /**
     * Handles both card buttons. When UserStateChanged reports a change it sends a join or exit
     * request to the handler; otherwise it asks whether to log in.
     */
    public class JiaruClick implements View.OnClickListener {
        private Button button;
        @Override
        public void onClick(View v) {
            System.out.println("EEEEEEEEEEEEE");  
            if(UserStateChanged.getState().isUserChanged()){
            // 检测是否已进入该团体
            if(tuichuButton.getVisibility()==View.VISIBLE){
                // Without a network, this branch shows a toast. The join branch below silently
                // does nothing offline.
                if (Verify.isNetworkAvailable(context)) {
                    TuantiXingqingAct.clicl_click = false;
                    handler.sendEmptyMessage(3);
                }
                else {
                    Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }else {
                // 该用户是新用户
                click = true;
                // Setting num to 1 keeps num <= 3, so group 0's card is still rebuilt on the next
                // redraw.
                num = 1;
                // 检查是否有网
                if (Verify.isNetworkAvailable(context)) {
                    TuantiXingqingAct.clicl_click = false;
                    handler.sendEmptyMessage(1);
                    needCheck.equals("false");
                }
            }
            // Forces the card to be rebuilt so its buttons reflect the current group data.
            QQListAdapter.this.notifyDataSetChanged();   
            }else{ 
                System.out.println("111111111111111111111111"); 
                                
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("是否登录");
                builder.setMessage("当前状态未登录");
                // "否" only closes the dialog.
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "是" posts message 33 to the activity's handler.
                        handler.sendEmptyMessage(33);
                    }
                });
                builder.show(); 
            }  
        }
        
    }
    
}
