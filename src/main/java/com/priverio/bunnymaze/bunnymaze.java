/*
 * Sets up the game's settings and starts the engine shell, taking the start script from a tapped
 * notification when its intent carries one.
 */
package com.priverio.bunnymaze;

import android.os.Bundle;

import com.priverio.bunnymaze.notifications.NotificationPublisher;
import com.priverio.hive.HiveActivity;

/**
 * The launcher activity: fills the game's settings, then starts the shell. A tapped notification
 * opens it with the url that the engine gets when it is created.
 */
public class bunnymaze extends HiveActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mSettings.registerPackage("com.priverio.bunnymaze");
		String url = getIntent().getStringExtra(NotificationPublisher.NOTIFICATION_URL);
		if (url != null)
			mSettings.script_url = url;
		// Called last, because the view and renderer built there read mSettings.
		super.onCreate(savedInstanceState);
	}
}
