/*
 * Binds MyVideoSourceGroup items to my_activity_list rows, caching each row's views in a
 * ViewHolder stored as the row's tag. setData swaps the inherited data list and setPosition
 * chooses the one row painted ggggray; every other row is painted white. Posters load through the
 * inherited imageLoader from imgUrl plus the group's poster path.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.MyVideoSourceGroup;

import java.util.List;

/**
 * The user's groups on the my_activity_list row, with optional highlight of one selected row;
 * activity_title carries the orgId as tag.
 */
public class MyGroupAdapter extends CommonAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * -1 matches no position, so no row is highlighted until setPosition is called.
	 */
	private int selectPosition = -1;

	public MyGroupAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<MyVideoSourceGroup> list) {
		// Swaps the reference only; the caller must call notifyDataSetChanged.
		data = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_activity_list, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.activity_title);
			viewHolder.poster = (ImageView) convertView.findViewById(R.id.activity_poster);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.activity_time);
			viewHolder.members = (TextView) convertView.findViewById(R.id.activity_attent);
			viewHolder.itme = (RelativeLayout) convertView.findViewById(R.id.activity_select_itme);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set a background because a recycled row would otherwise keep its old
		// color.
		if (position == selectPosition) {
			viewHolder.itme.setBackgroundColor(mContext.getResources().getColor(R.color.ggggray));
		} else {
			viewHolder.itme.setBackgroundColor(Color.WHITE);
		}
		MyVideoSourceGroup group = (MyVideoSourceGroup) data.get(position);
		viewHolder.name.setText(group.getOrgName());
		// Tagging the title with orgId lets a click handler read the group id from the view.
		viewHolder.name.setTag(group.getOrgId());
		// imgUrl, imageLoader and detailOptions are inherited; the poster value is appended to
		// imgUrl.
		imageLoader.displayImage(imgUrl + group.getPoster(), viewHolder.poster, detailOptions);
		viewHolder.desc.setText(group.getDesc());
		// Example: a member count of 12 shows as "12成员".
		viewHolder.members.setText(group.getMemberCount() + "成员");
		return convertView;
	}

	/**
	 * 设置选中项的提示; call notifyDataSetChanged afterwards.
	 */
	public void setPosition(int position) {
		this.selectPosition = position;
	}

	class ViewHolder {
		public TextView name;
		public ImageView poster;
		public TextView desc;
		public TextView members;
		public RelativeLayout itme;
	}
}
