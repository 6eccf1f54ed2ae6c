// Stands for one connected appliance behind the cloud (fridge 03, oven 07, microwave 04,
// dishwasher 06, induction cooktop 11, hood 0f): a table of ERDs (hex values by "0xNNNN" key) that
// answers a cache request with every ERD, applies an ERD write and acknowledges it, and publishes
// each change, in the message-body shapes the app's XmppManager parses.
package standin.devices;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplianceStandIn {
    /** Sends a message body from this appliance to its owner's signed-in sessions. */
    public interface Publisher {
        void publish(ApplianceStandIn appliance, String body);
    }

    private static final Pattern ERD_JSON = Pattern.compile("\\{\\s*\"(0x[0-9a-fA-F]{4})\"\\s*:\\s*\"([0-9a-fA-F]*)\"\\s*\\}");

    public final String mac;
    public final String typeCode;
    public final String model;
    public final String serial;
    private final Map<String, String> erds = new TreeMap<>();
    private Publisher publisher;

    public ApplianceStandIn(String mac, String typeCode, String model, String serial) {
        this.mac = mac.toUpperCase(Locale.US);
        this.typeCode = typeCode;
        this.model = model;
        this.serial = serial;
        erds.put("0x0001", text(serial));
        erds.put("0x0002", text(model));
        erds.put("0x0007", "00");          // Fahrenheit
        erds.put("0x0008", typeCode);
        erds.put("0x0100", "00020001");   // Wi-Fi module software version
        erds.put("0x0101", "00010003");   // appliance software version
        erds.put("0x0102", "00");         // no update in progress
        switch (typeCode) {
            case "03": // fridge: setpoints 37/0 F, limits, doors closed, ice makers on, hot water 180 F
                erds.put("0x1005", "2500");
                erds.put("0x100b", "2226F805");
                erds.put("0x1016", "00000000");
                erds.put("0x100a", "0101");
                erds.put("0x1011", "b4");
                break;
            case "07": // oven: upper and lower cavities off, no lock
                erds.put("0x5100", "000000");
                erds.put("0x5101", "0000");
                erds.put("0x5200", "000000");
                erds.put("0x5201", "0000");
                erds.put("0x510a", "00");
                break;
            case "04": // microwave: idle, power 10, door closed
                erds.put("0x5c10", "00");
                erds.put("0x5c15", "0a00");
                erds.put("0x5c14", "00");
                break;
            case "06": // dishwasher: no cycle, 20 pods left
                erds.put("0x3001", "00");
                erds.put("0x300e", "00");
                erds.put("0x3007", "00");
                erds.put("0x301f", "14");
                break;
            case "11": // cooktop: all burners off
                erds.put("0x5520", "00000000");
                break;
            case "0f": // hood: fan off, light off
                erds.put("0x5b00", "00");
                erds.put("0x5b02", "00");
                erds.put("0x5b04", "00");
                break;
            default:
                break;
        }
    }

    /** A string ERD value: one length byte, then the ASCII bytes, in hex. */
    private static String text(String value) {
        StringBuilder sb = new StringBuilder(String.format("%02x", value.length()));
        for (char c : value.toCharArray()) sb.append(String.format("%02x", (int) c));
        return sb.toString();
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public synchronized String erd(String key) {
        return erds.get(key.toLowerCase(Locale.US).replace("0X", "0x"));
    }

    /**
     * A change made on the appliance itself (a door opened, a cycle ended): stored and published.
     */
    public void change(String key, String value) {
        synchronized (this) {
            erds.put(key, value);
        }
        if (publisher != null) publisher.publish(this, publishBody(key, value));
    }

    /**
     * A recipe's execution that the cloud started on this microwave: reported in 0x5300 as the
     * execution id (40 hex digits), the step (0000, the first) and the state (02 paused, 01 running,
     * as 0x5c11's first byte, which follows it).
     */
    public void startRecipe(String executionId, String startState) {
        String state = startState.equals("paused") ? "02" : "01";
        change("0x5300", executionId + "0000" + state);
        String cooking = erd("0x5c11");
        if (cooking != null && cooking.length() >= 2) change("0x5c11", state + cooking.substring(2));
    }

    /**
     * Answers one request ({@code <body><request>...</request></body>}'s fields) through reply, then
     * publishes what a write changed. Returns false when the request is not understood.
     */
    public boolean handle(String id, String method, String uri, String json, java.util.function.Consumer<String> reply) {
        if (method.equalsIgnoreCase("GET") && uri.endsWith("/cache")) {
            StringBuilder all = new StringBuilder("{");
            synchronized (this) {
                for (Map.Entry<String, String> e : erds.entrySet()) {
                    if (all.length() > 1) all.append(',');
                    all.append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
                }
            }
            reply.accept(response(id, "GET", uri, all.append('}').toString()));
            return true;
        }
        Matcher erd = Pattern.compile("/UUID/erd/(0x[0-9a-fA-F]{4})").matcher(uri);
        if (!erd.matches()) return false;
        String key = erd.group(1).toLowerCase(Locale.US);
        if (method.equalsIgnoreCase("GET")) {
            String value = erd(key);
            if (value != null) reply.accept(response(id, "GET", uri, "{\"" + key + "\":\"" + value + "\"}"));
            return value != null;
        }
        Matcher write = ERD_JSON.matcher(json == null ? "" : json);
        if (!method.equalsIgnoreCase("POST") || !write.matches() || !write.group(1).equalsIgnoreCase(key)) return false;
        String value = write.group(2);
        synchronized (this) {
            erds.put(key, value);
        }
        reply.accept(response(id, "POST", uri, "{\"" + key + "\":\"" + value + "\"}"));
        if (publisher != null) publisher.publish(this, publishBody(key, value));
        return true;
    }

    private static String response(String id, String method, String uri, String json) {
        return "<body><response><id>" + id + "</id><method>" + method + "</method><uri>" + uri + "</uri><json>"
                + json + "</json></response></body>";
    }

    private static String publishBody(String key, String value) {
        return "<body><publish><method>PUBLISH</method><uri>/UUID/erd/" + key + "</uri><json>{\"" + key + "\":\""
                + value + "\"}</json></publish></body>";
    }
}
