/*
 * Checks the player screen started through StartPlay. It plays the address given in its
 * MediaSource, shows a loading dialog until playback starts, switches to landscape on its button
 * and starts Report for the device. A stream that cannot be opened ends in an error alert whose OK
 * closes the player, and destroying the player leaves no event handler behind. source() builds the
 * MediaSource for device 101 from the test server's address and a path; play(), from DetailSetup,
 * gives the address the player was asked to open.
 */
package com.bratanor.videomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.activity.play.VlcVideoPlayer;
import com.bratanor.videomonitor.activity.report.Report;
import com.bratanor.videomonitor.bean.MediaSource;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PlayerTest extends DetailSetup {

	/**
	 * The url is the test server's base address plus the path, so each test picks its stream by
	 * path alone.
	 */
	private MediaSource source(String path) {
		MediaSource source = new MediaSource();
		source.devId = "101";
		source.url = server.baseUrl() + path;
		return source;
	}

	@Test
	public void playerPlaysItsSourceAndReports() {
		StartPlay.start(startDesktop(), source("/live/101.ts"));
		VlcVideoPlayer p = opened(VlcVideoPlayer.class);
		// The latest dialog right after the player opens is its loading dialog, which must close
		// once playback starts.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(server.baseUrl() + "/live/101.ts", play());
		waitFor(() -> !loading.isShowing());
		p.findViewById(R.id.button).performClick();
		// The button switches to landscape and hides the bottom detail bar.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
		assertFalse(shown(p, R.id.device_detail_bottom));
		p.findViewById(R.id.common_detail_report).performClick();
		// Report is started with the source's device id 101 and type "1".
		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(Report.class.getName(), report.getComponent().getClassName());
		assertEquals("101", report.getStringExtra("id"));
		assertEquals("1", report.getStringExtra("type"));
	}

	@Test
	public void streamThatCannotBeOpenedShowsTheError() {
		// Stream 102 is the one the test server cannot play, and it is started through startPpt
		// instead of start.
		StartPlay.startPpt(startDesktop(), source("/live/102.ts"));
		VlcVideoPlayer p = opened(VlcVideoPlayer.class);
		assertEquals(server.baseUrl() + "/live/102.ts", play());
		waitFor(() -> "网络不给力或视频源加载失败，请稍候重试！".equals(alert()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK on the error alert finishes the player.
		waitFor(p::isFinishing);
	}

	@Test
	public void closedPlayerLeavesNoEventHandler() throws Exception {
		StartPlay.start(startDesktop(), source("/live/101.ts"));
		// Builds the player by hand from the intent StartPlay queued, so that the test holds its
		// controller and can run it through to destroy.
		ActivityController<VlcVideoPlayer> c = Robolectric.buildActivity(VlcVideoPlayer.class, shadowOf(app).getNextStartedActivity()).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(server.baseUrl() + "/live/101.ts", play());
		waitFor(() -> !loading.isShowing());
		c.pause().stop().destroy();
		// After destroy, handlers() must list none.
		assertEquals(List.of(), handlers());
	}
}
