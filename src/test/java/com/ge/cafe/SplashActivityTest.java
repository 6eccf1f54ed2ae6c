package com.ge.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.systemUtility.DataManager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app starts as the launcher starts it: CafeApplication (from the manifest) has run its
 * onCreate, then SplashActivity opens with the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  private CafeApplication app;

  @Before
  public void setUp() {
    app = (CafeApplication) RuntimeEnvironment.getApplication();
    EndpointConfig.accountId = "";
    SplashActivity.badPaddingException = false;
    CafeApplication.certificateInvalid = false;
  }

  private SplashActivity launch() {
    return launch(true);
  }

  private SplashActivity launch(boolean newTask) {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, SplashActivity.class);
    ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher);
    shadowOf(splash.get()).setIsTaskRoot(newTask);
    return splash.setup().get();
  }

  @Test
  public void withNoAccountTheSplashOpensTheSignInScreen() {
    SplashActivity splash = launch();

    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void launchedOverTheRunningAppTheSplashJustCloses() {
    SplashActivity splash = launch(false);

    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

    assertTrue(splash.isFinishing());
    assertNull(shadowOf(splash).getNextStartedActivity());
  }

  @Test
  public void aStoredAccountTheKeyCanNoLongerReadOpensTheCertificateScreen() {
    SharedPreferences save = app.getSharedPreferences("save", Context.MODE_PRIVATE);
    save.edit().putString("SECURE_KEY_SEED", "0123456789abcdef").commit();
    DataManager.StoreDataToLocal(app, "mdt", "device-token");
    save.edit().putString("SECURE_KEY_SEED", "fedcba9876543210").commit();
    // The app starts again over the stored data
    app.onCreate();

    SplashActivity splash = launch();

    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(InvalidCertificateActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("BadPaddingException", false));
    assertEquals("", EndpointConfig.accountId);
    assertTrue(splash.isFinishing());
  }
}
