/*
 * Carries a titled list of equalizer bands through a Parcel. writeToParcel writes the title, the
 * unit, the band count and then five ints per band, and CREATOR reads them back in that same
 * order, so the two must change together.
 */
package com.talvovo.microphone.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled set of equalizer bands with the unit they are shown in. It crosses the AIDL interface.
 */
public class EqualizerBands implements Parcelable {
	public String title;
	public String unit;
	public List<EqualizerBand> bands = new ArrayList<EqualizerBand>();

	public EqualizerBands(String title, String unit) {
		this.title = title;
		this.unit = unit;
	}

	public static final Parcelable.Creator<EqualizerBands> CREATOR = new Parcelable.Creator<EqualizerBands>() {
		public EqualizerBands createFromParcel(Parcel in) {
			EqualizerBands bands = new EqualizerBands(in.readString(), in.readString());
			// The count written by writeToParcel drives the loop, and a count of 0 reads no bands.
			// Each band's shorts were widened to int on writing and are narrowed back here in
			// band, level, min, max, centerFreq order.
			for (int i = in.readInt(); i > 0; i--) {
				bands.bands.add(new EqualizerBand((short) in.readInt(), (short) in.readInt(),
						(short) in.readInt(), (short) in.readInt(), in.readInt()));
			}
			return bands;
		}

		public EqualizerBands[] newArray(int size) {
			return new EqualizerBands[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(unit);
		out.writeInt(bands.size());
		for (EqualizerBand b : bands) {
			out.writeInt(b.band);
			out.writeInt(b.level);
			out.writeInt(b.min);
			out.writeInt(b.max);
			out.writeInt(b.centerFreq);
		}
	}
}
