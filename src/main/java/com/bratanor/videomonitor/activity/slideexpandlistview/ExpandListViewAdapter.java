/*
 * Turns a list of string maps into rows of the expandable_list_item layout: each row's toggle
 * checkbox shows the map's "title" value, and three buttons under it are shown or hidden by row
 * position. getCount and getItem read mapList directly, and getItemId returns the position itself,
 * so an item's id changes whenever rows before it are inserted or removed.
 */
package com.bratanor.videomonitor.activity.slideexpandlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import com.bratanor.videomonitor.activity.R;

import java.util.List;
import java.util.Map;

public class ExpandListViewAdapter extends BaseAdapter{
	private List<Map<String, String>> mapList;
	private Context context;

	public ExpandListViewAdapter(Context context, List<Map<String, String>> mapList){
		this.context = context;
		this.mapList = mapList;
	}

	@Override
	public int getCount() {
		return mapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		if(convertView == null || position < mapList.size()){
			view = LayoutInflater.from(context).inflate(R.layout.expandable_list_item, null);
		}else {
			view = convertView;
		}

		Map<String,String> map = mapList.get(position);

		CheckBox button = (CheckBox) view.findViewById(R.id.expandable_toggle_button);
		button.setText(map.get("title"));

		Button a = (Button) view.findViewById(R.id.buttonA);
		Button b = (Button) view.findViewById(R.id.buttonB);
		Button c = (Button) view.findViewById(R.id.buttonC);

		// All three buttons are made visible before the position check, so a row never keeps a
		// button hidden for another position. Position 1 then hides buttonC and position 2 hides
		// buttonB; every other position shows all three.
		a.setVisibility(View.VISIBLE);
		b.setVisibility(View.VISIBLE);
		c.setVisibility(View.VISIBLE);

		if(position == 1){
			c.setVisibility(View.GONE);
		}else if(position == 2){
			b.setVisibility(View.GONE);
		}

		return view;
	}
}
