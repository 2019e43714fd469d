/*
 * Presenter contract that adds a single random-video search call to the base presenter.
 */
package com.tp.venus.module.common.presenter;

import com.tp.venus.base.mvp.p.IBasePresenter;

public interface IVideoRandomPersenter extends IBasePresenter {
	/**
	 * @desc 获取随机视频列表
	 */
	void searchRandomVideoInfo();
}
