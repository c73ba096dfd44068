/*
 * Lists device comments, one row per DeviceCommentItem, showing the commenter's head image,
 * nickname, text and date. The list is held here rather than in CommonAdapter's data field, so
 * getCount and getItem read list_dci. Head images are loaded through ImgDown, and relative paths
 * are resolved against the server prefix that CommonAdapter stores in imgUrl.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.DeviceCommentItem;
import com.bratanor.videomonitor.httprequest.ImgDown;

import java.util.List;

public class CommentListAdapter extends CommonAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<DeviceCommentItem> list_dci;

	public CommentListAdapter(Context context, List<DeviceCommentItem> dci) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list_dci = dci;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index it directly.
		return list_dci != null ? list_dci.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.list_dci.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list,
					null);
			viewHolder = new ViewHolder();
			viewHolder.defaultHead = (ImageView) convertView
					.findViewById(R.id.activity_poster);
			viewHolder.creater = (TextView) convertView
					.findViewById(R.id.device_comment_creater);
			viewHolder.comment = (TextView) convertView
					.findViewById(R.id.device_comment_content);
			viewHolder.commentDate = (TextView) convertView
					.findViewById(R.id.device_comment_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DeviceCommentItem dci = list_dci.get(position);
		
		// A URL containing "://" is used as is. Anything else is treated as a path on the server,
		// so "/head/1.png" becomes imgUrl + "/head/1.png". A null figure URL throws.
		if(dci.getFigureUrl().indexOf("://") != -1){
			
			ImgDown.getInstance(mContext).setCommentHeadImg(dci.getFigureUrl(), viewHolder.defaultHead);
		}else{
			ImgDown
			.getInstance(mContext)
			.setCommentHeadImg(imgUrl+ dci.getFigureUrl(),viewHolder.defaultHead);
		}
		viewHolder.creater.setText(dci.getNickName());
		viewHolder.comment.setText(dci.getComment());
		viewHolder.commentDate.setText(dci.getCommentDate());
		return convertView;
	}

	class ViewHolder {
		private ImageView defaultHead;
		public TextView creater;
		public TextView comment;
		public TextView commentDate;
	}

}
