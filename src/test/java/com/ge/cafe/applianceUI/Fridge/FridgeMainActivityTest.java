package com.ge.cafe.applianceUI.Fridge;

import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.FRIDGE;
import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ReInstallConnectPlus;
import com.ge.cafe.applianceUI.RemoveConnectPlus;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.commonframework.systemUtility.DeviceInfo;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fridge screen opened from the dashboard, its status and the ERD writes of its controls.
 */
@RunWith(RobolectricTestRunner.class)
public class FridgeMainActivityTest {
  /**
   * The stand-in fridge (37 °F / 0 °F set points within 34..47 and -6..6, both ice makers on) with
   * its left door open.
   */
  static final String[] FRIDGE_ERDS = {"0x1016", "01000000"};

  /**
   * Fixture that fakes the fridge's presence and ERD traffic and records the writes the screen
   * sends; a new one is made for each test.
   */
  private FridgeDishFixture fx;
  /**
   * The screen under test, opened by the fixture in setUp.
   */
  private FridgeMainActivity activity;

  @Before
  public void setUp() throws Exception {
    fx = new FridgeDishFixture();
    // The fridge is marked online before the screen opens; the offline test shows that an
    // unavailable roster entry puts up the troubleshooting page instead.
    fx.online(FRIDGE, "03");
    activity = fx.open(FridgeMainActivity.class, FRIDGE);
    // The cache is handed over only once the screen exists, after presence and opening.
    fx.cache(FRIDGE, "03", FRIDGE_ERDS);
  }

  @After
  public void tearDown() {
    fx.close();
  }

