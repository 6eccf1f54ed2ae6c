/*
 * Checks the screen the splash opens when the stored key can no longer be read. In the first test,
 * signing in again wipes the "save" preferences, clears SplashActivity.badPaddingException, starts
 * WelcomeActivity and finishes the screen. In the second, the back key leaves the screen open, and
 * the close button finishes it without starting anything.
 */
package com.ge.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvalidCertificateActivityTest {

  /** Opened as the splash opens it when the stored key can no longer be read. */
  private InvalidCertificateActivity openForBrokenKey() {
    Context app = RuntimeEnvironment.getApplication();
    // The extra set to true makes the screen show the bad-padding message.
    Intent intent = new Intent(app, InvalidCertificateActivity.class).putExtra("BadPaddingException", true);
    return Robolectric.buildActivity(InvalidCertificateActivity.class, intent).setup().get();
  }

  @Test
  public void signInAgainWipesTheStoredDataAndOpensTheSignInScreen() {
    Context app = RuntimeEnvironment.getApplication();
    // Two stored entries, so the wipe can be seen as an empty "save" file afterwards.
    app.getSharedPreferences("save", Context.MODE_PRIVATE).edit()
        .putString("SECURE_KEY_SEED", "0123456789abcdef").putString("mdt", "00ff").commit();
    // Set as the splash sets it, so the test can check that sign-in clears it.
    SplashActivity.badPaddingException = true;
    InvalidCertificateActivity screen = openForBrokenKey();
    assertEquals(app.getString(R.string.error_seed_bad_padding_exception),
        ((TextView) screen.findViewById(R.id.InvalidCertificateContent)).getText().toString());

    screen.findViewById(R.id.buttonReSignin).performClick();

    // Every entry in "save" is gone, not only the key seed.
    assertTrue(app.getSharedPreferences("save", Context.MODE_PRIVATE).getAll().isEmpty());
    assertFalse(SplashActivity.badPaddingException);
    assertEquals(WelcomeActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void closeAppClosesTheScreenWhichBackDoesNot() {
    InvalidCertificateActivity screen = openForBrokenKey();

    // Back is ignored: the screen stays open.
    screen.onBackPressed();
    assertFalse(screen.isFinishing());

    screen.findViewById(R.id.buttonCloseApp).performClick();
    assertTrue(screen.isFinishing());
    // Closing the app starts no other screen.
    assertEquals(null, shadowOf(screen).getNextStartedActivity());
  }
}
