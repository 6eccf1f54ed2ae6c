package com.ge.cafe.applianceUI.Fridge;

import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.FRIDGE;
import static com.ge.cafe.applianceUI.Fridge.FridgeDishFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.ge.cafe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fridge screen opened from the dashboard, its status and the ERD writes of its controls.
 */
@RunWith(RobolectricTestRunner.class)
public class FridgeMainActivityTest {
  /** 37 °F / 0 °F set points within 34..47 and -6..6, both ice makers on, left door open. */
  static final String[] FRIDGE_ERDS = {
      "0x0007", "00", "0x1005", "2500", "0x100b", "222ffa06", "0x1007", "07", "0x100a", "0101",
      "0x1009", "0000", "0x1016", "01000000", "0x1010", "0000000000ff00", "0x1019", "00",
      "0x0009", "00", "0x100f", "00", "0x100e", "00"};

  private FridgeDishFixture fx;
  private FridgeMainActivity activity;

  @Before
  public void setUp() throws Exception {
    fx = new FridgeDishFixture();
    fx.online(FRIDGE, "03");
    activity = fx.open(FridgeMainActivity.class, FRIDGE);
    fx.cache(FRIDGE, "03", FRIDGE_ERDS);
  }

  @After
  public void tearDown() {
    fx.close();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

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
    activity.findViewById(R.id.layoutTemp).performClick();
    assertTrue(shown() instanceof FridgeTemperatureFragment);
    ((NumberPicker) activity.findViewById(R.id.referPicker)).setValue(40);
    // the freezer picker counts from the lowest set point, -6
    ((NumberPicker) activity.findViewById(R.id.freezPicker)).setValue(2);
    activity.findViewById(R.id.saveButton).performClick();

    assertEquals("0x1005=28FC", fx.lastWrite());
    assertTrue(shown() instanceof FridgeMainFragment);
  }

  @Test
  public void iceMakerSwitchWritesBothMakers() {
    activity.findViewById(R.id.layoutIceMaker).performClick();
    assertTrue(shown() instanceof FridgeIceMakerFragment);
    ((Switch) activity.findViewById(R.id.switchIceMaker2)).setChecked(false);
    activity.findViewById(R.id.saveButton).performClick();

    assertEquals("0x100a=0001", fx.lastWrite());
  }

  @Test
  public void hotWaterStartNowWritesTheChosenTemperature() {
    activity.findViewById(R.id.layoutHotWater).performClick();
    assertTrue(shown() instanceof FridgeHotWaterFragment);
    // 90, 95, ... : index 12 is 150 °F
    ((NumberPicker) activity.findViewById(R.id.hotWaterPicker)).setValue(12);
    activity.findViewById(R.id.buttonStartNow).performClick();

    assertEquals("0x1011=96", fx.lastWrite());
  }

  @Test
  public void waterFilterShowsStatusAndOrderLink() {
    activity.findViewById(R.id.layoutWaterFilter).performClick();
    assertTrue(shown() instanceof WaterFilterFragment);
    assertEquals(activity.getString(R.string.fridge_good), text(R.id.textStatus));
    assertEquals(activity.getString(R.string.link_order_filter_rpwfe), text(R.id.link_order_filter));
  }

  @Test
  public void productSettingsSwitchesWriteSabbathAndTurbo() {
    activity.notifyPageSelected(3);
    assertTrue(shown() instanceof ProductSettingsFragment);
    ((Switch) activity.findViewById(R.id.sabbathValue)).setChecked(true);
    ((Switch) activity.findViewById(R.id.turboCoolValue)).setChecked(true);
    ((Switch) activity.findViewById(R.id.turboFreezeValue)).setChecked(true);

    assertEquals("[0x0009=01, 0x100f=01, 0x100e=01]", fx.writes().subList(fx.writes().size() - 3, fx.writes().size()).toString());
  }

  @Test
  public void orderFilterOpensTheFilterPage() {
    activity.notifyPageSelected(4);
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(activity.getString(R.string.url_order_filter_rpwfe) + "?&Omni_key=ConnectedAPP", browser.getDataString());
  }
}
