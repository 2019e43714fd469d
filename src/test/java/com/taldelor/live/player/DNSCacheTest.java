/*
 * Checks how DNSCache turns a stream URL into one aimed at a resolved IP. The first test puts
 * answers straight into its private ipMap and reads back the rewritten URLs, so no real lookup
 * takes place. The second lets a background lookup of localhost fill the map, and waits for it.
 */
package com.taldelor.live.player;

import static com.taldelor.live.core.TestCloud.idleUntil;
import static org.junit.Assert.assertEquals;

import com.taldelor.live.core.TestCloud;
import com.taldelor.live.core.utils.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DNSCacheTest {

    @SuppressWarnings("unchecked")
    private static Map<String, DNSCache.IpEntry> ipMap(DNSCache cache) throws Exception {
        // ipMap is private, so reflection reads the cache's own map, and writes through it change
        // the cache itself.
        Field field = DNSCache.class.getDeclaredField("ipMap");
        field.setAccessible(true);
        return (Map<String, DNSCache.IpEntry>) field.get(cache);
    }

    /** What the host's DNS would answer for a CDN's domain. */
    private static void answer(DNSCache cache, String domain, String ip, String canonicalName) throws Exception {
        NetworkUtil.HostInfo info = new NetworkUtil.HostInfo();
        info.hostName = domain;
        info.ip = ip;
        info.canonicalName = canonicalName;
        // IpEntry is an inner class, hence cache.new; the 60 is passed as is.
        ipMap(cache).put(domain, cache.new IpEntry(60, info));
    }

    @Test
    public void cdnUrlIsRewrittenFromTheDnsAnswer() throws Exception {
        DNSCache cache = new DNSCache();
        // With this canonical name an rtmp URL drops its port, takes the IP as host, and gains
        // wsHost and wsiphost after any existing query, so ?token=t1 stays first.
        answer(cache, "live.example.com", "192.0.2.10", "live.example.com.cdn.ourdvs.net");
        assertEquals("rtmp://192.0.2.10/app/stream?wsHost=live.example.com&wsiphost=ipdbm",
                cache.getCdnUrl("rtmp://live.example.com:1935/app/stream"));
        assertEquals("rtmp://192.0.2.10/app/stream?token=t1&wsHost=live.example.com&wsiphost=ipdbm",
                cache.getCdnUrl("rtmp://live.example.com/app/stream?token=t1"));
        // With this canonical name the IP becomes the host and the domain moves into the path; the
        // query is kept.
        answer(cache, "pull.example.com", "192.0.2.11", "pull.example.com.fastcdn.com");
        assertEquals("http://192.0.2.11/pull.example.com/app/stream.flv",
                cache.getCdnUrl("http://pull.example.com/app/stream.flv"));
        assertEquals("http://192.0.2.11/pull.example.com/app/stream.flv?token=t2",
                cache.getCdnUrl("http://pull.example.com/app/stream.flv?token=t2"));
        // A canonical name that matches neither form leaves the URL untouched.
        answer(cache, "gosun.example.com", "192.0.2.12", "edge.gosun.example.com");
        assertEquals("rtmp://gosun.example.com/app/s", cache.getCdnUrl("rtmp://gosun.example.com/app/s"));
    }

    @Test
    public void unknownHostIsResolvedInTheBackgroundAndItsUrlKept() throws Exception {
        final DNSCache cache = new DNSCache();
        String url = "rtmp://localhost:1935/live/room-1_original";
        // Nothing has been put in the map for localhost, so the first call returns the URL
        // unchanged while the lookup runs.
        assertEquals(url, cache.getCdnUrl(url));
        idleUntil(new TestCloud.Condition() {
            public boolean holds() {
                try {
                    return ipMap(cache).containsKey("localhost");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Once resolved, the entry's canonical name is localhost, which matches no rewrite, so the
        // URL is still kept; an empty URL gives null.
        assertEquals("localhost", ipMap(cache).get("localhost").hostInfo.canonicalName);
        assertEquals(url, cache.getCdnUrl(url));
        assertEquals(null, cache.getCdnUrl(""));
    }
}
