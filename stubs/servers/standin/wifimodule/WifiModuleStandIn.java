// Stands for an appliance's Wi-Fi module during commissioning: the HTTPS server on the module's
// own access point that the app's HttpsAsyncSocket talks to (GET /currentVersion, /networks,
// /macid; POST /chooseNetwork, /sendAPT), with Basic auth "battlecat:<module password>", or none
// for a module that has no password (an oven's, on a GE_OVEN_ network). A hidden network is not
// in /networks but is taken by chooseNetwork when the user names it. After
// sendAPT it joins the chosen home network (when the passphrase is right) and registers with the
// cloud stand-in using the provisioning token, which adds the appliance to the user's roster; the
// appliance then answers over XMPP as an appliance stand-in.
package standin.wifimodule;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import standin.cloud.CloudStandIn;
import standin.devices.ApplianceStandIn;
import standin.xmpp.XmppStandIn;

public class WifiModuleStandIn {
    private final HttpsServer server;
    private final CloudStandIn cloud;
    private final XmppStandIn xmpp;
    private volatile ApplianceStandIn appliance;
    private volatile String password; // null: the module has none
    private final String version;
    /** Home networks in range: SSID to {security mode, passphrase}. */
    private final Map<String, String[]> networks = new LinkedHashMap<>();
    /** Those of the networks that don't broadcast their SSID, so the module doesn't list them. */
    private final Set<String> hidden = new HashSet<>();
    private volatile String[] chosen; // ssid, mode, passphrase
    private volatile boolean registered;

    public WifiModuleStandIn(SSLContext sslContext, int port, CloudStandIn cloud, XmppStandIn xmpp,
                             ApplianceStandIn appliance, String password, String version) throws IOException {
        this.cloud = cloud;
        this.xmpp = xmpp;
        this.appliance = appliance;
        this.password = password;
        this.version = version;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
    }

    public WifiModuleStandIn addNetwork(String ssid, String securityMode, String passphrase) {
        networks.put(ssid, new String[]{securityMode, passphrase});
        return this;
    }

    public WifiModuleStandIn addHiddenNetwork(String ssid, String securityMode, String passphrase) {
        hidden.add(ssid);
        return addNetwork(ssid, securityMode, passphrase);
    }

    public WifiModuleStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The appliance whose module this is. */
    public ApplianceStandIn appliance() {
        return appliance;
    }

    /**
     * From now on the module of another appliance, as when the user goes on to that one: with its
     * module password, or null for a module without one (an oven's).
     */
    public void setAppliance(ApplianceStandIn appliance, String password) {
        this.appliance = appliance;
        this.password = password;
        chosen = null;
        registered = false;
    }

    /** True once the module has joined the home network and the cloud took its token. */
    public boolean isRegistered() {
        return registered;
    }

    private void handle(HttpExchange ex) throws IOException {
        String request = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String method = ex.getRequestMethod();
        String body = read(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        boolean given = auth != null;
        boolean right = password == null || given && auth.equals("Basic " + Base64.getEncoder().encodeToString(
                ("battlecat:" + password).getBytes(StandardCharsets.UTF_8)));
        int status = 404;
        String reply = "";
        if (given && !right) {
            status = 401;
        } else if (method.equals("GET") && request.equals("currentVersion")) {
            status = 200;
            reply = "<currentVersion><version>" + version + "</version></currentVersion>";
        } else if (method.equals("GET") && (request.equals("networks") || request.equals("macid")) && !right) {
            status = 401;
        } else if (method.equals("GET") && request.equals("networks")) {
            StringBuilder sb = new StringBuilder("<commissioningNetworksAvailableUriType>");
            for (Map.Entry<String, String[]> n : networks.entrySet()) {
                if (hidden.contains(n.getKey())) continue;
                sb.append("<networks><ssid>").append(n.getKey()).append("</ssid><securityMode>").append(n.getValue()[0])
                        .append("</securityMode></networks>");
            }
            status = 200;
            reply = sb.append("</commissioningNetworksAvailableUriType>").toString();
        } else if (method.equals("GET") && request.equals("macid")) {
            status = 200;
            reply = "<macid>" + appliance.mac + "</macid>";
        } else if (method.equals("POST") && request.equals("chooseNetwork")) {
            String ssid = field(body, "ssid");
            status = ssid != null && networks.containsKey(ssid) ? 200 : 400;
            if (status == 200) chosen = new String[]{ssid, field(body, "securityMode"), field(body, "passphrase")};
        } else if (method.equals("POST") && request.equals("sendAPT")) {
            String apt = field(body, "apt");
            status = apt == null || chosen == null ? 400 : 200;
            if (status == 200) join(apt);
        }
        if (status >= 400) reply = "<error><code>" + status + "</code></error>";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** Joins the chosen network if its mode and passphrase are right, then registers. */
    private void join(String apt) {
        String[] network = networks.get(chosen[0]);
        boolean open = "Disabled".equals(network[0]);
        if (!network[0].equals(chosen[1]) || (!open && !network[1].equals(chosen[2]))) return;
        xmpp.addDevice(appliance);
        registered = cloud.registerModule(apt, appliance.mac, appliance.typeCode, appliance.model, appliance.serial);
    }

    /** The text of an element, CDATA or plain. */
    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static String read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
