/*
 * Hosts four tabs in one activity group, each tab running its screens as embedded child activities
 * whose windows are stacked in a view flipper. Every tab keeps a stack of child-activity ids, and
 * the current tab index chooses which stack is pushed or popped. Picking a tab destroys every
 * non-root child and restarts that tab's root. Back pops the current tab's stack, falls back to
 * the first tab, or finally asks whether to quit. Child screens reach the running instance through
 * static methods.
 */
package com.bratanor.videomonitor.activity.desktop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.attent.AttentAct;
import com.bratanor.videomonitor.activity.my.My;
import com.bratanor.videomonitor.activity.show.VideoShow;
import com.bratanor.videomonitor.activity.videosource.VideoSourceAct;
import com.bratanor.videomonitor.adapter.DesktopGridAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.DesktopBar;
import com.bratanor.videomonitor.service.StopMediaService;
import com.bratanor.videomonitor.util.TaskStack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.util.VLCInstance;

import roboguice.activity.RoboActivityGroup;

public class Desktop extends RoboActivityGroup {
	public static String RECEIVER_MESSAGE_ACTION_1 = "RECEIVER_MESSAGE_ACTION_1";
	public static String RECEIVER_MESSAGE_ACTION = "RECEIVER_MESSAGE_ACTION";

	private long exitTime = 0;
	private AlertDialog.Builder alertDialog;
	String[] tabArray, tabMarkArray;
	GridView gridView;
	ViewFlipper viewFlipper;

	/**
	 * One stack per tab, in the same order as barList and the tab mark array, holding
	 * child-activity ids in push order.
	 */
	private ArrayList<TaskStack> mTabStack = new ArrayList<TaskStack>();

	String dialogTipString;
	String dialogCancelString;
	String dialogOkString;
	String dialogQuitMsgString;

	List<DesktopBar> barList = new ArrayList<DesktopBar>();
	DesktopGridAdapter gridAdapter = null;

