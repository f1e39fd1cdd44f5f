package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.system.manager.SystemManager;

/**
 * Stand-in for the device's launcher: starts the game's launcher activity under Robolectric,
 * as Android does when its icon is tapped, and prints what it shows, after starting the servers'
 * stand-ins and setting up the device's audio stand-ins. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {
	@Test
	public void launch() throws Exception {
		System.out.println("launcher: web hosts' stand-ins on port " + WebHosts.start());
		System.out.println("launcher: voice servers' stand-ins, login server on port " + VoiceServers.start());
		Device.install(Paths.get("stubs/host/speech.wav"));
		System.out.println("launcher: device's audio stand-ins, the microphone hears stubs/host/speech.wav");
		Context device = RuntimeEnvironment.getApplication();
		Intent launch = device.getPackageManager().getLaunchIntentForPackage(device.getPackageName());
		Class<? extends Activity> game = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(game, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("launcher: started " + launch.getComponent().flattenToShortString() + " \"" + activity.getTitle()
				+ "\", resumed; SystemManager.getContext() is it: " + (SystemManager.getContext() == activity));
	}
}
