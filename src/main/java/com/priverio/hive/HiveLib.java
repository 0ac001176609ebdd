/*
 * Static bridge between the native "hiveshell" engine and the Android activity: the native methods
 * call into the engine, and the static Java methods are entry points that forward to the one
 * HiveActivity held in hive_activity. Most forwarders dereference hive_activity without a null
 * check, so it has to be assigned before they run. Analytics calls are not run at once; each is
 * queued as a Runnable, and an AsyncTask started on the UI thread drains the queue on a background
 * thread. hive_activity's monitor guards that queue and its busy flag. A purchase request is only
 * stored in currentPurchase, and its Runnable later queues and applies it.
 */
package com.priverio.hive;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Locale;

public class HiveLib 
{
	static
	{
		// Runs at class initialisation, so the library is loaded before any native method below
		// can be called.
		System.loadLibrary("hiveshell");
	}
    /**
     * The single activity that all forwarding methods and the analytics lock use; it is assigned
     * outside this class.
     */
    static HiveActivity hive_activity = null;
    
    public static native void create(String orientation, String graphics, String script, int win_width, int win_height, String startmap_js, boolean multisample, String market_skus, String config);       
	public static native void start();
    public static native void pause();
    public static native void resume();
    public static native void touch(int action, float first_x, float first_y);    
    public static native void key(int keycode, int action, int metastate, int repeatcount, int downtime);
    public static native void onLowMemory();
    public static native void stop();
    public static native void onSurfaceChanged(int width, int height);

    public static native void onBackPressed();

    public static native boolean step();
    
    public static native void purchaseAction(int action);
    public static native void adAction(int action, int adtype);
    public static native void jibeAction(int action, String params);
    public static native String encrypt(String text, String key);
    public static native String decrypt(String text, String key);
    public static native void fitnessAction(int action, String text);
    public static native void metagameAction(int action, String text);
    
	public static String getLocale()
	{
		return Locale.getDefault().toString();
	}
	
