/*
 * Checks FavoriteApi's Retrofit interface against the stub cloud: a favorite body sent through a
 * RestAdapter is answered with code 200 and stored by the stub.
 */
package com.tp.venus.module.common.api;

import static org.junit.Assert.assertEquals;

import com.taldelor.stub.StubCloud;
import com.tp.venus.model.JsonMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;

@RunWith(RobolectricTestRunner.class)
public class FavoriteApiTest {

    @Test
    public void favoriteIsSavedThroughRetrofit() throws Exception {
        StubCloud cloud = StubCloud.start();
        try {
            FavoriteApi api = new RestAdapter.Builder().setEndpoint(cloud.getBaseUrl()).build().create(FavoriteApi.class);
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("type", "video");
            body.put("targetId", "v-42");
            // toBlocking().first() blocks until the returned Observable gives its single answer.
            JsonMessage message = api.favorite(body).toBlocking().first();
            assertEquals(200, message.getCode());
            // getFavorites returns a copy of the stored bodies, so the targetId reads back as
            // sent.
            assertEquals(1, cloud.getFavorites().size());
            assertEquals("v-42", cloud.getFavorites().get(0).getString("targetId"));
        } finally {
            // The cloud is stopped in finally, so a failed assertion still frees its ports.
            cloud.stop();
        }
    }
}
