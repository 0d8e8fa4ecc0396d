/*
 * Runs SplashActivity and the push path against the test server. The checks cover where the splash
 * goes with and without a saved token, the forced-update dialog and its store link, and GCM
 * registration reaching the server. They also follow a received push from the broadcast through
 * GCMIntentService to a notification, and cover torvito.Noti re-registering when set again while a
 * registration is still waiting.
 */
package com.pellarix.yoka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.gcm.GCMRegistrar;

import torvito.Noti;

public class StartTest extends AppTest {
	/**
	 * Returns the intent that WaitForStarted gives for the screen the splash moves on to.
	 */
	Intent StartSplash() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return WaitForStarted();
	}

	@Test
	public void StartWithAndWithoutToken() throws Exception {
		// Without a token the splash goes to LogInActivity; after LogInAs it goes to MainActivity.
		assertEquals(LogInActivity.class.getName(), StartSplash().getComponent().getClassName());
		LogInAs("somchai@mail.com", "");
		assertEquals(MainActivity.class.getName(), StartSplash().getComponent().getClassName());
	}

	/**
	 * A separate class so that only this test's setup gets a forced version code of 2, which is
	 * expected to stop the splash at an update dialog.
	 */
	public static class ForceUpdateTest extends AppTest {
		@Override
		protected int getForceVersionCode() {
			return 2;
		}

		@Test
		public void ForcedUpdateStopsStart() throws Exception {
			final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			assertTrue(WaitFor(new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
					// ProgressDialog is itself an AlertDialog, so a loading dialog is skipped;
					// otherwise it could satisfy the wait before the update dialog appears.
					return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
				}
			}));
			assertEquals("มีเวอร์ชันใหม่", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertNull(shadowOf(app).getNextStartedActivity());
			// The positive button opens the store page for this package and finishes the splash.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals("market://details?id=com.pellarix.yoka", intent.getDataString());
			assertTrue(splash.isFinishing());
		}
	}

	@Test
	public void PushRegisterAndMessage() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(WaitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.arrPushDevices.isEmpty();
			}
		}));
		// The id GCMRegistrar saved on the device is the pushtoken the server received.
		assertEquals(GCMRegistrar.getRegistrationId(app), server.arrPushDevices.get(0).get("pushtoken"));

		// The push as the device gets it: the RECEIVE broadcast, which the manifest's receiver hands to the service.
		// (Robolectric registers manifest receivers without their android:permission, so it is sent without one.)
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("message", "Time to stretch").putExtra("ext", "7");
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver only starts the service. Robolectric does not run a started service, so the
		// test builds it with the captured intent and delivers the command itself.
		Intent intentService = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intentService.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, intentService).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service's IntentService handles the intent on a worker thread, so the notification
		// is polled for rather than checked at once.
		assertTrue(WaitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification(GCMIntentService.id) != null;
			}
		}));
		Notification notification = shadowOf(nm).getNotification(GCMIntentService.id);
		assertEquals("Time to stretch", shadowOf(notification).getContentText().toString());
		// The notification's tap intent carries the push's "ext" extra, "7" here.
		assertEquals("7", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("ext"));
	}

	@Test
	public void PushSetAgainWhileWaiting() throws Exception {
		// a second setNoti while the first still waits: the latest one registers, with its flag
		Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
		Noti.setNoti(ac, true);
		// The 300 ms pause lets the first call start waiting before the second call replaces it.
		Thread.sleep(300);
		Noti.setNoti(ac, false);
		// The false flag from the second call reaches the server as opennoti "0".
		assertTrue(WaitFor(() -> server.arrPushDevices.stream().anyMatch(map -> "0".equals(map.get("opennoti")))));
	}
}
