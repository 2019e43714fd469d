package com.tp.venus.base.mvp.v;

public interface BaseRefreshView<T> extends BaseView {

    /**
     *  显示数据
     * @param data
     */
    void show(T data);

    /**
     *  错误
     */
    void onError();

    /**
     *  无数据
     */
    void dataNull();

    /**
     *  加载分页数据前执行
     */
    void onAddDataBefore();
}
