/*
 * Sends requests through the HttpsAsyncSocket singleton to the Wi-Fi module server that
 * CommissioningCloud starts once per class. CommissioningRig.joinWifi puts the phone on the
 * module's network, and the socket addresses its gateway. A Recorder listener collects the MAC
 * reply and errors, and await polls until they arrive. The listener is removed after each test
 * because the socket outlives the test.
 */
package com.ge.commonframework.https;

import static com.ge.cafe.commissioning.CommissioningCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.ge.cafe.commissioning.CommissioningCloud;
import com.ge.cafe.commissioning.CommissioningRig;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.StandIns;

/** The Wi-Fi module, reached at the gateway of the phone's Wi-Fi (the module stand-in here). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpsAsyncSocketTest {
  private final Recorder recorder = new Recorder();

  @BeforeClass
  public static void startStandIns() throws Exception {
    CommissioningCloud.start();
  }

  @AfterClass
  public static void stopStandIns() throws Exception {
    CommissioningCloud.stop();
  }

  @After
  public void tearDown() {
    HttpsAsyncSocket.getInstance().removeListener();
  }

  @Test
  public void repliesGoToTheirRequestsCallbackAndAWrongPasswordIsNotAuthorized() throws Exception {
    CommissioningRig.joinWifi("GE_MODULE_A6");
    HttpsAsyncSocket.getInstance().addListener(recorder);

    // true means the request went out. The reply comes later, through the listener, so the test
    // waits for it.
    assertTrue(HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", "macid", StandIns.MODULE_PASSWORD, ""));
    await("the MAC", () -> recorder.mac != null);
    assertEquals("200", recorder.mac.getStatusCode());
    assertTrue(recorder.mac.getData().contains("<macid>D828C90000A6</macid>"));

    // A wrong password is still sent, so the call returns true. The refusal arrives through
    // onError with status "900" and names the request type.
    assertTrue(HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", "networks", "BCDFGHJL", ""));
    await("the refusal", () -> recorder.error != null);
    assertEquals("900", recorder.error.getStatusCode());
    assertEquals("networks", recorder.error.getRequestType());
  }

  @Test
  public void withoutAWifiGatewayNothingIsSent() {
    CommissioningRig.joinWifi("GE_MODULE_A6");
    WifiManager wifi = (WifiManager) CommissioningRig.app().getSystemService(Context.WIFI_SERVICE);
    // A fresh DhcpInfo has every field at zero, so there is no gateway to send to and
    // sendHttpsRequest returns false.
    shadowOf(wifi).setDhcpInfo(new DhcpInfo());

    assertFalse(HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", "networks", StandIns.MODULE_PASSWORD, ""));
  }

  private static class Recorder extends HttpsListener {
    /**
     * volatile because replies are delivered from a thread other than the one waiting in await.
     */
    volatile HttpsResponse mac;
    volatile HttpsResponse error;

    @Override
    public void onReceivedMacAddress(HttpsResponse response) {
      mac = response;
    }

    @Override
    public void onError(HttpsResponse response) {
      error = response;
    }
  }
}