	/**
	 * Index of the selected tab. It chooses the stack that startActivity pushes onto and
	 * endActivity pops from.
	 */
	private int currFocusId =0;
    private SuperVodApplication application;
	public boolean isExit =true;
	/**
	 * Set in onCreate so the static startActivity and switchActivityBack can reach the live
	 * instance. Until then it is null.
	 */
	public static Desktop desktop = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desktop);
		MobclickAgent.getConfigParams(this, "YOUR_UMENG_APP_KEY"); 
		MobclickAgent.setCatchUncaughtExceptions(true);
		desktop = this;
		  // Makes the Java networking stack prefer IPv4 addresses for later connections.
		  System.setProperty("java.net.preferIPv6Addresses", "false");
		application = (SuperVodApplication) Desktop.this.getApplication();
		alertDialog = new AlertDialog.Builder(this);

		// initData must run before initUI because it builds the adapter the grid receives.
		// initTabTaskStack must run before the first push.
		initData();
		initUI();
		initTabTaskStack();
		// The static overload passes isInner as true, so nothing is cleared; the first tab's root
		// is pushed onto stack 0, since currFocusId starts at 0.
		startActivity(tabMarkArray[0], new Intent(Desktop.this, 
				barList.get(0).getBarStartClass()));

	}

	private void initVLC() {
        try {
             VLCInstance.getLibVlcInstance();
             } catch (LibVlcException e) {
               e.printStackTrace();
       }
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//统计时长
		MobclickAgent.onPageStart("Desktop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//统计时长
		MobclickAgent.onPageEnd("Desktop");
	}

	private void initData() {
		dialogTipString = getString(R.string.dialog_tip);
		dialogCancelString = getString(R.string.dialog_cancel);
		dialogOkString = getString(R.string.dialog_ok);
		dialogQuitMsgString = getString(R.string.dialog_msg_quit);

		tabArray = getResources().getStringArray(R.array.tab_item_name);
		// The four bars read indexes 0 to 3 of both arrays, so each array needs at least four
		// entries.
		tabMarkArray = getResources().getStringArray(R.array.tab_item_mark);

		barList.add(new DesktopBar(R.drawable.dattent_off, R.drawable.dattent_on,
				tabArray[0], AttentAct.class, tabMarkArray[0]));

		barList.add(new DesktopBar(R.drawable.dvideosearch_off, R.drawable.dvideosearch_on,
				tabArray[1], VideoSourceAct.class, tabMarkArray[1]));

		barList.add(new DesktopBar(R.drawable.dactivitys_off, R.drawable.dactivitys_on,
				tabArray[2], VideoShow.class, tabMarkArray[2]));

		barList.add(new DesktopBar(R.drawable.dmy_off, R.drawable.dmy_on,
				tabArray[3], My.class, tabMarkArray[3]));


		gridAdapter = new DesktopGridAdapter(this, barList);

	}

	private void initTabTaskStack() {
		// One stack per tab name. Both mTabStack and barList are indexed by currFocusId, so the
		// name array must be as long as the bar list.
		for (int i=0; i<tabArray.length; i++) {
			mTabStack.add(new TaskStack());
		}
	}

	private void initUI() {
		gridView = (GridView) findViewById(R.id.desktop_bar);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		viewFlipper = (ViewFlipper) findViewById(R.id.desktop_vf);

		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(onItemClickListener);
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, 
				int position, long id) {

			// With four bars, only position 3 gets ThemeActivity1. The theme is set before the
			// tab's activity is started.
			if (position == barList.size()-1) {
				setTheme(R.style.ThemeActivity1);
			} else {
				setTheme(R.style.ThemeActivity);
			}

			currFocusId = position;
			DesktopBar bar = barList.get(position);

			gridAdapter.setCurrFocusId(position);
			gridAdapter.notifyDataSetChanged();

			// isInner is false here, which makes startActivity tear down every non-root screen
			// before starting this tab's root.
			startActivity(bar.getActivityMark(), new Intent(Desktop.this, 
					bar.getBarStartClass()), false);

		}

	};

	@Override
	protected void onDestroy() {
		// Releases the VLC instance only if one was ever created.
		LibVLC mLibVLC = LibVLC.getExistingInstance();

		if(null != mLibVLC) {
		   mLibVLC.destroy();
			}
		Desktop.this.stopService(new Intent(Desktop.this, StopMediaService.class));
		//立即关闭
		if(isExit)
		System.exit(0);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		boolean flag = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed here, so the superclass never handles it.
			flag = true;
			endActivity();
			break;
		}
		return flag ? flag : super.onKeyDown(keyCode, event);
	}

	/**
	 * Entry point for child screens to open a new screen on top of the current tab without
	 * clearing anything.
	 */
	public static void startActivity(String name, Intent intent) {
		desktop.startActivity(name, intent, true);
	}

	private void startActivity(String name, Intent intent, Boolean isInner) {

		// Switching tabs: drop every activity that is not a tab root
		if (!isInner) {
			// Every hosted view is dropped; only the view started below is added back.
			viewFlipper.removeAllViews();

			for (int j=0; j<mTabStack.size(); j++) {

				// The loop walks downward so that deleting index k does not shift entries it has
				// yet to visit. For example, a stack holding root, a and b deletes b at k=2 and a
				// at k=1, and keeps root.
				for (int k= mTabStack.get(j).size() -1; k>= 0; k--) {
					String id = mTabStack.get(j).getName(k);
					if(!id.equals(tabMarkArray[0]) && !id.equals(tabMarkArray[1]) 
							&& !id.equals(tabMarkArray[2]) && !id.equals(tabMarkArray[3])) {
						getLocalActivityManager().destroyActivity(id, true);
						mTabStack.get(j).delName(k);
					}
				}

			}
			// The chosen tab's root is pushed below again, so it must not stay stacked twice.
			mTabStack.get(currFocusId).clear();
		}

		// The window started under this id supplies a decor view, which becomes the flipper's
		// newest child and fills it.
		Window window = getLocalActivityManager().startActivity(name, intent);
			View v= window.getDecorView();
		LayoutParams param = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		v.setLayoutParams(param);

		viewFlipper.addView(v);
		// After a tab switch the new view is the only child; on an inner start it is appended
		// after the one on screen, so showNext brings it forward.
		viewFlipper.showNext();

		// On the tab-switch path the stack was just cleared, so it ends up holding only the root.
		mTabStack.get(currFocusId).push(name);	
	
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("--------------------------------------------");
	}

	/**
	 * Lets a child screen trigger the same back step as the Back key.
	 */
	public static void switchActivityBack() {
		desktop.endActivity();
	}

	private void endActivity() {
		// With more than one entry, e.g. a stack holding root and detail, the displayed view is
		// removed and the detail activity destroyed. This leaves root showing and one entry left.
		if (mTabStack.get(currFocusId).size() > 1) {
			int viewIndex = viewFlipper.getDisplayedChild();
			viewFlipper.showPrevious();

			viewFlipper.removeViewAt(viewIndex);

			getLocalActivityManager().destroyActivity(mTabStack.get(currFocusId).top(), true);
			mTabStack.get(currFocusId).pop();	

		} else if (currFocusId != 0) {
			// At a root other than the first tab, all stacks are cleared and the first tab's root
			// is started as an inner screen onto stack 0.
			for(TaskStack stack : mTabStack) {
				stack.clear();
			}

			currFocusId = 0;
			gridAdapter.setCurrFocusId(currFocusId);
			startActivity(tabMarkArray[0], new Intent(Desktop.this, 
					barList.get(0).getBarStartClass()));
		} else {
			// Only reached at the first tab's root.
			showQuitDialog();
		}
	}

	private void showQuitDialog() {

		// The builder is shared, so each call sets the title, message and both buttons again
		// before showing.
		alertDialog.setTitle(dialogTipString);
		alertDialog.setMessage(dialogQuitMsgString);
		alertDialog.setPositiveButton(dialogOkString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				// The process ends at once on confirm.
				System.exit(0);
				 finish();
			}
		});
		
		alertDialog.setNegativeButton(dialogCancelString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		
			}
		});
		// Back or an outside touch dismisses the dialog without quitting.
		alertDialog.setCancelable(true);
		alertDialog.show();

	}
    
    

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//切换屏幕
	}


}
