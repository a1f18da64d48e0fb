package com.talvovo.microphone.herlpers;

/**
 * Told by AudioFocusHelper when the audio focus is gained or lost.
 */
public interface MusicFocusable {
	void onGainedAudioFocus();

	void onLostAudioFocus(boolean canDuck);
}
