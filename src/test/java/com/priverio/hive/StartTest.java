package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.priverio.bunnymaze.bunnymaze;

import org.junit.Before;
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
	@Before
	public void clearEngine()
	{
		ShadowHiveLib.calls.clear();
	}

	@Test
	public void launcherRunsTheEngine()
	{
		ActivityController<bunnymaze> controller = Robolectric.buildActivity(bunnymaze.class).setup();
		bunnymaze activity = controller.get();
		assertEquals(activity, HiveLib.hive_activity);
		System.out.println(activity.mView.getWidth() + "x" + activity.mView.getHeight());
		activity.mView.mRenderer.onSurfaceCreated(null, null);
		activity.mView.mRenderer.onSurfaceChanged(null, 320, 480);
		activity.mView.mRenderer.onDrawFrame(null);
		System.out.println(ShadowHiveLib.calls);
	}
}
