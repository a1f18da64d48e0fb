package com.talvovo.microphone;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.raltania.livemicrophone.R;

/**
 * Plays the microphone: 16-bit PCM read from an AudioRecord is multiplied by gain / 32, clipped,
 * and written as stereo bytes with the left and right volume to an AudioTrack. Gain, volume and
 * fragment act on the running loop; the other settings at the next start. The status listener is
 * called on the main thread.
 */
public class Speak2MicThread implements Runnable {

	public interface Speak2MicStatusListner {
		void onStart();

		void onSessionChange(int session);

		void onError(int errorCode, String error);

		void onError(int errorCode, int errorMsgRes);

		void onComplete();
	}

	public static final int ERROR_RECORDER = 1;
	public static final int ERROR_TRACK = 2;

	private Thread.UncaughtExceptionHandler mOnCrash;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Speak2MicStatusListner mListner;
	private Thread mThread;
	private volatile boolean mRunning;

	private int mChannelConfig = 0;
	private int mSampleRate = 44100;
	private int mChannelIn = My.Default.CHANNEL_IN_DEFAULT;
	private int mChannelOut = AudioManager.STREAM_MUSIC;
	private boolean mBufferAuto = true;
	private int mBufferSize = 512;
	private volatile boolean mFragAuto = true;
	private volatile int mFragSize = 512;
	private volatile int mGain = 0x20;
	private volatile float mVolumeLeft = 1;
	private volatile float mVolumeRight = 1;
	private volatile boolean mSwapped = false;

	public Speak2MicThread(Thread.UncaughtExceptionHandler onCrash) {
		mOnCrash = onCrash;
	}

	public void setBufferAuto(boolean value) { mBufferAuto = value; }

	public void setBufferSize(int value) { mBufferSize = value; }

	/** 1 records stereo, anything else mono */
	public void setChannelConfig(int value) { mChannelConfig = value; }

	/** the MediaRecorder.AudioSource to record */
	public void setChannelIn(int value) { mChannelIn = value; }

	/** the AudioManager stream to play on */
	public void setChannelOut(int value) { mChannelOut = value; }

	public void setFragAuto(boolean value) { mFragAuto = value; }

	/** samples per read when fragments are not automatic; 0 (not known yet) reads the initial size */
	public void setFragSize(int value) { mFragSize = value; }

	/** 0x20 is unity */
	public void setGain(int value) { mGain = value; }

	public void setSampleRate(int value) { mSampleRate = value; }

	public void setStatusListner(Speak2MicStatusListner listner) { mListner = listner; }

	/** swapped plays the left input on the right and the right input on the left */
	public void setStereoVolume(float left, float right, boolean swapped) {
		mVolumeLeft = left;
		mVolumeRight = right;
		mSwapped = swapped;
	}

	private int getChannelMask() {
		return mChannelConfig == 1 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
	}

	private int getRecordBufferSize() {
		return mBufferAuto ? AudioRecord.getMinBufferSize(mSampleRate, getChannelMask(),
				AudioFormat.ENCODING_PCM_16BIT) : mBufferSize;
	}

	/**
	 * Samples that fill the record buffer: the fragment read when fragments are automatic.
	 */
	public int getFragmentInitalSize() {
		return getRecordBufferSize() / 2;
	}

	private int getFragmentSize() {
		return mFragAuto || mFragSize == 0 ? getFragmentInitalSize() : mFragSize;
	}

	public void start() {
		mRunning = true;
		mThread = new Thread(this, "Speak2Mic");
		mThread.setUncaughtExceptionHandler(mOnCrash);
		mThread.start();
	}

	/**
	 * Ends the loop and waits for it, which releases recorder and track. Status calls not yet
	 * delivered are dropped.
	 */
	public void stop() {
		mRunning = false;
		// The crash handler runs on the loop's own thread, which cannot wait for itself.
		if (mThread != null && mThread != Thread.currentThread()) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void run() {
		int channels = mChannelConfig == 1 ? 2 : 1;
		int frag = getFragmentSize();
		int frames = frag / channels;
		AudioRecord recorder = new AudioRecord(mChannelIn, mSampleRate, getChannelMask(),
				AudioFormat.ENCODING_PCM_16BIT, getRecordBufferSize());
		AudioTrack track = null;
		try {
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				mHandler.post(() -> mListner.onError(ERROR_RECORDER, R.string.error_msg_res_alreay_in_use));
				return;
			}

			int min = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(mChannelOut, mSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, frames * 4), AudioTrack.MODE_STREAM);
			if (track.getState() != AudioTrack.STATE_INITIALIZED) {
				mHandler.post(() -> mListner.onError(ERROR_TRACK, R.string.error_msg_res_alreay_in_use));
				return;
			}

			final int session = track.getAudioSessionId();
			mHandler.post(() -> mListner.onSessionChange(session));

			short[] in = new short[frames * channels];
			byte[] out = new byte[frames * 4];
			recorder.startRecording();
			track.play();
			mHandler.post(() -> mListner.onStart());

			while (mRunning) {
				int size = getFragmentSize();
				if (size != frag) {
					frag = size;
					frames = frag / channels;
					in = new short[frames * channels];
					out = new byte[frames * 4];
				}
				int read = recorder.read(in, 0, in.length);
				if (read < 0) break;

				int length = toStereoBytes(in, read / channels, channels, out);
				if (track.write(out, 0, length) < 0) break;
			}
		} finally {
			recorder.release();
			if (track != null) track.release();
		}

		if (mRunning) mHandler.post(() -> mListner.onComplete());
	}

	/**
	 * Amplifies frames of in and writes them to out as little-endian stereo with the volume.
	 * Mono input goes to both sides; swapped stereo input plays left on the right and right on
	 * the left. Returns the bytes written.
	 */
	private int toStereoBytes(short[] in, int frames, int channels, byte[] out) {
		int gain = mGain;
		float left = mVolumeLeft;
		float right = mVolumeRight;
		int first = channels == 2 && mSwapped ? 1 : 0;

		int o = 0;
		for (int f = 0; f < frames * channels; f += channels) {
			int l = clip(in[f + first] * gain / 32);
			int r = clip(in[f + (channels - 1) - first] * gain / 32);
			o = putShort(out, o, (int) (l * left));
			o = putShort(out, o, (int) (r * right));
		}
		return o;
	}

	private static int clip(int sample) {
		return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
	}

	private static int putShort(byte[] out, int o, int sample) {
		out[o] = (byte) sample;
		out[o + 1] = (byte) (sample >> 8);
		return o + 2;
	}
}
