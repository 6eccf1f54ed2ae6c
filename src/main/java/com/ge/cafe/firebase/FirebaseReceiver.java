/*
 * Turns incoming FCM data messages into a broadcast and a system notification that opens the
 * dashboard. onMessageReceived reads the "msg" and "url" data entries and appends the url on a new
 * line. It passes any non-empty text to showNotification, which broadcasts it first and then posts
 * a notification whose tap delivers the text to DashboardActivity.
 */
package com.ge.cafe.firebase;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class FirebaseReceiver extends FirebaseMessagingService {

  /** Held by this app alone (signature level): only it sends and hears "NotificationData". */
  public static final String NOTIFICATION_PERMISSION = "com.ge.cafe.permission.NOTIFICATION_DATA";

  private String tag = getClass().getSimpleName();
  private String titleKey = "title";
  private String messageKey = "msg";
  private String urlKey = "url";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage){
    try {
      // The text comes from the data map, not a notification payload; when neither key is set the
      // text stays null and nothing is shown.
      String notificationMessage = remoteMessage.getData().get(messageKey);

      String url = remoteMessage.getData().get(urlKey);
      if (url!=null){
        Uri uri = Uri.parse(url);
        notificationMessage = new StringBuilder(notificationMessage).append("\n"+uri).toString();
      }
      if (notificationMessage!= null && !notificationMessage.isEmpty()) {
        showNotification(notificationMessage);
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }


  }

  /**
   * Create and show a simple notification containing the received FCM message.
   */
  private void showNotification(String messageBody) {
    Intent resultIntent = new Intent(this, DashboardActivity.class);
    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

    Intent intent = new Intent(this, DashboardActivity.class);

    // Sends the message as a "NotificationData" broadcast with a "Message" extra, to this app's
    // receivers only, before posting the notification.
    Intent broadcastIntent = new Intent("NotificationData");
    broadcastIntent.putExtra("Message", messageBody);
    getBaseContext().sendBroadcast(broadcastIntent, NOTIFICATION_PERMISSION);


    // The text rides under "notificationMessage". SINGLE_TOP with CLEAR_TOP clears activities
    // above an existing dashboard and hands it this intent instead of starting another.
    intent.putExtra("notificationMessage", messageBody);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
      Intent.FLAG_ACTIVITY_CLEAR_TOP);


    // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent and builds a
    // fresh one, so the extra holds this message.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
      PendingIntent.FLAG_CANCEL_CURRENT);

    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // The channel id is the app name string, the same id created below for Android O and later,
    // where a notification needs an existing channel to appear.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name));
    notificationBuilder.setAutoCancel(true);
    String title=getResources().getString(R.string.app_name);
    notificationBuilder.setContentTitle(title);
    notificationBuilder.setContentText(messageBody);
    notificationBuilder.setSmallIcon(R.drawable.ic_notification);
    notificationBuilder.setContentIntent(pendingIntent);
    notificationBuilder.setDefaults(3);
    notificationBuilder.setSound(notificationSound);


    NotificationManager notificationManager =
      (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), "title", NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);
    }
    // The fixed id 0 makes each new message replace the one already shown rather than adding
    // another.
    notificationManager.notify(0 /* ID of notification */,notificationBuilder.build());

  }


}
