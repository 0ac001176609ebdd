/*
 * Hosts the engine's GL view and forwards lifecycle, back-key and low-memory events to HiveLib. It
 * also serves the calls HiveLib makes back through hive_activity: soft keyboard, alarm-driven
 * notifications, ads and games services. onCreate publishes the activity before building the view,
 * since the renderer reaches the activity through that static. mAds and mGames stay null until
 * ads_start and play_start; the ad methods answer 0 before then, while the games methods need
 * play_start first. Answers go to the engine as 1 or 0, or later through HiveLib's action
 * callbacks.
 */
package com.priverio.hive;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.priverio.bunnymaze.notifications.NotificationPublisher;

import org.json.JSONArray;

import stub.ads.AdNetwork;
import stub.games.GamesService;

/**
 * The activity behind the engine: shows the game view, hands the activity's events to HiveLib and
 * holds what HiveLib reaches through hive_activity. A game's launcher activity extends it and fills
 * mSettings before calling onCreate.
 */
public class HiveActivity extends Activity
{
	/**
	 * Ad events handed to the engine through HiveLib.adAction.
	 */
	public static final int AD_LOADED = 1;
	public static final int AD_CLOSED = 2;

	/**
	 * Filled by the launcher subclass before super.onCreate; HiveView and HiveRenderer read this
	 * same instance.
	 */
	public HiveSettings mSettings = new HiveSettings();
	public HiveView mView = null;
	public HiveSensorListener mSensorListener = null;

	// Set by HiveLib's analytics queue
	public GoogleAnalytics analytics = null;
	public Tracker tracker = null;

	private AdNetwork mAds = null;
	private GamesService mGames = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the view exists, so callbacks from the engine or the renderer find this
		// activity.
		HiveLib.hive_activity = this;
		HiveMarket.init(this);
		mSensorListener = new HiveSensorListener(this);
		mView = new HiveView(this, mSettings);
		setContentView(mView);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The GL view pauses before the engine is told, and on resume it restarts before the
		// engine is told.
		mView.onPause();
		HiveLib.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mView.onResume();
		HiveLib.resume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		HiveLib.stop();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		HiveLib.onLowMemory();
	}

	@Override
	public void onBackPressed()
	{
		// There is no super call, so back never finishes the activity here; the engine decides
		// what back does.
		HiveLib.onBackPressed();
	}

	// Soft keyboard //

	public void keyboard_show()
	{
		// Posted to the UI thread because the engine may call from its own thread; focus comes
		// first so the keyboard attaches to the game view.
		runOnUiThread(() ->
		{
			mView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mView, InputMethodManager.SHOW_FORCED);
		});
	}

	public void keyboard_hide()
	{
		runOnUiThread(() ->
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		});
	}

	// Local notifications //

	/**
	 * The broadcast that NotificationPublisher receives for this id; alarms of the same id match it.
	 */
	private PendingIntent notificationIntent(Intent intent, int id)
	{
		// FLAG_CANCEL_CURRENT replaces an earlier intent of this id so that new extras take
		// effect; matching ignores extras, so cancelNotification's bare intent still finds the
		// alarm.
		return PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	public void setNotification(String title, String content, int delay, int id, String url, int repeat)
	{
		Intent intent = new Intent(this, NotificationPublisher.class);
		intent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
		intent.putExtra(NotificationPublisher.NOTIFICATION_URL, url);
		intent.putExtra(NotificationPublisher.NOTIFICATION_REPEAT, repeat);
		intent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, title);
		intent.putExtra(NotificationPublisher.NOTIFICATION_CONTENT, content);
		intent.putExtra(NotificationPublisher.NOTIFICATION_DELAY, delay);
		intent.putExtra(NotificationPublisher.NOTIFICATION_ICON, getApplicationInfo().icon);

		PendingIntent pendingIntent = notificationIntent(intent, id);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Drops any alarm pending for this id first. The delay is in milliseconds of elapsed time
		// since boot, so 90000 fires 90 s later, is not moved by clock changes and wakes the
		// device.
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
	}

	public void cancelNotification(int id)
	{
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Clears both the pending alarm and any notification already shown; either may be absent.
		alarmManager.cancel(notificationIntent(new Intent(this, NotificationPublisher.class), id));
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	// Ads //

	public void ads_start(String appid, int consent)
	{
		// Replaces any earlier network; its events reach the engine with the ad type, e.g.
		// adAction(1, 2) when a type 2 ad has loaded.
		mAds = new AdNetwork(appid, consent, new AdNetwork.Listener()
		{
			public void onAdLoaded(int type)
			{
				HiveLib.adAction(AD_LOADED, type);
			}

			public void onAdClosed(int type)
			{
				HiveLib.adAction(AD_CLOSED, type);
			}
		});
	}

	public void ads_cache(int type)
	{
		// Before ads_start the ad methods do nothing and answer 0.
		if (mAds != null)
			mAds.load(type);
	}

	public int ads_adloaded(int type)
	{
		return mAds != null && mAds.isLoaded(type) ? 1 : 0;
	}

	public int ads_canshow(int type)
	{
		return ads_adloaded(type);
	}

	public int ads_show(int type)
	{
		return mAds != null && mAds.show(type) ? 1 : 0;
	}

	// Games services //

	public void play_start()
	{
		mGames = new GamesService();
	}

	public int play_signIn()
	{
		return mGames.signIn() ? 1 : 0;
	}

	public int play_signOut()
	{
		mGames.signOut();
		return 1;
	}

	public boolean play_isSignedIn()
	{
		return mGames.isSignedIn();
	}

	public String play_getPlayerName()
	{
		return mGames.isSignedIn() ? mGames.getPlayerName() : "";
	}

	public int play_submitScore(String leaderboardId, int rc, int score)
	{
		// With nobody signed in, the score calls answer 0 and skip the service.
		if (!mGames.isSignedIn())
			return 0;
		mGames.submitScore(leaderboardId, score);
		return 1;
	}

	public int play_showLeaderboard(String leaderboardId, int rc, int timeSpan, int collection)
	{
		if (!mGames.isSignedIn())
			return 0;
		// rc comes back as the request code of the leaderboard activity's result.
		startActivityForResult(mGames.getLeaderboardIntent(leaderboardId), rc);
		return 1;
	}

	/**
	 * Hands the engine the player's best score as text, "" when there is none.
	 */
	public int play_loadPlayerScore(String leaderboardId, int rc, int timeSpan, int collection)
	{
		if (!mGames.isSignedIn())
			return 0;
		Long best = mGames.loadPlayerScore(leaderboardId);
		// rc tags the answer for the engine; e.g. a best of 300 arrives as metagameAction(rc,
		// "300").
		HiveLib.metagameAction(rc, best == null ? "" : best.toString());
		return 1;
	}

	/**
	 * Hands the engine the top scores, best first, as a JSON array of [name, score] pairs.
	 */
	public int play_loadTopScores(String leaderboardId, int rc, int timeSpan, int collection, int maxResults)
	{
		if (!mGames.isSignedIn())
			return 0;
		JSONArray scores = new JSONArray();
		for (GamesService.Score score : mGames.loadTopScores(leaderboardId, maxResults))
		{
			// E.g. Bunny's 300 and 120 give [["Bunny",300],["Bunny",120]], in the order the
			// service returns them.
			scores.put(new JSONArray().put(score.player).put(score.value));
		}
		HiveLib.metagameAction(rc, scores.toString());
		return 1;
	}
}
