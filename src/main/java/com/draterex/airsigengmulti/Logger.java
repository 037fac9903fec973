package com.draterex.airsigengmulti;

import android.util.Log;

public class Logger
{
	public Logger()
	{
	}

	public void log(Exception e)
	{
		Log.e("ASEngine", String.valueOf(e.getMessage()), e);
	}
}