	/**
	 * Returns 2 only when a network is active and a TCP connect to _domain:_port succeeds within
	 * 1500 ms; every other case, including no network, returns 1, so 0 is never returned.
	 */
	public static int getNetworkState(String _domain, int _port)
	{
        ConnectivityManager cm = (ConnectivityManager)hive_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) 
        {
        	// try-with-resources closes the probe socket whether the connect succeeds or throws.
        	try (Socket sock = new Socket())
        	{
		    	// Open the connection
		    	int timeoutMs = 1500;
		    	SocketAddress sockaddr = new InetSocketAddress(_domain, _port);
		    	sock.connect(sockaddr, timeoutMs); // This will block no more than timeoutMs
                return 2;
			} 
        	catch (IOException e) 
        	{
                return 1;
			}
        }
        return 1;
	}
		
	public static void openUrl(String _url)
	{
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
	    hive_activity.startActivity(i);
	}

	public static void takeScreenshot(String _path)
	{
		// Goes through the activity's view to its renderer, so the view and renderer must already
		// exist.
		hive_activity.mView.mRenderer.take_screenshot(_path);
	}
	
	public static int getScreenDpi()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		hive_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	public static void keyboard_show() {
		// Unlike most forwarders, the keyboard calls check for a missing activity and do nothing
		// in that case.
		if(hive_activity != null)
			hive_activity.keyboard_show();
		}
	public static void keyboard_hide() {
		if(hive_activity != null)
			hive_activity.keyboard_hide();
		}
	
	/**
	 * Reads a file from app-private storage line by line and joins the lines without separators,
	 * so "a\nb" comes back as "ab". A missing or unreadable file gives "", the same result as an
	 * empty file.
	 */
	public static String fileRead(String _filename)
	{
		String filedata = "";
		
		if (fileExists(_filename))
		{
			try
			{
				DataInputStream fis = new DataInputStream(hive_activity.openFileInput(_filename));
			  	for (;;) 
			  	{
			  		String buffer = fis.readLine();
			  		if (buffer == null) break;
			  		filedata = filedata + buffer;
			  	}
				
				fis.close();
			} 
			catch (Exception e) 
			{
				Log.e(HiveView.TAG, "Could not read file: " + _filename);
				Log.e(HiveView.TAG, e.toString());
			}
		}
		else
		{
			Log.e(HiveView.TAG, "Could not find file: " + _filename);
		}
		
		return filedata;
	}
	
	/**
	 * Replaces the whole app-private file with _data encoded in the platform default charset;
	 * returns true only if the write and close both finish without an exception.
	 */
	public static boolean fileWrite(String _filename, String _data)
	{

		boolean write_ok = false;
		
		try (FileOutputStream fos = hive_activity.openFileOutput(_filename, Context.MODE_PRIVATE))
		{
			fos.write(_data.getBytes());
			fos.close();
			write_ok = true;
		}
		catch (Exception e)
		{
			Log.e(HiveView.TAG, "Could not write to file: " + _filename);
			Log.e(HiveView.TAG, e.toString());
		}

		return write_ok;
	}
	
	public static boolean fileExists(String _filename)
	{
		// getFileStreamPath resolves the same directory that openFileInput and openFileOutput use,
		// so this matches the read and write helpers.
		File file = hive_activity.getFileStreamPath(_filename);
		return file.exists();
	}
	
	public static boolean fileDelete(String _filename)
	{
		return hive_activity.deleteFile(_filename);
	}
    
	/**
	 * Ad calls pass straight to the activity; the int results are whatever the activity returns.
	 */
	public static void ads_start(String _appid, int _consent)
	{
		hive_activity.ads_start(_appid, _consent);
	}
	
	public static void ads_cache(int _adtype)
	{
		hive_activity.ads_cache(_adtype);
	}
	
	public static int ads_canshow(int _adtype)
	{
		return hive_activity.ads_canshow(_adtype);
	}
	
	public static int ads_show(int _adtype)
	{
		return hive_activity.ads_show(_adtype);
	}
	
	public static int ads_adloaded(int _adtype)
	{
		return hive_activity.ads_adloaded(_adtype);
	}
	
	public static boolean sensor_register(int _type)
	{
		// With no sensor listener, register reports false, unregister does nothing and read
		// returns "".
		if (hive_activity.mSensorListener != null)
		{
			return hive_activity.mSensorListener.registerSensor(_type);
		}
		return false;
	}
	
	public static void sensor_unregister(int _type)
	{
		if (hive_activity.mSensorListener != null)
		{
			hive_activity.mSensorListener.unregisterSensor(_type);
		}
	}
	
	public static String sensor_read(int _type)
	{
		if (hive_activity.mSensorListener != null)
		{
			return hive_activity.mSensorListener.readSensor(_type);
		}
		return "";
	}

	/**
	 * Queues the stored SKU with HiveMarket and then applies the queued purchases, in that order.
	 */
	static class MarketPurchase implements Runnable
	{
		private String sku;
		public MarketPurchase(String _sku)
		{
			sku = _sku;
		}
		public void run()
		{
			HiveMarket.queuePurchase(sku);
			HiveMarket.applyPurchases();
		}
	}
	
	/**
	 * market_makepurchase only stores the request here; the purchase runs when something calls
	 * this Runnable.
	 */
	public static MarketPurchase currentPurchase = null;
	
	// Analytics
	private static ArrayList<Runnable> analytics_queue = new ArrayList<Runnable>();
	/**
	 * True while an AnalyticsTask is draining analytics_queue; both are read and written only
	 * inside hive_activity's monitor.
	 */
	private static boolean analytics_lock = false;
	
	private static class AnalyticsTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// If another drain is already running, this task exits, and the running drain's
			// finally block posts a new one for anything queued meanwhile.
			synchronized (hive_activity)
			{
				if (analytics_lock == true)
					return null;
				
				analytics_lock = true;				
			}
			
			try
			{
				// Make a list of procedures for executions
				ArrayList<Runnable> proclist = new ArrayList<Runnable>();
				
				// Copy the items to be executed to a buffer
				synchronized (hive_activity)
				{
					// Copies the queue and clears it while holding the lock, so the analytics
					// calls below run without it and callers can still enqueue without waiting.
					for (int i = 0; i < analytics_queue.size(); i++)
					{
						proclist.add(analytics_queue.get(i));
					}
					analytics_queue.clear();
				}
				
				// Execute all buffered runnables
				for (int i = 0 ; i< proclist.size(); i++)
				{
					// Runnables run in FIFO order on the AsyncTask's background thread, so a
					// queued AnalyticsStart sets up the tracker before later views or events use
					// it.
					proclist.get(i).run();
				}
			}
			finally
			{
				// Resets the flag even if a runnable throws, so later analytics calls can still
				// start a drain.
				synchronized (hive_activity)
				{
					analytics_lock = false;
					// Entries queued after the copy found the flag set and posted no drain.
					if (!analytics_queue.isEmpty())
						hive_activity.runOnUiThread(new AnalyticsRun());
				}
			}
			return null;
		}
	}
	
	/**
	 * Posted to the UI thread because AsyncTask.execute is meant to be called from there.
	 */
	private static class AnalyticsRun implements Runnable
	{
		public void run()
		{
			new AnalyticsTask().execute();
		}
	}
	
	private static class AnalyticsStart implements Runnable
	{
		private String ua;
		public AnalyticsStart(String _ua)
		{
			ua = _ua;
		}
		public void run()
		{
			// Creates the analytics singleton and a tracker for the given tracking id; the view,
			// event and dispatch runnables log an error instead of sending if this has not run
			// first.
			hive_activity.analytics = GoogleAnalytics.getInstance(hive_activity);
            hive_activity.tracker = hive_activity.analytics.newTracker(ua);

            // Dispatch every 10 seconds
            hive_activity.analytics.setLocalDispatchPeriod(10);
            // Turns on automatic exception reporting, IP anonymisation and activity tracking for
            // this tracker.
            hive_activity.tracker.enableExceptionReporting(true);
            hive_activity.tracker.setAnonymizeIp(true);
            hive_activity.tracker.enableAutoActivityTracking(true);                
		}
	}

	private static class AnalyticsTrackView implements Runnable
	{
		private String url;
		public AnalyticsTrackView(String _url)
		{
			url = _url;
		}
		public void run()
		{
			if (hive_activity.tracker != null)
			{
				// Sends a screen-view hit with _url as the screen name.
				hive_activity.tracker.setScreenName(url);
				hive_activity.tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
			else
			{
				Log.e(HiveView.TAG, "Calling Analytics TrackView on uninitialized object");
			}
		}
	}

	private static class AnalyticsTrackEvent implements Runnable
	{
		private String category;
		private String action;
		private String label;
		private int value;
		
		public AnalyticsTrackEvent(String _category, String _action, String _label, int _value)
		{
			category = _category;
			action = _action;
			label = _label;
			value = _value;
		}
		public void run()
		{
			if (hive_activity.tracker != null)
			{
				// Sends one event hit with the stored category, action, label and value.
				hive_activity.tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value).build());
			}
			else
			{
				Log.e(HiveView.TAG, "Calling Analytics TrackEvent on uninitialized object");
			}		
		}
	}
	
	private static class AnalyticsAddItem implements Runnable
	{
		private String orderid;
		private String itemsku;
		private String itemname;
		private String itemcategory;
		private double cost;
		private long quantity;
		public AnalyticsAddItem(String _orderid, String _itemsku, String _itemname, String _itemcategory, double _cost, long _quantity)
		{
			orderid = _orderid;		
			itemsku = _itemsku;
			itemname = _itemname;
			itemcategory = _itemcategory;
			cost = _cost;
			quantity = _quantity;
		}
		public void run()
		{
			Log.e(HiveView.TAG, "Calling Analytics AddItem not implemented");			
		}
	}
	
	private static class AnalyticsAddTransaction implements Runnable
	{
		double total;
		double totaltax;
		double shippingcost;
		String orderid;
		String storename;
		public AnalyticsAddTransaction(String _orderid, String _storename, double _total, double _totaltax, double _shippingcost)
		{
			orderid = _orderid;
			storename = _storename;
			total = _total;
			totaltax = _totaltax;
			shippingcost = _shippingcost;
		}
		public void run()
		{
			Log.e(HiveView.TAG, "Calling Analytics AddTransaction not implemented");			
		}
	}

	private static class AnalyticsDispatch implements Runnable
	{
		public void run()
		{
			if (hive_activity.analytics != null)
			{
				// Sends hits that are still held locally now instead of waiting for the 10-second
				// period.
				hive_activity.analytics.dispatchLocalHits();
			}
			else
			{
				Log.e(HiveView.TAG, "Calling Analytics Dispatch on uninitialized object");
			}
		}
	}

	/**
	 * Each analytics_* call appends under the lock and posts a drain only when none is running; a
	 * drain posted while one is already running is harmless, because it either sees the flag set
	 * or finds an empty queue.
	 */
	public static void analytics_start(String _ua)
	{
		synchronized (hive_activity)
		{
			analytics_queue.add(new AnalyticsStart(_ua));
			if (analytics_lock == false)
			{
				hive_activity.runOnUiThread(new AnalyticsRun());
			}
		}
	}
	
	public static void analytics_trackview(String _url)
	{
		synchronized (hive_activity)
		{
			analytics_queue.add(new AnalyticsTrackView(_url));
			if (analytics_lock == false)
			{
				hive_activity.runOnUiThread(new AnalyticsRun());
			}
		}
	}
	
	public static void analytics_trackevent(String _category, String _action, String _label, int _value)
	{
		synchronized (hive_activity)
		{
			analytics_queue.add(new AnalyticsTrackEvent(_category, _action, _label, _value));
			if (analytics_lock == false)
			{
				hive_activity.runOnUiThread(new AnalyticsRun());
			}
		}
	}
	
	public static void analytics_additem(String _orderid, String _itemsku, String _itemname, String _itemcategory, double _cost, long _quantity)
	{
		synchronized (hive_activity)
		{
		}
	}
	
	public static void analytics_addtransaction(String _orderid, String _storename, double _total, double _totaltax, double _shippingcost)
	{
		synchronized (hive_activity)
		{
		}
	}	
	
	public static void analytics_dispatch()
	{
		synchronized (hive_activity)
		{
			analytics_queue.add(new AnalyticsDispatch());
			if (analytics_lock == false)
			{
				hive_activity.runOnUiThread(new AnalyticsRun());
			}
		}
	}
    
	// Purchasing mechanism //
	
	public static int market_makepurchase(String _sku)
	{
		// Always returns 1; the purchase is only recorded, not started.
		currentPurchase = new MarketPurchase(_sku);
		return 1;
	}
	
	public static int market_ispurchased(String _sku)
	{
		if (HiveMarket.isPurchased(_sku))
		{
			return 1;
		}
		return 0;		
	}
	
	public static int market_hasbilling()
	{
		// Converts HiveMarket's billing flag to 1 or 0 for the native side.
		return HiveMarket.billingConnected == true ? 1 : 0;
	}
	
	public static int market_loadstore(String _skus)
	{
		// Reports the store load result to the engine as purchaseAction 6 on success and 5 on
		// failure, and also returns 1 or 0.
		if (HiveMarket.loadMarket(_skus))
		{
			HiveLib.purchaseAction(6);
			return 1;
		}
		else
		{
			HiveLib.purchaseAction(5);
			return 0;
		}
	}
	
	public static String market_getprice(String _sku)
	{
		return HiveMarket.getPrice(_sku);
	}
	
	public static String market_getlocale()
	{
		return HiveMarket.getLocale();
	}
	
	public static void notification_set(String title, String content, int delay, int notificationId, String url, int repeat)
	{
		if (hive_activity == null)
			Log.e(HiveView.TAG, "Failed to set notification, Activity is NULL");
		else
			hive_activity.setNotification(title, content, delay * 1000, notificationId, url, repeat);
	}
	
	public static void notification_cancel(int notificationId)
	{
		if (hive_activity == null)
			Log.e(HiveView.TAG, "Failed to cancel notification, Activity is NULL");
		else
			hive_activity.cancelNotification(notificationId);
	}
	
	// Games Services mechanism //
	
	public static void play_start()
	{
		// Games-service calls forward to the activity with no null check and return its results
		// unchanged.
		hive_activity.play_start();
	}
	
	public static int play_login()
	{
		return hive_activity.play_signIn();
	}
	
	public static int play_logout()
	{
		return hive_activity.play_signOut();
	}
	
	public static int play_isLoggedIn()
	{
		// Converts the activity's boolean sign-in state to 1 or 0.
		return hive_activity.play_isSignedIn() == true ? 1 : 0;
	}
	
	public static String play_getPlayerName()
	{
		return hive_activity.play_getPlayerName();
	}
	
	public static int play_submitScore(String leaderboardId, int rc, int finalScore)
	{
		return hive_activity.play_submitScore(leaderboardId, rc, finalScore);
	}
	
	
	public static int play_showLeaderboard(String leaderboardId, int rc, int timeSpan, int collection)
	{
		return hive_activity.play_showLeaderboard(leaderboardId, rc, timeSpan, collection);
	}
	
	public static int play_loadPlayerScore(String leaderboardId, int rc, int timeSpan, int collection)
	{
		return hive_activity.play_loadPlayerScore(leaderboardId, rc, timeSpan, collection);
	}
	
	public static int play_loadTopScores(String leaderboardId, int rc, int timeSpan, int collection, int maxResults)
	{
		return hive_activity.play_loadTopScores(leaderboardId, rc, timeSpan, collection, maxResults);
	}
}
