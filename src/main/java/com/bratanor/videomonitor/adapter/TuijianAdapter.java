/*
 * Supplies rows for a list of AttentDeviceBeen items. A row view is inflated from
 * tuijianlistview_item only when none is offered for reuse, and its child views are cached in a
 * ViewHolder kept as the view's tag. Every getView call then fills the poster, badge, title,
 * description and followed count for that position. The fields select and items, changed through
 * setSelect and setItems, are read on each bind: select picks the highlighted row, and items
 * decides whether the guishu and time views are shown.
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
import com.bratanor.videomonitor.bean.AttentDeviceBeen;
import com.bratanor.videomonitor.httprequest.ImgDown;

import java.util.List;

public class TuijianAdapter extends BaseAdapter{
	private List<AttentDeviceBeen> list;

	private Context context;
	private int screen_width;
	/**
	 * Compared against 4 in getView: only items == 4 shows the guishu and time views, while the
	 * default 2 leaves time hidden.
	 */
	private int items=2;
	/**
	 * Position whose row gets the gray background; it starts at 10000, so until setSelect is
	 * called only a row at position 10000 would match.
	 */
	private int select=10000;
	public TuijianAdapter(List<AttentDeviceBeen> list,Context context){
		this.list=list;
		this.context=context;
		// Screen width in pixels, read once here; the image sizes set at inflation are fractions
		// of it.
		this.screen_width = context.getResources().getDisplayMetrics().widthPixels;
	}
	public void setSelect(int pos){
		this.select = pos;
	}
	
	public void setList(List<AttentDeviceBeen> list) {
		this.list = list;
	}
	
	public void setItems(int items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return this.list.size() > 0 ? this.list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and sizing run only for a fresh row; a recycled convertview keeps these
		// settings and its ViewHolder from its first use.
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.tuijianlistview_item, parent, false);
			holder = new ViewHolder();
			holder.grouplin=(LinearLayout) convertview.findViewById(R.id.grouplin);
			holder.bigimg = (ImageView)convertview
					.findViewById(R.id.tuijianlistview_item_bigimg);
			LinearLayout layout = (LinearLayout)convertview.findViewById(R.id.tuijianlinstlin);
			LinearLayout.LayoutParams rpl = (LinearLayout.LayoutParams)layout.getLayoutParams();
			
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)holder.bigimg.getLayoutParams();
			// The product comes before the division so integer math keeps the fraction: on a
			// 1080-pixel screen the image is 1080*2/3 = 720 wide and 1080/5 = 216 high, where 2/3
			// alone would be 0.
			rp.width=screen_width*2/3;
			rp.height=screen_width/5;
			holder.bigimg.setLayoutParams(rp);
			holder.bigimg.setImageResource(R.drawable.moren);
			
			holder.bottomSmallimg = (ImageView)convertview
					.findViewById(R.id.tuijianlistview_item_botomsmallimg);
			RelativeLayout.LayoutParams rpp = (RelativeLayout.LayoutParams)holder.bottomSmallimg.getLayoutParams();
			rpp.width=screen_width*2/3;
			holder.bottomSmallimg.setLayoutParams(rpp);
			holder.bottomSmallimg.setVisibility(View.GONE);
			
			holder.smallimg = (ImageView)convertview
					.findViewById(R.id.tuijianlistview_item_smallimg);
			
		
			
			holder.title = (TextView)convertview.findViewById(R.id.tuijianlistview_item_title);
			holder.guishu = (TextView)convertview.findViewById(R.id.tuijianlistview_item_guishu);
			
			holder.time = (TextView)convertview.findViewById(R.id.tuijianlistview_item_time);
			holder.jianjie = (TextView)convertview.findViewById(R.id.tuijianlistview_item_jianjie);
			holder.guanzhu = (TextView)convertview.findViewById(R.id.tuijianlistview_item_guanzhu);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder)convertview.getTag();
		}

		// Reset to white before the check so a recycled row that was highlighted for another
		// position does not keep the gray.
		holder.grouplin.setBackgroundColor(Color.WHITE);
		if(select==position){
			holder.grouplin.setBackgroundColor(context.getResources().getColor(R.color.ggggray));
		}
		
		
		
		// Visibility is set on every bind, not just at inflation, because a recycled row may carry
		// the state of an earlier position.
		holder.jianjie.setVisibility(View.GONE);
		holder.time.setVisibility(View.GONE);
		if(items==4)
		{
			holder.guishu.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
		}
		ImgDown.getInstance(context).setImg(SuperVodApplication.pub_ip + list.get(position).getPoster(), holder.bigimg);
		// Cleared first so that, even on a recycled row, the badge shows only when this item's
		// flag is the exact string "true".
		holder.smallimg.setImageDrawable(null);
		if(list.get(position).getHasActivity().equals("true")){
			holder.smallimg.setImageResource(R.drawable.devhas_activity);
		}
		
		holder.title.setLines(1);
		// Names longer than 10 characters are cut to their first 10 plus "...", so a 12-character
		// name shows as 13 characters; a name of exactly 10 is shown whole.
		if(list.get(position).getDeviceName().length()>10){		
		  holder.title.setText(list.get(position).getDeviceName().toString().substring(0,10)+"...");   
		}else{
			holder.title.setText(list.get(position).getDeviceName());
		}
		
		
		holder.guishu.setLines(2);
		holder.guishu.setTextSize(12);
		holder.guishu.setTextColor(context.getResources().getColor(R.color.a));
		
		// Same rule with a limit of 30 for the description: a 45-character text shows its first 30
		// characters followed by "...".
		if(list.get(position).getDesc().length()>30){		
			  holder.guishu.setText(list.get(position).getDesc().toString().substring(0,30)+"...");   
			}else{
				holder.guishu.setText(list.get(position).getDesc());
			}
	
		// Stores the row's device id on the title view as its tag.
		holder.title.setTag(list.get(position).getDeviceId());
		holder.guanzhu.setText(list.get(position).getFollowedCount()+"  关注");

		return convertview;
	}
	
	/**
	 * Holds the child views found at inflation, so later binds of a recycled row skip the
	 * findViewById lookups.
	 */
	public class ViewHolder {
		ImageView bigimg; 
		ImageView bottomSmallimg;
		ImageView smallimg; 
		
		TextView guishu; 
		
		TextView time; 
		TextView title;
		TextView jianjie;
		TextView guanzhu;
		LinearLayout grouplin;
	}
}
