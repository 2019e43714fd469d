/*
 * Checks host lookup and url parsing in NetworkUtil: localhost resolves to a loopback address,
 * names that cannot be resolved and empty names give null, and the domain is cut out of a url
 * between its scheme and port.
 */
package com.taldelor.live.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void hostInfoComesFromTheNativeResolver() {
        NetworkUtil.HostInfo info = NetworkUtil.getHostInfo("localhost");
        assertEquals("localhost", info.hostName);
        // Either loopback form is accepted, and the message prints the ip on failure.
        assertTrue(info.ip, info.ip.equals("127.0.0.1") || info.ip.equals("::1"));
        assertEquals("localhost", info.canonicalName);

        // The .invalid top-level name is reserved and never resolves.
        assertNull(NetworkUtil.getHostInfo("no-such-host.invalid"));
        assertNull(NetworkUtil.getHostInfo(""));
        assertEquals("cdn.example.com", NetworkUtil.getDomainFromUrl("rtmp://cdn.example.com:1935/live/a"));
    }
}