  /**
   * Reads a TextView's current text by id; a view of another type would throw ClassCastException
   * here.
   */
  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Runs pending main-looper work first, because fragment transactions commit asynchronously;
   * without idle() the lookup could still find the previous page in content_frame.
   */
  private Fragment shown() {
    idle();
    return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  @Test
  public void statusShowsTemperaturesDoorsIceMakerAndFilter() {
    assertEquals("37 °F", text(R.id.statusTempRefrigerator));
    assertEquals("0 °F", text(R.id.statusTempFreezer));
    assertEquals(activity.getString(R.string.fridge_refrigerator_open), text(R.id.statusDoor));
    assertEquals(activity.getString(R.string.fridge_not_full), text(R.id.statusIceMaker));
    assertEquals(activity.getString(R.string.fridge_good), text(R.id.statusWaterFilter));
    assertEquals(View.GONE, activity.findViewById(R.id.progressArea).getVisibility());
  }

  @Test
  public void setTemperaturesWritesBothSetPoints() {
    // Tapping the temperature row swaps the temperature fragment into content_frame.
    activity.findViewById(R.id.layoutTemp).performClick();
    assertTrue(shown() instanceof FridgeTemperatureFragment);
    ((NumberPicker) activity.findViewById(R.id.referPicker)).setValue(40);
    // the freezer picker counts from the lowest set point, -6
    ((NumberPicker) activity.findViewById(R.id.freezPicker)).setValue(2);
    // Save sends both pickers in one write and then returns to the main fragment.
    activity.findViewById(R.id.saveButton).performClick();

    // Trace: the fridge value 40 is 0x28. Freezer index 2 is -6 + 2 = -4, which is 0xFC as a
    // signed byte. Fridge first gives 28FC.
    assertEquals("0x1005=28FC", fx.lastWrite());
    assertTrue(shown() instanceof FridgeMainFragment);
  }

  @Test
  public void iceMakerSwitchWritesBothMakers() {
    activity.findViewById(R.id.layoutIceMaker).performClick();
    assertTrue(shown() instanceof FridgeIceMakerFragment);
    ((Switch) activity.findViewById(R.id.switchIceMaker2)).setChecked(false);
    activity.findViewById(R.id.saveButton).performClick();

    // Byte order, read from this test together with aMissingIceMakerIsSentAsNotApplicable: maker 2
    // comes first, then maker 1, with 01 for on and 00 for off. Maker 2 off and maker 1 on gives
    // 00 then 01.
    assertEquals("0x100a=0001", fx.lastWrite());
  }

  @Test
  public void hotWaterStartNowWritesTheChosenTemperature() {
    activity.findViewById(R.id.layoutHotWater).performClick();
    assertTrue(shown() instanceof FridgeHotWaterFragment);
    // 90, 95, ... : index 12 is 150 °F
    ((NumberPicker) activity.findViewById(R.id.hotWaterPicker)).setValue(12);
    // Start Now writes the picker's temperature straight away, with no Save step.
    activity.findViewById(R.id.buttonStartNow).performClick();

    // 150 is 0x96, so the value sent is 96.
    assertEquals("0x1011=96", fx.lastWrite());
  }

  @Test
  public void waterFilterShowsStatusAndOrderLink() {
    // The filter page repeats the main screen's filter status and, for the default filter type,
    // shows the rpwfe order link.
    activity.findViewById(R.id.layoutWaterFilter).performClick();
    assertTrue(shown() instanceof WaterFilterFragment);
    assertEquals(activity.getString(R.string.fridge_good), text(R.id.textStatus));
    assertEquals(activity.getString(R.string.link_order_filter_rpwfe), text(R.id.link_order_filter));
  }

  @Test
  public void productSettingsSwitchesWriteSabbathAndTurbo() {
    // Page index 3 of the drawer is Product Settings; notifyPageSelected stands in for a drawer
    // tap.
    activity.notifyPageSelected(3);
    assertTrue(shown() instanceof ProductSettingsFragment);
    ((Switch) activity.findViewById(R.id.sabbathValue)).setChecked(true);
    ((Switch) activity.findViewById(R.id.turboCoolValue)).setChecked(true);
    ((Switch) activity.findViewById(R.id.turboFreezeValue)).setChecked(true);

    // Each switch writes as soon as it changes, in the order flipped; only the last three writes
    // are compared, so any earlier entries in the log do not matter.
    assertEquals("[0x0009=01, 0x100f=01, 0x100e=01]", fx.writes().subList(fx.writes().size() - 3, fx.writes().size()).toString());
  }

  @Test
  public void orderFilterOpensTheFilterPage() {
    // Page 4, Order Filter, starts a browser VIEW intent instead of showing a fragment.
    activity.notifyPageSelected(4);
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    // The tracking query is appended to the page URL taken from resources.
    assertEquals(activity.getString(R.string.url_order_filter_rpwfe) + "?&Omni_key=ConnectedAPP", browser.getDataString());
  }

  @Test
  public void otherFilterTypesGetTheOtherFilterPageAndPicture() throws Exception {
    // Filter type 02 in 0x1019 switches both the drawer's order page and the filter screen to the
    // mwfp filter.
    ApplianceWire.receive(FRIDGE, ApplianceWire.publish("0x1019", "02"));
    activity.notifyPageSelected(4);
    String page = shadowOf(activity).getNextStartedActivity().getDataString();
    assertEquals(activity.getString(R.string.url_order_filter_mwfp) + "?&Omni_key=ConnectedAPP", page);

    activity.findViewById(R.id.layoutWaterFilter).performClick();
    // Only waits for the filter fragment to be in place; its type is not asserted here.
    shown();
    TextView link = activity.findViewById(R.id.link_order_filter);
    assertEquals(activity.getString(R.string.link_order_filter_mwfp), link.getText().toString());
    // its link opens the page the drawer's Order Filter opens
    ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
    assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    // Robolectric's drawable shadow reports the resource id the ImageView's picture was created
    // from.
    assertEquals(R.drawable.img_waterfilter_instruction_mwf,
        shadowOf(((android.widget.ImageView) activity.findViewById(R.id.img_waterfilter_instruction)).getDrawable()).getCreatedFromResId());
  }

  /**
   * Runs pending work so that a dialog just requested is showing, then returns the newest one; the
   * cast fails if that dialog is not a MaterialDialog.
   */
  private static MaterialDialog dialog() {
    idle();
    return (MaterialDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void kCupBrewIsConfirmedThenSentAsBrewTemperature() throws Exception {
    // K-Cup holder present
    ApplianceWire.receive(FRIDGE, ApplianceWire.publish("0x1010", "00000000000301"));
    activity.findViewById(R.id.layoutHotWater).performClick();
    dialog().getActionButton(DialogAction.POSITIVE).performClick();

    // The value comes from the screen, not from the hot water picker, which this test never
    // touches.
    assertEquals("0x1011=be", fx.lastWrite());
    assertTrue(shown() instanceof FridgeMainFragment);
  }

  @Test
  public void hotWaterNotAvailableIsToldAndTheScreenCloses() throws Exception {
    // With 0x1018 set to 01, the hot water screen opens and then reports in a dialog that hot
    // water is not available; confirming goes back to the main fragment.
    ApplianceWire.receive(FRIDGE, ApplianceWire.publish("0x1018", "01"));
    activity.findViewById(R.id.layoutHotWater).performClick();
    assertTrue(shown() instanceof FridgeHotWaterFragment);
    dialog().getActionButton(DialogAction.POSITIVE).performClick();

    assertTrue(shown() instanceof FridgeMainFragment);
  }

  @Test
  public void setPointsChosenInCelsiusAreSentInFahrenheitWithinTheLimits() throws Exception {
    // Display unit 01 is Celsius, as the unit-choice test confirms: it writes 0x0007=01 for dialog
    // index 1.
    ApplianceWire.receive(FRIDGE, ApplianceWire.publish("0x0007", "01"));
    activity.findViewById(R.id.layoutTemp).performClick();
    idle();
    assertEquals(" °C", text(R.id.referPickerUnit));
    // 3 °C is 37 °F; the freezer's top, -14 °C, is 7 °F, above the 6 °F limit
    ((NumberPicker) activity.findViewById(R.id.referPicker)).setValue(3);
    NumberPicker freezer = activity.findViewById(R.id.freezPicker);
    // The top value is read from the picker itself, so the test does not depend on how the Celsius
    // range is built.
    freezer.setValue(freezer.getMaxValue());
    activity.findViewById(R.id.saveButton).performClick();

    // 37 is 0x25 and the freezer is held to 6, which is 0x06; the set points go out in Fahrenheit
    // whatever the display unit.
    assertEquals("0x1005=2506", fx.lastWrite());
  }

  @Test
  public void productSettingsUnitChoiceWritesTheUnit() {
    activity.notifyPageSelected(3);
    shown();
    activity.findViewById(R.id.layoutTemperature).performClick();
    MaterialDialog units = dialog();
    // Index 1 is Celsius; the write and the label change only follow the positive button.
    units.setSelectedIndex(1);
    units.getActionButton(DialogAction.POSITIVE).performClick();

    assertEquals("0x0007=01", fx.lastWrite());
    assertEquals(" °C", text(R.id.temperatureUnit));
  }

  @Test
  public void manualsOpenTheQrPage() {
    // Page 5, Manuals, opens the QR URL that DeviceInfo builds for this jid.
    activity.notifyPageSelected(5);
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(DeviceInfo.buildQrUrl(FRIDGE), browser.getDataString());
    assertTrue(browser.getDataString().startsWith("http"));
  }

  @Test
  public void offlineApplianceShowsTroubleshootingWithReinstallAndRemove() {
    // Marking the fridge unavailable on the roster swaps the troubleshooting page in without any
    // tap.
    ApplianceWire.showRoster(FRIDGE, "unavailable");
    assertTrue(shown() instanceof FridgeTroubleshootingFragment);

    activity.findViewById(R.id.button_reinstall_connectplus).performClick();
    assertEquals(CommissioningSelectApplianceActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    activity.findViewById(R.id.button_remove_connectplus).performClick();
    Intent remove = shadowOf(activity).getNextStartedActivity();
    assertEquals(RemoveConnectPlus.class.getName(), remove.getComponent().getClassName());
    // Removal carries the jid under SelectedJid, the same extra key the appliance screens are
    // opened with.
    assertEquals(FRIDGE, remove.getStringExtra("SelectedJid"));
  }

  @Test
  public void moduleReinstallGoesThroughTheFridgeTypeAndDisconnectSteps() {
    // Page 9 holds the remove and reinstall button.
    activity.notifyPageSelected(9);
    shown();
    activity.findViewById(R.id.button_remove_reinstall_connectplus1).performClick();
    MaterialDialog types = dialog();
    // The dialog's list has no view holders until it is measured and laid out, so
    // findViewHolderForAdapterPosition would return null without these two calls.
    types.getRecyclerView().measure(0, 0);
    types.getRecyclerView().layout(0, 0, 1000, 1000);
    // Row 1 picks the FridgeCapTouch type, which is passed on to the disconnect steps.
    types.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
    Intent disconnect = shadowOf(activity).getNextStartedActivity();
    assertEquals("FridgeCapTouch", disconnect.getStringExtra("FridgeType"));

    // The disconnect screen is opened with the very intent the fridge screen started, so it
    // receives that intent's extras.
    FridgeDisconnectWifiModule steps = fx.open(FridgeDisconnectWifiModule.class, disconnect);
    steps.findViewById(R.id.commissioning_button_next).performClick();
    Intent reinstall = shadowOf(steps).getNextStartedActivity();
    assertEquals(ReInstallConnectPlus.class.getName(), reinstall.getComponent().getClassName());
    assertEquals(FRIDGE, reinstall.getStringExtra("SelectedJid"));
  }

  @Test
  public void softwareUpdateOfferedFromProductInfoStartsTheModuleUpdate() throws Exception {
    // module offers 0.0.2.21 over the installed 0.0.2.20
    ApplianceWire.receive(FRIDGE, ApplianceWire.publish("0x0100", "00000214"));
    ApplianceWire.receive(FRIDGE, ApplianceWire.publish("0x0101", "00000215"));
    // Page 6 is Product Info, where the update button is offered because 0x0101 is above 0x0100.
    activity.notifyPageSelected(6);
    assertTrue(shown() instanceof ProductInfoFragment);
    activity.findViewById(R.id.btnSoftwareUpdate).performClick();
    dialog().getActionButton(DialogAction.POSITIVE).performClick();

    // The update is started by a single write of 1 to 0x0102.
    assertEquals("0x0102=1", fx.lastWrite());
  }

  @Test
  public void aMissingIceMakerIsSentAsNotApplicable() throws Exception {
    // only the first ice maker is fitted
    ApplianceWire.receive(FRIDGE, ApplianceWire.publish("0x1007", "01"));
    activity.findViewById(R.id.layoutIceMaker).performClick();
    shown();
    // The unfitted maker's row is INVISIBLE rather than GONE, so it still keeps its space in the
    // layout.
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutIceMaker2).getVisibility());
    ((Switch) activity.findViewById(R.id.switchIceMaker1)).setChecked(false);
    activity.findViewById(R.id.saveButton).performClick();

    // The absent maker 2 is sent as FF and maker 1, switched off, as 00, giving FF00.
    assertEquals("0x100a=FF00", fx.lastWrite());
  }

  @Test
  public void aCacheThatNeverComesShowsTheNoCacheError() {
    activity.findViewById(R.id.layoutWaterFilter).performClick();
    shown();
    // back on the main screen, which asks for the cache again; the fridge stays silent
    activity.onBackPressed();
    shown();
    // Advances the main looper's clock by 21 seconds so the screen's delayed work runs; the test
    // passes only if the screen stops waiting within that time.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));

    // The error text is read from the dialog's content view.
    assertEquals(activity.getString(R.string.popup_error_no_cache), dialog().getContentView().getText().toString());
  }
}
