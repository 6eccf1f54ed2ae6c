/*
 * Runs the app's own HTTPS and XMPP clients against the local StandIns servers, which are started
 * once for the whole class. startStandIns removes Conscrypt, publishes the StandIns setting as a
 * system property, and resets the HttpManager singleton and the XmppManager callback map. Most
 * tests begin with signIn, which walks the OAuth chain and leaves EndpointConfig.accountId and
 * accountToken filled in; later HTTP calls and the XMPP credential request depend on those values.
 * XMPP tests register a Recorder and poll it with await until the wanted callbacks arrive.
 * tearDown disconnects XMPP and clears the registry, so each test starts with no connection and no
 * appliances.
 */
package com.ge.commonframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.HttpsCloudConnect;
import com.ge.commonframework.https.HttpsOAuthConnect;
import com.ge.commonframework.https.ResponseData;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.PreferenceItem;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import rx.observers.TestSubscriber;
import standin.StandIns;

/**
 * The app's own cloud and XMPP clients, built as the app builds them, with the stand-in setting
 * on, against the stand-ins in stubs/servers. The JDK's TLS runs both ends: the stand-ins use it,
 * and it cannot start while Robolectric's Conscrypt is installed.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StandInTest {
    /**
     * Redirect URI handed to the sign-in page; signInCode expects the returned Location to start
     * with it followed by "?code=".
     */
    private static final String REDIRECT = "cafetest://oauth/redirect";
    /**
     * Shared by every test in the class: created in startStandIns and stopped in stopStandIns.
     * Tests read its ports and account from here.
     */
    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Left installed by an earlier test class's sandbox until this class's own setup runs.
        Security.removeProvider("Conscrypt");
        standIns = new StandIns(0);
        // With this property set, EndpointConfig hands out the StandIns addresses.
        // withoutTheSettingNothingTrustsTheStandIn clears it and checks that getApiHost then no
        // longer contains 127.0.0.1.
        System.setProperty(StandIns.SETTING, standIns.setting());
        // An earlier test class may have built the client before the setting was set.
        java.lang.reflect.Field client = com.ge.commonframework.https.HttpManager.class.getDeclaredField("instance");
        client.setAccessible(true);
        // The field is static, so it is set on a null target. Clearing it lets the next
        // HttpManager.getInstance() build a client that reads the property set above.
        client.set(null, null);
        // Screens of earlier test classes may still listen; their callbacks are not this test's.
        java.lang.reflect.Field listeners = XmppManager.class.getDeclaredField("callbacks");
        listeners.setAccessible(true);
        // callbacks is an instance field, so the replacement map is set on the XmppManager
        // singleton itself.
        listeners.set(XmppManager.getInstance(), new java.util.HashMap<>());
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        // Cleared before stopping, so later test classes in the same JVM do not get endpoints for
        // servers that are gone.
        System.clearProperty(StandIns.SETTING);
        standIns.stop();
    }

    @Before
    public void setUp() {
        ApplianceRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Only appliances whose type code is registered are kept; ApplianceRegistryTest shows
        // items of other types being dropped.
        ApplianceRegistry.getInstance().registerKeys("03", "07", "04", "06", "11", "0f");
        // "app-key" is the client id that signInCode submits, and "cafetest" is REDIRECT's scheme,
        // so the app and the sign-in step send matching values.
        EndpointConfig.setAppKeyUrls("app-key", "app-key");
        EndpointConfig.setSsoUrls("app-secret", "app-secret");
        EndpointConfig.setRedirectUrls("cafetest", "cafetest");
        EndpointConfig.setCallbackUrls("com.ge.cafe", "com.ge.cafe");
    }

    @After
    public void tearDown() {
        // Disconnecting after every test makes the next test's connect start from a closed
        // connection; clearAppliances drops the appliances built from the last roster.
        XmppManager.getInstance().disconnect();
        ApplianceRegistry.getInstance().clearAppliances();
    }

    /** The sign-in page step, done as the WebView does it: the user's form post, then the redirect. */
    private static String signInCode() throws Exception {
        // Builds the authorize URL from EndpointConfig's accounts host and OAuth path. It posts
        // the form with client id "app-key", state "s1", REDIRECT and the account e-mail, and gets
        // back the redirect Location.
        String location = StandIns.submitSignInPage("https://" + EndpointConfig.getAccountsHost()
                + EndpointConfig.getOauthAuthPath(), "app-key", "s1", REDIRECT, StandIns.EMAIL);
        // The location must carry a code and echo state s1; the location is the failure message,
        // so a bad redirect shows up in the report.
        assertTrue(location, location.startsWith(REDIRECT + "?code=") && location.endsWith("&state=s1"));
        return location.replaceFirst(".*code=([^&]*).*", "$1");
    }

    /** code → token → mobile device token → account token, as the sign-in does; returns the account token. */
    private static String signIn() throws Exception {
        HttpManager http = HttpManager.getInstance();
        // Exchanges the code for a token and blocks until the Observable's first emission.
        Token token = http.requestRefreshToken(signInCode()).toBlocking().first();
        assertEquals("Bearer", token.token_type);
        ResponseData mdt = new HttpsOAuthConnect(RuntimeEnvironment.getApplication()).requestMobileDeviceToken(token.access_token);
        assertEquals(200, mdt.getStatus());
        // requestGeToken takes no arguments, so the "mdt" from this reply has to be stored in
        // EndpointConfig.accountId before that call.
        EndpointConfig.accountId = new JSONObject(mdt.getData()).getString("mdt");
        assertEquals(200, new HttpsOAuthConnect().requestGeToken().getStatus());
        // signIn reads the account token from EndpointConfig after requestGeToken returns 200,
        // rather than from the reply.
        return EndpointConfig.accountToken;
    }

    @Test
    public void signInChainGivesXmppCredentialsAndApplianceList() throws Exception {
        String accountToken = signIn();
        assertTrue(accountToken, accountToken.startsWith("Bearer "));

        XMPPCredential credential = HttpManager.getInstance().getXmppCredential().toBlocking().first();
        // The credential must point at the XMPP server on the loopback address and its actual
        // port. The JID is the account's XMPP local part at that address.
        assertEquals("127.0.0.1", credential.getXmppAddress());
        assertEquals(String.valueOf(standIns.xmpp.port()), credential.getXmppPort());
        assertEquals(standIns.account.xmppLocal() + "@127.0.0.1", credential.getJid());

        List<ApplianceItem> items = HttpManager.getInstance().getApplianceList(accountToken).toBlocking().first().getItems();
        // The StandIns account holds eight appliances. The first is the fridge D828C9000003, whose
        // jid is the lower-cased id, "_" and the user id.
        assertEquals(8, items.size());
        assertEquals("D828C9000003", items.get(0).getApplianceId());
        assertEquals("d828c9000003_" + standIns.account.userId, items.get(0).getJid());
        assertEquals("Refrigerator", items.get(0).getType());
    }

    @Test
    public void preferencePostedIsReadBack() throws Exception {
        String accountToken = signIn();
        HttpManager http = HttpManager.getInstance();
        // Writes notification.door=false for this user; toBlocking().first() waits until the post
        // has completed.
        http.postSingleUserPreference(accountToken, standIns.account.userId, "notification.door", "false").toBlocking().first();

        PreferenceItem found = null;
        // The last item named notification.door wins. If none matches, found stays null and the
        // next line throws a NullPointerException instead of an assertion message.
        for (PreferenceItem item : http.getPreferenceList(accountToken).toBlocking().first().items) {
            if (item.name.equals("notification.door")) found = item;
        }
        assertEquals("false", found.value);
        assertEquals(standIns.account.userId, found.userId);
    }

    @Test
    public void legacyClientPostsAndReadsSchedules() throws Exception {
        signIn();
        // The legacy client takes the appliance URL here and reads the account token from
        // EndpointConfig.accountToken, which signIn has just set.
        HttpsCloudConnect connect = new HttpsCloudConnect(RuntimeEnvironment.getApplication(), EndpointConfig.getApplianceUrl());
        JSONObject schedule = new JSONObject().put("name", "morning").put("weeklyTime", "07:00").put("active", true);

        // A stored schedule is answered with 204 and no body. Reading it back gives 200 with an
        // "items" array whose first entry is the schedule just sent.
        assertEquals(204, connect.sendHotWaterSchedule("D828C9000003", schedule).getStatus());
        ResponseData read = connect.getHotWaterSchedule("D828C9000003");
        assertEquals(200, read.getStatus());
        JSONObject stored = new JSONObject(read.getData()).getJSONArray("items").getJSONObject(0);
        assertEquals("morning", stored.getString("name"));
        assertEquals("07:00", stored.getString("weeklyTime"));
        assertEquals(204, connect.deleteHotWaterSchedule("D828C9000003", "morning").getStatus());
        // After the delete-by-name, the items array is empty again, so no schedule is left on the
        // server.
        assertEquals(0, new JSONObject(connect.getHotWaterSchedule("D828C9000003").getData()).getJSONArray("items").length());
    }

    @Test
    public void unknownTokenIsRefused() throws Exception {
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        // A TestSubscriber collects the 401 as an error event instead of throwing it, so
        // getStatusCode can read the status from that throwable.
        HttpManager.getInstance().getApplianceList("Bearer not-a-token").subscribe(subscriber);
        assertEquals(401, HttpManager.getInstance().getStatusCode(subscriber.getOnErrorEvents().get(0)));

        // The legacy client reads its token from EndpointConfig, so the unknown token is placed
        // there to get the same 401 from it.
        EndpointConfig.accountToken = "Bearer not-a-token";
        assertEquals(401, new HttpsCloudConnect(RuntimeEnvironment.getApplication(), EndpointConfig.getApplianceUrl())
                .getHotWaterSchedule("D828C9000003").getStatus());
    }

    @Test
    public void withoutTheSettingNothingTrustsTheStandIn() {
        // The property is saved and then restored in finally, so later tests keep the StandIns
        // endpoints even if an assertion here fails.
        String setting = System.getProperty(StandIns.SETTING);
        System.clearProperty(StandIns.SETTING);
        try {
            assertFalse(EndpointConfig.getApiHost().contains("127.0.0.1"));
            // The app's pinned client, sent to the stand-in's address, refuses its certificate.
            ResponseData reply = new HttpsOAuthConnect() {
                ResponseData ask() {
                    // Points the request at the StandIns cloud port on the loopback address.
                    // initSSLContext supplies the app's pinned context, so the only thing that
                    // differs from the setting-on path is the missing setting.
                    serverUrlPrefix = "127.0.0.1:" + standIns.cloud.port() + "/oauth2/getoken";
                    return sendRequest("POST", "", null, "mdt=x", "", initSSLContext(), false);
                }
            }.ask();
            assertEquals(1000, reply.getStatus()); // the app's "invalid certificate"
        } finally {
            System.setProperty(StandIns.SETTING, setting);
        }
    }

    // ---------------------------------------------------------------- XMPP

    private static class Recorder extends XmppListener {
        /**
         * One entry per roster update, in arrival order; available reads only the most recent one.
         */
        final List<ArrayList<XmppRosterResponse>> rosters = new ArrayList<>();
        final List<XmppDataResponse> data = new ArrayList<>();
        final List<XmppError> errors = new ArrayList<>();

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> roster) {
            rosters.add(roster);
        }

        @Override
        public void onReceivedData(XmppDataResponse response) {
            data.add(response);
        }

        @Override
        public void onError(XmppError error) {
            errors.add(error);
        }
    }

    /**
     * Retries up to 200 times, 50 ms apart, for about 10 s in total. Each round idles the main
     * looper so callbacks posted there can run. A condition that already holds returns at once,
     * and the final assert fails the test when time runs out.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Counts the entries marked "available" in the latest roster, and returns 0 before any roster
     * has arrived.
     */
    private static int available(Recorder recorder) {
        if (recorder.rosters.isEmpty()) return 0;
        int n = 0;
        for (XmppRosterResponse r : recorder.rosters.get(recorder.rosters.size() - 1)) {
            if (r.getPresence().equals("available")) n++;
        }
        return n;
    }

    @Test
    public void xmppWrongPasswordIsReportedAsAuthenticationError() throws Exception {
        signIn();
        XMPPCredential credential = HttpManager.getInstance().getXmppCredential().toBlocking().first();
        Recorder recorder = new Recorder();
        XmppManager.getInstance().addListener(recorder);
        try {
            XmppManager.getInstance().connect(credential.getJid(), "wrong", credential.getXmppAddress(),
                    Integer.parseInt(credential.getXmppPort()));
            // The refused login reaches the listener only through onError, so the test waits for
            // the first error.
            await(() -> !recorder.errors.isEmpty());
            assertEquals(7, recorder.errors.get(0).getCode());
            // The login never succeeded, so no roster was ever delivered.
            assertTrue(recorder.rosters.isEmpty());
        } finally {
            // Removed in finally, so a failed assertion does not leave this listener registered
            // with the singleton for later tests.
            XmppManager.getInstance().removeListener(recorder);
        }
    }

    @Test
    public void xmppLoginRosterCacheAndWriteComeBackAsPublish() throws Exception {
        signIn();
        XMPPCredential credential = HttpManager.getInstance().getXmppCredential().toBlocking().first();
        Recorder recorder = new Recorder();
        XmppManager xmpp = XmppManager.getInstance();
        xmpp.addListener(recorder);
        try {
            xmpp.connect(credential.getJid(), credential.getJidPassword(), credential.getXmppAddress(),
                    Integer.parseInt(credential.getXmppPort()));
            // Waits until the latest roster shows all eight appliances available. The registry's
            // presence for each JID is filled from that roster.
            await(() -> available(recorder) == 8);
            String fridge = "d828c9000003_" + standIns.account.userId + "@127.0.0.1";
            String oven = "d828c9000007_" + standIns.account.userId + "@127.0.0.1";
            assertEquals("available", ApplianceRegistry.getInstance().getPresence(fridge));

            xmpp.requestCache(fridge);
            xmpp.requestCache(oven);
            // Each requestCache is answered by one data response, so two requests give two
            // entries. After they arrive, the registry holds each appliance's type code and cached
            // attributes.
            await(() -> recorder.data.size() == 2);
            assertEquals("03", ApplianceRegistry.getInstance().getTypeCode(fridge));
            assertEquals("07", ApplianceRegistry.getInstance().getTypeCode(oven));
            assertEquals("2500", ApplianceRegistry.getInstance().getAttribute(fridge, "0x1005"));
            // 0x0001 holds the model, which the app keeps as the appliance's "serial number"
            assertEquals("CT9070SHSS", ApplianceRegistry.getInstance().getSerialNumber(oven));

            // Writes 2600 to the fridge's 0x1005. The reply comes back as a third data response
            // with method PUBLISH, and the registry then shows the new value.
            xmpp.sendData("POST", "0x1005", "2600", fridge);
            await(() -> recorder.data.size() == 3);
            assertEquals("PUBLISH", recorder.data.get(2).getMethod());
            assertEquals("2600", ApplianceRegistry.getInstance().getAttribute(fridge, "0x1005"));
            assertTrue(recorder.errors.isEmpty());
        } finally {
            xmpp.removeListener(recorder);
        }
    }
}
