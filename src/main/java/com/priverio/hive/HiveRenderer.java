/*
 * Drives the engine from the GL thread. When the surface is created, the engine is created and
 * started at the settings' window size, or at the view's own size where the setting is 0. Each
 * frame steps the engine, then writes a requested screenshot and hands any purchase the engine
 * queued to the UI thread. The size from onSurfaceChanged is kept for reading back pixels.
 */
package com.priverio.hive;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs on the view's GL thread: creates and starts the engine with the game's HiveSettings, steps
 * it each frame, and after a frame runs what the engine asked for during it.
 */
public class HiveRenderer implements GLSurfaceView.Renderer
{
	private HiveView mView;
	private HiveSettings mSettings;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Set from other threads and read on the GL thread, hence volatile; a path, once set, is used
	 * by one frame only.
	 */
	private volatile String mScreenshotPath = null;

	public HiveRenderer(HiveView view, HiveSettings settings)
	{
		mView = view;
		mSettings = settings;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		int width = mSettings.win_width > 0 ? mSettings.win_width : mView.getWidth();
		int height = mSettings.win_height > 0 ? mSettings.win_height : mView.getHeight();
		HiveLib.create("", "", mSettings.getScriptParams(true), width, height, mSettings.getUrl(), mSettings.msaa > 0, "", "");
		HiveLib.start();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		mWidth = width;
		mHeight = height;
		HiveLib.onSurfaceChanged(width, height);
	}

	public void onDrawFrame(GL10 gl)
	{
		HiveLib.step();
		// Runs after step, so the picture holds this frame; pixels can only be read here, where
		// the GL context is current.
		if (mScreenshotPath != null)
		{
			writeScreenshot(mScreenshotPath);
			mScreenshotPath = null;
		}
		if (HiveLib.currentPurchase != null)
		{
			// The purchase flow needs the UI thread; each queued purchase is posted once and then
			// cleared.
			HiveLib.hive_activity.runOnUiThread(HiveLib.currentPurchase);
			HiveLib.currentPurchase = null;
		}
	}

	/**
	 * The next frame is written to the path as a PNG.
	 */
	public void take_screenshot(String path)
	{
		mScreenshotPath = path;
	}

	private void writeScreenshot(String path)
	{
		ByteBuffer buffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
		GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		int[] pixels = new int[mWidth * mHeight];
		for (int y = 0; y < mHeight; y++)
		{
			for (int x = 0; x < mWidth; x++)
			{
				// GL's rows start at the bottom of the screen
				int i = ((mHeight - 1 - y) * mWidth + x) * 4;
				// Bytes come as R, G, B, A, so 10 20 30 FF becomes ARGB 0xFF102030; with a height
				// of 30, image row 0 reads GL row 29.
				pixels[y * mWidth + x] = Color.argb(buffer.get(i + 3) & 0xff, buffer.get(i) & 0xff, buffer.get(i + 1) & 0xff, buffer.get(i + 2) & 0xff);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(path))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (Exception e)
		{
			Log.e(HiveView.TAG, "Could not write screenshot: " + path);
			Log.e(HiveView.TAG, e.toString());
		}
	}
}
