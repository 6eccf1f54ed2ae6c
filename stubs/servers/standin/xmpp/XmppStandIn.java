// Stands for the cloud's XMPP server, on 127.0.0.1: TLS (STARTTLS on a plain stream, or TLS from
// the first byte, as the app's Smack client with its pinned socket factory opens it), SASL
// DIGEST-MD5 and PLAIN against the XMPP credentials the cloud stand-in issued, resource binding,
// the signed-in user's roster (the account's appliances) with their presence, and message routing:
// to an appliance stand-in, or to another signed-in session.
package standin.xmpp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.cloud.CloudStandIn;
import standin.devices.ApplianceStandIn;

public class XmppStandIn implements CloudStandIn.ApplianceWatcher, ApplianceStandIn.Publisher {
    public static final String DOMAIN = "127.0.0.1";
    private static final String DEVICE_RESOURCE = "acm";

    private final CloudStandIn cloud;
    private final SSLContext sslContext;
    private final ServerSocket serverSocket;
    private final Map<String, ApplianceStandIn> devices = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile boolean running = true;

    public XmppStandIn(CloudStandIn cloud, SSLContext sslContext) throws IOException {
        this.cloud = cloud;
        this.sslContext = sslContext;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName(DOMAIN));
        cloud.setXmppListener(DOMAIN, serverSocket.getLocalPort());
        cloud.addWatcher(this);
    }

    public XmppStandIn start() {
        Thread accept = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread t = new Thread(() -> new Session(socket).run(), "xmpp-stand-in-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    if (running) e.printStackTrace();
                }
            }
        }, "xmpp-stand-in");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws IOException {
        running = false;
        serverSocket.close();
        for (Session s : sessions) s.close();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Puts an appliance stand-in online under its MAC (its JID is the account's appliance's, "<mac>_<user id>"). */
    public void addDevice(ApplianceStandIn device) {
        device.setPublisher(this);
        devices.put(device.mac, device);
    }

    /** The appliance stand-in online under this MAC, or null. */
    public ApplianceStandIn device(String mac) {
        return devices.get(mac.toUpperCase(Locale.US));
    }

    // ------------------------------------------------------------ cloud and device events

    @Override
    public void recipeSent(CloudStandIn.Account account, CloudStandIn.Appliance appliance, String executionId, String startState) {
        ApplianceStandIn device = device(appliance.mac);
        if (device != null) device.startRecipe(executionId, startState);
    }

    @Override
    public void applianceAdded(CloudStandIn.Account account, CloudStandIn.Appliance appliance) {
        for (Session s : sessions) {
            if (s.account != account || s.fullJid == null) continue;
            s.send("<iq type='set' id='push" + ids.incrementAndGet() + "' to='" + s.fullJid + "'><query xmlns='jabber:iq:roster'>"
                    + rosterItem(appliance, "both") + "</query></iq>");
            if (s.available && devices.containsKey(appliance.mac)) s.send(devicePresence(appliance.jidLocal(), s.fullJid, null));
        }
    }

    @Override
    public void applianceRemoved(CloudStandIn.Account account, CloudStandIn.Appliance appliance) {
        for (Session s : sessions) {
            if (s.account != account || s.fullJid == null) continue;
            s.send("<iq type='set' id='push" + ids.incrementAndGet() + "' to='" + s.fullJid + "'><query xmlns='jabber:iq:roster'>"
                    + rosterItem(appliance, "remove") + "</query></iq>");
        }
    }

    @Override
    public void publish(ApplianceStandIn device, String body) {
        for (Session s : sessions) {
            CloudStandIn.Appliance a = s.account == null ? null : s.account.appliance(device.mac);
            if (s.available && a != null) s.send(deviceMessage(a, s.fullJid, body));
        }
    }

    private static String rosterItem(CloudStandIn.Appliance a, String subscription) {
        return "<item jid='" + a.jidLocal() + "@" + DOMAIN + "' name='" + escape(a.nickname) + "' subscription='" + subscription + "'/>";
    }

    private static String devicePresence(String local, String to, String type) {
        return "<presence from='" + local + "@" + DOMAIN + "/" + DEVICE_RESOURCE + "' to='" + to + "'"
                + (type == null ? "" : " type='" + type + "'") + "/>";
    }

    private String deviceMessage(CloudStandIn.Appliance a, String to, String body) {
        return "<message type='chat' id='d" + ids.incrementAndGet() + "' from='" + a.jidLocal() + "@" + DOMAIN + "/"
                + DEVICE_RESOURCE + "' to='" + to + "'>" + body + "</message>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------ one client connection

    private class Session {
        private Socket socket;
        private Reader in;
        private OutputStream out;
        private boolean tls;
        private CloudStandIn.Account account;
        private SaslServer sasl;
        private String fullJid;
        private volatile boolean available;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            sessions.add(this);
            try {
                PushbackInputStream peek = new PushbackInputStream(socket.getInputStream(), 1);
                int first = peek.read();
                if (first < 0) return;
                if (first == 0x16) { // a TLS ClientHello: TLS from the first byte
                    upgrade(new ByteArrayInputStream(new byte[]{(byte) first}));
                } else {
                    peek.unread(first);
                    in = new InputStreamReader(peek, StandardCharsets.UTF_8);
                    out = socket.getOutputStream();
                }
                for (String element; (element = next()) != null; ) {
                    if (element.startsWith("<stream:stream")) openStream();
                    else stanza(element);
                }
            } catch (Exception e) {
                // connection closed
            } finally {
                close();
            }
        }

        private void upgrade(InputStream consumed) throws IOException {
            SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, consumed, true);
            ssl.setUseClientMode(false);
            ssl.startHandshake();
            socket = ssl;
            tls = true;
            in = new InputStreamReader(ssl.getInputStream(), StandardCharsets.UTF_8);
            out = ssl.getOutputStream();
        }

        void close() {
            sessions.remove(this);
            available = false;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        /** Reads the next stream header or whole top-level stanza; null at the stream's end. */
        private String next() throws IOException {
            StringBuilder sb = new StringBuilder();
            int depth = 0;
            while (true) {
                int c = in.read();
                if (c < 0) return null;
                if (c != '<') {
                    if (depth > 0) sb.append((char) c);
                    continue;
                }
                StringBuilder tag = new StringBuilder("<");
                char quote = 0;
                while (true) {
                    int d = in.read();
                    if (d < 0) return null;
                    tag.append((char) d);
                    if (quote != 0) {
                        if (d == quote) quote = 0;
                    } else if (d == '"' || d == '\'') {
                        quote = (char) d;
                    } else if (d == '>') {
                        break;
                    }
                }
                String t = tag.toString();
                if (t.startsWith("<?") || t.startsWith("<!")) continue;
                if (t.startsWith("</stream:stream")) return null;
                if (t.startsWith("<stream:stream")) return t;
                sb.append(t);
                if (t.startsWith("</")) depth--;
                else if (!t.endsWith("/>")) depth++;
                if (depth == 0) return sb.toString();
            }
        }

        private void openStream() {
            StringBuilder sb = new StringBuilder("<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
                    + "xmlns:stream='http://etherx.jabber.org/streams' from='" + DOMAIN + "' id='s" + ids.incrementAndGet()
                    + "' version='1.0'><stream:features>");
            if (!tls) {
                sb.append("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>");
            } else if (account == null) {
                sb.append("<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>DIGEST-MD5</mechanism>"
                        + "<mechanism>PLAIN</mechanism></mechanisms>");
            } else {
                sb.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");
            }
            send(sb.append("</stream:features>").toString());
        }

        private void stanza(String text) throws Exception {
            Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            String name = e.getTagName();
            if (name.equals("starttls") && !tls) {
                send("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
                upgrade(null);
                return;
            }
            // A stanza other than starttls on a plain stream throws, so the socket closes with no
            // XMPP stream error sent first. An RFC 6120 server sends a stream error before it
            // closes the stream.
            if (!tls) throw new IOException("TLS required");
            if (account == null) { // a stanza sent before sign-in is dropped, as one before binding is
                if (name.equals("auth") || name.equals("response")) sasl(name, e);
                return;
            }
            if (fullJid == null && !name.equals("iq")) return;
            switch (name) {
                case "iq":
                    iq(e);
                    break;
                case "presence":
                    presence(e);
                    break;
                case "message":
                    message(e, text);
                    break;
                default:
                    break;
            }
        }

        // -------------------------------------------------------- SASL

        private String pendingUser;
        private CloudStandIn.Account signedIn;

        private void sasl(String name, Element e) throws IOException {
            try {
                String text = e.getTextContent().trim();
                byte[] data = text.equals("=") ? new byte[0] : Base64.getMimeDecoder().decode(text);
                if (name.equals("auth") && "PLAIN".equals(e.getAttribute("mechanism"))) {
                    String[] parts = new String(data, StandardCharsets.UTF_8).split("\0");
                    if (parts.length == 3 && signIn(parts[1], parts[2])) {
                        success();
                    } else {
                        failure();
                    }
                    return;
                }
                if (name.equals("auth") && "DIGEST-MD5".equals(e.getAttribute("mechanism"))) {
                    Map<String, String> props = new HashMap<>();
                    props.put(Sasl.QOP, "auth");
                    sasl = Sasl.createSaslServer("DIGEST-MD5", "xmpp", DOMAIN, props, this::digestCallbacks);
                    challenge(sasl.evaluateResponse(data));
                    return;
                }
                if (name.equals("response") && sasl != null) {
                    if (sasl.isComplete()) {
                        success();
                        return;
                    }
                    byte[] rspauth = sasl.evaluateResponse(data);
                    challenge(rspauth);
                    return;
                }
            } catch (SaslException | IllegalArgumentException ex) {
                failure();
                return;
            }
            failure();
        }

        private void digestCallbacks(Callback[] callbacks) {
            for (Callback c : callbacks) {
                if (c instanceof NameCallback) {
                    pendingUser = ((NameCallback) c).getDefaultName();
                } else if (c instanceof PasswordCallback) {
                    CloudStandIn.Account a = cloud.accountByXmppLocal(local(pendingUser));
                    ((PasswordCallback) c).setPassword(a == null ? new char[0] : a.xmppPassword.toCharArray());
                } else if (c instanceof RealmCallback) {
                    ((RealmCallback) c).setText(((RealmCallback) c).getDefaultText());
                } else if (c instanceof AuthorizeCallback) {
                    AuthorizeCallback ac = (AuthorizeCallback) c;
                    ac.setAuthorized(ac.getAuthorizationID() == null
                            || local(ac.getAuthorizationID()).equals(local(ac.getAuthenticationID())));
                    if (ac.isAuthorized()) signedIn = cloud.accountByXmppLocal(local(ac.getAuthenticationID()));
                }
            }
        }

        private String local(String user) {
            return user == null ? "" : user.split("@")[0];
        }

        private boolean signIn(String user, String password) {
            CloudStandIn.Account a = cloud.accountByXmppLocal(local(user));
            if (a == null || !a.xmppPassword.equals(password)) return false;
            signedIn = a;
            return true;
        }

        private void challenge(byte[] data) {
            send("<challenge xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
                    + Base64.getEncoder().encodeToString(data == null ? new byte[0] : data) + "</challenge>");
        }

        private void success() {
            account = signedIn;
            sasl = null;
            send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
        }

        private void failure() {
            signedIn = null;
            sasl = null;
            // No condition inside: Smack then reports "SASL authentication failed using mechanism
            // DIGEST-MD5", the text the app's XmppConnect tells a wrong password by.
            send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
        }

        // -------------------------------------------------------- stanzas

        private Element child(Element e, String name) {
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ((Element) n).getTagName().equals(name)) return (Element) n;
            }
            return null;
        }

        private void iq(Element e) {
            String id = e.getAttribute("id");
            String type = e.getAttribute("type");
            Element bind = child(e, "bind");
            Element query = child(e, "query");
            if (type.equals("set") && bind != null) {
                Element resource = child(bind, "resource");
                // The requested resource is taken as given. A second session that binds the same
                // resource gets the same full JID and is not refused or renamed, which an RFC 6120
                // server does to resolve such a conflict. Both sessions then receive what is sent
                // to that JID.
                fullJid = account.xmppLocal() + "@" + DOMAIN + "/" + (resource == null ? "r" + ids.incrementAndGet() : resource.getTextContent());
                send("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + fullJid
                        + "</jid></bind></iq>");
            } else if (type.equals("get") && query != null && "jabber:iq:roster".equals(query.getAttribute("xmlns"))) {
                StringBuilder sb = new StringBuilder("<iq type='result' id='" + id + "' to='" + fullJid
                        + "'><query xmlns='jabber:iq:roster'>");
                for (CloudStandIn.Appliance a : account.appliances) sb.append(rosterItem(a, "both"));
                send(sb.append("</query></iq>").toString());
            } else if (type.equals("set") || type.equals("get")) {
                boolean known = child(e, "session") != null || child(e, "ping") != null;
                send(known ? "<iq type='result' id='" + id + "'/>" : "<iq type='error' id='" + id + "'><error type='cancel'>"
                        + "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        private void presence(Element e) {
            String type = e.getAttribute("type");
            // Directed presence of any type, including to a contact, gets no reply and goes
            // nowhere. An RFC 6121 server routes it to the addressee.
            if (!e.getAttribute("to").isEmpty()) return; // subscriptions are the cloud's business
            boolean wasAvailable = available;
            // Only this session's own flag changes. The user's presence is never broadcast to
            // other sessions or to the appliances, and going unavailable tells no one. An RFC 6121
            // server broadcasts a user's presence to the contacts subscribed to it.
            available = type.isEmpty() || type.equals("available");
            if (available && !wasAvailable) {
                for (CloudStandIn.Appliance a : account.appliances) {
                    if (devices.containsKey(a.mac)) send(devicePresence(a.jidLocal(), fullJid, null));
                }
            }
        }

        private void message(Element e, String text) {
            String to = e.getAttribute("to");
            String bare = to.split("/")[0];
            CloudStandIn.Appliance owned = account.appliance(bare);
            ApplianceStandIn device = owned == null ? null : devices.get(owned.mac);
            if (device != null) {
                Element body = child(e, "body");
                Element request = body == null ? null : child(body, "request");
                if (request == null) return;
                String[] f = new String[4];
                String[] names = {"id", "method", "uri", "json"};
                for (int i = 0; i < 4; i++) {
                    Element field = child(request, names[i]);
                    f[i] = field == null ? null : field.getTextContent();
                }
                final String from = fullJid;
                device.handle(f[0], f[1], f[2], f[3], reply -> send(deviceMessage(owned, from, reply)));
                return;
            }
            String stamped = text.replaceFirst("^<message", "<message from='" + fullJid + "'");
            // A message for a full JID also reaches every other session of the same bare JID. A
            // message that matches no session is dropped without an error. An RFC 6121 server
            // either delivers or stores such a message, or returns an error to the sender.
            for (Session s : new ArrayList<>(sessions)) {
                if (s.fullJid != null && (s.fullJid.equals(to) || s.fullJid.startsWith(bare + "/"))) s.send(stamped);
            }
        }
    }
}
