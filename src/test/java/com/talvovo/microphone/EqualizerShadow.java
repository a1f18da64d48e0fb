/*
 * Robolectric shadow for Equalizer that answers the parameter queries listed in its switch with
 * fixed values and passes any other query to ShadowEqualizer.
 */
package com.talvovo.microphone;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

// Robolectric answers unset Equalizer parameters with 4 bytes; this gives 2 bands, 2 presets
@Implements(Equalizer.class)
public class EqualizerShadow extends ShadowEqualizer {
	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
		// Reads with absolute offsets from a duplicate, so the caller's buffer keeps its position;
		// a duplicate does not inherit byte order, hence the explicit native order.
		ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
		// The first int selects the answer; a second int, present only when the buffer is longer
		// than 4 bytes, is its argument, otherwise 0.
		int arg = p.limit() > 4 ? p.getInt(4) : 0;
		ByteBuffer v = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
		switch (p.getInt(0)) {
		case 0: case 7: return Optional.of(v.putShort(0, (short) 2).limit(2));
		case 1: return Optional.of(v.putShort(0, (short) -1500).putShort(2, (short) 1500).limit(4));
		// Argument 0 gives 100, argument 1 gives 200.
		case 2: return Optional.of(v.putShort(0, (short) (arg * 100 + 100)).limit(2));
		// Argument 0 gives 60000, argument 1 gives 1060000.
		case 3: return Optional.of(v.putInt(0, arg * 1000000 + 60000).limit(4));
		case 9: return Optional.of(v.putShort(2, (short) 2).putShort(4, (short) 100).putShort(6, (short) 200).limit(8));
		// Answers the bytes of "P" and the argument, so argument 1 gives "P1"; position is reset
		// to 0 while the limit stays at 32, the rest being zero bytes.
		case 8: return Optional.of(v.put(("P" + arg).getBytes()).position(0));
		}
		return super.getDefaultParameter(param);
	}
}
