package com.pellarix.yoka;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: launches SplashActivity as a device does, against the back-end stand-in,
 * and prints the screen that the splash moves on to. Kept out of the normal test run.
 */
public class StartApp extends AppTest {
	@Test
	public void Start() throws Exception {
		System.out.println("back-end stand-in at " + server.getURL());
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent intent = WaitForStarted();
		System.out.println("screen shown: " + (intent == null ? "SplashActivity" : intent.getComponent().getClassName()));
		if (intent != null)
			Launch(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent);
		WaitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.arrPushDevices.isEmpty();
			}
		});
		System.out.println("push registrations: " + server.arrPushDevices);
		System.out.println("server log: " + server.arrLogs);
	}
}
