package com.talvovo.microphone.services;

import com.talvovo.microphone.bundle.EqualizerBands;

interface IMicrophoneService {
	void startMicrophone();
	void stopMicrophone();
	void setChannelConfig(int value);
	void setSampleRate(int value);
	void setStreamVolume(int value);
	void setStereoVolume(float left, float right, boolean swapped);
	void setChannelIn(int value);
	void setChannelOut(int value);
	void setGain(int value);
	void setBufferAuto(boolean value);
	void setBufferSize(int value);
	void setFragAuto(boolean value);
	void setFragmentSize(int value);
	void setFocusAudioCall(boolean value);
	void setFocusAudioHeadset(boolean value);
	void setFocusAudioMedia(boolean value);
	void setFocusAudioSpeakerphone(boolean value);
	void setEqualizerBand(int band, int value);
	EqualizerBands setEqualizerPreset(int preset);
	void setEqualizerBands(in EqualizerBands bands);
	boolean onAir();
	int getFragmentInitalSize();
}
