/*
 * Checks under Robolectric that the push service turns the push server's messages into
 * notifications, and that it does so only once. setUp starts the game and gives the activity
 * manager one running task whose top activity belongs to another package. poll() calls
 * usePushService, takes the service intent that this started, and runs that service itself through
 * create and startCommand, because Robolectric only records started services. The helpers read the
 * notifications shown, the intent each one opens, and DEBUG lines under the MsgPush tag.
 * Notifications appear only some time after poll returns, so the tests wait with Game.waitFor, and
 * tearDown turns debug mode back off.
 */
package com.valrovo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.metek.mobilezt.Game;
import com.metek.mobilezt.R;
import com.metek.mobilezt.S2Pro;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZTGaintPushServiceTest {
	private S2Pro game;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The single task's top activity is a home component, not the game;
		// withNoRunningTaskTheGameIsOpened replaces this list with an empty one.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.home", "Home");
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@After
	public void tearDown() {
		ZTGaintMsgPush.getInstance().setDebugMode(false);
	}

	private void poll() {
		ZTGaintMsgPush.getInstance().usePushService(game);
		Intent started = shadowOf(game).getNextStartedService();
		// The flags are 0 and the start id is 1, as for a service's first start.
		Robolectric.buildService(ZTGaintPushService.class, started).create().startCommand(0, 1);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private List<Notification> shown() {
		return shadowOf(notifications).getAllNotifications();
	}

	private Intent opened(Notification notification) {
		// The shadow gives back the intent that was wrapped in the notification's PendingIntent,
		// which is what a tap would open.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private boolean debugLogged(String text) {
		// Only DEBUG entries count, so other log levels under the same tag never satisfy a check.
		return ShadowLog.getLogsForTag("MsgPush").stream().anyMatch(l -> l.type == Log.DEBUG && l.msg.contains(text));
	}

	@Test
	public void messagesBecomeNotificationsOnce() throws Exception {
		IZTLibBase.getInstance().initZTGame(game, "1001", 7, "", null);
		poll();
		// The three messages come through the service's request, so the test waits until all of
		// them are shown rather than checking right away.
		Game.waitFor(() -> shown().size() == 3);
		List<Notification> shown = shown();
		// contentView is a RemoteViews; applying it with a FrameLayout as parent inflates real
		// views whose texts can be read.
		View first = shown.get(0).contentView.apply(game, new FrameLayout(game));
		assertEquals("Welcome back", text(first, R.id.giant_push_custom_title));
		assertEquals("Double gold all weekend", text(first, R.id.giant_push_custom_content));
		assertTrue(text(first, R.id.giant_push_custom_time).matches("\\d\\d:\\d\\d"));
		// After this poll the stored mid is 5, and the next request sends it.
		assertEquals("5", ZTSharedPrefs.getString(game, PushConst.PUSH_MID));
		// Every string contains the empty text, so this asserts that no DEBUG line was logged at
		// all while debug mode was off.
		assertFalse(debugLogged(""));

		// The three notifications open three different things: the first an intent without data,
		// the second the game's S2Pro activity, and the third a web address with ACTION_VIEW.
		assertNull(opened(shown.get(0)).getData());
		assertEquals("com.metek.mobilezt.S2Pro",
				game.getPackageManager().resolveActivity(opened(shown.get(1)), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		assertEquals(Intent.ACTION_VIEW, opened(shown.get(2)).getAction());
		assertEquals("http://www.example/event", opened(shown.get(2)).getDataString());

		ZTGaintMsgPush.getInstance().setDebugMode(true);
		poll();
		// The answer with an empty data array shows the second request has come back; the request
		// carried mid=5, and the count stays at 3.
		Game.waitFor(() -> debugLogged("\"data\":[]"));
		assertTrue(debugLogged("mid=5"));
		assertEquals(3, shown().size());
	}

	@Test
	public void withNoRunningTaskTheGameIsOpened() throws Exception {
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		IZTLibBase.getInstance().initZTGame(game, "1001", 7, "", null);
		poll();
		Game.waitFor(() -> shown().size() == 3);
		assertEquals("com.metek.mobilezt.S2Pro",
				game.getPackageManager().resolveActivity(opened(shown().get(1)), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	}

	@Test
	public void nothingIsRequestedWithoutGameAndChannel() throws Exception {
		ZTGaintMsgPush.getInstance().setDebugMode(true);
		poll();
		// Nothing ever arrives in this case, so there is nothing to wait on; the fixed pause gives
		// a request time to show up in the log if one were made.
		Thread.sleep(500);
		assertTrue(debugLogged("Push onCreate()"));
		// Without initZTGame the service is created, but no request naming a game is logged.
		assertFalse(debugLogged("game="));
		assertTrue(shown().isEmpty());
	}
}
