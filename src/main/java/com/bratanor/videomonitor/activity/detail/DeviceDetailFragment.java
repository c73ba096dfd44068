/*
 * Fills the active_detail_content layout and its active_* ids from the DeviceDetailDescription
 * given to the constructor. The view shows the device name, a follower count with "关注" appended,
 * and a scrollable description.
 */
package com.bratanor.videomonitor.activity.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.DeviceDetailDescription;

/**
 * Shows a device's name, follower count and description, as ActiveDetailFragment does for an
 * activity.
 */
@SuppressLint("ValidFragment")
public class DeviceDetailFragment extends Fragment {

	/**
	 * Read directly in onCreateView, so it must be non-null by then.
	 */
	private DeviceDetailDescription ddd;

	public DeviceDetailFragment(DeviceDetailDescription ddd) {
		this.ddd = ddd;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.active_detail_content, null);
		((TextView) fragmentView.findViewById(R.id.active_source_name)).setText(ddd.getDeviceName());
		((TextView) fragmentView.findViewById(R.id.active_detail_content_creater)).setText(ddd.getFollowedCount() + "关注");
		TextView desc = (TextView) fragmentView.findViewById(R.id.detail_content);
		desc.setText(ddd.getDesc());
		// ScrollingMovementMethod lets a long description scroll inside its TextView.
		desc.setMovementMethod(ScrollingMovementMethod.getInstance());
		return fragmentView;
	}
}
