/*
 * Follows a notification from HiveLib through the alarm, the posted notification and the tap. A
 * repeating notification leaves its alarm scheduled after firing, a one-shot leaves none, and
 * cancelling clears both the alarm and the notification. The tap opens the launcher, whose engine
 * starts at the notification's url. Reusing an id replaces the earlier url, and without an
 * activity nothing is scheduled.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.priverio.bunnymaze.bunnymaze;
import com.priverio.bunnymaze.notifications.NotificationPublisher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import stub.engine.ShadowHiveLib;

public class NotificationTest extends ShellTest
{
	@Test
	public void alarmPostsNotificationThatOpensTheGameAtItsUrl()
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

		HiveLib.notification_set("Carrots", "Come back", 90, 7, "maps/garden.js", 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// notification_set takes seconds: 90 becomes 90000 ms from now.
		assertEquals(SystemClock.elapsedRealtime() + 90000, alarm.triggerAtTime);
		alarms.fireAlarm(alarm);
		// Delivers the broadcast so the notification is posted.
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = notifications.getNotification(7);
		assertEquals("Carrots", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		// Repeat 1 left an alarm scheduled after firing.
		assertEquals(1, alarms.getScheduledAlarms().size());

		HiveLib.notification_cancel(7);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertNull(notifications.getNotification(7));

		HiveLib.notification_set("Carrots", "Once", 5, 8, "", 0);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// The notification captured before cancelling still holds its tap intent.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(bunnymaze.class.getName(), tap.getComponent().getClassName());
		bunnymaze opened = Robolectric.buildActivity(bunnymaze.class, tap).setup().get();
		// The surface is created by hand; create's start script is the url from the tap, and 320
		// by 470 is the view's size in the test.
		opened.mView.mRenderer.onSurfaceCreated(null, null);
		assertTrue(ShadowHiveLib.calls.contains("create [, , , 320, 470, maps/garden.js, false, , ]"));

		HiveLib.notification_set("Carrots", "Again", 5, 7, "maps/pond.js", 0);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// With the same id 7 and a new url, the tap now carries maps/pond.js, because the earlier
		// intent was replaced.
		Intent retap = shadowOf(notifications.getNotification(7).contentIntent).getSavedIntent();
		assertEquals("maps/pond.js", retap.getStringExtra(NotificationPublisher.NOTIFICATION_URL));
	}

	@Test
	public void notificationWithoutActivityOnlyLogs()
	{
		// Without an activity, the call only logs.
		HiveLib.hive_activity = null;
		HiveLib.notification_set("Carrots", "Come back", 90, 7, "", 0);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(HiveView.TAG);
		assertEquals("Failed to set notification, Activity is NULL", logs.get(logs.size() - 1).msg);
		assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}
}
