/*
 * Shows a list of strings, one per share_list row; setData swaps the inherited list without
 * redrawing.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;

import java.util.List;

/**
 * One text per row (DeviceManage's share list).
 */
public class ShareListAdapter extends CommonAdapter {

	private LayoutInflater mInflater;

	public ShareListAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<String> list) {
		data = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is kept; the text view is looked up on every bind.
			convertView = mInflater.inflate(R.layout.share_list, null);
		}
		((TextView) convertView.findViewById(R.id.share_list_text)).setText((String) data.get(position));
		return convertView;
	}
}
