/*
 * Retrofit interface that POSTs a map as the request body to the favorite save path and returns an
 * Observable of JsonMessage.
 */
package com.tp.venus.module.common.api;

import com.tp.venus.model.JsonMessage;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface FavoriteApi {
    @POST("/common/favorite/save")
    Observable<JsonMessage> favorite(@Body Map<String, Object> body);
}
