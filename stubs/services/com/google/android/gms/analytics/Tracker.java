package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker (see GoogleAnalytics): each hit sent is kept by its
 * GoogleAnalytics with this tracker's id and current screen name.
 */
public class Tracker
{
	private final GoogleAnalytics mAnalytics;
	private final String mTrackingId;
	private String mScreenName = null;

	Tracker(GoogleAnalytics analytics, String trackingId)
	{
		mAnalytics = analytics;
		mTrackingId = trackingId;
	}

	/**
	 * The stand-in sends no exceptions, addresses or activity views of its own: nothing to change.
	 */
	public void enableExceptionReporting(boolean enable)
	{
	}

	public void setAnonymizeIp(boolean anonymize)
	{
	}

	public void enableAutoActivityTracking(boolean enable)
	{
	}

	public void setScreenName(String screenName)
	{
		mScreenName = screenName;
	}

	/**
	 * The real Tracker adds a client id and rate-limits hits; this stub does neither.
	 */
	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("tid", mTrackingId);
		hit.put("cd", mScreenName);
		mAnalytics.keep(hit);
	}
}
