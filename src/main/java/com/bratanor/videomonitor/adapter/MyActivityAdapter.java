/*
 * Lists the user's activities from MyActivityInfo entries, with one row optionally highlighted.
 * Rows are inflated and their poster sized once, then refilled on each getView call from the entry
 * at that position. The adapter replaces the inherited comment-head options with poster
 * placeholders. It also keeps its own imgUrl, which hides the base field but holds the same server
 * prefix.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.MyActivityInfo;

import java.util.List;

public class MyActivityAdapter extends CommonAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<MyActivityInfo> mai;
	private int screen_width;
	private String imgUrl = "";
	/**
	 * -1 matches no position, so no row is highlighted until setPosition is called.
	 */
	private int selectPosition = -1;

	public MyActivityAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Same caching and RGB_565 decoding as the base set, but with the poster background as
		// placeholder. This replaces the options field for every row of this adapter.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_poster_default)
				.showImageForEmptyUri(R.drawable.bg_poster_default)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.imgUrl = SuperVodApplication.pub_ip;
		screen_width = context.getResources().getDisplayMetrics().widthPixels;
	}

	public void setData(List<MyActivityInfo> mai) {
		this.mai = mai;
	}

	@Override
	public int getCount() {
		return mai != null ? mai.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Throws if setData has not been given a list, even though getCount treats that case as
		// empty.
		return mai.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_activity_list, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.activity_title);
			viewHolder.poster = (ImageView) convertView
					.findViewById(R.id.activity_poster);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.activity_time);
			viewHolder.creater = (TextView) convertView
					.findViewById(R.id.activity_creater);
			viewHolder.attent = (TextView) convertView
					.findViewById(R.id.activity_attent);
			viewHolder.duration = (TextView) convertView
					.findViewById(R.id.activity_duration);
			viewHolder.itme = (RelativeLayout) convertView
					.findViewById(R.id.activity_select_itme);
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) viewHolder.poster
					.getLayoutParams();
			// The poster is sized from the screen width: on a 1080-pixel screen it is 360 by 270.
			lp.width = screen_width / 3;
			lp.height = screen_width / 4;
			viewHolder.poster.setLayoutParams(lp);
			viewHolder.poster.setImageResource(R.drawable.moren);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background, so a recycled row drops an old highlight.
		if(position == selectPosition ){
			viewHolder.itme.setBackgroundColor(mContext.getResources().getColor(R.color.ggggray));
		}else{
			viewHolder.itme.setBackgroundColor(Color.WHITE);
		}
		MyActivityInfo myActivityInfo = mai.get(position);
		viewHolder.name.setText(myActivityInfo.getActivityName());
		imageLoader.displayImage(
				imgUrl + mai.get(position).getPoster(), viewHolder.poster,
				options);
		viewHolder.time.setText(myActivityInfo.getBeginTime());
		viewHolder.creater.setText("创建者："+myActivityInfo.getCreator());
		viewHolder.attent.setText(myActivityInfo.getFollowedCount() + "关注");
		// Stores the activity id on the title view, so it can be read back from the row view
		// alone.
		viewHolder.name.setTag(myActivityInfo.getActivityId());
		viewHolder.duration.setText(myActivityInfo.getDuration());
		return convertView;
	}
	/**
	 * 设置选中项的提示
	 * @param position
	 */
	public void setPosition(int position){
		// Only stores the index; the highlight appears once the list redraws its rows.
		this.selectPosition = position;
	}

	class ViewHolder {
		public TextView name;
		public ImageView poster;
		public TextView time;
		public TextView creater;
		public TextView attent;
		public TextView duration;
		public RelativeLayout itme;
	}

}
