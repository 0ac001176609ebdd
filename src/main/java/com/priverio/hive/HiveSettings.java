/*
 * Holds mutable display, multisampling and script settings that other code reads and writes
 * directly. mapX and mapY scale coordinates by the window factors, and getScriptParams appends the
 * creation parameters when asked.
 */
package com.priverio.hive;

public class HiveSettings
{
	String pakname = "";
	
	// Multisampling level, 0 is off
	public int msaa = 0;
	
	// Resolution settings
	public boolean bUseOriginalSurfaceResolution = true;
	public boolean bSurface32bit = false;
	public int win_width = 0;
	public int win_height = 0;
	public float win_xform = 1.0f;
	public float win_yform = 1.0f;
	
	// Scripting	
	public String script_params = "";
	public String script_createparams = "";
	public String script_url = "";
	
	public boolean bForceHDMI = false;
	
	public boolean isForceHDMI()
	{
		return bForceHDMI;
	}
	
	/**
	 * Scales by the window factor; for example, with win_xform 0.5, x 800 maps to 400.
	 */
	public float mapX(float _x)
	{
		return _x * win_xform;
	}

	public float mapY(float _y)
	{
		return _y * win_yform;
	}
	
	/**
	 * Appends the create-only parameters after the common ones: "a" and "b" give "ab" when _create
	 * is true and "a" otherwise.
	 */
	public String getScriptParams(boolean _create)
	{
		if (_create == true)
		{
			return script_params + script_createparams;
		}
		else
		{
			return script_params;
		}
	}
	
	
	public String getUrl()
	{
		return script_url;
	}
	
	public void registerPackage(String _pakname)
	{
		pakname = _pakname;
	}
}
