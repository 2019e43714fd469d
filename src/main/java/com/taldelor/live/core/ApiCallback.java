/*
 * Single-method callback that receives a result whose type extends ApiResult.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.base.ApiResult;

public interface ApiCallback<T extends ApiResult> {

    public void onCallback(T result);

}
