package com.ge.cafe.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseReceiverTest {
  private FirebaseReceiver receiver;
  private NotificationManager notifications;

  @Before
  public void setUp() {
    receiver = Robolectric.setupService(FirebaseReceiver.class);
    notifications = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static RemoteMessage push(String... keysAndValues) {
    Bundle data = new Bundle();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      data.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    return new RemoteMessage(data);
  }

  @Test
  public void aPushIsNotifiedAndTappingItOpensTheDashboardWithTheMessage() {
    receiver.onMessageReceived(push("title", "Oven", "msg", "Preheat done", "url", "https://help.example/oven"));

    String message = "Preheat done\nhttps://help.example/oven";
    List<Notification> shown = shadowOf(notifications).getAllNotifications();
    assertEquals(1, shown.size());
    assertEquals(message, shadowOf(shown.get(0)).getContentText().toString());
    Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
    assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals(message, tap.getStringExtra("notificationMessage"));

    // A dashboard on screen hears it at once
    Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals("NotificationData", broadcast.getAction());
    assertEquals(message, broadcast.getStringExtra("Message"));
  }

  @Test
  public void aPushWithoutMessageShowsNothingAndTheNextReplacesTheLast() {
    receiver.onMessageReceived(push("title", "Oven"));
    receiver.onMessageReceived(push("msg", ""));
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

    receiver.onMessageReceived(push("msg", "first"));
    receiver.onMessageReceived(push("msg", "second"));
    List<Notification> shown = shadowOf(notifications).getAllNotifications();
    assertEquals(1, shown.size());
    assertEquals("second", shadowOf(shown.get(0)).getContentText().toString());
  }
}
