/*
 * Keeps one eagerly built singleton around a cached thread pool. Each task passed to execute runs
 * on an idle pool thread, or on a new thread when none is free.
 */
package com.evtatra.voicechat.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The voice chat's background threads.
 */
public class ThreadPoolManager {
	private static final ThreadPoolManager instance = new ThreadPoolManager();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
