package com.pellarix.yoka;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackEndServer;
import torvito.CallService;
import torvito.HttpConnection;
import torvito.Noti;

/**
 * The host's part for every test: a back-end stand-in on loopback, and a device with a front
 * camera, sound, external storage without '_' and the manifest's permissions.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackEndServer server;
	protected Application app;
	protected File fileStorage;

	protected int getForceVersionCode() {
		return 1;
	}

	@Before
	public void SetUpHost() throws Exception {
		server = new BackEndServer(0, 1, getForceVersionCode());
		server.start();
		CallService.strDefaultURL = server.getURL();
		Noti.web = server.getPushURL();
		app = RuntimeEnvironment.getApplication();
		fileStorage = PrepareDevice(app);
		PlayerData.LoadFromDevice(app);
		PlayerData.sInitialDat = new PlayerData.InitialData();
		PlayerData.bDisclaim = false;
		PlayerData.playId = 0;
		PlayerData.playTutorPage = 0;
		com.facebook.Session.setUser(null);
		if (com.facebook.Session.getActiveSession() != null)
			com.facebook.Session.getActiveSession().closeAndClearTokenInformation();
	}

	@After
	public void TearDownHost() {
		server.stop();
	}

	/** What a device gives the app and Robolectric does not by itself. */
	public static File PrepareDevice(Application app) throws Exception {
		File fileStorage = Files.createTempDirectory("yoka").toFile();
		ShadowEnvironment.setExternalStorageDirectory(fileStorage.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(fileStorage.toPath());
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
		return fileStorage;
	}

	/** Lets the device's clock and main looper run until bDone holds or thirty seconds pass. */
	public static boolean WaitFor(Callable<Boolean> bDone) throws Exception {
		long nEnd = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < nEnd) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (bDone.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Waits for the next activity that the app starts and returns its intent. */
	protected Intent WaitForStarted() throws Exception {
		final Intent[] intent = new Intent[1];
		WaitFor(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = shadowOf(app).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		return intent[0];
	}

	/** Calls the back-end directly, as a second device would. */
	protected JSONObject Api(String strCmd, JSONObject jsData) throws Exception {
		List<NameValuePair> arrPair = new ArrayList<NameValuePair>();
		arrPair.add(new BasicNameValuePair("cmd", strCmd));
		arrPair.add(new BasicNameValuePair("data", jsData.toString()));
		return new JSONObject(HttpConnection.httpConnection(server.getURL(), arrPair));
	}

	/** Registers a user on the server, as a second device would, and returns the reply's data. */
	protected JSONObject Register(String strUser, String strFbid) throws Exception {
		JSONObject jsData = new JSONObject().put("username", strUser).put("password", "secret1")
				.put("firstname", "Somchai").put("lastname", "Jaidee").put("gender", 1).put("weight", "70")
				.put("height", "175").put("birthdate", 631152000L).put("fbid", strFbid);
		return Api("register", jsData).getJSONObject("data");
	}

	/** Registers a user on the server and signs this device in as it, terms agreed. */
	protected void LogInAs(String strUser, String strFbid) throws Exception {
		JSONObject jsUser = Register(strUser, strFbid);
		PlayerData.strToken = jsUser.getString("token");
		PlayerData.LoadFromJsonData(jsUser.getJSONObject("user_details"));
		PlayerData.FinishLogIn(app);
		PlayerData.saveAcceptTerm(app);
	}

	protected <T extends Activity> T Launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds the activity that acCaller started for a result and hands its result back. */
	protected IntentForResult Answer(Activity acCaller) throws Exception {
		IntentForResult started = shadowOf(acCaller).getNextStartedActivityForResult();
		Activity ac = Launch(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent);
		shadowOf(acCaller).receiveResult(started.intent, shadowOf(ac).getResultCode(), shadowOf(ac).getResultIntent());
		return started;
	}

	/** The page MainActivity shows. */
	static Fragment Page(MainActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.pager);
	}

	static void Touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void Type(View v, int nId, String str) {
		((TextView) v.findViewById(nId)).setText(str);
	}

	static String Text(View v, int nId) {
		return ((TextView) v.findViewById(nId)).getText().toString();
	}

	/** The message of the latest alert dialog. */
	static String Msg() {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		return dlg == null ? null : "" + shadowOf(dlg).getMessage();
	}

	static boolean WaitForMsg(final String strMsg) throws Exception {
		return WaitFor(new Callable<Boolean>() {
			public Boolean call() {
				return strMsg.equals(Msg());
			}
		});
	}

	/** Clicks a button of the latest alert dialog, then forgets the dialog. */
	static void ClickDialog(int nButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(nButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
	}
}
