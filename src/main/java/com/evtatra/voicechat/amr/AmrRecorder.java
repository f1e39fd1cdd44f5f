package com.evtatra.voicechat.amr;

/**
 * A compressed recorder; the voice chat records uncompressed with ExtAudioRecorder.
 */
public class AmrRecorder {
}
