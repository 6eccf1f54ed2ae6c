// Starts every stand-in together on 127.0.0.1 (the cloud with its accounts service, its XMPP
// server, a signed-up account's appliances: one of each type and two ranges, and a Wi-Fi module
// waiting to be commissioned) and prints the setting that points the app at them; submitSignInPage,
// submitNestSignInPage and submitDrsPage play the user's side of the accounts' and Nest's sign-in
// pages and the reorder service's pages.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import standin.cloud.CloudStandIn;
import standin.devices.ApplianceStandIn;
import standin.tls.StandInCa;
import standin.wifimodule.WifiModuleStandIn;
import standin.xmpp.XmppStandIn;

public class StandIns {
    /** The app's setting: a Java system property, read by EndpointConfig only. */
    public static final String SETTING = "cafe.standin";
    public static final String EMAIL = "cook@example.com";
    public static final String PASSWORD = "kitchen1";
    public static final String MODULE_PASSWORD = "BCDFGHJK";

    public final CloudStandIn cloud;
    public final XmppStandIn xmpp;
    public final WifiModuleStandIn module;
    public final CloudStandIn.Account account;

    /** The account's appliances: MAC, type code, model, nickname. */
    private static final String[][] APPLIANCES = {
            {"D828C9000003", "03", "CFE28TP2MS1", "Refrigerator"},
            {"D828C9000007", "07", "CT9070SHSS", "Wall oven"},
            {"D828C9000017", "07", "CES700P2MS1", "Range"},
            {"D828C9000027", "07", "CHS900P2MS1", "Induction range"},
            {"D828C9000004", "04", "CVM517P2MS1", "Microwave"},
            {"D828C9000006", "06", "CDT875P2NS1", "Dishwasher"},
            {"D828C9000011", "11", "CHP9536SJSS", "Cooktop"},
            {"D828C900000F", "0f", "CVW93614MSS", "Hood"}};

    /** modulePort: 0 for any free port; a run on a device would use the module's 443. */
    public StandIns(int modulePort) throws IOException {
        StandInCa ca = StandInCa.get();
        cloud = new CloudStandIn(ca.serverContext).start();
        xmpp = new XmppStandIn(cloud, ca.serverContext).start();
        account = cloud.addAccount(EMAIL, PASSWORD);
        for (String[] a : APPLIANCES) {
            ApplianceStandIn device = appliance(a[0]);
            xmpp.addDevice(device);
            cloud.addAppliance(account, new CloudStandIn.Appliance(a[0], CloudStandIn.TYPE_NAMES.get(a[1]), a[2], device.serial, a[3]));
        }
        module = new WifiModuleStandIn(ca.serverContext, modulePort, cloud, xmpp,
                new ApplianceStandIn("D828C90000A6", "06", "CDT865P2NS1", "SN90000A6"), MODULE_PASSWORD, "2.0.4")
                .addNetwork("Home", "WPA2_AES_PSK", "home-pass").addNetwork("Guest", "Disabled", "")
                .addHiddenNetwork("Attic", "WPA2_AES_PSK", "attic-pass").start();
    }

    /**
     * The account's appliance with this MAC, or its first of this type, as it starts: its MAC,
     * model, serial and ERD table.
     */
    public static ApplianceStandIn appliance(String typeCodeOrMac) {
        for (String[] a : APPLIANCES) {
            if (a[1].equals(typeCodeOrMac) || a[0].equalsIgnoreCase(typeCodeOrMac)) return new ApplianceStandIn(a[0], a[1], a[2], "SN" + a[0].substring(6));
        }
        throw new IllegalArgumentException("no appliance " + typeCodeOrMac);
    }

    /** The setting's value: the cloud stand-in's port, then the file of the CA the app is to trust. */
    public String setting() throws IOException {
        File pem = StandInCa.get().pemFile();
        return cloud.port() + ":" + pem.getAbsolutePath();
    }

    /**
     * The user's side of the accounts stand-in's sign-in page: posts its form (the client, state
     * and redirect address the app's page address carries, with an email and the account's
     * password) and returns the address the page redirects to, which carries the code.
     */
    public static String submitSignInPage(String pageAddress, String clientId, String state, String redirectUri,
            String email) throws Exception {
        return submit(pageAddress, "client_id=" + encode(clientId) + "&state=" + encode(state) + "&redirect_uri="
                + encode(redirectUri) + "&email=" + encode(email) + "&password=" + encode(PASSWORD));
    }

    /**
     * The user's side of the Nest sign-in page that the oven's web view loads (its address names the
     * account's id token and the app's return address): posts an email and the account's password,
     * and returns the address the page redirects to.
     */
    public static String submitNestSignInPage(String pageAddress, String email) throws Exception {
        return submit(pageAddress, "email=" + encode(email) + "&password=" + encode(PASSWORD));
    }

    /**
     * The user's side of the reorder service's set-up or manage page that the dishwasher's web view
     * loads (its address names the account's id token, the dishwasher's MAC and the app's return
     * address): posts the chosen level (pods left when more are ordered) and returns the address
     * the page redirects to.
     */
    public static String submitDrsPage(String pageAddress, String level) throws Exception {
        return submit(pageAddress, "level=" + encode(level));
    }

    private static String submit(String pageAddress, String fields) throws Exception {
        HttpsURLConnection form = (HttpsURLConnection) new URL(pageAddress).openConnection();
        form.setSSLSocketFactory(StandInCa.get().clientContext().getSocketFactory());
        form.setConnectTimeout(10000);
        form.setReadTimeout(10000);
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        form.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
        if (form.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
            throw new IllegalStateException("the page answered " + form.getResponseCode());
        }
        return form.getHeaderField("Location");
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    public void stop() throws IOException {
        module.stop();
        xmpp.stop();
        cloud.stop();
    }

    public static void main(String[] args) throws Exception {
        StandIns standIns = new StandIns(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("cloud https://127.0.0.1:" + standIns.cloud.port() + "/, XMPP 127.0.0.1:" + standIns.xmpp.port()
                + ", Wi-Fi module https://127.0.0.1:" + standIns.module.port() + "/");
        System.out.println("sign in as " + EMAIL + " / " + PASSWORD + "; module password " + MODULE_PASSWORD);
        System.out.println("-D" + SETTING + "=" + standIns.setting());
        Thread.currentThread().join();
    }
}
