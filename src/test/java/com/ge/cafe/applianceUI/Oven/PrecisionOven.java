package com.ge.cafe.applianceUI.Oven;

import static com.ge.commonframework.xmpp.ApplianceWire.receive;
import static com.ge.commonframework.xmpp.ApplianceWire.showRoster;

import android.content.Intent;

import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Packet;
import org.robolectric.RuntimeEnvironment;

/**
 * An oven on the test wire (roster, then its cache reply), the intents the oven screen opens the
 * recipe activity with, and the ERD writes the app sends to it.
 */
class PrecisionOven {
  static final String JID = "d828c9000007_1234@xmpp.test";
  private static final Pattern POST =
      Pattern.compile("<method>POST</method><uri>/UUID/erd/(0x[0-9a-f]{4})</uri><json>\\{\"0x[0-9a-f]{4}\":\"([^\"]*)\"\\}");

  private final ApplianceWire wire;
  private final String cache;

  /** erds: ERD and value pairs changed on the stand-in oven's cache. */
  PrecisionOven(String... erds) throws Exception {
    ApplianceRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
    ApplianceRegistry.getInstance().clearAppliances();
    ApplianceRegistry.getInstance().registerKeys("07");
    wire = new ApplianceWire().attach();
    showRoster(JID, "available");
    cache = ApplianceWire.cache("1", "07", erds);
    answerCache();
  }

  /** The oven's reply to a cache request (the oven screen clears and requests it on start). */
  void answerCache() throws Exception {
    receive(JID, cache);
    wire.sent.clear();
  }

  /** The probe connected (0x5671 level 2), battery fine and the knob in the app position. */
  static PrecisionOven probeReady(String unit) throws Exception {
    return new PrecisionOven("0x0007", unit, "0x5671", "00000102", "0x5678", "00", "0x5670", "01");
  }

  /** As OvenMainFragment.openRecipeActivity: the precision-cooking probe of the oven. */
  static Intent probeIntent() {
    return new Intent(RuntimeEnvironment.getApplication(), OvenPrecisionCookRecipeActivity.class)
        .putExtra("SelectedJid", JID);
  }

  /** As OvenMainFragment.showNotReady: the closed-loop pan picked on the cooktop. */
  static Intent panIntent(String typeName, int state, String setpointErd) {
    ClosedLoopDeviceInfo info = new ClosedLoopDeviceInfo();
    info.typeName = typeName;
    info.size = state;
    info.id = "0A0B";
    info.attributeCode = setpointErd;
    return probeIntent().putExtra("ClosedLoopCookingSelectedDeviceInfo", info);
  }

  /** The ERD writes sent, as "erd=value". */
  List<String> writes() {
    List<String> out = new ArrayList<>();
    for (Packet packet : wire.sent) {
      Matcher m = POST.matcher(packet.toXML());
      if (m.find()) {
        out.add(m.group(1) + "=" + m.group(2));
      }
    }
    return out;
  }

  void close() {
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
  }
}
