/*
 * Hosts two tab pages inside one activity group; each page runs as a local activity whose window
 * is shown in a ViewFlipper, and a radio group picks the tab. onCreate builds the tab bars from
 * parallel string arrays, wires the radio buttons, creates one name stack per tab, then starts the
 * first tab. Pages opened through the static startActivity are added on top, and their names are
 * pushed onto the selected tab's stack. Choosing a tab empties the flipper and destroys every
 * stacked activity except the two tab roots, then starts the chosen root.
 */
package com.bratanor.videomonitor.activity.attent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.DesktopBar;
import com.bratanor.videomonitor.util.TaskStack;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivityGroup;
import roboguice.inject.ContentView;

@ContentView(R.layout.attent)
public class AttentAct extends RoboActivityGroup implements RadioGroup.OnCheckedChangeListener{
    /**
     * Set to the most recently created instance in onCreate. The static startActivity dereferences
     * it, so calling that before any instance exists throws a NullPointerException.
     */
    public static AttentAct attentact = null;
	
	/**
	 * One stack of local activity names per tab, indexed by currFocusId.
	 */
	private ArrayList<TaskStack> mTabStack = new ArrayList<TaskStack>();
    ViewFlipper viewFlipper;
    String[] tabArray;
    String[] tabMarkArray;
    List<DesktopBar> barList = new ArrayList<DesktopBar>();
    private RadioGroup radioGroup;
    private RadioButton shipinyuanRadioButton;
    private RadioButton xiuchangRadioButton;
    
    /**
     * Index of the selected tab, 0 or 1, as set in onCheckedChanged. It picks both the bar in
     * barList and the stack that startActivity pushes onto.
     */
    private int currFocusId = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attent);
        attentact = this;
        
        // Makes later java.net lookups in this process prefer IPv4 addresses.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        
        initData();
        initview();
        // Must run before the first startActivity, which pushes onto mTabStack.get(currFocusId)
        // and would fail on an empty list.
        initTabTaskStack();
        startActivity(tabMarkArray[0], new Intent(this,barList.get(0).getBarStartClass()));
        // Starts a second page under the id "videosource". Its window is added to the flipper, and
        // the name is also pushed onto tab 0's stack.
        startActivity("videosource", new Intent(this,AttentShiPinYuanAct.class));
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        // The two arrays are read in parallel at indexes 0 and 1, so each needs at least two
        // entries. The marks also serve as local activity ids.
        tabArray = getResources().getStringArray(R.array.tab_item_attentname);
        tabMarkArray = getResources().getStringArray(R.array.tab_item_attentmark);
       
        barList.add(new DesktopBar(R.drawable.my, R.drawable.my_select, tabArray[0],
                AttentShiPinYuanAct.class, tabMarkArray[0]));
        barList.add(new DesktopBar(R.drawable.my, R.drawable.my_select, tabArray[1],
                AttentXiuChangAct.class, tabMarkArray[1]));
        
    }
    
    /**
     * 初始化控件
     */
    private void initview() {
        this.radioGroup = (RadioGroup) findViewById(R.id.attentact_radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        xiuchangRadioButton=(RadioButton)findViewById(R.id.attentact_radiogroup_xiuchangbutton);
        shipinyuanRadioButton=(RadioButton)findViewById(R.id.attentact_radiogroup_shipinyuanbutton);
        xiuchangRadioButton.setTextColor(attentact.getResources().getColor(R.color.all_white));
        viewFlipper = (ViewFlipper) this.findViewById(R.id.attentact_vsource);
        shipinyuanRadioButton.setTextColor(attentact.getResources().getColor(R.color.white));
        radioGroup.setBackgroundResource(R.drawable.attenttitle2);
        xiuchangRadioButton.setTextColor(attentact.getResources().getColor(R.color.all_white));
        
    }

    /**
     * Entry for pages that open another page inside the current tab. It always takes the inner
     * path, so nothing is cleared first.
     */
    public static void startActivity(String name, Intent intent) {
    	attentact.startActivity(name, intent, true);
    }
    

    private void startActivity(String name, Intent intent, Boolean isInner) {
        // Switching tabs drops every pushed inner activity except the tab roots
        if (!isInner) {
            viewFlipper.removeAllViews();
            for (int j = 0; j < mTabStack.size(); j++) {
                // Walks each stack from top to bottom so that delName(k) never shifts an index
                // still to be visited.
                for (int k = mTabStack.get(j).size() - 1; k >= 0; k--) {
                    String id = mTabStack.get(j).getName(k);
                    if (!id.equals(tabMarkArray[0]) && !id.equals(tabMarkArray[1])) {
                        this.getLocalActivityManager().destroyActivity(id, true);
                        mTabStack.get(j).delName(k);
                    }

                }

            }
        }
        
        
        // The started activity's decor view is made to fill the flipper and is appended as a
        // child; showNext then advances the display. After a tab switch it is the only child.
        final Window window =
                this.getLocalActivityManager().startActivity(name, intent);
        final View v = window.getDecorView();
        ViewGroup.LayoutParams param =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(param);
        viewFlipper.addView(v);
        viewFlipper.showNext();
        // On a tab switch, onCheckedChanged has already updated currFocusId, so the root's name
        // lands on the newly chosen tab's stack.
        mTabStack.get(currFocusId).push(name);
        
    }

    /**
     * 初始化   私有栈
     */
    private void initTabTaskStack() {
        for (int i = 0; i < tabArray.length; i++) {
            mTabStack.add(new TaskStack());
        } 
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
        case R.id.attentact_radiogroup_shipinyuanbutton:
            // The index is set first so that startActivity pushes onto this tab's stack; the bar
            // at the same index supplies the root's id and class.
            currFocusId = 0;
            flushview(currFocusId);
            DesktopBar shipinyuanBar = barList.get(currFocusId);
            startActivity(shipinyuanBar.getActivityMark(), new Intent(this,shipinyuanBar.getBarStartClass()),false);

            break;
        case R.id.attentact_radiogroup_xiuchangbutton:
            currFocusId = 1;
            flushview(currFocusId);
            DesktopBar xiuchangBar = barList.get(currFocusId);
            startActivity(xiuchangBar.getActivityMark(), new Intent(this,xiuchangBar.getBarStartClass()),false);
            break;
        }
        
    }

    /**
     * Changes the radio group's background to mark the selected tab. Positions other than 0 and 1
     * leave it unchanged.
     */
    private void flushview(int position) {
        switch (position) {
        case 0:
            radioGroup.setBackgroundResource(R.drawable.attenttitle2);
            break;
        case 1:
            radioGroup.setBackgroundResource(R.drawable.attenttitle1);
            break;
        }
    }
   

}
