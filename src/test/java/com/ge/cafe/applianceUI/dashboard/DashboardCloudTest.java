/*
 * Checks that the dashboard builds its cards from the account's appliance list in the local cloud
 * run by ShellCloud, and fetches that list again when it resumes. ShellCloud runs once for the
 * class. Each setUp signs in, resets ShellAppliances and stores the XMPP credential that gives the
 * appliances' jids their domain. names reads each adapter item's nickName, so the checks compare
 * nicknames rather than view text.
 */
package com.ge.cafe.applianceUI.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ShellAppliances;
import com.ge.cafe.applianceUI.ShellCloud;
import com.ge.commonframework.systemUtility.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import standin.cloud.CloudStandIn;

/** The dashboard's cards from the account's appliance list in the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DashboardCloudTest {

  /**
   * The cloud outlives each test, so an appliance added to the account here stays for any later
   * test in the class.
   */
  @BeforeClass
  public static void startCloud() throws Exception {
    ShellCloud.start();
  }

  @AfterClass
  public static void stopCloud() throws Exception {
    ShellCloud.stop();
  }

  @Before
  public void setUp() throws Exception {
    ShellCloud.signIn();
    // The instance is thrown away; only constructing it matters, and ShellAppliances.close in
    // tearDown undoes it.
    new ShellAppliances();
    // as the sign-in stores it: the appliances' jids take this domain
    DataManager.StoreDataToLocal(RuntimeEnvironment.getApplication(), "xmppCredential",
        "{\"jid\":\"cook@127.0.0.1\",\"jidPassword\":\"x\",\"xmppAddress\":\"127.0.0.1\",\"xmppPort\":\"5222\"}");
  }

  @After
  public void tearDown() throws Exception {
    ShellAppliances.close();
  }

  private static List<String> names(DashboardActivity dashboard) {
    RecyclerView list = dashboard.findViewById(R.id.listCardAppliance);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      // The cast is needed because getItem is on ApplianceAdapter, not on the generic adapter.
      names.add(((ApplianceAdapter) list.getAdapter()).getItem(i).nickName);
    }
    return names;
  }

  @Test
  public void cardsComeFromTheAccountsApplianceListAgainOnEachReturn() throws Exception {
    ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
    DashboardActivity dashboard = controller.get();
    // Cards arrive asynchronously from the cloud, so the test polls for eight of them; containsAll
    // then checks seven nicknames whatever the eighth card is called.
    ShellCloud.await(() -> names(dashboard).size() == 8);
    assertTrue(names(dashboard).containsAll(List.of("Wall oven", "Range", "Induction range", "Microwave", "Dishwasher",
        "Cooktop", "Hood")));

    // away (an appliance screen, settings ...) while a second microwave joins the account
    controller.pause();
    ShellCloud.standIns.cloud.addAppliance(ShellCloud.standIns.account,
        new CloudStandIn.Appliance("D828C9000014", "Microwave", "CVM517P2MS1", "SN9000014", "Office microwave"));
    controller.resume();
    // Eight earlier cards plus the added microwave make nine.
    ShellCloud.await(() -> names(dashboard).size() == 9);

    assertTrue(names(dashboard).contains("Office microwave"));
  }
}
