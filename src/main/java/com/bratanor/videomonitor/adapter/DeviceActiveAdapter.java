/*
 * Lists the activities of a device, one row per DeviceActivity, with poster, ongoing mark, name,
 * creator, start time, duration and follower count. The list arrives through setData instead of
 * the constructor. Posters are loaded through the shared ImageLoader, using CommonAdapter's imgUrl
 * prefix and detailOptions.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.DeviceActivity;

import java.util.List;

public class DeviceActiveAdapter extends CommonAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<DeviceActivity> list_da;

	public DeviceActiveAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only stores the list; the rows shown change once the widget is told its data changed.
	 */
	public void setData(List<DeviceActivity> da) {
		this.list_da = da;
	}

	@Override
	public int getCount() {
		return list_da != null ? list_da.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this throws if setData has not been given a list.
		return list_da.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so layout attributes on the layout's root element are not
			// applied.
			convertView = mInflater.inflate(
					R.layout.device_detail_active_list, null);
			viewHolder = new ViewHolder();
			viewHolder.activePoster = (ImageView) convertView
					.findViewById(R.id.device_detail_active_poster);
			viewHolder.activeMark = (ImageView) convertView.findViewById(R.id.active_mark);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.active_title);
			viewHolder.creater = (TextView) convertView
					.findViewById(R.id.active_creater);
			viewHolder.activeTime = (TextView) convertView
					.findViewById(R.id.active_time);
			viewHolder.followedCount = (TextView) convertView
					.findViewById(R.id.active_attent);
			viewHolder.duration = (TextView) convertView.findViewById(R.id.detail_active_duration);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DeviceActivity da = list_da.get(position);
		// Both states are set, so a recycled row from an ongoing activity does not keep the mark.
		// A null getOnGoing throws.
		if(da.getOnGoing().equalsIgnoreCase("true")){
			viewHolder.activeMark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.activeMark.setVisibility(View.INVISIBLE);
		}
		// The poster URL is the server prefix plus the entry's poster path. detailOptions shows
		// the poster background while the image loads.
		imageLoader.
				displayImage(imgUrl + da.getPoster(), viewHolder.activePoster, detailOptions);
		viewHolder.name.setText(da.getActivityName());
		viewHolder.creater.setText("创建者:" + da.getCreator());
		String timeStr = da.getBeginTime();
		viewHolder.duration.setText(da.getDuration());
		viewHolder.activeTime.setText(timeStr);
		// The follower count is joined to the label, so a count of 12 shows as "12关注".
		viewHolder.followedCount.setText(da.getFollowedCount() + "关注");
		
		return convertView;
	}
	
	class ViewHolder {
		private ImageView activePoster;
		private ImageView activeMark;
		public TextView name;
		public TextView creater;
		public TextView activeTime;
		public TextView followedCount;
		public TextView duration;
	}

}
