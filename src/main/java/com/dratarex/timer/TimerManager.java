/*
 * Keeps one lazily created java.util.Timer behind a singleton. release cancels that timer and
 * clears both statics, so the next getInstance starts a new timer.
 */
package com.dratarex.timer;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager
{
	private static Timer timer = null;
	private static TimerManager instance = null;

	private static TimerTask pendingTask = null;

	private TimerManager()
	{
		if (timer == null)
			timer = new Timer();
	}

	public static TimerManager getInstance()
	{
		if (instance == null)
			instance = new TimerManager();
		return instance;
	}

	public void release()
	{
		if (instance == null)
			return;
		synchronized (instance)
		{
			if (pendingTask != null)
				pendingTask = null;
			if (timer != null)
			{
				try
				{
					timer.cancel();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			timer = null;
			instance = null;
		}
	}

}
