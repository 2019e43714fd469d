/*
 * Resolves the host of a stream URL on a background handler thread, caches the result per domain
 * for sixty seconds, and rewrites URLs so they connect straight to the resolved address. getCdnUrl
 * reads the cache under a lock on the map. On a miss or a stale entry it queues refreshIP and
 * returns the URL unchanged, so the first request for a domain is never rewritten. When a fresh
 * entry exists, its canonical name is matched against each provider pattern, and the matching
 * provider decides how the address is spliced into the URL.
 */
package com.taldelor.live.player;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.taldelor.live.core.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class DNSCache {
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Keyed by domain; writes happen on the handler thread and reads on the caller's thread, so
     * every access synchronizes on the map itself.
     */
    private final Map<String, IpEntry> ipMap;
    private static CdnProvider[] cdns = CdnProvider.values();

    private static DNSCache sInstance;

    public static DNSCache getInstance() {
        if (sInstance == null) {
            sInstance = new DNSCache();
        }
        return sInstance;
    }

    public DNSCache() {
        // The handler thread's single looper runs queued lookups one at a time, in posting order,
        // off the caller's thread.
        mHandlerThread = new HandlerThread("com.taldelor.live.player.dns");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        ipMap = new HashMap<>();
    }

    /**
     * Returns at once and resolves later; if getHostInfo yields null, any existing entry for the
     * domain is left as it was.
     */
    public void refreshIP(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String domain = NetworkUtil.getDomainFromUrl(url);
                NetworkUtil.HostInfo hostInfo = NetworkUtil.getHostInfo(domain);
                if (hostInfo != null) {
                    synchronized (ipMap) {
                        // The entry is stamped with the current time, which starts its expiry
                        // window.
                        ipMap.put(domain, new IpEntry(60, hostInfo));
                    }
                }
            }
        });
    }

    public String getCdnUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String domain = NetworkUtil.getDomainFromUrl(url);

        IpEntry entry = null;
        synchronized (ipMap) {
            entry = ipMap.get(domain);
        }

        // check entry effect&expired
        if (entry == null || entry.isExpired()) {
            // For example, the first call for a domain returns the original URL; a call within the
            // next sixty seconds, once the lookup has finished, gets the rewritten one.
            refreshIP(url);
            return url;
        }

        // An empty canonical name, or one that no pattern matches, selects UnKnown, whose buildUrl
        // returns the URL untouched.
        CdnProvider cdnProvider = findCDNProvider(entry.hostInfo.canonicalName);
        return cdnProvider.buildUrl(url, entry.hostInfo.ip);
    }

    private CdnProvider findCDNProvider(String canonicalName) {
        if (!TextUtils.isEmpty(canonicalName)) {
            // Enum declaration order decides which pattern wins when several match; providers with
            // a null pattern are skipped.
            for (CdnProvider cdnProvider : cdns) {
                String pattern = cdnProvider.getDomainPattern();
                if (!TextUtils.isEmpty(pattern)
                        && canonicalName.matches(pattern)) {
                    return cdnProvider;
                }
            }
            return CdnProvider.UnKnown;
        } else {
            return CdnProvider.UnKnown;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Drops any queued lookups and stops the looper thread.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
    }

    class IpEntry {
        NetworkUtil.HostInfo hostInfo;
        private long timestamp;
        private int ttlSeconds = 60;

        public IpEntry(int ttl, NetworkUtil.HostInfo info) {
            this.hostInfo = info;
            timestamp = System.currentTimeMillis();
        }

        public final boolean isExpired() {
            // Example: an entry stamped at 10000 ms counts as expired once the clock reaches 70000
            // ms.
            return (timestamp + ttlSeconds * 1000) <= System.currentTimeMillis();
        }
    }

    /**
     * Each constant pairs a regex for the canonical name with its own way of putting the resolved
     * address into the URL.
     */
    enum CdnProvider {

        // <scheme>://<ip><path>?[<query>&]wsHost=<host>&wsiphost=ipdbm
        ChinaCenter(".*(ourdvs.net|ourdvs.com)$") {
            final public String buildUrl(String url, String ip) {
                Uri oriUri = Uri.parse(url);
                String query = oriUri.getEncodedQuery();
                return String.format("%s://%s%s?%swsHost=%s&wsiphost=ipdbm"
                        , oriUri.getScheme(), ip, oriUri.getPath(), query == null ? "" : query + "&", oriUri.getHost());
            }
        },

        // unsupported
        GoSun(null),

        // <path>.<domain>.tlgslb.com,<path>.<domain>.fastcdn.com
        Dnion(".*(tlgslb.com|fastcdn.com$)") {
            final public String buildUrl(String url, String ip) {
                Uri oriUri = Uri.parse(url);
                String query = oriUri.getEncodedQuery();
                return String.format("%s://%s/%s%s%s"
                        , oriUri.getScheme(), ip, oriUri.getHost(), oriUri.getPath(), query == null ? "" : "?" + query);
            }
        },
        UnKnown(null);

        CdnProvider(String domainPattern) {
            this.domainPattern = domainPattern;
        }

        final public String getDomainPattern() {
            return domainPattern;
        }

        /**
         * The default for constants that don't override it, including those with a null pattern:
         * the URL is returned as given.
         */
        public String buildUrl(String url, String ip) {
            return url;
        }

        private String domainPattern;

    }
}
