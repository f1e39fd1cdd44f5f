package com.metek.mobilezt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.WebHosts;

/**
 * Test helper: starts the game with the web hosts' stand-ins, and runs the main thread until
 * what a test waits for has happened.
 */
public class Game {
	public static S2Pro start() throws Exception {
		WebHosts.start();
		return Robolectric.buildActivity(S2Pro.class).setup().get();
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
