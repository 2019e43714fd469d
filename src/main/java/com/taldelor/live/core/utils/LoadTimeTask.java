/*
 * Runnable that builds a load-time event from an event name, elapsed time and URL via
 * StatisticManager.buildLoadEvent, then sends it with sendEvent on the running thread.
 */
package com.taldelor.live.core.utils;

/**
 * 在统计线程中生成并发送耗时事件
 */
class LoadTimeTask implements Runnable {

    private StatisticManager manager;
    private String eventName;
    private long timecost;
    private String url;

    LoadTimeTask(StatisticManager manager, String eventName, long timecost, String url) {
        this.manager = manager;
        this.eventName = eventName;
        this.timecost = timecost;
        this.url = url;
    }

    @Override
    public void run() {
        manager.sendEvent(manager.buildLoadEvent(eventName, timecost, url));
    }

}
