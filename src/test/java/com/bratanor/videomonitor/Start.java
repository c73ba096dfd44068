package com.bratanor.videomonitor;

import com.bratanor.videomonitor.activity.desktop.Desktop;

import org.junit.Test;

/** The app's start: the backend replacement, the app pointed at it, Desktop launched; prints what its first screen shows. */
public class Start extends AppSetup {
	@Test
	public void start() {
		Desktop desktop = startDesktop();
		// One waitFor pass lets Desktop's first loads land before its texts print.
		waitFor(() -> true);
		for (String text : texts(desktop.getWindow().getDecorView()))
			System.out.println(text);
	}
}
