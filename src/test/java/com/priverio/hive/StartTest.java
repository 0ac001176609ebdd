/*
 * Checks the whole path from launch: the activity is published and shows the game view, and each
 * lifecycle, renderer and input event reaches the engine in order.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.priverio.bunnymaze.bunnymaze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stub.engine.ShadowHiveLib;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherShowsTheGameAndDrivesTheEngine()
	{
		// Cleared before setup, unlike ShellTest, so the resume call from startup is kept.
		ShadowHiveLib.calls.clear();
		ActivityController<bunnymaze> controller = Robolectric.buildActivity(bunnymaze.class).setup();
		bunnymaze activity = controller.get();
		assertSame(activity, HiveLib.hive_activity);
		assertSame(activity.mView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		activity.mSettings.script_params = "level=1;";
		activity.mSettings.msaa = 4;
		activity.mSettings.win_xform = 0.5f;
		// The test calls the renderer itself, in the order GL would.
		activity.mView.mRenderer.onSurfaceCreated(null, null);
		activity.mView.mRenderer.onSurfaceChanged(null, 320, 470);
		activity.mView.mRenderer.onDrawFrame(null);
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.mView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		activity.onLowMemory();
		activity.onBackPressed();
		controller.pause().stop();

		// msaa 4 becomes true. With win_xform 0.5, touch x 100 becomes 50.0 while y stays 200.0.
		// Key 29 is KEYCODE_A, and action 1 is up.
		assertEquals(Arrays.asList("resume []", "create [, , level=1;, 320, 470, , true, , ]", "start []",
			"onSurfaceChanged [320, 470]", "step []", "touch [0, 50.0, 200.0]", "key [29, 1, 0, 0, 0]",
			"onLowMemory []", "onBackPressed []", "pause []", "stop []"), ShadowHiveLib.calls);
	}
}
