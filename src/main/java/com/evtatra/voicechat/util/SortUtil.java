package com.evtatra.voicechat.util;

import java.io.File;

public class SortUtil {
	/** Sorts the files oldest first, by their last change. */
	public static void bubbleSort(File[] files) {
		for (int i = files.length - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (files[j].lastModified() > files[j + 1].lastModified()) {
					File file = files[j];
					files[j] = files[j + 1];
					files[j + 1] = file;
				}
			}
		}
	}
}
