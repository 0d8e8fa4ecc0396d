/*
 * Drives CameraActivity under Robolectric against the loopback server that AppTest starts. Workout
 * jumps to the last poses by setting the activity's fields directly, then checks the finish
 * result, the saved photo files and the play-action logs the server received. CoachMarks steps
 * through every coach-mark page image, then checks that the camera starts CoachMarkActivity only
 * on its first launch while tutorials are on.
 */
package com.pellarix.yoka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The workout screen (CameraActivity) and its coach marks. */
public class CameraTest extends AppTest {
	/**
	 * Identifies which drawable resource a view shows, so the tests compare resource ids rather
	 * than bitmaps.
	 */
	static int ResOf(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/** WaitFor four times over, for the workout's real one-second timer. */
	static boolean WaitLong(Callable<Boolean> bDone) throws Exception {
		// Four rounds of WaitFor allow up to about two minutes before giving up.
		for (int i = 0; i < 4; i++)
			if (WaitFor(bDone))
				return true;
		return false;
	}

	/**
	 * The chosen size button shows the variant of its drawable that ends in an underscore; the
	 * other two show their plain variants.
	 */
	void AssertSize(CameraActivity cam, int nSize, int nL, int nM, int nS) {
		assertEquals(nSize, cam.mAdapter.nSize);
		assertEquals(nL, ResOf(cam.mBtL.getDrawable()));
		assertEquals(nM, ResOf(cam.mBtM.getDrawable()));
		assertEquals(nS, ResOf(cam.mBtS.getDrawable()));
	}

	@Test
	public void Workout() throws Exception {
		// A fresh user with tutorials off, so the camera starts no coach-mark screen, as the next
		// assertion checks.
		LogInAs("somchai@mail.com", "0");
		PlayerData.bTutorial = false;
		// playId 2 is expected to show up as fitness_id 3 in the logs and as action numbers
		// starting with 03 in the photo names.
		PlayerData.playId = 2;
		// The photos' folder is named by today's date in yyyy-MM-dd.
		String strDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		ActivityController<CameraActivity> ctrl = Robolectric.buildActivity(CameraActivity.class).setup();
		final CameraActivity cam = ctrl.get();
		assertNull(shadowOf(app).getNextStartedActivity());
		// S, then M, then L set mAdapter.nSize to 2, 1 and 0, and each click moves the highlight
		// to the pressed button.
		cam.mBtS.performClick();
		AssertSize(cam, 2, R.drawable.excercise_l, R.drawable.excercise_m, R.drawable.excercise_s_);
		cam.mBtM.performClick();
		AssertSize(cam, 1, R.drawable.excercise_l, R.drawable.excercise_m_, R.drawable.excercise_s);
		cam.mBtL.performClick();
		AssertSize(cam, 0, R.drawable.excercise_l_, R.drawable.excercise_m, R.drawable.excercise_s);

		// V-Cut's 4th pose with its time already spent: the next tick moves on to the 10 s last pose.
		cam.mV.setCurrentItem(3);
		cam.mYKPlay.nState = 2;
		cam.mYKPlay.nTime = cam.mYKPlay.nMaxTime;
		assertTrue(WaitFor(() -> cam.mV.getCurrentItem() == 4));
		assertEquals("15", cam.mTextCount.getText().toString());
		assertTrue(WaitFor(() -> cam.mTextCount.getText().toString().equals("10")));
		assertFalse(cam.isFinishing());
		assertTrue(WaitLong(() -> cam.isFinishing()));
		// The result code is read after pausing the finished activity.
		ctrl.pause();
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		assertEquals(3, cam.mYKPlay.nShotId);
		// Photos go to Pictures/MTLFit/<username>/<date>, each named IMG_ plus the action id plus
		// a six-digit number.
		File[] arrFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MTLFit/somchai@mail.com/" + strDate).listFiles();
		assertTrue(arrFile.length > 0);
		for (File file : arrFile)
			assertTrue(file.getName(), file.getName().matches("IMG_0305_\\d{6}\\.jpg"));

		final List<JSONObject> arrPlay = new ArrayList<JSONObject>();
		// The logs reach the server asynchronously, so the list is rebuilt from server.arrLogs on
		// every poll until two play actions are there.
		assertTrue(WaitFor(() -> {
			arrPlay.clear();
			for (Map<String, String> mapLog : server.arrLogs)
				if (mapLog.get("cmd").equals("logs_user_play_action"))
					arrPlay.add(new JSONObject(mapLog.get("data")));
			return arrPlay.size() >= 2;
		}));
		assertEquals(3, arrPlay.get(0).getInt("fitness_id"));
		// Two actions are logged in order: the fourth pose (0304) and then the last (0305), the
		// second sent with the user's token.
		assertEquals("0304", arrPlay.get(0).getString("action_id"));
		assertEquals("0305", arrPlay.get(1).getString("action_id"));
		assertEquals(PlayerData.strToken, arrPlay.get(1).getString("token"));
	}

	@Test
	public void CoachMarks() throws Exception {
		// Expected background images per tutorial page: the camera page has four, and the gallery
		// and edit pages have two each. Each click moves to the next image, and the click after
		// the last finishes the activity.
		int[][] arrImg = { { R.drawable.cm_05, R.drawable.cm_06, R.drawable.cm_07, R.drawable.cm_08 },
				{ R.drawable.cm_03, R.drawable.cm_04 }, { R.drawable.cm_01, R.drawable.cm_02 } };
		for (int nPage = 0; nPage < 3; nPage++) {
			PlayerData.playTutorPage = nPage;
			CoachMarkActivity coach = Launch(CoachMarkActivity.class, null);
			for (int nImg : arrImg[nPage]) {
				assertFalse(coach.isFinishing());
				assertEquals(nImg, ResOf(coach.vCoach.getBackground()));
				coach.vCoach.performClick();
			}
			assertTrue(coach.isFinishing());
		}

		// The camera shows its page only the first time while tutorials are on.
		PlayerData.bTutorial = true;
		PlayerData.ResetTutorial();
		// The first launch marks page 0 shown through ShowTutorial, so the second launch starts
		// nothing.
		for (int i = 0; i < 2; i++) {
			ActivityController<CameraActivity> ctrl = Robolectric.buildActivity(CameraActivity.class).setup();
			Intent intent = shadowOf(app).getNextStartedActivity();
			// Each camera is destroyed so the next round builds a fresh one.
			ctrl.pause().stop().destroy();
			assertEquals(i == 0 ? CoachMarkActivity.class.getName() : null,
					intent == null ? null : intent.getComponent().getClassName());
			assertEquals(0, PlayerData.playTutorPage);
		}
	}
}
