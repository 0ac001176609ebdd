package stub.ads;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for an ad network's SDK (ad services are not rebuilt here), with only what HiveActivity
 * calls. A request fills at once with a blank ad; showing a loaded ad opens and closes it. Each
 * step is logged under TAG and told to the listener.
 */
public class AdNetwork
{
	public static final String TAG = "AdNetwork";

	public interface Listener
	{
		void onAdLoaded(int type);

		void onAdClosed(int type);
	}

	private final Listener mListener;
	private final Set<Integer> mLoaded = new HashSet<Integer>();

	public AdNetwork(String appId, int consent, Listener listener)
	{
		mListener = listener;
		Log.i(TAG, "started for " + appId + ", consent " + consent);
	}

	public synchronized void load(int type)
	{
		mLoaded.add(type);
		Log.i(TAG, "blank ad of type " + type + " loaded");
		mListener.onAdLoaded(type);
	}

	public synchronized boolean isLoaded(int type)
	{
		return mLoaded.contains(type);
	}

	/**
	 * Returns false when no ad of that type is loaded; a shown ad is used up.
	 */
	public synchronized boolean show(int type)
	{
		if (!mLoaded.remove(type))
			return false;
		Log.i(TAG, "blank ad of type " + type + " opened and closed");
		mListener.onAdClosed(type);
		return true;
	}
}
