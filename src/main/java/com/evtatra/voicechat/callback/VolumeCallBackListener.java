package com.evtatra.voicechat.callback;

/**
 * Told the recording's volume while it records.
 */
public interface VolumeCallBackListener {
	void onVolume(double volume);
}
