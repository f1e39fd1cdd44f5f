/*
 * Tests SystemManager with a real S2Pro activity built by Robolectric. The engine's side is read
 * from standard output: start() sends System.out into the engine buffer, and restore() puts the
 * console back. dialog() asks for a dialog with id 7 and idles the main looper before taking the
 * latest dialog, so work queued there has run. The checks expect one "engine: ButtonClick(7, n)"
 * line per reported choice, with 0 for positive and 1 for negative.
 */
package platform.system.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.metek.mobilezt.S2Pro;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemManagerTest {
	private S2Pro game;
	private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
	/**
	 * Kept so that restore() can undo the redirection; without it, later tests would print into a
	 * dead buffer.
	 */
	private final PrintStream console = System.out;

	@Before
	public void start() {
		game = Robolectric.buildActivity(S2Pro.class).setup().get();
		// The print stream flushes automatically, so each printed line is already in the buffer
		// when it is read.
		System.setOut(new PrintStream(engine, true));
	}

	@After
	public void restore() {
		System.setOut(console);
	}

	private AlertDialog dialog(String title, String message, String positive, String negative) {
		// The final argument, 7, is the id that comes back as the first number of each ButtonClick
		// line.
		SystemManager.getInstance().createDailog(title, message, positive, negative, 7);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void gameActivityIsTheEngineContext() {
		assertSame(game, SystemManager.getContext());
	}

	@Test
	public void dialogButtonsReachTheEngine() {
		AlertDialog d = dialog("Title", null, "OK", null);
		assertEquals("Title", shadowOf(d).getTitle().toString());
		// A null message is shown as empty text, and a null negative label hides the negative
		// button.
		assertEquals("", shadowOf(d).getMessage().toString());
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		dialog(null, "Quit?", "Yes", "No").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's report only appears after the main looper runs again.
		shadowOf(Looper.getMainLooper()).idle();
		// The first click, on the positive button, gives 0 and the second, on the negative button,
		// gives 1, printed in that order.
		assertEquals("engine: ButtonClick(7, 0)\nengine: ButtonClick(7, 1)\n", engine.toString());
	}

	@Test
	public void backKeyReportsNegativeOnceAndCloses() {
		AlertDialog d = dialog("Title", "Text", "OK", null);
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full press, down and then up, must close the dialog and yield a single negative
		// report, not one per event.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertEquals("engine: ButtonClick(7, 1)\n", engine.toString());
	}

	@Test
	public void openWebpageStartsView() {
		SystemManager.getInstance().openWebpage("http://www.example/news");
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.example/news", started.getDataString());
	}

	@Test
	public void hostStateAnswers() {
		assertTrue(SystemManager.checkNetWorkState());
		// Robolectric starts with an active network; removing it makes the check false.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(SystemManager.checkNetWorkState());

		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = game.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(process));
		assertTrue(SystemManager.isAppOnForeground());
		// The importance is changed on the object already given to the shadow, and the next call
		// sees the change without setProcesses being called again.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		assertFalse(SystemManager.isAppOnForeground());

		// This is a flag written by setForeground and read back by geIsForeground, apart from the
		// process check above.
		SystemManager.setForeground(false);
		assertFalse(SystemManager.geIsForeground());
		SystemManager.setForeground(true);
		assertTrue(SystemManager.geIsForeground());
	}
}
