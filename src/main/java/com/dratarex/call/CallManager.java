package com.dratarex.call;

import c.a.a.a.b.c_2;
import c.a.a.a.c.e_2;

import com.dratarex.listener.ImEventListener;
import com.dratarex.notify.DatabaseManager;
import com.dratarex.timer.TimerManager;

public class CallManager {

	private boolean running;
	private static volatile CallManager instance;
	private Object lock = new Object();
	private c_2 engine;

	private c.a.a.a.b.a_2 connection;
	private e_2 channel;

	private ImEventListener chatSession;

	private int state;// 通话状态.

	public static void setState(int state) {
		CallManager mgr = getInstance();
		if (null != mgr) {
			mgr.state = state;
		}
	}

	public synchronized static CallManager getInstance() {

		return instance;
	}

	/**
	 * Tears down in order: the channel is detached from the connection before the connection is
	 * closed, then the engine is released.
	 */
	public void release() {
		synchronized (lock) {
			running = false;

			TimerManager.getInstance().release();

			if (channel != null) {
				if (connection != null) {
					channel.a(connection);
				}
				channel = null;
			}
			if (connection != null) {
				connection.k();
				connection = null;
			}
			if (engine != null) {
				engine.a();
				engine = null;
			}

			// Run state 0 is stored only when a chat session was attached.
			if (chatSession != null) {
				DatabaseManager.getInstance().saveRunState(0);
			}

			if (chatSession != null) {
				chatSession = null;
			}
			// After this, getInstance() and setState() see null until a new instance is assigned.
			instance = null;
		}
	}

}
