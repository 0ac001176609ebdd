/*
 * Checks that a screenshot is written only by the next frame, at the surface size and only once.
 * It also checks that sensor readings come through as text until the listener is removed, and that
 * an absent sensor is refused.
 */
package com.priverio.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ScreenshotSensorTest extends ShellTest
{
	@Test
	public void nextFrameIsWrittenAsPng() throws Exception
	{
		File file = new File(activity.getFilesDir(), "shot.png");
		// Sets the size the frame is read back at.
		activity.mView.mRenderer.onSurfaceChanged(null, 40, 30);
		HiveLib.takeScreenshot(file.getPath());
		// Nothing is written until a frame is drawn.
		assertFalse(file.exists());
		activity.mView.mRenderer.onDrawFrame(null);
		BufferedImage image = ImageIO.read(file);
		assertEquals(40, image.getWidth());
		assertEquals(30, image.getHeight());
		assertTrue(file.delete());
		// The path was cleared, so this frame writes nothing.
		activity.mView.mRenderer.onDrawFrame(null);
		assertFalse(file.exists());
	}

	@Test
	public void sensorValuesAreReadUntilUnregistered()
	{
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		assertTrue(HiveLib.sensor_register(Sensor.TYPE_ACCELEROMETER));
		assertEquals("", HiveLib.sensor_read(Sensor.TYPE_ACCELEROMETER));
		// The values are joined with ';' as onSensorChanged writes them.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 9.8f, 0f}).build());
		assertEquals("0.5;9.8;0.0", HiveLib.sensor_read(Sensor.TYPE_ACCELEROMETER));
		HiveLib.sensor_unregister(Sensor.TYPE_ACCELEROMETER);
		assertFalse(sensors.hasListener(activity.mSensorListener, accelerometer));

		// No gyroscope was added, so registering fails and reading gives "".
		assertFalse(HiveLib.sensor_register(Sensor.TYPE_GYROSCOPE));
		assertEquals("", HiveLib.sensor_read(Sensor.TYPE_GYROSCOPE));
	}
}
