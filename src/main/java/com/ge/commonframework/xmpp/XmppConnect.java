/*
 * Runs one XMPP client session through Smack. connect starts a background thread that builds the
 * configuration, installs a socket factory whose trust manager checks the server chain against
 * pinned data, and logs in only if that check set the static isValidCertificate flag. After login
 * the code sends available presence, queues incoming chat bodies in receivedMessageQueue for the
 * listener, and rebuilds the rosters list one second after the most recent presence change through
 * a restartable timer. sendData wraps requests in an XML body extension and sends them as chat
 * messages, and sendPing waits up to twenty seconds for a reply. addXmppConnectListener must be
 * called before connect, because certificate, data, roster and several error callbacks use
 * xmppListener without a null check.
 */
package com.ge.commonframework.xmpp;

import android.content.Context;
import android.os.Build;

import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.pinning.CertificateValidator;
import com.ge.commonframework.pinning.PinHashes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Class that implements the interface to the XMPP connection and XMPP Configuration.
 *
 * This contains the package access functions to send data over XMPP using Smack.
 */
public class XmppConnect
{
    private final String TAG = "XmppConnect: ";

    public static final String PRESENCE_AVAILABLE = "available";

    public static final String PRESENCE_UNAVAILABLE = "unavailable";
    /**
     * Static, so every instance shares it; connect writes it, and login, getHomeId and the error
     * reports read it.
     */
    private static String jid = null;
    protected static String host = null;
    private final String POST_METHOD = "post";
    /**
     * Static flag written by CustomTrustManager.checkServerTrusted during the TLS handshake; the
     * connect thread reads it to choose between login and disconnect, and the roster task reads it
     * to choose between rebuilding and reporting code 5.
     */
    public static boolean isValidCertificate = false;

    private String password = null;

    private int port = 0;

    /**
     * Keeps connect from starting a second thread; the thread's finally block clears it whether
     * the attempt succeeds or fails.
     */
    private boolean isConnecting = false;
    private Roster roster = null;

    private Thread xmppConnectThread = null;

    private XmppListener xmppListener = null;
    protected XMPPConnection connection = null;

    /**
     * Monitor the chat listener holds while it appends to receivedMessageQueue and calls
     * onReceivedData.
     */
    protected Object receivedQueueLock = new Object();

    /**
     * FIFO of received chat bodies filled by onMessageListener; nothing in this class removes
     * entries.
     */
    protected Queue<XmppDataResponse> receivedMessageQueue = new LinkedList<XmppDataResponse>();
    /**
     * Latest roster snapshot; null until the first timer run, after which each run assigns a new
     * list.
     */
    protected ArrayList<XmppRosterResponse> rosters = null;
    /**
     * Debounce delay in milliseconds between the latest presence change and the roster rebuild.
     */
    private final int ROSTER_WAITING_TIME = 1000;
    private static Timer rosterWaitingTimer = null;
    private RosterWaitingTimerTask rosterWaitingTask = null;
    /**
     * Ping reply timeout in milliseconds: 20 * 1000 = 20000.
     */
    private final int XMPP_PING_WAITING_TIME = 20 * 1000;

    /**
     * Held by the timer task while it replaces and fills rosters.
     */
    private Object rosterLock = new Object();

    /**
     * Constructor for the XmppConnect class.
     */
    public XmppConnect()
    {
    }

    /**
     * Sets the listener that is notified of received data, roster updates,
     * certificate checks and errors.
     *
     * @param xmppListener
     */
    protected void addXmppConnectListener(XmppListener xmppListener)
    {
        this.xmppListener = xmppListener;
    }

    /**
     * Gets the JID.
     *
     * @return string This is the JID (user@jid)
     */
    public String getJID()
    {
        return jid;
    }

