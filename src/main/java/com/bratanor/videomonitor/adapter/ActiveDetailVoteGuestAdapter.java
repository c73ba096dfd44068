/*
 * Lists guest names as plain strings, one active_detail_guest_list row per entry with a single
 * name field. The list arrives by reference through setData, and getCount reports 0 while it is
 * null. getView inflates a row only when no recycled one is given, caches its TextView in a
 * ViewHolder tag, and writes the string for the position into it.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;

import java.util.List;

//自定义的适配器  用于显示ListView项信息
public class ActiveDetailVoteGuestAdapter extends CommonAdapter {
	
	private Context mContext;// 上下文对象
	private LayoutInflater mInflater;// 动态布局映射
	/**
	 * Null until setData runs; only getCount guards against that, so getItem and getView depend on
	 * it reporting no rows.
	 */
	private List<String> myList;

	public ActiveDetailVoteGuestAdapter(Context context) {// 构造函数，参数为上下文对象
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//得到系统的服务
	}

	/**
	 * Replaces the reference without notifying the list; a refresh by the caller is needed to show
	 * it.
	 */
	public void setData(List<String> listSource) {
		myList = listSource;
	}

	@Override
	public int getCount() {
		return myList != null ? myList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 调用该Adapter之后，返回的视图
	// position表示要显示的数据的位置
	// convertView表示要重用的视图对象
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 判断当前重用的视图对象是否为null，如果是，
		// 那么需要new一个新的视图对象
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// 取得动态映射的布局文件
			convertView = mInflater.inflate(R.layout.active_detail_guest_list, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.active_detail_guest_name);
			convertView.setTag(viewHolder);// 将转换的viewHolder存储到converView
		} else {
			// 当convertView不为空的时候，直接复用convertView，不需要再次加载布局文件的视图
			viewHolder = (ViewHolder) convertView.getTag();// 重用已存的viewHolder
		}
		// Overwritten on each call so reused rows do not keep an earlier guest's name.
		viewHolder.name.setText(myList.get(position));

		return convertView;
	}

	class ViewHolder {// 自定义控件集合
		public TextView name;
	}
}
