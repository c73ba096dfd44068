/*
 * Binds a list of XiuChangItem entries into rows of the same tuijianlistview_item layout, reusing
 * views through a ViewHolder kept as each row's tag. A new row is inflated and sized against the
 * screen width once. Every getView call then fills the poster, title, begin time, duration,
 * creator text, followed count and ongoing badge for that position. setSelect picks the position
 * painted gray, and setItems decides whether the time view is shown; both values are read on every
 * bind.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.bratanor.videomonitor.bean.XiuChangItem;
import com.bratanor.videomonitor.httprequest.ImgDown;

import java.util.List;

public class XiuChangAdapter extends BaseAdapter{
	private List<XiuChangItem> list;

	private Context context;
	private int screen_width;
	
	private int items=2;
	/**
	 * Matched against the position on every bind; it stays 10000 until setSelect sets another
	 * value.
	 */
	private int select=10000;
	public XiuChangAdapter(List<XiuChangItem> list,Context context){
		this.list=list;
		this.context=context;
		this.screen_width = context.getResources().getDisplayMetrics().widthPixels;
	}

	
	public void setList(List<XiuChangItem> list) {
		this.list = list;
	}
	
	
	public void setSelect(int pos){
		this.select = pos;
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
		// Only a fresh row is inflated and sized; a recycled convertview keeps its ViewHolder, its
		// sizes and its visible duration view.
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
			// On a 1080-pixel screen the image is 720 wide and 216 high; the product comes before
			// the division so integer math keeps the fraction.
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
			
			LinearLayout.LayoutParams rpll = (LinearLayout.LayoutParams)holder.time.getLayoutParams();
			// The time view gets 10/15 of the screen width, for example 1080*10/15 = 720 pixels,
			// and text that does not fit is cut at the end with an ellipsis.
			rpll.width=screen_width*10/15;
			holder.time.setEllipsize(TextUtils.TruncateAt.END);
			holder.jianjie = (TextView)convertview.findViewById(R.id.tuijianlistview_item_jianjie);
			holder.guanzhu = (TextView)convertview.findViewById(R.id.tuijianlistview_item_guanzhu);
			holder.dution = (TextView)convertview.findViewById(R.id.tuijianlistview_item_duration);
			holder.dution.setVisibility(View.VISIBLE);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder)convertview.getTag();
		}

		// White first, then gray for the selected position, so a recycled row never keeps an
		// earlier highlight.
		holder.grouplin.setBackgroundColor(Color.WHITE);
		if(select==position){
			holder.grouplin.setBackgroundColor(context.getResources().getColor(R.color.ggggray));
		}
		
		// Hidden on every bind and shown again only when items is 4.
		holder.time.setVisibility(View.GONE);
		if(items==4)
		{
			holder.guishu.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
		}
		
		ImgDown.getInstance(context).setImg(SuperVodApplication.pub_ip + list.get(position).getPoster(), holder.bigimg);
		
		holder.title.setLines(1);
		String titletString=list.get(position).getActivityName();
		// Activity names over 8 characters show their first 8 plus "...", so a 10-character name
		// becomes 11 characters on screen.
		if(titletString.length()>8){
			holder.title.setText(list.get(position).getActivityName().toString().substring(0,8)+"...");
			 
		}
		else{
			holder.title.setText(titletString);
		}
		holder.time.setLines(1);
		holder.guishu.setTextColor(context.getResources().getColor(R.color.b));
		holder.guishu.setTextSize(10);
		// Here the guishu view carries the begin time, in a smaller text size than TuijianAdapter
		// uses.
		holder.guishu.setText(list.get(position).getBeginTime());
		
		holder.dution.setTextColor(context.getResources().getColor(R.color.b));
		holder.dution.setText(list.get(position).getDuration());
		
		// A null creator gives empty text. Otherwise a fixed prefix is followed by the creator,
		// cut to 15 characters plus "..." when longer, so a 20-character creator shows only its
		// first 15.
		if(list.get(position).getCreator()!=null)
		{
			if(list.get(position).getCreator().length()>15){
				holder.jianjie.setText("创建者：" + list.get(position).getCreator().toString().substring(0,15)+"...");
			}
			else
			{
				
				 holder.jianjie.setText("创建者：" +list.get(position).getCreator().toString());
				
			}
		}
		else
		{
			holder.jianjie.setText("");
		}
		holder.guanzhu.setLines(1);
		holder.guanzhu.setText(list.get(position).getFollowedCount()+"  关注");
		
		// Cleared before the check so the ongoing badge appears only when getOnGoing is exactly
		// "true", even on a recycled row.
		holder.smallimg.setImageDrawable(null);
		if(list.get(position).getOnGoing().equals("true")){
			holder.smallimg.setImageResource(R.drawable.activitys_ongoing);
		}

		return convertview;
	}
	
	/**
	 * Caches the row's child views, including the duration view that TuijianAdapter's holder
	 * lacks.
	 */
	public class ViewHolder {
		ImageView bigimg; 
		ImageView bottomSmallimg;
		ImageView smallimg; 
		
		TextView guishu; 
		TextView dution;
		
		TextView time; 
		TextView title;
		TextView jianjie;
		TextView guanzhu;
		LinearLayout grouplin;
	}
}
