/*
 * Checks HiveLib's device calls against the activity: app files, network state, opening links,
 * screen density, locale and the soft keyboard.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;

public class DeviceTest extends ShellTest
{
	@Test
	public void filesAreWrittenReadAndDeleted()
	{
		// A missing file reads as empty text; the text read back is expected without its line
		// break.
		assertEquals("", HiveLib.fileRead("save.txt"));
		assertTrue(HiveLib.fileWrite("save.txt", "level 3\nscore 12"));
		assertTrue(HiveLib.fileExists("save.txt"));
		assertEquals("level 3score 12", HiveLib.fileRead("save.txt"));
		assertTrue(HiveLib.fileDelete("save.txt"));
		assertFalse(HiveLib.fileExists("save.txt"));
	}

	@Test
	public void networkStateFollowsTheConnection() throws Exception
	{
		// Port 0 picks a free port on loopback, so a live listener is reachable.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = server.getLocalPort();
		// The state is 2 with an active network and a reachable host, and 1 with no active
		// network. It is 1 again once the port is closed, with the network restored so that only
		// reachability differs.
		assertEquals(2, HiveLib.getNetworkState("localhost", port));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(1, HiveLib.getNetworkState("localhost", port));
		shadowOf(cm).setActiveNetworkInfo(connected);
		server.close();
		assertEquals(1, HiveLib.getNetworkState("localhost", port));
	}

	@Test
	public void openUrlStartsAView()
	{
		HiveLib.openUrl("https://example.com/maze");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/maze", intent.getDataString());
	}

	@Test
	@Config(qualifiers = "fr-rFR-xhdpi")
	public void dpiAndLocaleAreTheDevices()
	{
		// xhdpi means 320 dpi, and the locale comes back as language_COUNTRY.
		assertEquals(320, HiveLib.getScreenDpi());
		assertEquals("fr_FR", HiveLib.getLocale());
	}

	@Test
	public void keyboardIsShownAndHidden()
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs at once, because the test is on the UI thread.
		HiveLib.keyboard_show();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertTrue(activity.mView.hasFocus());
		HiveLib.keyboard_hide();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