    /**
     * jid must already be set by connect, because the indexOf call sits outside the try and throws
     * on a null jid. Any exception inside the try, such as out-of-range indices or a null from the
     * manager, leaves the result as the empty string.
     */
    public String getHomeId()
    {
        int atIndex = jid.indexOf("@");
        String homeId = "";
        try
        {
            String domain = XmppManager.getInstance().getJID();
            // The indices are computed on jid and applied to the string returned by
            // XmppManager.getInstance().getJID(). Example: for "abc_123@host" the underscore is at
            // 3 and the '@' is at 7, so the substring runs from 4 to 7. With no '@', atIndex is
            // -1, so the end becomes the length of jid.
            homeId = domain.substring((jid.indexOf("_") + 1), ((jid.indexOf("_") < atIndex) ? atIndex : jid.length()));
        }
        catch (Exception ex)
        {

        }
        return homeId;
    }

    /**
     * Creates a connection thread to start the connection with the server.
     *
     * @param jid
     * @param password
     * @param host
     * @param port
     *
     */
    public void connect(final String jid, String password, String host, int port)
    {
        // A call made while a connect is still running is ignored, and its credentials are
        // dropped.
        if (!isConnecting)
        {
            isConnecting = true;
            XmppConnect.jid = jid;
            this.password = password;
            XmppConnect.host = host;
            this.port = port;

            // The blocking Smack connect and login run on this thread so the caller returns at
            // once.
            xmppConnectThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Uses the host and port fields stored just above.
                    ConnectionConfiguration config = setConnectionConfiguration();

                    try
                    {
                        // Replaces the configured socket factory so that CustomTrustManager runs
                        // during the handshake. If setSSLPinningContext returns null, this line
                        // throws NullPointerException and control reaches the generic catch below.
                        config.setSocketFactory(setSSLPinningContext().getSocketFactory());

                        connection = new XMPPConnection(config);
                        connection.connect();

                        if (connection != null)
                        {

                        }

                        // When checkServerTrusted left the flag false, the session is closed
                        // without logging in; the listener has already received
                        // onCheckCertificate(false).
                        if (!isValidCertificate)
                        {
                            connection.disconnect();
                            Thread.sleep(100);
                        }
                        else
                        {
                            login(connection);
                            //If login successful, add the XmppConnectionListener to trigger the callbacks
                            if (connection != null)
                            {
                                // The listener is added only on this path, so close callbacks,
                                // which stop the roster timer, are wired only after a login
                                // attempt.
                                connection.addConnectionListener(connectionListener);
                            }
                        }

                    }
                    catch (org.jivesoftware.smack.XMPPException xmppEx)
                    {
                        // disconnect and then addDataReceiveListener(null) both leave connection
                        // null, so isConnected reports false afterwards.
                        disconnect();
                        addDataReceiveListener(null);

                        if (connection != null)
                        {

                        }

                        // Failures during connect or login go out as code 6 through XmppManager,
                        // not directly to xmppListener, and carry Smack's XMPPError.
                        XmppManager.getInstance().sendUpdate("onError",
                                new XmppError(jid, 6, xmppEx.getXMPPError()));
                    }
                    catch (Exception ex)
                    {
                        // Any other failure, including the NullPointerException from a null
                        // pinning context, is torn down in the same way but sends no error report.
                        disconnect();
                        addDataReceiveListener(null);

                        if (connection != null)
                        {

                        }
                    }
                    finally
                    {
                        isConnecting = false;
                    }
                }
            });

            xmppConnectThread.start();
        }
    }

    /**
     * This function is called after a connection is created to the client to perform XMPP login.
     * @param tempConnection
     * @throws XMPPException
     */
    private void login(XMPPConnection tempConnection) throws XMPPException
    {
        // jid and password come from the fields that connect stored.
        try
        {
            // Try authenticating.
            tempConnection.login(jid, password);
        }
        catch (org.jivesoftware.smack.XMPPException xmppEx)
        {
            // For this SASL DIGEST-MD5 failure the error goes out as code 7 and login returns
            // normally. The caller therefore still adds its connection listener, but presence, the
            // message listener and roster watching are skipped.
            if (xmppEx.getMessage().toLowerCase().equalsIgnoreCase("SASL authentication failed using mechanism DIGEST-MD5"))
            {
                XmppManager.getInstance().sendUpdate("onError",
                        new XmppError(jid, 7, xmppEx.getXMPPError()));
                return;
            }
            // Any other XMPP failure propagates to connect's catch, which reports it as code 6.
            throw xmppEx;
        }
        catch (Exception ex)
        {
            // Non-XMPP failures are wrapped so that callers only need to catch XMPPException.
            throw new XMPPException(ex);
        }

        // Runs only after authentication succeeds and tells the server this client is available.
        Presence presence = new Presence(Presence.Type.available);
        tempConnection.sendPacket(presence);
        // Sets the connection field to this connection and attaches the chat-message listener.
        addDataReceiveListener(tempConnection);
        roster = tempConnection.getRoster();

        // Only presenceChanged restarts the debounce timer; the add, delete and update callbacks
        // do nothing.
        roster.addRosterListener(new RosterListener()
        {
            @Override
            public void entriesAdded(Collection<String> addresses)
            {
            }

            @Override
            public void entriesDeleted(Collection<String> addresses)
            {
            }

            @Override
            public void entriesUpdated(Collection<String> addresses)
            {
            }

            @Override
            public void presenceChanged(Presence presence)
            {
                startRosterTimer();
            }
        });

        // This first run produces a roster snapshot about one second after login, even if no
        // presence changes arrive.
        startRosterTimer();
    }


    /**
     * Starts the timer for roster update.
     */
    private synchronized void startRosterTimer()
    {
        // Cancelling the pending timer before scheduling a new one collapses bursts. Example: five
        // presence changes 200 ms apart cause a single rebuild 1000 ms after the last change.
        if (rosterWaitingTimer != null)
        {
            rosterWaitingTimer.cancel();
            rosterWaitingTimer = null;
        }

        // Always true here, because the block above has just set the field to null.
        if (rosterWaitingTimer == null)
        {
            rosterWaitingTimer = new Timer();
            rosterWaitingTask = new RosterWaitingTimerTask();
            rosterWaitingTimer.schedule(rosterWaitingTask, ROSTER_WAITING_TIME);
        }
    }

    /**
     * Primary XMPP connection information.
     *
     * @return ConnectionConfiguration Contains the connection information
     */
    private ConnectionConfiguration setConnectionConfiguration()
    {
        ConnectionConfiguration connectionConfig =
                new ConnectionConfiguration(host, port);

        connectionConfig.setDebuggerEnabled(false);

        // SASL authentication stays on, and SecurityMode.enabled uses TLS when the server offers
        // it.
        connectionConfig.setSASLAuthenticationEnabled(true);
        connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);

        //If API level 14 or higher use AndroidCAStore type trust store
        if (Build.VERSION.SDK_INT >= 14)
        {
            // From API level 14 the system CA store is used, which needs neither a path nor a
            // password.
            connectionConfig.setTruststoreType("AndroidCAStore");
            connectionConfig.setTruststorePassword(null);
            connectionConfig.setTruststorePath(null);
        }
        else
        {
            //Older versions use BKS type trust store
            connectionConfig.setTruststoreType("BKS");
            // Before API 14 the javax.net.ssl.trustStore property is preferred; otherwise the path
            // defaults to java.home/etc/security/cacerts.bks.
            String path = System.getProperty("javax.net.ssl.trustStore");
            if (path == null)
            {
                path = System.getProperty("java.home") + File.separator + "etc"
                        + File.separator + "security" + File.separator + "cacerts.bks";
            }
            connectionConfig.setTruststorePath(path);
        }
        return connectionConfig;
    }

    /**
     * Sends the same request to each roster entry starting at the given index.
     *
     * @param method
     * @param uri
     * @param id
     * @param key
     * @param value
     * @param rosterList
     * @param index
     */
    public void sendData(String method, String uri, String id, String key, String value,
                         final ArrayList<String> rosterList, int index)
    {
        // Entries before index are skipped, and an index at or past the size sends nothing. Each
        // remaining entry gets its own message through the single-target overload.
        for (int i = index; i < rosterList.size(); i++)
        {
            sendData(method, uri, id, key, value, rosterList.get(i));
        }
    }

    /**
     * Method for sending the JSON object.
     *
     * @param method
     * @param uri
     * @param id
     * @param key
     * @param value
     * @param to
     */
    public void sendData(String method, String uri, String id,
                         String key, String value, String to)
    {
        // Example: method "post", key "k" and value "1" add <json>{"k":"1"}</json> inside the
        // request; any other method leaves key and value out.
        StringBuilder sb = new StringBuilder();
        sb.append("<body><request><id>" + id + "</id><method>" + method + "</method><uri>" + uri
                + "</uri>");
        // method must be non-null; the comparison ignores case.
        if (method.toLowerCase().equals(POST_METHOD))
        {
            sb.append("<json>{\"" + key + "\":\"" + value + "\"}</json>");
        }
        sb.append("</request></body>");

        XMLExtension xmlExt = new XMLExtension();
        xmlExt.addBody(sb.toString());
        // Sent as chat type, the same type that onMessageListener accepts on the receiving side.
        Message msg = new Message(to, Message.Type.chat);

        msg.addExtension(xmlExt);

        try
        {
            // Any send failure, including a null connection, is reported to xmppListener as code 5
            // with the target JID.
            connection.sendPacket(msg);
        }
        catch (Exception e)
        {
            xmppListener.onError(new XmppError(to, 5));
        }
    }

    /**
     * Method for handling connection errors.
     */
    public void diconnectWithError()
    {
        // Tears down the session first, then reports code 5 with this client's own jid.
        disconnect();
        xmppListener.onError(new XmppError(jid, 5));
    }

    /**
     * Setting the presence.
     *
     * @param presenceType
     */
    public void setPresence(String presenceType)
    {
        Presence presence = null;

        try
        {
            // If the client is not connected, the request becomes a disconnect plus a code 5
            // error, and no presence is sent.
            if (isConnected())
            {
                if (presenceType.equals(PRESENCE_AVAILABLE))
                {
                    // Available is sent with priority 1 and mode available; unavailable uses mode
                    // dnd. Any other string sends nothing.
                    presence = new Presence(Presence.Type.available, null, 1,
                            Presence.Mode.available);
                    connection.sendPacket(presence);
                }
                else if (presenceType.equals(PRESENCE_UNAVAILABLE))
                {
                    presence = new Presence(Presence.Type.unavailable, null, 1,
                            Presence.Mode.dnd);
                    connection.sendPacket(presence);
                }
            }
            else
            {
                diconnectWithError();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Returns the present rosters.
     *
     * @return
     */
    public ArrayList<XmppRosterResponse> getRosters()
    {
        // Returns the same list object passed to onRosterUpdated, or null before the first timer
        // run.
        return rosters;
    }

    /**
     * XMPP PING function.
     *
     * Sends a ping and waits for the reply. Returns true if the ping was sent and
     * the wait finished without an exception, false otherwise.
     *
     * @return Boolean
     */
    public boolean sendPing()
    {
        boolean isSent = false;

        PacketCollector collector = null;

        try
        {
            // Create a new ping packet and submit it to the server
            IQ iq = new IQ()
            {
                @Override
                public String getChildElementXML()
                {
                    return "<ping xmlns='urn:xmpp:ping'/>";
                }
            };

            iq.setType(IQ.Type.SET);

            // The results of the ping should be the same packetID so create a filter
            // for it.
            AndFilter filter = new AndFilter(
                    new PacketIDFilter(iq.getPacketID()),
                    new PacketTypeFilter(IQ.class));
            // The collector matches IQ packets with this packet ID. It is created before sending
            // so a fast reply cannot arrive unseen.
            collector = connection.createPacketCollector(filter);

            // send the packet
            connection.sendPacket(iq);

            // wait for a result or for the timeout to expire
            IQ result = (IQ) collector.nextResult(XMPP_PING_WAITING_TIME);

            // The reply type is not evaluated
            if (result != null)
            {
                if (result.getType() == IQ.Type.ERROR)
                {
                }
            }

            // stop queuing results (stop listening to the channel)
            collector.cancel();
            // A 20-second timeout with no reply still reaches this line and returns true; only an
            // exception returns false.
            isSent = true;
        }
        catch (Exception e)
        {
            // A null connection fails at createPacketCollector before the collector exists, so
            // this check prevents a second exception.
            if (collector != null)
            {
                collector.cancel();
            }
            isSent = false;
        }

        return isSent;
    }

    /**
     * Will add the listener for chat message indicating that a chat message has
     * been received. Sets the value of the connection variable.
     *
     * @param tempConnection
     */
    private void addDataReceiveListener(XMPPConnection tempConnection)
    {
        // Always overwrites the field, so failure paths pass null to clear it. The listener is
        // added only for a non-null connection and only receives chat-type messages.
        connection = tempConnection;

        if (tempConnection != null)
        {
            MessageTypeFilter filter = new MessageTypeFilter(Message.Type.chat);
            connection.addPacketListener(onMessageListener, filter);
        }
    }

    private final ConnectionListener connectionListener = new ConnectionListener()
    {
        @Override
        public void connectionClosed()
        {
            // A normal close only stops the roster timer and reports nothing.
            if (rosterWaitingTimer != null)
            {
                rosterWaitingTimer.cancel();
                rosterWaitingTimer = null;
            }
        }

        @Override
        public void connectionClosedOnError(Exception e)
        {
            // An error close reports code 5 through diconnectWithError when the connection no
            // longer reports connected, then stops the timer.
            if (!isConnected())
            {
                diconnectWithError();
            }

            if (rosterWaitingTimer != null)
            {
                rosterWaitingTimer.cancel();
                rosterWaitingTimer = null;
            }
        }

        @Override
        public void reconnectingIn(int seconds)
        {
        }

        @Override
        public void reconnectionSuccessful()
        {
        }

        @Override
        public void reconnectionFailed(Exception e)
        {
        }
    };

    private final PacketListener onMessageListener = new PacketListener()
    {
        @Override
        public void processPacket(Packet packet)
        {
            Message message = (Message) packet;

            // Messages whose getBody is null are dropped.
            if (message.getBody() != null)
            {
                // Reduces the sender to its bare address, so "user@host/res" becomes "user@host".
                String fromName = StringUtils.parseBareAddress(message.getFrom());

                // chat message
                synchronized (receivedQueueLock)
                {
                    receivedMessageQueue.add(new XmppDataResponse(fromName, message.getBody()));

                    // The callback runs while receivedQueueLock is held, so the listener can read
                    // the queue without another enqueue happening in between.
                    xmppListener.onReceivedData();
                }
            }
        }
    };

    /**
     * Function to check if the current connection is alive or not.
     *
     * @return Boolean
     */
    public boolean isConnected()
    {
        return (connection == null) ? false : connection.isConnected();
    }

    /**
     * Function to disconnect the already connected connection.
     */
    public void disconnect()
    {
        try
        {
            // Stops both the static timer and its task, so no roster run fires after the teardown.
            if (rosterWaitingTimer != null)
            {
                rosterWaitingTimer.cancel();
                rosterWaitingTimer = null;
                rosterWaitingTask.cancel();
                rosterWaitingTask = null;
            }
            if (connection != null)
            {
                connection.disconnect();
                connection = null;
            }
            // Only drops the reference; the thread is not interrupted.
            xmppConnectThread = null;
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Method that checks if the connection is in the process of being established.
     *
     * @return Boolean
     */
    public boolean isConnecting()
    {
        return isConnecting;
    }

    /**
     * Function for SSL pinning (of certificates).
     *
     * @return SSLContext The secure socket layer context for pinning
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws KeyManagementException
     */
    public SSLContext setSSLPinningContext() throws IOException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException, KeyManagementException
    {
        // The pinned hashes are passed with the root certificate to the validator inside
        // CustomTrustManager.
        String[] pinnedHashes = PinHashes.pinHashes;

        SSLContext sslContext = null;

        try
        {
            // Embedded PEM text is parsed into the X509Certificate passed to CustomTrustManager as
            // rootCA.
            InputStream is = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIIEmTCCA4GgAwIBAgIJANGmKZoFwwKvMA0GCSqGSIb3DQEBBQUAMIGDMQswCQYD\nVQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAXBgNV\nBAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAgBgNV\nBAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0EwHhcNNzAwMTAxMDAwMTEwWhcN\nMzgwMTE4MDAwMTEwWjCBgzELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAktZMRMwEQYD\nVQQHEwpMb3Vpc3ZpbGxlMRkwFwYDVQQKExBHZW5lcmFsIEVsZWN0cmljMRMwEQYD\nVQQLEwpBcHBsaWFuY2VzMSIwIAYDVQQDExlHRSBBcHBsaWFuY2VzIEJyaWxsaW9u\nIENBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzNgZl4RAoPb27Fy8\nVRsOD5liLL70yRvo2C3Cycbh/MryyBJfxGSDTOq6jp7Cneg5UyQNmW0AjwK/y27Y\nHh3culLRoqg7QcNtr+zYyg0rt6E35Kg8OT42/0ynxILopdF5EyZOx2YNxhb3SlyV\na/lesW+SIRqY0FdsGHBUzkOkE+JcwV8ycmSdPrkvfmnHouFyBLIf2olNz7PZsDRs\nJTmGwJvQzNF6L++szlEN0HPMpcUcF0OTvkv4CuhBYfV6UMJ478LwXIi+iSVlLiAk\nvUT8WAnVaLjkOuJQr5AnIzz12UcVQfMQ7twjTNFTFVg+ml5FQiyrbRuoI1h4bcSg\naeTKXwIDAQABo4IBDDCCAQgwHQYDVR0OBBYEFBF+/QG2pljExb+t61/+18t9qowq\nMIG4BgNVHSMEgbAwga2AFBF+/QG2pljExb+t61/+18t9qowqoYGJpIGGMIGDMQsw\nCQYDVQQGEwJVUzELMAkGA1UECBMCS1kxEzARBgNVBAcTCkxvdWlzdmlsbGUxGTAX\nBgNVBAoTEEdlbmVyYWwgRWxlY3RyaWMxEzARBgNVBAsTCkFwcGxpYW5jZXMxIjAg\nBgNVBAMTGUdFIEFwcGxpYW5jZXMgQnJpbGxpb24gQ0GCCQDRpimaBcMCrzAMBgNV\nHRMEBTADAQH/MAsGA1UdDwQEAwIBBjARBglghkgBhvhCAQEEBAMCAAcwDQYJKoZI\nhvcNAQEFBQADggEBAGspx47HuKKhJSjC4UFti79r8PeWDUA91UyJPe//tS32TJiA\nvczTze/J+Qp8xfQFKBBRA17xihhldltTSGZ8Qm8vhjvrmW5cy6n/hYHgWnBooJ3T\nok5NIYJUdcYbM0bj2Mjn7wWTaVU0v5YScS/Zq8Zhfg3MH51phgM5fRYQ8qlpIIWk\nm3nONQu12bKGKfGK+1CSuK0aYs7gp5cwW1F+TKFeFLEiJoSmrZTxhm1f0HCzNOL2\nw+3/Bz9V8n4OyqJJqAHKMUz2NNTg0o+34PpmdSl4YJUBnCJz97YyGdC7n6yYzZeY\nmpbVm5CVICLZRxu7vDLAKGtPGi/AmaU2ElYpOfc=\n-----END CERTIFICATE-----\n"
                    .getBytes());
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate rootCA = (X509Certificate) cf.generateCertificate(is);

            // The Android context comes from ApplianceRegistry and is required by the validator's
            // createTrustManagers.
            Context context = ApplianceRegistry.getInstance().getContext();

            CustomTrustManager tm = new CustomTrustManager(context, rootCA, pinnedHashes);
            sslContext = SSLContext.getInstance("TLS");
            // Only the custom trust manager is installed, with no key managers and the default
            // randomness.
            sslContext.init(null, new TrustManager[]{tm}, null);
        }
        catch (CertificateException e)
        {
            // A certificate parse failure returns null instead of throwing; the other declared
            // exceptions propagate to the caller.
            sslContext = null;
        }

        return sslContext;
    }

    /**
     * Class for creating a custom trust manager.
     *
     * This will check the certificate for any server tampering/data changes.
     */
    public class CustomTrustManager implements X509TrustManager
    {
        private final String TAG = "TrustManager: ";
        /**
         * Each trust manager owns its own validator, and the constructor prepares it.
         */
        private CertificateValidator certificateInspect = new CertificateValidator();

        /**
         * Constructor for the class.
         * @param context
         * @param rootCA
         * @param pinnedHashes
         */
        CustomTrustManager(Context context, X509Certificate rootCA, String[] pinnedHashes)
        {
            certificateInspect.createTrustManagers(context, rootCA, pinnedHashes);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
            try
            {
                // The result of verifyChain, or false on exception, is stored in the shared static
                // flag before the listener hears it. The connect thread reads that flag after
                // connect returns.
                isValidCertificate = certificateInspect.verifyChain(chain);
            }
            catch (CertificateException exception)
            {
                isValidCertificate = false;
            }

            xmppListener.onCheckCertificate(isValidCertificate);

            if (!isValidCertificate)
            {
                // Throwing aborts the TLS handshake, so no session data is exchanged over an
                // unverified chain.
                throw new CertificateException("Server certificate chain could not be verified");
            }
        }
    }

    /**
     * Class functions for covering the waiting task of roster update.
     */
    class RosterWaitingTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Reads the field once so that a concurrent disconnect that nulls connection cannot
            // slip in between the check and the use.
            XMPPConnection currentConnection = connection;
            // A missing connection or a failed certificate check reports code 5 instead of
            // rebuilding.
            boolean shouldDisconnect = (currentConnection == null || !isValidCertificate) ? true : false;

            if (!shouldDisconnect)
            {
                synchronized (rosterLock)
                {
                    if (rosters != null)
                    {
                        rosters = null;
                    }

                    // Builds a fresh list that pairs each entry's user with the type of its
                    // current presence.
                    rosters = new ArrayList<XmppRosterResponse>();
                    Roster roster1 = currentConnection.getRoster();

                    for (RosterEntry entry : roster1.getEntries())
                    {
                        Presence presence = roster1.getPresence(entry.getUser());
                        String jid = entry.getUser().toString();
                        String presenceType = presence.getType().toString();
                        rosters.add(new XmppRosterResponse(jid, presenceType));
                    }

                    // With an empty roster no callback is made, so listeners keep their previous
                    // data.
                    if (rosters.size() > 0)
                    {
                        xmppListener.onRosterUpdated(rosters);
                    }
                }
            }
            else
            {
                // jid here is the static field of the outer class.
                xmppListener.onError(new XmppError(jid, 5));
            }
        }
    }


    /**
     * Method for the roster listener.
     */
    protected void updateXmppRoster()
    {
        // Passes the current snapshot as it stands, which is null before the first timer run.
        xmppListener.onRosterUpdated(rosters);
    }
}
