/*
 * Receives a scheduled broadcast whose extras carry a title, text, url, id, icon, repeat flag and
 * delay, turns them into a notification and posts it under that id. When the repeat flag is 1, it
 * first re-arms an alarm with the same intent, so the broadcast fires again after the delay and
 * the notification recurs. Tapping the notification opens the bunnymaze activity with the url
 * passed along as an extra.
 */
package com.priverio.bunnymaze.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.SystemClock;

import com.priverio.bunnymaze.bunnymaze;

public class NotificationPublisher extends BroadcastReceiver 
{
	/**
	 * Extra keys read by onReceive; NOTIFICATION_URL is also reused as the key on the activity
	 * intent that a tap launches.
	 */
	public static String NOTIFICATION_ID = "priverio.bunnymaze.ntf.id";
	public static String NOTIFICATION_URL = "priverio.bunnymaze.ntf.url";
	public static String NOTIFICATION_REPEAT = "priverio.bunnymaze.ntf.rep";
	public static String NOTIFICATION_TITLE = "priverio.bunnymaze.ntf.ttl";
	public static String NOTIFICATION_CONTENT = "priverio.bunnymaze.ntf.cnt";
	public static String NOTIFICATION_DELAY = "priverio.bunnymaze.ntf.del";
	public static String NOTIFICATION_ICON = "priverio.bunnymaze.ntf.icn";
	    
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    String title = intent.getStringExtra(NOTIFICATION_TITLE);
	    String content = intent.getStringExtra(NOTIFICATION_CONTENT);
	    String url = intent.getStringExtra(NOTIFICATION_URL);
	    // Missing int extras fall back to 0, so an intent without them posts under id 0 with icon
	    // 0 and is not re-armed.
	    int id = intent.getIntExtra(NOTIFICATION_ID, 0);
	    int icon = intent.getIntExtra(NOTIFICATION_ICON, 0);
	    int repeat = intent.getIntExtra(NOTIFICATION_REPEAT, 0);
	    int delay = intent.getIntExtra(NOTIFICATION_DELAY, 0);
	    
	    Notification notification = buildNotification(context, title, content, id, icon, url);
	    
	    if(repeat == 1) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			//create a broadcast pending intent to send the notification
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// The request code is the notification id and FLAG_CANCEL_CURRENT replaces any pending
			// broadcast for it, so cancelling here leaves at most one alarm per id.
			alarmManager.cancel(pendingIntent);
			// The delay is in milliseconds on the elapsed-realtime clock and wakes the device; for
			// example, a delay of 60000 fires one minute from now.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
	    }
	    
	    // Posting under an id already shown replaces that notification instead of adding a second
	    // one.
	    notificationManager.notify(id, notification);
	}

	/**
	 * Builds a notification that plays the default notification sound, carries the current time
	 * and disappears once tapped.
	 */
	@SuppressWarnings("deprecation")
	private Notification buildNotification(Context context, String title, String content, int notificationId, int icon, String url) 
	{
	    Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setSmallIcon(icon);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setWhen(System.currentTimeMillis());
        
        // Tapping the notification opens the app with the url attached
        Intent app_intent = new Intent(context, bunnymaze.class);
        app_intent.putExtra(NOTIFICATION_URL, url);
        // The notification id is the request code, so different notifications keep separate tap
        // intents; a later one under the same id updates the url.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, app_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder.build();
	}
}
