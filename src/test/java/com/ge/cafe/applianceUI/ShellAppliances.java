package com.ge.cafe.applianceUI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ge.cafe.R;
import com.ge.cafe.SharedUiStandIns;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.robolectric.Robolectric;

/**
 * Appliances as the app learns them: a roster entry, then the reply to a cache request, both
 * through ApplianceWire; and the dashboard and appliance screens opened as the app opens them.
 */
public class ShellAppliances {
  public final ApplianceWire wire = new ApplianceWire().attach();
  private int replies = 0;
  private int added = 0;

  public ShellAppliances() {
    ApplianceRegistry.getInstance().clearAppliances();
  }

  /** Closes the screens of the test, drops the listeners they left registered and detaches the wire. */
  public static void close() throws Exception {
    SharedUiStandIns.forgetScreens();
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
    // screens of the test built the HTTP facade with the address of that moment
    ShellCloud.forgetHttpManager();
  }

  /** An appliance of the type code on the roster with this presence; its jid. */
  public String add(String type, String presence) throws Exception {
    return add(type, presence, "");
  }

  /** The same, with these ERDs in its first cache reply. */
  public String add(String type, String presence, String erds) throws Exception {
    return add("d828c90000" + type + "_" + (++added) + "@xmpp.test", type, presence, erds);
  }

  /** The same under this jid. */
  public String add(String jid, String type, String presence, String erds) throws Exception {
    ApplianceWire.showRoster(jid, presence);
    answerCache(jid, type, erds);
    return jid;
  }

  /** The cache reply of the stand-ins' appliance of this type, with these ERDs changed (",\"0x..\":\"..\""). */
  public void answerCache(String jid, String type, String erds) throws Exception {
    ApplianceWire.receive(jid, ApplianceWire.cache("c" + (++replies), type, ApplianceWire.pairs(erds)));
  }

  /** Lays the dashboard's card list out and taps the card at this position; the intent it starts. */
  public static Intent tapCard(Activity dashboard, int position) {
    RecyclerView list = dashboard.findViewById(R.id.listCardAppliance);
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    return shadowOf(dashboard).getNextStartedActivity();
  }

  /** Starts the activity the intent names, as the system would. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T start(Intent intent) throws Exception {
    Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }
}
