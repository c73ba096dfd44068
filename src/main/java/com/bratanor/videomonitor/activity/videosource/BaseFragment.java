package com.bratanor.videomonitor.activity.videosource;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * Base of the video-source list fragments; holds the list the subclass inflates.
 */
public class BaseFragment extends Fragment {

	/**
	 * Typed as AbsListView so a subclass may hold any list or grid view.
	 */
	protected AbsListView listView;
}
