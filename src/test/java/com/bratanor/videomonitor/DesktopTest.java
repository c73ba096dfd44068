/*
 * Drives Desktop's tab bar and back key, checking which embedded screen the ViewFlipper shows
 * after each step. shown() ties a LocalActivityManager mark to the flipper's current view, so a
 * screen counts as shown only when its decor view is the one on display. The test visits every
 * tab, then opens an extra screen with Desktop.startActivity and presses back until the quit
 * dialog appears.
 */
package com.bratanor.videomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.attent.AttentAct;
import com.bratanor.videomonitor.activity.desktop.Desktop;
import com.bratanor.videomonitor.activity.my.AboutUs;
import com.bratanor.videomonitor.activity.my.My;
import com.bratanor.videomonitor.activity.show.VideoShow;
import com.bratanor.videomonitor.activity.videosource.VideoSourceAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DesktopTest extends AppSetup {

	private static Class<?> shown(Desktop desktop, String mark) {
		Activity activity = desktop.getLocalActivityManager().getActivity(mark);
		// assertSame on the decor view fails when the activity exists under the mark but a
		// different screen is on display in the flipper.
		assertSame(activity.getWindow().getDecorView(),
				((ViewFlipper) desktop.findViewById(R.id.desktop_vf)).getCurrentView());
		return activity.getClass();
	}

	private static void back(Desktop desktop) {
		// Calls onKeyDown directly, so only Desktop's own back handling runs, not the framework's
		// key dispatch.
		desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void assertAsksToQuit(Desktop desktop) {
		assertEquals(desktop.getString(R.string.dialog_msg_quit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Resetting after the check keeps a later assertAsksToQuit from passing on this same
		// dialog.
		ShadowAlertDialog.reset();
	}

	@Test
	public void tabsAndBack() {
		Desktop desktop = startDesktop();
		String[] marks = desktop.getResources().getStringArray(R.array.tab_item_mark);
		GridView bar = (GridView) desktop.findViewById(R.id.desktop_bar);
		assertEquals(4, bar.getCount());
		assertEquals(AttentAct.class, shown(desktop, marks[0]));

		Class<?>[] screens = { VideoSourceAct.class, VideoShow.class, My.class, AttentAct.class };
		// i runs 1 to 4 and i % 4 wraps the last step to tab 0, so tabs 1, 2, 3, 0 are visited;
		// for example i = 4 taps tab 0 and expects screens[3], AttentAct.
		for (int i = 1; i <= 4; i++) {
			bar.performItemClick(null, i % 4, i % 4);
			assertEquals(screens[i - 1], shown(desktop, marks[i % 4]));
		}
		back(desktop);
		assertAsksToQuit(desktop);

		bar.performItemClick(null, 3, 3);
		// AboutUs is stacked under mark "about" while tab 3 (My) is current, so the first back
		// returns to My, the second to tab 0, the third asks to quit.
		Desktop.startActivity("about", new Intent(desktop, AboutUs.class));
		assertEquals(AboutUs.class, shown(desktop, "about"));
		back(desktop);
		assertEquals(My.class, shown(desktop, marks[3]));
		back(desktop);
		assertEquals(AttentAct.class, shown(desktop, marks[0]));
		back(desktop);
		assertAsksToQuit(desktop);
	}
}
