/*
 * Lists ActiveGroupRelevanceDevice names in switch_active_list rows. The row at selectPosition
 * gets the all_red color and every other row gets black. setData and setSelectPosition only change
 * state, so the caller notifies afterwards.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.ActiveGroupRelevanceDevice;

import java.util.List;

/**
 * The devices of an activity, one name per row; the device being played is shown in red.
 */
public class SwitchActiveList extends CommonAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * -1 matches no row, so nothing is red until a position is set.
	 */
	private int selectPosition = -1;

	public SwitchActiveList(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<ActiveGroupRelevanceDevice> list) {
		data = list;
	}

	/**
	 * Does not redraw; call notifyDataSetChanged afterwards.
	 */
	public void setSelectPosition(int position) {
		selectPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.switch_active_list, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.switch_active_name);
		name.setText(((ActiveGroupRelevanceDevice) data.get(position)).getDeviceName());
		// Color is set on every bind in both cases, so a recycled row does not keep red.
		name.setTextColor(position == selectPosition ? mContext.getResources().getColor(R.color.all_red) : Color.BLACK);
		return convertView;
	}
}
