package com.ge.commonframework.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.security.Security;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.StandIns;

/** The commissioning client against the Wi-Fi module stand-in, reached at the Wi-Fi gateway. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpsAsyncSocketTest {
    private static StandIns standIns;

    @BeforeClass
    public static void start() throws Exception {
        Security.removeProvider("Conscrypt");
        standIns = new StandIns(443);
    }

    @AfterClass
    public static void stop() throws Exception {
        standIns.stop();
    }

    private static class Replies extends HttpsListener {
        final CountDownLatch done = new CountDownLatch(1);
        HttpsResponse response;
        String callback;

        void got(String name, HttpsResponse reply) {
            callback = name;
            response = reply;
            done.countDown();
        }

        @Override
        public void onReceivedNetworkList(HttpsResponse reply) {
            got("networks", reply);
        }

        @Override
        public void onReceivedMacAddress(HttpsResponse reply) {
            got("macid", reply);
        }

        @Override
        public void onError(HttpsResponse reply) {
            got("error", reply);
        }
    }

    private static Replies ask(String request, String password) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        Replies replies = new Replies();
        HttpsAsyncSocket.getInstance().addListener(replies);
        assertTrue(HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", request, password, ""));
        assertTrue(replies.done.await(20, TimeUnit.SECONDS));
        return replies;
    }

    @Test
    public void readsNetworksAndMacFromTheModule() throws Exception {
        Replies networks = ask("networks", StandIns.MODULE_PASSWORD);
        assertEquals("networks", networks.callback);
        assertTrue(networks.response.getData().contains("<ssid>Home</ssid><securityMode>WPA2_AES_PSK</securityMode>"));
        assertEquals("<macid>D828C90000A6</macid>", ask("macid", StandIns.MODULE_PASSWORD).response.getData());
    }

    @Test
    public void wrongModulePasswordIsRefused() throws Exception {
        Replies replies = ask("networks", "WRONGPWD");
        assertEquals("error", replies.callback);
        assertEquals("900", replies.response.getStatusCode());
    }
}
