/*
 * Hosts the GL surface the renderer draws on and passes input to HiveLib. Touches go as the masked
 * action and the first pointer's position, mapped through the settings; keys go as code, action,
 * meta state, repeat count and down time. The view poses as a text editor that takes no text, so
 * the soft keyboard sends plain key events.
 */
package com.priverio.hive;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The game view: its renderer drives the engine, and touches and keys, the soft keyboard's too,
 * are handed to HiveLib.
 */
public class HiveView extends GLSurfaceView
{
	public static final String TAG = HiveLog.TAG;

	public HiveRenderer mRenderer;
	private HiveSettings mSettings;

	public HiveView(Context context, HiveSettings settings)
	{
		super(context);
		mSettings = settings;
		// Must come before setRenderer; it gives the engine an OpenGL ES 2 context.
		setEGLContextClientVersion(2);
		mRenderer = new HiveRenderer(this, settings);
		setRenderer(mRenderer);
		setFocusable(true);
		// Being focusable lets keyboard_show's requestFocus land on this view.
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		HiveLib.touch(event.getActionMasked(), mSettings.mapX(event.getX()), mSettings.mapY(event.getY()));
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private void key(KeyEvent event)
	{
		HiveLib.key(event.getKeyCode(), event.getAction(), event.getMetaState(), event.getRepeatCount(), (int) event.getDownTime());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		key(event);
		// The engine sees the key, and the default handling still runs.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		key(event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCheckIsTextEditor()
	{
		return true;
	}

	/**
	 * A connection with no text, so the soft keyboard sends its keys as key events.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		outAttrs.inputType = InputType.TYPE_NULL;
		return new BaseInputConnection(this, false);
	}
}
