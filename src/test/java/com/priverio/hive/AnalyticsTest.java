/*
 * Checks that tracking before analytics_start only logs an error, and that hits are held until
 * dispatch, then logged once each in order.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTest extends ShellTest
{
	private static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		// Messages logged under the tag, oldest first.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void hitsAreSentThenDispatched()
	{
		// AsyncTasks run inline, so each dispatch has finished by the time its call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HiveLib.analytics_trackview("too early");
		assertTrue(logs(HiveView.TAG).contains("Calling Analytics TrackView on uninitialized object"));

		HiveLib.analytics_start("UA-1");
		HiveLib.analytics_trackview("menu");
		HiveLib.analytics_trackevent("game", "jump", "level1", 3);
		// Nothing is sent before dispatch.
		assertEquals(0, logs(GoogleAnalytics.TAG).size());
		HiveLib.analytics_dispatch();
		HiveLib.analytics_dispatch();
		List<String> dispatched = logs(GoogleAnalytics.TAG);
		assertEquals(2, dispatched.size());
		assertEquals("dispatched {cd=menu, t=screenview, tid=UA-1}", dispatched.get(0));
		// The event carries cd=menu, the screen name from the earlier view hit.
		assertEquals("dispatched {cd=menu, ea=jump, ec=game, el=level1, ev=3, t=event, tid=UA-1}", dispatched.get(1));
	}
}
