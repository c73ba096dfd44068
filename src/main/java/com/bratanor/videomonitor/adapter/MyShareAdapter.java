/*
 * Binds MyShareInfo entries to my_share_list rows with the nickname and userId, caching views in a
 * ViewHolder kept in the row tag. setData swaps the inherited list without redrawing.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.MyShareInfo;

import java.util.List;

/**
 * Users a device is shared with: nickname and account; tv_account carries the account as tag,
 * which MyShare sends back as toUserId when the share is cancelled.
 */
public class MyShareAdapter extends CommonAdapter {

	private LayoutInflater mInflater;

	public MyShareAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<MyShareInfo> list) {
		// No redraw here; the caller must notify.
		data = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_share_list, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.account = (TextView) convertView.findViewById(R.id.tv_account);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyShareInfo info = (MyShareInfo) data.get(position);
		viewHolder.name.setText(info.getNickName());
		viewHolder.account.setText(info.getUserId());
		// The same userId is both the account text and its tag, so a handler can read the id from
		// the tag without using the displayed text.
		viewHolder.account.setTag(info.getUserId());
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView account;
	}
}
