/*
 * Runs each cloud request on a shared cached thread pool. The parameters' JSON text is POSTed with
 * a UTF-8 JSON content type, and the reply body is read fully and parsed. The result is then
 * posted through a main-looper Handler to the callback stored on the request. A failure to connect
 * or write, an HTTP error status, or unparsable JSON becomes NETWORK_ERROR with no data.
 */
package com.taldelor.live.core.api.base;

import android.os.Handler;
import android.os.Looper;

import com.taldelor.live.core.ApiCallback;
import com.taldelor.live.core.Code;
import com.taldelor.live.core.utils.StringUtil;
import com.taldelor.live.core.utils.TaldelorLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程中执行请求，回调在主线程中返回
 */
public class RequestExecutor {

    private static final String TAG = "RequestExecutor";
    /**
     * Shared by every instance; idle threads are reused, and new ones are created when all are
     * busy.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Created when the class loads and bound to the main looper, so callbacks run on the main
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute(ApiRequest request, ApiCallback<ApiResult> callback) {
        request.setCallback(callback);
        // The URL is resolved here on the calling thread, before the background task starts.
        execute(request, request.getUrl());
    }

    /**
     * Callers of this overload must have set the request's callback beforehand, or the result is
     * dropped.
     */
    public void execute(final ApiRequest request, final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = post(url, request.getParams());
                final ApiCallback<ApiResult> callback = request.getCallback();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCallback(result);
                        }
                    });
                }
            }
        });
    }

    private static ApiResult post(String url, JSONObject params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 10000 ms, so a stalled server yields
            // NETWORK_ERROR after about 10 seconds per phase.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(StringUtil.getBytes(params.toString()));
            out.close();

            // HttpURLConnection throws here for HTTP error statuses, which lands in the catch
            // below.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            JSONObject data = new JSONObject(StringUtil.getString(body.toByteArray()));
            // A parsed reply with no code field still counts as NETWORK_ERROR, though its JSON is
            // kept as data.
            return new ApiResult(data.optInt("code", Code.NETWORK_ERROR), data);
        } catch (Exception e) {
            TaldelorLog.e(TAG, url + " failed: " + e);
            return new ApiResult(Code.NETWORK_ERROR, null);
        } finally {
            // Runs on both paths, releasing the connection whether or not the request succeeded.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
