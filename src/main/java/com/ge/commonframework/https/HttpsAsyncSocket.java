package com.ge.commonframework.https;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.ge.commonframework.appliance.ApplianceRegistry;

import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS client of an appliance's Wi-Fi module during commissioning, while the phone is joined to
 * the module's own access point. The module is reached at the gateway address of the phone's
 * Wi-Fi connection, on the HTTPS port, at the path named by the request ("/networks", "/macid",
 * "/currentVersion", "/chooseNetwork", "/sendAPT"). Requests go through HttpsConnect's appliance
 * path (Basic auth with the module password, no host name check) one at a time on a worker
 * thread. sendHttpsRequest returns once the request is queued; the reply comes later, on the
 * worker thread, to the listener set at that moment (none set: it is dropped): a 2xx reply to the
 * callback of its request, anything else to onError. Callers rely on that: their sending threads
 * are done (or are stopped by the callback) when the reply comes. An unauthorized reply (wrong
 * module password) comes as status "900", the code the callers read as not authorized; no reply
 * at all (the module not reached) comes as "500".
 */
public class HttpsAsyncSocket {

    private static HttpsAsyncSocket instance;

    private HttpsListener listener;
    private ExecutorService worker;

    private HttpsAsyncSocket() {
    }

    public static synchronized HttpsAsyncSocket getInstance() {
        if (instance == null) {
            instance = new HttpsAsyncSocket();
        }
        return instance;
    }

    public synchronized void addListener(HttpsListener listener) {
        this.listener = listener;
    }

    public synchronized void removeListener() {
        this.listener = null;
    }

    /**
     * Queues the request. Returns false when it could not be sent: the phone's Wi-Fi gives no
     * module address.
     *
     * @param method   "GET" or "POST"
     * @param request  name of the request, e.g. "networks"
     * @param password module password for Basic auth; empty sends none
     * @param body     XML body of a POST
     */
    public synchronized boolean sendHttpsRequest(final String method, final String request, final String password, final String body) {
        final String moduleAddress = getModuleAddress();
        if (moduleAddress == null) {
            return false;
        }
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "HttpsAsyncSocket");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        try {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    ResponseData reply = send(moduleAddress, method, request, password, body);
                    deliver(request, reply);
                }
            });
        } catch (RejectedExecutionException e) {
            return false;
        }
        return true;
    }

    /**
     * Drops the requests not yet sent and stops the one running. Later requests start afresh.
     */
    public synchronized void closeCommunication() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    private ResponseData send(String moduleAddress, String method, String request, String password, String body) {
        return new ModuleConnect(moduleAddress).send(method, "/" + request, password, body, initSSLContext());
    }

    private void deliver(String request, ResponseData reply) {
        HttpsListener current;
        synchronized (this) {
            current = listener;
        }
        if (current == null || Thread.currentThread().isInterrupted()) {
            return;
        }
        String status;
        if (reply == null) {
            status = "500";
        } else if (reply.getStatus() == 401) {
            status = "900";
        } else {
            status = String.valueOf(reply.getStatus());
        }
        HttpsResponse response = new HttpsResponse(status, reply != null && reply.getData() != null ? reply.getData() : "", request);

        if (!status.startsWith("2")) {
            current.onError(response);
            return;
        }
        switch (request) {
            case "currentVersion":
                current.onReceivedGetCurrentVersion(response);
                break;
            case "networks":
                current.onReceivedNetworkList(response);
                break;
            case "macid":
                current.onReceivedMacAddress(response);
                break;
            case "chooseNetwork":
                current.onSendNetworkInformation(response);
                break;
            case "sendAPT":
                current.onSendApt(response);
                break;
            default:
                current.onSuccess(response);
                break;
        }
    }

    /**
     * The gateway of the current Wi-Fi connection, as "a.b.c.d"; null without one.
     */
    private String getModuleAddress() {
        Context context = ApplianceRegistry.getInstance().getContext();
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager != null ? wifiManager.getDhcpInfo() : null;
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return null;
        }
        int gateway = dhcpInfo.gateway; // least significant byte first
        return String.format(Locale.US, "%d.%d.%d.%d",
                gateway & 0xff, (gateway >> 8) & 0xff, (gateway >> 16) & 0xff, (gateway >> 24) & 0xff);
    }

    /**
     * The module presents its own certificate, which no authority signs.
     */
    private SSLContext initSSLContext() {
        SSLContext sslContext = null;
        TrustManager[] trustModule = new TrustManager[]{new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }};
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustModule, new java.security.SecureRandom());
        } catch (Exception e) {
        }
        return sslContext;
    }

    /**
     * One request to the module, on HttpsConnect's appliance path.
     */
    private static class ModuleConnect extends HttpsConnect {

        ModuleConnect(String moduleAddress) {
            serverUrlPrefix = moduleAddress;
            timeout = 10 * 1000;
        }

        ResponseData send(String method, String suffix, String password, String body, SSLContext sslContext) {
            return sendRequest(method, suffix, null, body, password, sslContext, true);
        }

        @Override
        protected String createUserAgentHeader() {
            return "";
        }
    }
}
