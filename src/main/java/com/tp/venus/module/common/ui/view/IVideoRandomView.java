/*
 * View contract that receives the loaded VideoInfo list through onSuccess and builds on the base
 * view.
 */
package com.tp.venus.module.common.ui.view;

import com.tp.venus.base.mvp.v.BaseView;
import com.tp.venus.module.common.bean.VideoInfo;

import java.util.List;

public interface IVideoRandomView extends BaseView {
	
	void onSuccess(List<VideoInfo> videoList);

}
