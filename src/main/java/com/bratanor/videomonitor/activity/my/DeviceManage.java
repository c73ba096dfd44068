/*
 * Device management screen with two switchable panels. onCreate fills a placeholder list with ten
 * identical strings before the views are looked up, so the ShareListAdapter gets a populated list
 * when attached. Tapping detail hides the share panel and shows the intro text; tapping share does
 * the reverse; back closes the screen.
 */
package com.bratanor.videomonitor.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.base.BaseActivity;
import com.bratanor.videomonitor.adapter.ShareListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceManage extends BaseActivity implements View.OnClickListener{
	/*页面的布局*/
private ImageView back; //返回键
private TextView title; //标题
private TextView detail,share;
private View share_personal_video;
private TextView device_manage_intro;
private ListView share_list_show; /*分享列表展示*/
private ShareListAdapter sla; /*列表适配器*/
/**
 * Placeholder rows for the share list, filled by testData and handed to the adapter in
 * initResource.
 */
private List<String> testList=new ArrayList<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manage);
		// Must come before initResource, which passes testList to the adapter.
		testData();
		initResource();
		setListener();
	}

	/**
	 * @Description 资源初始化
	 */
	private void initResource() {
		back=(ImageView)findViewById(R.id.common_back);
		back.setVisibility(View.VISIBLE);
		title=(TextView)findViewById(R.id.commmon_title);
		title.setText("设备管理页");
		detail=(TextView)findViewById(R.id.detail);
		share=(TextView)findViewById(R.id.share);
		share_personal_video=findViewById(R.id.share_personal_video);
		device_manage_intro=(TextView)findViewById(R.id.device_manage_intro);
		share_list_show=(ListView)findViewById(R.id.share_list_show);
		/*数据适配*/
	    sla=new ShareListAdapter(this);
		sla.setData(testList);
		share_list_show.setAdapter(sla);   
	}
    /**
     * @Description 设置监听器
     */
    private void setListener(){
       back.setOnClickListener(this);
       detail.setOnClickListener(this);
       share.setOnClickListener(this);
    }
    /**
     * @Description 测试数据
     */
    private void testData(){
       for(int i=0;i<10;i++){
    	   testList.add("分享列表测试！");
       }
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_back:
			this.finish();
			break;
		case R.id.detail:
			// The panels are toggled with GONE rather than INVISIBLE, so the hidden one takes no
			// layout space and the visible one fills the area.
			share_personal_video.setVisibility(View.GONE);
			device_manage_intro.setVisibility(View.VISIBLE);
			break;
		case R.id.share:
			share_personal_video.setVisibility(View.VISIBLE);
			device_manage_intro.setVisibility(View.GONE);
			break;
		}
	}
}
