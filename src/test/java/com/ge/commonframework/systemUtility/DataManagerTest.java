/*
 * Checks that DataManager keeps a value in the private "save" preferences, not as plain text and
 * with a 16-character seed beside it, and reads it back. It also checks the two failure readings:
 * an empty string for a key never stored, and the text BadPaddingException when the seed has
 * changed since the value was stored.
 */
package com.ge.commonframework.systemUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
  private Context context;
  private SharedPreferences save;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    // Same preferences file DataManager writes, so the stored text and the seed can be read here
    // directly.
    save = context.getSharedPreferences("save", Context.MODE_PRIVATE);
  }

  @Test
  public void storedValueIsKeptEncryptedAndReadBack() {
    String credential = "{jid:\"user_1234@xmpp.test\", jidPassword:\"secret\"}";

    String stored = DataManager.StoreDataToLocal(context, "xmppCredential", credential);

    assertEquals(stored, save.getString("xmppCredential", null));
    assertFalse(stored.contains("secret"));
    assertEquals(16, save.getString("SECURE_KEY_SEED", "").length());
    assertEquals(credential, DataManager.LoadDataFromLocal(context, "xmppCredential"));
  }

  @Test
  public void keyNeverStoredReadsAsEmpty() {
    assertEquals("", DataManager.LoadDataFromLocal(context, "mdt"));
  }

  @Test
  public void valueStoredUnderAnotherSeedReadsAsBadPadding() {
    // A fixed seed before storing and a different one before loading make decryption fail; the
    // load returns the exception's name instead of throwing.
    save.edit().putString("SECURE_KEY_SEED", "0123456789abcdef").commit();
    DataManager.StoreDataToLocal(context, "mdt", "device-token");

    save.edit().putString("SECURE_KEY_SEED", "fedcba9876543210").commit();

    assertEquals("BadPaddingException", DataManager.LoadDataFromLocal(context, "mdt"));
  }
}
