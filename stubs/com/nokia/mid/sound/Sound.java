/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: it takes the place of the
 * phone's speaker. It keeps the state that play, stop and release give it and plays nothing.
 * Only the members SoundPlayer calls are here.
 */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	public static final int SOUND_UNINITIALIZED = 3;

	private int state;

	public Sound(byte[] data, int type) {
		if (type != FORMAT_TONE) {
			throw new IllegalArgumentException("Unsupported format");
		}
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}

	/**
	 * The loop count is ignored here, so the state stays playing until stop or release. The
	 * phone's Sound returns to stopped by itself once the given loops end.
	 */
	public void play(int loop) {
		if (state != SOUND_UNINITIALIZED) {
			state = SOUND_PLAYING;
		}
	}

	public void stop() {
		if (state == SOUND_PLAYING) {
			state = SOUND_STOPPED;
		}
	}

	public void release() {
		state = SOUND_UNINITIALIZED;
	}

	public void setGain(int gain) {
		// Nothing is played, so the volume is not kept.
	}
}
