/*
 * Small tests pin down the rules the page tests depend on. They cover the workout catalogue, the
 * camera countdown and shot timing, and how gallery rows are built from folders. Also covered are
 * a font taken from a layout attribute, CallService and HttpConnection error paths, and
 * PlayerData's tutorial, age and update rules. Most run against the shared AppTest server; two
 * build their own BackEndServer or a raw ServerSocket.
 */
package com.pellarix.yoka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import backend.BackEndServer;
import torvito.CallBackService;
import torvito.CallService;
import torvito.HttpConnection;

/** The rules and error paths the jobs rest on. */
public class RulesTest extends AppTest {

	/**
	 * A minimal "initial" command with empty JSON data, used by the HTTP tests as a plain valid
	 * request.
	 */
	static List<NameValuePair> Pairs() {
		List<NameValuePair> arrPair = new ArrayList<NameValuePair>();
		arrPair.add(new BasicNameValuePair("cmd", "initial"));
		arrPair.add(new BasicNameValuePair("data", "{}"));
		return arrPair;
	}

	@Test
	public void YokaCatalogue() {
		YokaData yoka = new YokaData();
		yoka.Initial();
		// Calling Initial twice still gives six entries, so repeating it does not append
		// duplicates.
		yoka.Initial();
		assertEquals(6, YokaData.sArrYokaDetail.size());
		// Pose counts per workout, in catalogue order.
		int[] arrCount = {8, 10, 5, 9, 8, 9};
		for (int i = 0; i < 6; i++)
			assertEquals(arrCount[i], yoka.getNumCount(i));
		assertTrue(yoka.getTitle(0).startsWith("Abs /"));
		assertTrue(yoka.getTitle(5).startsWith("Yoga /"));
		assertEquals("postue_L_abs01", yoka.getStrImg(0, 0));
		assertEquals("postue_L_voga09", yoka.getStrImg(5, 8));
		YokaData.YokaDetail yd = yoka.getDetail(5);
		assertEquals("6", yd.strfitnessId);
		// The last of workout 5's nine poses has id "0609" and time "15".
		assertEquals("0609", yd.mListActionID.get(8));
		assertEquals("15", yd.mListActionTime.get(8));
	}

	@Test
	public void PlayCountdownAndShots() {
		PlayerData.sYoka.Initial();
		CameraActivity ac = Robolectric.buildActivity(CameraActivity.class).create().get();
		// Opens a camera so the play can take shots.
		ac.ChangeCamera();
		CameraActivity.YokaPlayState play = ac.mYKPlay;
		ac.mV.setCurrentItem(2);
		StringBuilder strCount = new StringBuilder();
		// Fourteen one-second steps, each returning 1. Counts below 10 are padded to two
		// characters, as the expected string shows.
		for (int i = 1; i < 15; i++) {
			assertEquals(1, play.Process(1));
			strCount.append(play.strCount).append(',');
		}
		assertEquals("14,13,12,11,10, 9, 8, 7, 6, 5, 4, 3, 2, 1,", strCount.toString());
		// The fifteenth step returns 2 and shows "GO", and the ready display is off.
		assertEquals(2, play.Process(1));
		assertEquals("GO", play.strCount);
		assertFalse(play.IsShowReady());
		// action 0103 lasts 20 s: shots once fewer than 15, 10 and 5 s remain
		StringBuilder strShot = new StringBuilder();
		// After nSec seconds, 20 − nSec remain. The first seconds with fewer than 15, 10 and 5
		// left are 6 (14 left), 11 (9 left) and 16 (4 left).
		for (int nSec = 1; nSec <= 20; nSec++) {
			assertEquals(1, play.Process(1));
			if (play.IsTakePhoto())
				strShot.append(nSec).append(' ');
		}
		assertEquals("6 11 16 ", strShot.toString());
		// The step after the pose returns 0.
		assertEquals(0, play.Process(1));
		// Lets work posted to the main looper run before the saved photo is looked for on disk.
		shadowOf(Looper.getMainLooper()).idle();
		File fileUser = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MTLFit/" + PlayerData.strUserName);
		// The saved file sits in a day folder under the user folder, and its name starts with the
		// action id.
		assertTrue(fileUser.listFiles()[0].listFiles()[0].getName().startsWith("IMG_0103_"));
		// with no camera to be had, the pose passes its shot times without one and still ends
		ShadowCamera.clearCameraInfo();
		ac.ChangeCamera();
		play.PrepareData(2);
		// 35 steps cover the 15-step countdown plus the 20-second pose.
		for (int i = 0; i < 35; i++)
			play.Process(1);
		assertEquals(0, play.Process(1));
	}

