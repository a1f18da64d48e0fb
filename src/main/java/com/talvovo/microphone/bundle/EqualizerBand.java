package com.talvovo.microphone.bundle;

/**
 * One equalizer band and its level in millibels; 0 is flat. min and max are the band's range.
 */
public class EqualizerBand {
	public short band;
	public short level;
	public short min;
	public short max;
	public int centerFreq;

	public EqualizerBand(short band, short level, short min, short max, int centerFreq) {
		this.band = band;
		this.level = level;
		this.min = min;
		this.max = max;
		this.centerFreq = centerFreq;
	}
}
