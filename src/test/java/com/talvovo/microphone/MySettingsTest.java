/*
 * Checks MySettings round trips: supported rates stored per channel config, stored equalizer
 * levels applied onto a bands object, the tuner percentage cut of a fragment size, and
 * EqualizerBands through a Parcel. Reads often use a new MySettings to show the values were
 * persisted, not only held by the instance.
 */
package com.talvovo.microphone;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;

import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySettingsTest {
	private final Context c = RuntimeEnvironment.getApplication();
	private final MySettings s = new MySettings(c);

	@Test
	public void supportedRatesAreKeptPerChannelConfig() {
		// Nothing stored reads back as null.
		assertNull(s.getSupportedRates(1));
		s.setSupportedRates(Arrays.asList(8000, 44100), 1);
		// Storing null for config 0 leaves config 1's list alone, and config 0 then reads as null.
		s.setSupportedRates(null, 0);
		assertEquals(Arrays.asList(8000, 44100), new MySettings(c).getSupportedRates(1));
		assertNull(s.getSupportedRates(0));
	}

	@Test
	public void equalizerLevelsAreReadOnlyForStoredBands() {
		EqualizerBands bands = new EqualizerBands("x", "mb");
		bands.bands.add(new EqualizerBand((short) 0, (short) 5, (short) -1500, (short) 1500, 60000));
		bands.bands.add(new EqualizerBand((short) 1, (short) 7, (short) -1500, (short) 1500, 230000));
		// Only band 1 has a stored level, so band 0 keeps its 5 while band 1 becomes -300; title
		// and unit are replaced with "Rock" and "db" although the object started with "x" and
		// "mb".
		s.setEqualizerLevel("Rock", 1, -300);
		s.getEqualizerLevels(c, bands);
		assertEquals("Rock", bands.title);
		assertEquals("db", bands.unit);
		assertEquals(5, bands.bands.get(0).level);
		assertEquals(-300, bands.bands.get(1).level);
	}

	@Test
	public void tunerValueTakesPercentOffTheFragment() {
		assertEquals(1000, s.getFragmentSize(1000));
		// With no tuner value the size is unchanged; at 25, 1000 loses 250 and gives 750.
		s.setTunerValue(25);
		assertEquals(750, s.getFragmentSize(1000));
	}

	@Test
	public void equalizerBandsCrossAParcel() {
		EqualizerBands bands = new EqualizerBands("Jazz", "db");
		bands.bands.add(new EqualizerBand((short) 3, (short) -200, (short) -1500, (short) 1500, 910000));
		Parcel p = Parcel.obtain();
		bands.writeToParcel(p, 0);
		// Rewinds to the start so the creator reads from the first byte written.
		p.setDataPosition(0);
		EqualizerBands read = EqualizerBands.CREATOR.createFromParcel(p);
		assertEquals("Jazz", read.title);
		EqualizerBand b = read.bands.get(0);
		assertArrayEquals(new int[] {3, -200, -1500, 1500, 910000}, new int[] {b.band, b.level, b.min, b.max, b.centerFreq});
	}
}
