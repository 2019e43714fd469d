/*
 * Presenter contract that starts from an OkHttp request plus a token status and accepts a class
 * type.
 */
package com.tp.venus.base.mvp.p;

import com.squareup.okhttp.Request;
import com.tp.venus.config.Status;

public interface IBaseRefreshPresenter extends IBasePresenter {
    void start(Request request , @Status.TokenStatus int token);
    void setClassType(Class<?> clazz);
}
