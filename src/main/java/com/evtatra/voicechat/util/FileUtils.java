package com.evtatra.voicechat.util;

public class FileUtils {
	/** The directory of the voice files, ending in a separator. */
	public static String VOICE_DATA_DIR;
}
