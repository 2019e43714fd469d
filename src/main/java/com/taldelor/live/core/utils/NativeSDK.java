package com.taldelor.live.core.utils;

public class NativeSDK {
    static {
        // The library must load before getAddrInfo can run; if loading fails, using this class
        // throws.
        System.loadLibrary("TaldelorLiveCore");
    }

    private static NativeSDK instance;

    /**
     * 得到实例(非线程安全)
     */
    public static NativeSDK getInstance() {
        if (instance == null) {
            instance = new NativeSDK();
        }

        return instance;
    }

    /**
     * 调用NDK中的getaddrinfo获得host的IP信息
     * @param nodeName 域名或IP
     * @return Json格式字符串: { "ip": "xxx", "canonname": "xxx" }
     */
    public native String getAddrInfo(String nodeName);
}
