package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics (play-services-analytics-impl, which no registry here serves),
 * with only the members that HiveLib calls. Hits that trackers send are kept here until
 * dispatchLocalHits hands them on, to the log under TAG.
 */
public class GoogleAnalytics
{
	public static final String TAG = "GoogleAnalytics";

	private static GoogleAnalytics instance = null;

	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(this, trackingId);
	}

	/**
	 * The stand-in dispatches only when asked, so the period is not kept.
	 */
	public void setLocalDispatchPeriod(int seconds)
	{
	}

	synchronized void keep(Map<String, String> hit)
	{
		mHits.add(new TreeMap<String, String>(hit));
	}

	/**
	 * The real library uploads stored hits to the Analytics servers; this stub only logs each kept
	 * hit, then drops it.
	 */
	public synchronized void dispatchLocalHits()
	{
		for (Map<String, String> hit : mHits)
		{
			Log.i(TAG, "dispatched " + hit);
		}
		mHits.clear();
	}
}
