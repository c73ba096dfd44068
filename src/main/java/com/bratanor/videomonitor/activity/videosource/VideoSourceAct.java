/*
 * Hosts three tab activities, for recommended, personal and group, inside a ViewFlipper through
 * the LocalActivityManager of an activity group. Checking a radio button sets currFocusId,
 * recolours the buttons in flushview and starts that tab's activity with isInner false. That
 * clears the flipper and destroys every recorded activity that is not a tab. The static
 * startActivity lets other code push an inner page onto the current tab through videosourceact,
 * which onCreate must set first. The search button opens SearchEquipmentAct.
 */
package com.bratanor.videomonitor.activity.videosource;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ViewFlipper;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.search.SearchEquipmentAct;
import com.bratanor.videomonitor.bean.DesktopBar;
import com.bratanor.videomonitor.util.TaskStack;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivityGroup;
import roboguice.inject.ContentView;

@ContentView(R.layout.personal)
public class VideoSourceAct extends RoboActivityGroup implements
		OnCheckedChangeListener, OnClickListener {
	/**
	 * Set in onCreate. The static startActivity dereferences it, so it only works after this
	 * activity has been created.
	 */
	public static VideoSourceAct videosourceact = null;
	private Button searchButton;
	ViewFlipper viewFlipper;
	private int screen_width;
	private RadioGroup radioGroup;
	private RadioButton tuijianRadioButton;
	private RadioButton tuantiRadioButton;
	private RadioButton gerenRadioButton;
	String[] tabArray;
	String[] tabMarkArray;
	/** TAB栈 */
	private ArrayList<TaskStack> mTabStack = new ArrayList<TaskStack>();
	/** TAB的Intent存储 */
	List<DesktopBar> barList = new ArrayList<DesktopBar>();
	/** 当前页标识 */
	private int currFocusId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		this.videosourceact = this;
		// This standard Java networking property makes name lookups prefer IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		screen_width = getResources().getDisplayMetrics().widthPixels;
		// The order matters: initData fills tabArray and barList, initview finds the ViewFlipper,
		// and initTabTaskStack sizes the stacks from tabArray, all before the first startActivity
		// uses them.
		initData();
		initview();
		initTabTaskStack();

		// Starts the first tab, then stacks RecommendedAct under the name "videosource" on top of
		// it. Both are inner starts, so nothing is destroyed and both ids go on tab 0's stack.
		startActivity(tabMarkArray[0],
				new Intent(this, barList.get(0).getBarStartClass()));
		startActivity("videosource", new Intent(this, RecommendedAct.class));

	}

	private void initview() {
		searchButton = (Button) findViewById(R.id.button_topsearch);
		searchButton.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.videosourch_radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		tuijianRadioButton = (RadioButton) findViewById(R.id.videosourch_radiogroup_tuijianbutton);
		tuantiRadioButton = (RadioButton) findViewById(R.id.videosourch_radiogroup_tuantibutton);
		gerenRadioButton = (RadioButton) findViewById(R.id.videosourch_radiogroup_gerenbutton);
		viewFlipper = (ViewFlipper) findViewById(R.id.desktop_vsource);
		tuijianRadioButton.setTextColor(videosourceact.getResources().getColor(
				R.color.all_red));
	}

	/**
	 * Requires each string array to have at least three entries. Index i of tabArray,
	 * tabMarkArray, barList and mTabStack all describe the same tab.
	 */
	private void initData() {
		tabArray = getResources().getStringArray(R.array.tab_item_vsname);
		tabMarkArray = getResources().getStringArray(R.array.tab_item_vsmark);
		barList.add(new DesktopBar(R.drawable.my, R.drawable.my_select,
				tabArray[0], RecommendedAct.class, tabMarkArray[0]));
		barList.add(new DesktopBar(R.drawable.my, R.drawable.my_select,
				tabArray[1], PersonalAct.class, tabMarkArray[1]));
		barList.add(new DesktopBar(R.drawable.my, R.drawable.my_select,
				tabArray[2], GroupAct.class, tabMarkArray[2]));
	}

	public static void startActivity(String name, Intent intent) {
		videosourceact.startActivity(name, intent, true);
	}

	/**
	 * A non-inner start empties the flipper and destroys each recorded activity whose id is not
	 * one of the three tab marks. Each stack is walked from its top down, so delName(k) never
	 * shifts an index not yet visited. The tab activities themselves stay in the manager.
	 */
	private void startActivity(String name, Intent intent, Boolean isInner) {
		// 清除其他页面
		if (!isInner) {
			viewFlipper.removeAllViews();
			for (int j = 0; j < mTabStack.size(); j++) {
				for (int k = (mTabStack.get(j).size() - 1); k >= 0; k--) {
					String id = mTabStack.get(j).getName(k);
					if (!id.equals(tabMarkArray[0]) && !id.equals(tabMarkArray[1]) && !id.equals(tabMarkArray[2])) {
						getLocalActivityManager().destroyActivity(id, true);
						mTabStack.get(j).delName(k);
					}
				}
			}
		}
		// The name is the id under which the LocalActivityManager tracks the embedded activity and
		// under which it can later be destroyed.
		Window window = getLocalActivityManager().startActivity(name, intent);
		View decorView = window.getDecorView();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(   
		        ViewGroup.LayoutParams.MATCH_PARENT,   
		        ViewGroup.LayoutParams.MATCH_PARENT);  
		decorView.setLayoutParams(layoutParams);  
		viewFlipper.addView(decorView);
		viewFlipper.showNext();
		// Records the started name on the stack of whichever tab is current, so inner pages are
		// cleaned up on the next tab switch.
		mTabStack.get(currFocusId).push(name);
	}

	/**
	 * Creates one TaskStack per tab, indexed the same way as currFocusId.
	 */
	private void initTabTaskStack() {
		for (int i = 0; i < tabArray.length; i++) {
			mTabStack.add(new TaskStack());
		}
	}

	/**
	 * The buttons map to indices 0 for recommended, 1 for personal and 2 for group, which matches
	 * the order of barList built in initData.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {

		case R.id.videosourch_radiogroup_tuijianbutton:
			currFocusId = 0;
			flushview(currFocusId);
			DesktopBar tuijianBar = barList.get(currFocusId);
			startActivity(tuijianBar.getActivityMark(), new Intent(this,
					tuijianBar.getBarStartClass()), false);
			break;
		case R.id.videosourch_radiogroup_gerenbutton:
			currFocusId = 1;
			flushview(currFocusId);
			DesktopBar gerenBar = barList.get(currFocusId);
			startActivity(gerenBar.getActivityMark(), new Intent(this,
					gerenBar.getBarStartClass()), false);
			break;
		case R.id.videosourch_radiogroup_tuantibutton:
			currFocusId = 2;
			flushview(currFocusId);
			DesktopBar tuantiBar = barList.get(currFocusId);
			startActivity(tuantiBar.getActivityMark(), new Intent(this,
					tuantiBar.getBarStartClass()), false);
			break;
		default:
			break;
		}

	}

	/**
	 * Gives the selected tab's button red text, and gives the other two gray text and no
	 * background.
	 */
	private void flushview(int position) {
		switch (position) {
		case 0:
			tuijianRadioButton.setTextColor(videosourceact.getResources()
					.getColor(R.color.all_red));
			gerenRadioButton.setTextColor(videosourceact.getResources()
					.getColor(R.color.all_gray));
			gerenRadioButton.setBackgroundDrawable(null);
			tuantiRadioButton.setBackgroundDrawable(null);
			tuantiRadioButton.setTextColor(videosourceact.getResources()
					.getColor(R.color.all_gray));
			break;
		case 1:
			gerenRadioButton.setTextColor(videosourceact.getResources()
					.getColor(R.color.all_red));
			tuijianRadioButton.setBackgroundDrawable(null);
			tuijianRadioButton.setTextColor(videosourceact.getResources()
					.getColor(R.color.all_gray));
			tuantiRadioButton.setBackgroundDrawable(null);
			tuantiRadioButton.setTextColor(videosourceact.getResources()
					.getColor(R.color.all_gray));
			break;
		case 2:
			tuantiRadioButton.setTextColor(videosourceact.getResources()
					.getColor(R.color.all_red));

			gerenRadioButton.setBackgroundDrawable(null);
			gerenRadioButton.setTextColor(videosourceact.getResources()
					.getColor(R.color.all_gray));
			tuijianRadioButton.setBackgroundDrawable(null);
			tuijianRadioButton.setTextColor(videosourceact.getResources()
					.getColor(R.color.all_gray));
			break;

		default:
			break;
		}
	}

	/**
	 * The search button is the only view that registers this listener, so any click opens the
	 * equipment search.
	 */
	@Override
	public void onClick(View view) {

		Intent intent = new Intent(this, SearchEquipmentAct.class);
		startActivity(intent);
	}

}
