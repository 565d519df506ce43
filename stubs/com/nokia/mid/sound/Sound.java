// Stand-in for the Nokia UI API's Sound (the phone's sound device): it makes no sound.
package com.nokia.mid.sound;

public class Sound {
	public Sound(byte[] data, int type) {
	}

	public void play(int loops) {
	}

	public void stop() {
	}
}
