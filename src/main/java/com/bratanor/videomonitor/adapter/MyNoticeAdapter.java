/*
 * Binds MyNoticeList items to my_notice_list rows, showing each notice's content and send time.
 * The list is passed to CommonAdapter at construction and read back as data. A ViewHolder kept in
 * the row tag spares repeated view lookups.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.MyNoticeList;

import java.util.List;

/**
 * 我的通知列表: each row shows a notice's text and send time.
 */
public class MyNoticeAdapter extends CommonAdapter {

	private LayoutInflater mInflater;

	public MyNoticeAdapter(Context context, List<MyNoticeList> list) {
		super(context, list);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a newly inflated row looks up its views; a recycled row reuses the holder from its
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_notice_list, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView.findViewById(R.id.notice_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.notice_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cast assumes every element of data is a MyNoticeList.
		MyNoticeList notice = (MyNoticeList) data.get(position);
		viewHolder.content.setText(notice.getContent());
		viewHolder.time.setText(notice.getSendTime());
		return convertView;
	}

	class ViewHolder {
		public TextView content;
		public TextView time;
	}
}
