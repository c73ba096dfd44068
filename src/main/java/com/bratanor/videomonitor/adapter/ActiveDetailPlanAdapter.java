/*
 * Binds a list of SubActivity schedule entries to ListView rows, one active_detail_plan_content
 * row per entry. The caller hands the list in through setData, and getCount, getItem and getView
 * all read that same field, so a new list appears only after the hosting list is refreshed.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag. It then sets every
 * widget from the entry: the ongoing mark, the highlight background, the text fields and a poster
 * loaded by the inherited image loader.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.SubActivity;

import java.util.List;

//自定义的适配器  用于显示ListView项信息（赛程）
public class ActiveDetailPlanAdapter extends CommonAdapter {
    // 上下文对象
    private Context mContext;
    // 动态布局映射
    private LayoutInflater mInflater;
    /**
     * Held by reference as given to setData; it stays null until then, and getCount reports no
     * rows while it is null.
     */
    private List<SubActivity> list_sa;

    // 构造函数，参数为上下文对象
    public ActiveDetailPlanAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does not call notifyDataSetChanged, so the caller refreshes the list after swapping in new
     * data.
     */
    public void setData(List<SubActivity> list_sa) {
        this.list_sa = list_sa;
    }

    @Override
    public int getCount() {
        return list_sa != null ? list_sa.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here; this relies on getCount returning 0 while no list is set,
        // so the ListView asks for no positions.
        return list_sa.get(position);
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
        // Only a new row pays for inflation and the findViewById lookups; a recycled row takes its
        // holder back from the tag.
        if (convertView == null) {
            // 取得动态映射的布局文件
            convertView = mInflater.inflate(
                    R.layout.active_detail_plan_content, null);
            viewHolder = new ViewHolder();
            viewHolder.planPoster = (ImageView) convertView
                    .findViewById(R.id.plan_lefe_poster);
            viewHolder.activeGoMark = (ImageView) convertView
                    .findViewById(R.id.active_going_mark);// 正在进行中

            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.plan_name);
            viewHolder.planTime = (TextView) convertView
                    .findViewById(R.id.plan_time);
            viewHolder.planInfo = (TextView) convertView
                    .findViewById(R.id.plan_info);

            // Kept as a plain View because only its background is changed below.
            viewHolder.activePlanRl = convertView
                    .findViewById(R.id.active_plan_rl);

            viewHolder.planDuration = (TextView) convertView
                    .findViewById(R.id.plan_duration);

            convertView.setTag(viewHolder);// 将转换的ViewHolder存储到converView
        } else {
            // 当convertView不为空的时候，直接复用convertView，不需要再次加载布局文件的视图
            viewHolder = (ViewHolder) convertView.getTag();// 重用已存的ViewHolder
        }
        // Every widget is rewritten on each call, so a recycled row never keeps values from the
        // entry it showed before.
        SubActivity sa = list_sa.get(position);
        //活动进行标识显示
        if (sa.getOnGoing().equalsIgnoreCase("true")) {
            viewHolder.activeGoMark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so rows stay aligned whether or
            // not an entry is ongoing; any text other than "true", in any letter case, hides it.
            viewHolder.activeGoMark.setVisibility(View.INVISIBLE);
        }

        //当前活动显示
        if (sa.getIsCurrent().equalsIgnoreCase("true")) {
            viewHolder.activePlanRl.setBackgroundResource(R.color.active_plan);
        } else {
            // Both branches set a background, so a recycled row that was highlighted is reset to
            // white.
            viewHolder.activePlanRl.setBackgroundResource(R.color.all_white);
        }

        // imgUrl, imageLoader and detailOptions are not declared in this class, so they come from
        // CommonAdapter; the entry's poster value is appended to the base URL.
        imageLoader.displayImage(imgUrl + sa.getPoster(),
                viewHolder.planPoster, detailOptions);

        viewHolder.name.setText(sa.getActivityName());
        // 获取赛程时间
        viewHolder.planTime.setText(sa.getBeginTime());

        viewHolder.planDuration.setText(sa.getDuration());
        viewHolder.planInfo.setText(sa.getDesc());

        return convertView;
    }

    class ViewHolder {// 自定义控件集合
        public ImageView planPoster;
        public ImageView activeGoMark;

        public TextView name;
        public TextView planTime;
        public TextView planInfo;

        public View activePlanRl;
        public TextView planDuration;
    }

}
