/*
 * Binds a list of AttenXiuChang entries to rows of the tuijianlistview_item layout. The holder
 * pattern inflates and sizes each row's views once, and every getView call then refills the text
 * and images from the entry at that position. Two fields shared across calls shape the output:
 * select marks one position for a gray background, and items turns the time field on when it
 * equals 4. setlist, setSelect and setItems only store values, so nothing on screen changes until
 * the widget redraws its rows.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.AttenXiuChang;
import com.bratanor.videomonitor.httprequest.ImgDown;

import java.util.List;

public class AttentXiuChangAdapter extends BaseAdapter {
	private List<AttenXiuChang> list;
	private Context context;
	/**
	 * Display mode flag: only the value 4 makes the time field visible and forces guishu visible.
	 */
	private int items = 2;
	private int screen_width;
	/**
	 * Highlighted position. The default 10000 matches no position unless the list has more than
	 * 10000 rows.
	 */
	private int select = 10000;
	public AttentXiuChangAdapter(List<AttenXiuChang> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.screen_width = context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public void setlist(List<AttenXiuChang> list){
		this.list = list;
	}
	
	public void setSelect(int position){
		select = position;
	}
	
	public void setItems(int items){
		this.items = items;
	}

	@Override
	public int getCount() {
		// Returns the size itself, which is 0 for an empty list. A null list throws here.
		return list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tuijianlistview_item, parent, false);
			holder = new ViewHolder();
			holder.bigimg = (ImageView) convertView
					.findViewById(R.id.tuijianlistview_item_bigimg);
			LinearLayout lin = (LinearLayout) convertView.findViewById(R.id.tuijianlinstlin);
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) lin.getLayoutParams();
			android.widget.RelativeLayout.LayoutParams lpbg = (android.widget.RelativeLayout.LayoutParams) holder.bigimg.getLayoutParams();
			holder.grouplin = (LinearLayout) convertView.findViewById(R.id.grouplin);
			// The poster is sized from the screen width: on a 1080-pixel screen it becomes 720 by
			// 216.
			lpbg.width = screen_width * 2/3;
			lpbg.height = screen_width / 5;
			holder.bigimg.setLayoutParams(lpbg);
			holder.bigimg.setImageResource(R.drawable.moren);
			holder.bottomSmallimg = (ImageView) convertView.findViewById(R.id.tuijianlistview_item_botomsmallimg);
			android.widget.RelativeLayout.LayoutParams lppp = (android.widget.RelativeLayout.LayoutParams) holder.bottomSmallimg.getLayoutParams();
			lppp.width = screen_width * 2/3;
			holder.bottomSmallimg.setLayoutParams(lppp);
			holder.bottomSmallimg.setVisibility(View.GONE);
			holder.smallimg = (ImageView) convertView
					.findViewById(R.id.tuijianlistview_item_smallimg);
			holder.title = (TextView) convertView
					.findViewById(R.id.tuijianlistview_item_title);
			holder.guishu = (TextView) convertView
					.findViewById(R.id.tuijianlistview_item_guishu);
			holder.time = (TextView) convertView
					.findViewById(R.id.tuijianlistview_item_time);
			holder.jianjie = (TextView) convertView
					.findViewById(R.id.tuijianlistview_item_jianjie);
			holder.guanzhu = (TextView) convertView
					.findViewById(R.id.tuijianlistview_item_guanzhu);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset to white first, so a recycled row that was once selected loses its gray
		// background.
		holder.grouplin.setBackgroundColor(Color.WHITE);
		if(select == position){
			holder.grouplin.setBackgroundColor(context.getResources().getColor(R.color.ggggray));
		}
		// Time is hidden by default and shown, together with guishu, only in the four-item mode.
		holder.time.setVisibility(View.GONE);
		if (items == 4) {
			holder.guishu.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
		}
		holder.time.setVisibility(View.GONE);
		if (items == 4) {
			holder.guishu.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
		}
		// The entry's poster path is appended to the server prefix in SuperVodApplication.pub_ip.
		ImgDown.getInstance(context).setImg(
				SuperVodApplication.pub_ip + list.get(position).getPoster(),
				holder.bigimg);
		holder.title.setText(list.get(position).getActivityName());
		holder.guishu.setText(list.get(position).getBeginTime());
		holder.time.setLines(1);

		String creater = list.get(position).getCreator();
		// Creators longer than 15 characters are cut: a 20-character name shows its first 15
		// characters followed by "...". A null creator throws.
		if(creater.length() > 15){
			holder.jianjie.setText("创建者："+creater.substring(0,15)+"...");
		}else{
			holder.jianjie.setText("创建者："+creater);
		}
		
		System.out.println(creater+"[[[[[[[[[[[[[[[[[[[[[[[[[[[[[[");
		holder.guanzhu.setText(list.get(position).getFollowedCount()
				+ "  关注");
		// Cleared before the check, so recycled rows don't keep the ongoing icon. The match on
		// "true" is case-sensitive, and a null value throws.
		holder.smallimg.setImageDrawable(null);
		if(list.get(position).getOnGoing().equals("true")){
			holder.smallimg.setImageResource(R.drawable.activitys_ongoing);
		}
		
		return convertView;
	}

	public class ViewHolder {
		ImageView bigimg, bottomSmallimg, smallimg;
		TextView title, guishu, time, jianjie, guanzhu;
		LinearLayout grouplin;
	}
}
