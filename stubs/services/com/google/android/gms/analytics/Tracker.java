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
	private boolean mExceptionReporting = false;
	private boolean mAnonymizeIp = false;
	private boolean mAutoActivityTracking = false;

	Tracker(GoogleAnalytics analytics, String trackingId)
	{
		mAnalytics = analytics;
		mTrackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable)
	{
		mExceptionReporting = enable;
	}

	public void setAnonymizeIp(boolean anonymize)
	{
		mAnonymizeIp = anonymize;
	}

	public void enableAutoActivityTracking(boolean enable)
	{
		mAutoActivityTracking = enable;
	}

	public void setScreenName(String screenName)
	{
		mScreenName = screenName;
	}

	public void send(Map<String, String> params)
	{
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("tid", mTrackingId);
		hit.put("cd", mScreenName);
		mAnalytics.keep(hit);
	}
}
