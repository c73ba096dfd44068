/*
 * Adds PersonalFragment as the activity's whole content view.
 */
package com.bratanor.videomonitor.activity.videosource;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * VideoSourceAct's "个人" tab: shows PersonalFragment.
 */
public class PersonalAct extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment itself, so adding it only on
		// a fresh start avoids a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new PersonalFragment()).commit();
		}
	}
}