	@Test
	public void GalleryRows() throws Exception {
		File fileUser = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MTLFit/" + PlayerData.strUserName);
		// a user folder that can't be listed gives no rows
		fileUser.getParentFile().mkdirs();
		// A plain file where the user folder should be cannot be listed, and the adapter gives 0
		// rows.
		fileUser.createNewFile();
		assertEquals(0, new AdapterGallery(app).getCount());
		fileUser.delete();
		File fileDay = new File(fileUser, "2024-05-01");
		fileDay.mkdirs();
		for (int i = 0; i < 7; i++)
			new File(fileDay, "IMG_0101_12000" + i + ".jpg").createNewFile();
		// A photo lying outside any day folder adds no row.
		new File(fileUser, "loose.jpg").createNewFile();
		AdapterGallery adapter = new AdapterGallery(app);
		// Building the adapter writes a .nomedia file into the day folder.
		assertTrue(new File(fileDay, ".nomedia").exists());
		StringBuilder strRow = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			GalleryGrid gg = (GalleryGrid) adapter.getItem(i);
			strRow.append(gg.getCount() + "|" + gg.strHeader + "|" + gg.bFooter + " ");
		}
		// The header appears only on a day's first row, and the footer only on the last row of
		// all.
		assertEquals("3|2024-05-01|false 3||false 1||true ", strRow.toString());
		View vFirst = adapter.getView(0, null, null);
		View vLast = adapter.getView(2, null, null);
		assertEquals(View.VISIBLE, vFirst.findViewById(R.id.textHeader).getVisibility());
		assertEquals(View.GONE, vFirst.findViewById(R.id.footer).getVisibility());
		assertEquals(View.GONE, vLast.findViewById(R.id.textHeader).getVisibility());
		assertEquals(View.VISIBLE, vLast.findViewById(R.id.footer).getVisibility());
	}

	@Test
	public void FieldFontFromLayout() {
		MyEditText edit = new MyEditText(app, Robolectric.buildAttributeSet().addAttribute(R.attr.fontName, "CSPraJad_bold").build());
		// assertSame means the font is the same instance that GetFont returns, not an equal copy.
		assertSame(MyLabel.GetFont(app, 4), edit.getTypeface());
	}

	@Test
	public void CallServiceErrors() throws Exception {
		// Callbacks may come from a background thread while this thread reads, so a concurrent
		// list is used.
		final List<String> arrCall = new CopyOnWriteArrayList<String>();
		CallBackService cb = new CallBackService() {
			public void onSuccess(Object result) {
				arrCall.add("success");
			}

			public void onError(String error) {
				arrCall.add(error);
			}

			public void onServerError(Object result) {
				arrCall.add("server " + result);
			}
		};
		// Port 0 picks a free port on loopback with a backlog of 1.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String strURL = "http://127.0.0.1:" + socket.getLocalPort() + "/services/";
		CallService.apiCall(strURL, Pairs(), null, true, cb);
		// With a null activity the error is reported at once, before the call returns.
		assertEquals("[Activity null]", arrCall.toString());
		socket.setSoTimeout(300);
		// accept times out after 300 ms, which shows no connection was attempted.
		try {
			socket.accept();
			fail("a request was sent without an activity");
		} catch (SocketTimeoutException e) {
		}
		// Closing the socket means the next call to this port is refused and must report an error.
		socket.close();
		arrCall.clear();
		Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
		CallService.apiCall(strURL, Pairs(), ac, true, cb);
		assertTrue(WaitFor(() -> !arrCall.isEmpty()));
		// Idles the main looper so the dialog's dismissal runs. Exactly one callback must have
		// arrived.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, arrCall.size());
		assertTrue(arrCall.get(0), arrCall.get(0).startsWith("Error apiConfig = "));
		Dialog dlg = ShadowDialog.getLatestDialog();
		// A ProgressDialog was shown for the call and closed after the error.
		assertTrue(dlg instanceof ProgressDialog);
		assertFalse(dlg.isShowing());
	}

	@Test
	public void HttpNon200() throws Exception {
		// The server answers this path with a non-200 status. Both overloads then return an empty
		// string.
		String strURL = server.getURL() + "nothing";
		assertEquals("", HttpConnection.httpConnection(strURL, Pairs()));
		assertEquals("", HttpConnection.httpConnection(strURL));
	}

	@Test
	public void PlayerDataRules() throws Exception {
		PlayerData.ResetTutorial();
		PlayerData.bTutorial = true;
		PlayerData.playTutorPage = 1;
		// After a reset, each tutorial page shows once: page 1 is true and then false, and page 2
		// is still true.
		assertTrue(PlayerData.ShowTutorial());
		assertFalse(PlayerData.ShowTutorial());
		PlayerData.playTutorPage = 2;
		assertTrue(PlayerData.ShowTutorial());
		PlayerData.ResetTutorial();
		// With the tutorial off nothing shows. Turning it back on shows pages again.
		PlayerData.bTutorial = false;
		assertFalse(PlayerData.ShowTutorial());
		PlayerData.bTutorial = true;
		assertTrue(PlayerData.ShowTutorial());

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -20);
		assertEquals("20", PlayerData.getAge(cal));
		// nBirthDate is in seconds. getAge(null) falls back to it, and 0 gives an empty string.
		PlayerData.nBirthDate = cal.getTimeInMillis() / 1000;
		assertEquals("20", PlayerData.getAge(null));
		PlayerData.nBirthDate = 0;
		assertEquals("", PlayerData.getAge(null));
		// A birthday one day ahead has not come yet, so the age is one less than the year
		// difference: today 2024-06-10 and a birth on 2004-06-11 give 19.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - cal.get(Calendar.YEAR) - 1), PlayerData.getAge(cal));

		// The test build's version code is 1.
		assertEquals(1, CallService.getVersionCode(app));
		PlayerData.VersionData version = PlayerData.sInitialDat.versionData;
		PlayerData.LoadInitialData(Api("initial", new JSONObject()).getJSONObject("data"));
		// The shared server's initial data reports no update.
		assertFalse(version.IsHaveUpdate(app));
		assertFalse(version.IsForceUpdate(app));
		// A second server built with other arguments. After its data is loaded an update is
		// offered, but not forced.
		BackEndServer serverNew = new BackEndServer(0, 2, 1);
		serverNew.start();
		try {
			PlayerData.LoadInitialData(new JSONObject(HttpConnection.httpConnection(serverNew.getURL(), Pairs())).getJSONObject("data"));
		} finally {
			serverNew.stop();
		}
		assertTrue(version.IsHaveUpdate(app));
		assertFalse(version.IsForceUpdate(app));
	}
}
