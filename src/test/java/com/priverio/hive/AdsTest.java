/*
 * Checks that ads answer 0 before ads_start and that a cached ad shows once and is then gone. It
 * also checks that an uncached type can't show, and that load and close events reach the engine in
 * order as actions 1 and 2 with the ad type.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

import stub.engine.ShadowHiveLib;

public class AdsTest extends ShellTest
{
	@Test
	public void cachedAdIsShownOnce()
	{
		HiveLib.ads_cache(1);
		assertEquals(0, HiveLib.ads_adloaded(1));

		HiveLib.ads_start("app-1", 1);
		HiveLib.ads_cache(1);
		assertEquals(1, HiveLib.ads_adloaded(1));
		assertEquals(1, HiveLib.ads_canshow(1));
		assertEquals(0, HiveLib.ads_canshow(2));
		assertEquals(0, HiveLib.ads_show(2));
		HiveLib.ads_cache(2);
		assertEquals(1, HiveLib.ads_show(1));
		assertEquals(0, HiveLib.ads_canshow(1));
		assertEquals(0, HiveLib.ads_show(1));
		assertEquals(1, HiveLib.ads_show(2));
		assertEquals(Arrays.asList("adAction [1, 1]", "adAction [1, 2]", "adAction [2, 1]", "adAction [2, 2]"), ShadowHiveLib.calls);
	}
}
