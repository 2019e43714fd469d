/*
 * Model contract for favoriting, where the JsonMessage result is passed to the given RxJava
 * Subscriber.
 */
package com.tp.venus.module.common.model;

import com.tp.venus.config.Status;
import com.tp.venus.model.JsonMessage;

import rx.Subscriber;

public interface IFavoriteModel {
    public void favorite(String type, boolean category, @Status.Favorite int favoriteType, Subscriber<JsonMessage> subscriber);
}
