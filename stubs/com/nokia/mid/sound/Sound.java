/*
 * Stand-in for the phone's tone player, com.nokia.mid.sound.Sound from the Nokia UI API, which no
 * registry serves. It keeps the tone data and whether it is playing, and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {
	private byte[] data;
	private int type;
	private boolean playing;

	public Sound(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void play(int loop) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
