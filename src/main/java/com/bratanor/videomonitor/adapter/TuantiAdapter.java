/*
 * Binds Tuanti entries to tuijianlistview_item rows, adapting that layout for a group. On first
 * inflation a row resizes its big image from the screen width, hides the small image, time and
 * intro views, and restyles the two remaining texts. Each bind loads the poster through ImgDown,
 * truncates the name and description, and shows the member count. Views are cached in a ViewHolder
 * held in the row tag.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.Tuanti;
import com.bratanor.videomonitor.httprequest.ImgDown;

import java.util.List;

/**
 * One group (org) per row on tuijianlistview_item, as TuijianAdapter shows a device; the title
 * carries the orgId as tag.
 */
public class TuantiAdapter extends CommonAdapter {

	private Context context;
	/**
	 * Read once from display metrics in the constructor and used to size every big image.
	 */
	private int screen_width;

	public TuantiAdapter(List<Tuanti> list, Context context) {
		super(context, list);
		this.context = context;
		this.screen_width = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		if (convertview == null) {
			// Inflating with the parent but attachToRoot false gives the root RelativeLayout
			// params that the cast below needs, while the list view still adds the row itself.
			convertview = LayoutInflater.from(context).inflate(
					R.layout.tuijianlistview_item, parent, false);
			holder = new ViewHolder();
			holder.bigimg = (ImageView) convertview.findViewById(R.id.tuijianlistview_item_bigimg);
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) holder.bigimg.getLayoutParams();
			// Example: on a 1080 px wide screen the image becomes 720 by 216 px.
			rp.width = screen_width * 2 / 3;
			rp.height = screen_width / 5;
			holder.bigimg.setLayoutParams(rp);
			holder.bigimg.setImageResource(R.drawable.moren);
			// Hidden only at inflation; recycled rows keep these views hidden.
			convertview.findViewById(R.id.tuijianlistview_item_botomsmallimg).setVisibility(View.GONE);
			convertview.findViewById(R.id.tuijianlistview_item_time).setVisibility(View.GONE);
			convertview.findViewById(R.id.tuijianlistview_item_jianjie).setVisibility(View.GONE);
			holder.title = (TextView) convertview.findViewById(R.id.tuijianlistview_item_title);
			holder.title.setLines(1);
			holder.guishu = (TextView) convertview.findViewById(R.id.tuijianlistview_item_guishu);
			holder.guishu.setLines(2);
			holder.guishu.setTextSize(12);
			holder.guishu.setTextColor(context.getResources().getColor(R.color.a));
			holder.guanzhu = (TextView) convertview.findViewById(R.id.tuijianlistview_item_guanzhu);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		Tuanti tuanti = (Tuanti) data.get(position);
		ImgDown.getInstance(context).setImg(SuperVodApplication.pub_ip + tuanti.getPoster(), holder.bigimg);
		String name = tuanti.getOrgName();
		// Example: a 12-character name shows its first 10 characters plus "..."; a 10-character
		// name is shown whole.
		holder.title.setText(name.length() > 10 ? name.substring(0, 10) + "..." : name);
		holder.title.setTag(tuanti.getOrgId());
		String desc = tuanti.getDesc();
		// Same rule at 30 characters for the description.
		holder.guishu.setText(desc.length() > 30 ? desc.substring(0, 30) + "..." : desc);
		// Two spaces separate the count from "成员".
		holder.guanzhu.setText(tuanti.getMemberCount() + "  成员");
		return convertview;
	}

	public class ViewHolder {
		ImageView bigimg;
		TextView title;
		TextView guishu;
		TextView guanzhu;
	}
}
