// Stands for one connected appliance behind the cloud (fridge 03, oven or range 07, microwave 04,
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
        erds.put("0x0001", text(model));
        erds.put("0x0002", text(serial));
        erds.put("0x0007", "00");          // Fahrenheit
        erds.put("0x0008", typeCode);
        erds.put("0x0100", "00000214");   // Wi-Fi module software version 0.0.2.20 installed
        erds.put("0x0101", "00000214");   // and offered: no update
        erds.put("0x0102", "00");         // no update in progress
        erds.put("0x0103", "00000101");   // appliance software version 0.0.1.1 installed
        erds.put("0x0104", "00000101");   // and offered
        switch (typeCode) {
            case "03": // fridge: setpoints 37/0 F within 34..47 and -6..6, doors closed, both ice
                       // makers present and on, filter good, hot water idle (target 180 F),
                       // sabbath and turbo cool/freeze off
                put("0x1005", "2500", "0x100b", "222ffa06", "0x1016", "00000000", "0x1007", "03",
                        "0x100a", "0101", "0x1009", "0000", "0x1019", "00", "0x1010", "0000000000ff00",
                        "0x1011", "b4", "0x1018", "00", "0x0009", "00", "0x100e", "00", "0x100f", "00");
                break;
            case "07": // double wall oven: both cavities off with remote enable on, bake modes
                       // offered, 170..550 F, no drawer, no cooktop, clock, sounds and sabbath off;
                       // a range (models CES..., CHS...) has the changes below
                String functions = "00000000001008040002";
                put("0x0006", "00", "0x0009", "00", "0x000a", "00", "0x5000", "00", "0x5001", "00",
                        "0x5002", "00", "0x5003", "00", "0x5007", "08", "0x5008", "00aa0226", "0x5009", "00",
                        "0x5300", "0000", "0x551c", "0000", "0x5670", "00", "0x5675", "00", "0x5770", "00");
                for (String cavity : new String[]{"0x51", "0x52"}) {
                    put(cavity + "00", "00000000000000000000000000", cavity + "01", "00", cavity + "02", "0000",
                            cavity + "03", "0000", cavity + "04", "0000", cavity + "05", "0000", cavity + "06", "00",
                            cavity + "07", "00", cavity + "08", "0000", cavity + "0a", "01", cavity + "0b", functions);
                }
                if (model.startsWith("CES") || model.startsWith("CHS")) {
                    // a range: a four-zone cooktop (off), the precision-cooking temperature and
                    // times idle
                    put("0x551c", "0100", "0x5520", "00" + "0100" + "0100" + "0000" + "0000" + "0100" + "0100",
                            "0x5673", "0000", "0x5674", "0000", "0x5676", "0000", "0x5678", "00");
                }
                if (model.startsWith("CES")) {
                    // range: one oven over a warming drawer (on, low), with the precision-cooking
                    // probe: connected (0x5671 level 2), battery fine, the knob in the app
                    // position, nothing cooking
                    put("0x5007", "02", "0x5009", "01", "0x5770", "01", "0x5671", "00000102", "0x5670", "01",
                            "0x5672", "0000");
                } else if (model.startsWith("CHS")) {
                    // induction range: one oven over a closed-loop cooktop (0x5770 02) with a Hestan
                    // Cue pan ready on the left front zone (0x5771: type 02, state 02, id), the other
                    // zones without a pan, every zone's set point idle
                    put("0x5007", "00", "0x5770", "02");
                    for (int zone = 0; zone < 7; zone++) {
                        put(String.format("0x%04x", 0x5771 + zone), zone == 0 ? "02020c0e" : "00000000",
                                String.format("0x%04x", 0x5778 + zone), "0000006400" + "FF".repeat(15));
                    }
                }
                break;
            case "04": // microwave: off, no program or recipe running, door closed, no timer, sounds
                       // offered at level 2 and off, unlocked
                put("0x5c10", "00", "0x5c11", "00000000", "0x5c14", "00", "0x5c15", "0a00", "0x5c19", "0000",
                        "0x5c1a", "00", "0x5020", "00000000", "0x0051", "0400", "0x000a", "00", "0x0004", "00",
                        "0x5300", "0000000000000000000000000000000000000000000000");
                break;
            case "06": // dishwasher: standby after a Normal cycle, sounds on, no child lock or
                       // sabbath, rinse agent fine, 20 pods left
                put("0x3001", "02", "0x300e", "00", "0x3003", "00", "0x3007", "00000000", "0x301c",
                        "4e6f726d616c20202020", "0x301f", "0014", "0x304e", "01", "0xd004", "0000");
                break;
            case "11": // cooktop: powered, all five zones present and off (no centre rear)
                put("0x551c", "0100", "0x5520", "00" + "0100" + "0100" + "0100" + "0000" + "0100" + "0100");
                break;
            case "0f": // hood: fan and light off, four fan speeds and three light levels offered, no
                       // timer (kept in 0x5105)
                put("0x5b00", "00", "0x5b01", "1b", "0x5b02", "00", "0x5b03", "07", "0x5b04", "00",
                        "0x500f", "01", "0x5105", "0000", "0x5020", "00");
                break;
            default:
                break;
        }
    }

    private void put(String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) erds.put(keysAndValues[i], keysAndValues[i + 1]);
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
