/*
 * Pulls the host out of a URL string and resolves a host name through a native lookup whose JSON
 * reply is unpacked into a HostInfo record; both methods return null on empty input.
 */
package com.taldelor.live.core.utils;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    public static class HostInfo{
        public String hostName;
        public String ip;
        public String canonicalName;
    }

    /**
     * 检查URL字符串是否为空，并且返回解析后的Host
     * @param url  URL字符串，格式为 scheme://host:port/path
     * @return URL对应Host，若URL为空则返回null
     */
    public static String getDomainFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Strings without an authority part, such as a bare path, give a null host.
        return Uri.parse(url).getHost();
    }

    /***
     * 根据域名解析域名的IP信息
     * @param nodeName 域名
     * @return null 或者 Host的IP信息
     */
    public static HostInfo getHostInfo(String nodeName) {
        String addrInfo;
        HostInfo hostInfo = null;

        if (!TextUtils.isEmpty(nodeName)) {
            try {
                addrInfo = NativeSDK.getInstance().getAddrInfo(nodeName);
                if (!TextUtils.isEmpty(addrInfo)) {
                    JSONObject json = new JSONObject(addrInfo);

                    // 只返回IP信息，包括IP、HostName以及Host的别名(如果有的话)
                    hostInfo = new HostInfo();
                    // A missing key yields an empty string, not null.
                    hostInfo.ip = json.optString("ip");
                    // The name as passed in is kept, not the canonical one.
                    hostInfo.hostName = nodeName;
                    hostInfo.canonicalName = json.optString("canonname");
                }

            } catch (JSONException e) {
                // Malformed JSON is only logged, so the method returns null.
                e.printStackTrace();
            }
        }
        
        return hostInfo;
    }
    
}
