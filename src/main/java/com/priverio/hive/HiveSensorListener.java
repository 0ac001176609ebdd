/*
 * Keeps the latest reading of each registered sensor type as text for the engine to poll.
 * registerSensor listens to the type's default sensor, onSensorChanged replaces that type's string
 * on every event, and readSensor returns it. Values stay readable after unregistering, as nothing
 * removes them.
 */
package com.priverio.hive;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens to the device's default sensor of each Android sensor type that the engine registers,
 * and keeps the latest values for it to read.
 */
public class HiveSensorListener implements SensorEventListener
{
	/**
	 * Between the values that readSensor returns, e.g. "0.5;9.8;0.0".
	 */
	public static final String SEPARATOR = ";";

	private SensorManager mSensorManager;
	/**
	 * Concurrent because events arrive on the sensor manager's thread while the engine may read
	 * from another; there is one entry per type, and the last event wins.
	 */
	private Map<Integer, String> mValues = new ConcurrentHashMap<Integer, String>();

	public HiveSensorListener(Context context)
	{
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Returns false where the device has no sensor of that type.
	 */
	public boolean registerSensor(int type)
	{
		Sensor sensor = mSensorManager.getDefaultSensor(type);
		// Also false where the manager refuses the listener.
		return sensor != null && mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void unregisterSensor(int type)
	{
		Sensor sensor = mSensorManager.getDefaultSensor(type);
		if (sensor != null)
			mSensorManager.unregisterListener(this, sensor);
	}

	/**
	 * Returns "" until the sensor has sent values.
	 */
	public String readSensor(int type)
	{
		String values = mValues.get(type);
		return values == null ? "" : values;
	}

	public void onSensorChanged(SensorEvent event)
	{
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < event.values.length; i++)
		{
			if (i > 0)
				values.append(SEPARATOR);
			// Floats print as Java writes them, e.g. 9.8 and 0.0.
			values.append(event.values[i]);
		}
		mValues.put(event.sensor.getType(), values.toString());
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
