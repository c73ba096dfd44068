/*
 * Shows one activity's name, creator, time span, type and description from an ActiveDetailBean.
 * The caller has to call setData before the fragment is shown: it keeps the bean in a field and
 * copies it into the arguments under "adb". onCreateView reads the views in initView, takes the
 * bean from the arguments if the field is empty, then fills every text in loadData, which needs a
 * non-null bean.
 */
package com.bratanor.videomonitor.activity.detail;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.ActiveDetailBean;

@SuppressLint("NewApi")
public class ActiveDetailFragment extends Fragment {
	
	private View fragmentView;
	private ActiveDetailBean adb;
	private TextView activeName;
	private TextView activeCreater;
	private TextView activeTime;
	private TextView activeType;
	private TextView activeConText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.active_detail_content, null);
		initView();
		// An instance the system recreates has the bean only in its arguments.
		if (adb == null) {
			adb = (ActiveDetailBean) getArguments().getSerializable("adb");
		}
		loadData();
		return fragmentView;
	}
	
	/*
	 * 加载控件
	 */
	
	private void initView(){
		activeName = (TextView) fragmentView.findViewById(R.id.active_source_name);
		activeCreater = (TextView) fragmentView.findViewById(R.id.active_detail_content_creater);
		activeTime = (TextView) fragmentView.findViewById(R.id.active_detail_time);
		activeType = (TextView) fragmentView.findViewById(R.id.active_type);
		activeConText = (TextView) fragmentView.findViewById(R.id.detail_content);
		//设置要滚动的TextView是其有滚动效果
		activeConText.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	/*
	 * 设置详情页数据源
	 */
	public void setData(ActiveDetailBean adb){
		this.adb = adb;
		Bundle args = new Bundle();
		// ActiveDetailBean must be Serializable for this to work, since it is stored in the
		// arguments.
		args.putSerializable("adb", adb);
		setArguments(args);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/*
	 * 加载数据
	 */
	private void loadData(){
		// Labels are joined to the values here, and the time shows as begin time, the 到 separator,
		// then end time.
		activeName.setText(adb.getActivityName());
		activeCreater.setText("创建者:"+adb.getCreator());
		activeTime.setText(adb.getBeginTime()+"到"+adb.getEndTime());
		activeType.setText("类型:"+adb.getActivityType());
		activeConText.setText(adb.getDesc());
	}
	

}
