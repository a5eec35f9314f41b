package com.dratarex.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;

import c.a.a.a.b.c_2;
import c.a.a.a.c.e_2;

import com.dratarex.listener.ImEventListener;
import com.dratarex.notify.DatabaseManager;
import com.dratarex.timer.TimerManager;

public class CallManager {

	/** The ringback tone the caller hears while the other side is rung. */
	public static final int OUTGOING_RINGTONE = 0;
	/** The phone's ringtone, for a call coming in. */
	public static final int INCOMING_RINGTONE = 1;
	/** The ring of an outgoing call. */
	public static final int ringType = OUTGOING_RINGTONE;

	private static MediaPlayer ringPlayer;
	private static ToneGenerator ringbackTone;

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
		if (instance == null) {
			instance = new CallManager();
		}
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
			// After this, the next getInstance() or setState() creates a new instance.
			instance = null;
		}
	}

	/**
	 * Starts the ring of a call, replacing one that rings: INCOMING_RINGTONE loops the phone's
	 * ringtone (only when the ringer is in normal mode), any other type plays the ringback tone on
	 * the voice-call stream. It goes on until stop().
	 */
	public static synchronized void start(Context context, int type) {
		stop();
		if (type == INCOMING_RINGTONE) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				return;
			}
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
			if (uri == null) {
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
			MediaPlayer player = new MediaPlayer();
			try {
				player.setAudioStreamType(AudioManager.STREAM_RING);
				player.setDataSource(context, uri);
				player.setLooping(true);
				player.prepare();
				player.start();
				ringPlayer = player;
			} catch (Exception e) {
				e.printStackTrace();
				player.release();
			}
		} else {
			try {
				ringbackTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
				ringbackTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
			} catch (RuntimeException e) {
				// The tone generator can't be had while the audio system is busy.
				e.printStackTrace();
				ringbackTone = null;
			}
		}
	}

	/** Silences the ring; nothing happens when none rings. */
	public static synchronized void stop() {
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer.release();
			ringPlayer = null;
		}
		if (ringbackTone != null) {
			ringbackTone.stopTone();
			ringbackTone.release();
			ringbackTone = null;
		}
	}
}
