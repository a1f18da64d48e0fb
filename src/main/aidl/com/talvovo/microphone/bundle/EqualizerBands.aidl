package com.talvovo.microphone.bundle;

parcelable EqualizerBands;
