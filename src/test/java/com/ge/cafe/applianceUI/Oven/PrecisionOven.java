package com.ge.cafe.applianceUI.Oven;

import static com.ge.commonframework.xmpp.ApplianceWire.receive;
import static com.ge.commonframework.xmpp.ApplianceWire.showRoster;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.ge.cafe.R;
import com.ge.cafe.SharedUiStandIns;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Packet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A stand-in oven on the test wire (roster, then its cache reply), the intents the oven screen
 * opens the recipe activity with, and the ERD writes the app sends to it.
 */
class PrecisionOven {
  static final String JID = "d828c9000007_1234@xmpp.test";
  private static final Pattern POST =
      Pattern.compile("<method>POST</method><uri>/UUID/erd/(0x[0-9a-f]{4})</uri><json>\\{\"0x[0-9a-f]{4}\":\"([^\"]*)\"\\}");

  private final ApplianceWire wire;
  private final String cache;

  /** erds: ERD and value pairs changed on the cache of the stand-in oven standIn (type or MAC). */
  PrecisionOven(String standIn, String... erds) throws Exception {
    ApplianceRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
    ApplianceRegistry.getInstance().clearAppliances();
    ApplianceRegistry.getInstance().registerKeys("07");
    wire = new ApplianceWire().attach();
    showRoster(JID, "available");
    cache = ApplianceWire.cache("1", standIn, erds);
    answerCache();
  }

  /** The oven's reply to a cache request (the oven screen clears and requests it on start). */
  void answerCache() throws Exception {
    receive(JID, cache);
    wire.sent.clear();
  }

  /** The range as it starts, in this unit: probe connected, battery fine, knob in the app position. */
  static PrecisionOven probeReady(String unit) throws Exception {
    return new PrecisionOven(OvenWire.RANGE, "0x0007", unit);
  }

  /** As OvenMainFragment.openRecipeActivity: the precision-cooking probe of the oven. */
  static Intent probeIntent() {
    return new Intent(RuntimeEnvironment.getApplication(), OvenPrecisionCookRecipeActivity.class)
        .putExtra("SelectedJid", JID);
  }

  /**
   * The oven screen opened on this oven, its precision-cooking header tapped: the intent it opens
   * the recipe activity with, as that activity receives it (through a parcel).
   */
  Intent fromOvenScreen() throws Exception {
    Intent toOven = new Intent(RuntimeEnvironment.getApplication(), OvenMainActivity.class).putExtra("SelectedJid", JID);
    OvenMainActivity ovenScreen = Robolectric.buildActivity(OvenMainActivity.class, toOven).setup().get();
    answerCache();
    ovenScreen.findViewById(R.id.precision_cooking_header).performClick();
    PrecisionScreen.idle();
    Parcel parcel = Parcel.obtain();
    shadowOf(ovenScreen).getNextStartedActivity().writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Intent received = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    received.setExtrasClassLoader(ClosedLoopDeviceInfo.class.getClassLoader());
    return received;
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
    SharedUiStandIns.forgetScreens();
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
  }
}
