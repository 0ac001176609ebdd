/*
 * Gives every test a freshly created, started and resumed launcher activity, with the recorded
 * engine calls emptied after setup so that tests see only their own calls.
 */
package com.priverio.hive;

import com.priverio.bunnymaze.bunnymaze;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.engine.ShadowHiveLib;

/**
 * Starts the launcher activity, as the phone does, with the engine stand-in's record emptied.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTest
{
	protected bunnymaze activity;

	@Before
	public void startShell()
	{
		activity = Robolectric.buildActivity(bunnymaze.class).setup().get();
		ShadowHiveLib.calls.clear();
	}
}
