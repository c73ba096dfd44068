/*
 * Two-level adapter: groups.get(i) is a group title and items.get(i) holds that group's
 * VideoSource children. setData stores both lists, and setPosition stores a "group,child" key that
 * getChildView compares with each row to paint one gray. Group rows switch icon with the expanded
 * state. Child rows load posters through ImgDown from SuperVodApplication.pub_ip plus the poster
 * path, and tag their name and intro views for click handlers.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.VideoSource;
import com.bratanor.videomonitor.httprequest.ImgDown;

import java.util.List;

/**
 * 我的视频源: groups ("我创建的", "获授权的", "获分享的") with their devices. A child row's
 * my_video_name carries the deviceId and my_video_intro the public flag as tags.
 */
public class MyVideoSourceAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Must have one items entry per group, at the same index.
	 */
	private List<String> groups;
	private List<List<VideoSource>> items;
	/**
	 * "group,child" of the highlighted row.
	 */
	private String selectPosition = "";

	public MyVideoSourceAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The third list is not shown; MyVideoSource always passes it empty.
	 */
	public void setData(List<String> groups, List<List<VideoSource>> items, List<List<Integer>> itemImages) {
		this.groups = groups;
		// Stores references only; the caller must call notifyDataSetChanged.
		this.items = items;
	}

	/**
	 * @param position "group,child"; call notifyDataSetChanged afterwards.
	 */
	public void setPosition(String position) {
		selectPosition = position;
	}

	@Override
	public int getGroupCount() {
		// Returns 0 groups before setData, so the list asks for nothing else.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Assumes items has an entry for every group index.
		return items.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which shift when the lists change, matching hasStableIds returning
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child clicks reach the list's child-click listener.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_video_source_group, null);
			holder = new GroupHolder();
			holder.txt = (TextView) convertView.findViewById(R.id.my_video_group_name);
			holder.img = (ImageView) convertView.findViewById(R.id.my_video_group_img);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.txt.setText(groups.get(groupPosition));
		// fenzhu1 when expanded, fenzhu when collapsed.
		holder.img.setImageResource(isExpanded ? R.drawable.fenzhu1 : R.drawable.fenzhu);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_video_source_child, null);
			holder = new ItemHolder();
			holder.itme = (RelativeLayout) convertView.findViewById(R.id.my_video_itme);
			holder.img = (ImageView) convertView.findViewById(R.id.my_video_img);
			// The placeholder is set once, when the row is inflated, not on each bind.
			holder.img.setImageResource(R.drawable.moren);
			holder.oractivity = (ImageView) convertView.findViewById(R.id.my_video_oractivity);
			holder.video_name = (TextView) convertView.findViewById(R.id.my_video_name);
			holder.video_intro = (TextView) convertView.findViewById(R.id.my_video_intro);
			holder.video_attent = (TextView) convertView.findViewById(R.id.my_video_attent);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Example: group 1, child 2 builds "1,2", which matches after setPosition("1,2").
		if ((groupPosition + "," + childPosition).equals(selectPosition)) {
			holder.itme.setBackgroundColor(mContext.getResources().getColor(R.color.ggggray));
		} else {
			holder.itme.setBackgroundColor(Color.WHITE);
		}
		VideoSource vs = items.get(groupPosition).get(childPosition);
		ImgDown.getInstance(mContext).setImg(SuperVodApplication.pub_ip + vs.getPoster(), holder.img);
		// Only the exact string "true" shows the activity marker; any other value, including null,
		// hides it.
		holder.oractivity.setVisibility("true".equals(vs.getHasActivity()) ? View.VISIBLE : View.GONE);
		holder.video_name.setText(vs.getDeviceName());
		holder.video_name.setTag(vs.getDeviceId());
		holder.video_intro.setText(vs.getDesc());
		// deviceId and the public flag ride as tags so a click handler can read them from the row.
		holder.video_intro.setTag(vs.getIsPublic());
		// Example: 5 followers show as "5关注".
		holder.video_attent.setText(vs.getFollowedCount() + "关注");
		return convertView;
	}
}
