/*
 * Only records calls and keeps no engine state, so step answers true whatever came before. The
 * actions sent to the engine only land in calls, which each test must clear itself.
 */
package stub.engine;

import android.util.Log;

import com.priverio.hive.HiveLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native engine libhiveshell, which is not rebuilt here: a Robolectric shadow of
 * HiveLib, named in robolectric.properties. Robolectric then skips HiveLib's loadLibrary and sends
 * its native methods here. Each call is recorded, in order, as its name and arguments, e.g.
 * "onSurfaceChanged [320, 480]", and logged under TAG; step() answers true.
 */
@Implements(HiveLib.class)
public class ShadowHiveLib
{
	public static final String TAG = "HiveEngine";

	public static final List<String> calls = new ArrayList<String>();

	private static void record(String name, Object... args)
	{
		String call = name + " " + Arrays.toString(args);
		synchronized (calls)
		{
			calls.add(call);
		}
		Log.i(TAG, call);
	}

	@Implementation
	public static void create(String orientation, String graphics, String script, int win_width, int win_height, String startmap_js, boolean multisample, String market_skus, String config)
	{
		record("create", orientation, graphics, script, win_width, win_height, startmap_js, multisample, market_skus, config);
	}

	@Implementation
	public static void start()
	{
		record("start");
	}

	@Implementation
	public static void pause()
	{
		record("pause");
	}

	@Implementation
	public static void resume()
	{
		record("resume");
	}

	@Implementation
	public static void touch(int action, float first_x, float first_y)
	{
		record("touch", action, first_x, first_y);
	}

	@Implementation
	public static void key(int keycode, int action, int metastate, int repeatcount, int downtime)
	{
		record("key", keycode, action, metastate, repeatcount, downtime);
	}

	@Implementation
	public static void onLowMemory()
	{
		record("onLowMemory");
	}

	@Implementation
	public static void stop()
	{
		record("stop");
	}

	@Implementation
	public static void onSurfaceChanged(int width, int height)
	{
		record("onSurfaceChanged", width, height);
	}

	@Implementation
	public static void onBackPressed()
	{
		record("onBackPressed");
	}

	@Implementation
	public static boolean step()
	{
		record("step");
		return true;
	}

	@Implementation
	public static void purchaseAction(int action)
	{
		record("purchaseAction", action);
	}

	@Implementation
	public static void adAction(int action, int adtype)
	{
		record("adAction", action, adtype);
	}

	@Implementation
	public static void metagameAction(int action, String text)
	{
		record("metagameAction", action, text);
	}
}
