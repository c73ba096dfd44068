/*
 * A serializable carrier for one playable video, read and written through public fields. Its
 * String fields start as "" instead of null, while channels and chnId start as null.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class MediaSource implements Serializable {
	/**
	 * 视频截取播放信息 collect:如果是录制列表全部为1，如果是我的关注title使用collectName，desc使用fetcherName
	 */
	private static final long serialVersionUID = 8281289317476225998L;

	/** 视频ID **/
	public String devId = "";

	/** 视频适配器地址 **/
	public String oprId = "";

	/** 当前播放地址 **/
	public String url = "";

	/** 节目海报 **/
	public String poster = "";

	/** 视频标题 **/
	public String title = "";

	/** 节目描述 **/
	public String desc = "";

	/** 节目名称 **/
	public String name = "";
	
	
	/** 是否新闻收藏 **/
	public int isRecodOrCollect = 0;

	/** 频道列表 **/
	public List<String> channels;

	/** 视频类型 **/
	public int devType;

	/** 当前频道 **/
	public String chnId;

	/**
	 * Maps each kind to the int stored in isRecodOrCollect, e.g. Collect gives 2; that field's
	 * default of 0 matches neither kind.
	 */
	public enum RecordOrCollect {
		Record(1), Collect(2);

		private int type;

		private RecordOrCollect(int type) {
			this.type = type;
		}

		public int getRecordCollectType() {
			return type;
		}

	}
}
