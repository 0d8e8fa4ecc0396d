/*
 * Tests run the profile pages of MainActivity against the AppTest back end. User logs in through
 * Api directly, so checks read the server's record and not only the screen. WaitForFbid and the
 * other polling loops wait for replies that arrive on a background thread. Settle idles the main
 * looper so a test can show that a refused action sent nothing. MediaStand is registered under
 * MediaStore.AUTHORITY for the camera path here and for the export case in GalleryTest.
 */
package com.pellarix.yoka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The profile page, profile edit, the profile picture and change password. */
public class ProfileTest extends AppTest {
	/**
	 * Set by Open; every test calls Open before using it.
	 */
	MainActivity main;

	/** The device's media store: it indexes the file that a target-22 app hands the camera. */
	public static class MediaStand extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String strMethod, String strArg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(strArg)));
			return out;
		}

		public Cursor query(Uri uri, String[] arrCol, String strSel, String[] arrArg, String strOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String strSel, String[] arrArg) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String strSel, String[] arrArg) {
			return 0;
		}
	}

	/**
	 * Only signs in and launches. Each test then shows the page it needs itself.
	 */
	void Open() throws Exception {
		LogInAs("somchai@mail.com", "0");
		main = Launch(MainActivity.class, null);
	}

	/** The user as the server keeps it. */
	JSONObject User(String strPassword) throws Exception {
		JSONObject jsReply = Api("login", new JSONObject().put("username", "somchai@mail.com").put("password", strPassword));
		// Status "1" means the login passed. Any other status gives null, which ChangePassword
		// uses to prove the old password stopped working.
		return jsReply.getString("status").equals("1") ? jsReply.getJSONObject("data").getJSONObject("user_details") : null;
	}

	/**
	 * Polls PlayerData.strFbid, because linking and unlinking finish on a server reply.
	 */
	static boolean WaitForFbid(final String strFbid) throws Exception {
		return WaitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PlayerData.strFbid.equals(strFbid);
			}
		});
	}

	/** Runs the main looper a moment, for a request that must not be sent. */
	static void Settle() throws Exception {
		// Fifteen rounds of idling plus 20 ms sleeps, about 300 ms, let any posted reply run
		// before the caller checks that nothing changed.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void ProfileLinkAndLogOut() throws Exception {
		Open();
		main.ShowProfile();
		View v = Page(main).getView();
		assertEquals("Somchai Jaidee", Text(v, R.id.label_displayname));
		// the year's era depends on the host's Thai calendar (the JVM's is Buddhist), so day and month only
		assertTrue(Text(v, R.id.edit_birthday).startsWith("01 มกราคม "));
		// The stored birthday is 1 January 1990. Any day of the year is past it, so the age is the
		// current year minus 1990; in 2025 that gives "35".
		assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), Text(v, R.id.label_age));
		assertEquals("ชาย", Text(v, R.id.label_gender));
		assertEquals("70", Text(v, R.id.edit_weight));
		assertEquals("175", Text(v, R.id.edit_height));
		Session.setUser(new GraphUser(new JSONObject().put("id", "1001").put("first_name", "Somchai")));
		// The first tap links the Facebook id, which is then checked both locally and on the
		// server.
		v.findViewById(R.id.bt_facebook).performClick();
		Answer(main);
		assertTrue(WaitForFbid("1001"));
		assertEquals("1001", User("secret1").getString("fbid"));
		// The same button now unlinks. The id goes back to "0" and the Facebook session is closed.
		v.findViewById(R.id.bt_facebook).performClick();
		assertTrue(WaitForFbid("0"));
		assertNull(Session.getActiveSession());
		// Clears earlier starts, so the next started activity can only come from logging out.
		shadowOf(app).clearNextStartedActivities();
		v.findViewById(R.id.bt_exit).performClick();
		assertEquals("ยืนยันการออกจากระบบ", Msg());
		ClickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LogInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// After logout the stored token and user name are both empty.
		PlayerData.LoadFromDevice(app);
		assertEquals("", PlayerData.strToken);
		assertEquals("", PlayerData.strUserName);
	}

	@Test
	public void ProfileRefusals() throws Exception {
		// Registers another user holding Facebook id 1001 first. Open then signs in as somchai, so
		// the link below is refused.
		LogInAs("other@mail.com", "1001");
		Open();
		main.ShowProfile();
		View v = Page(main).getView();
		Session.setUser(new GraphUser(new JSONObject().put("id", "1001")));
		v.findViewById(R.id.bt_facebook).performClick();
		Answer(main);
		assertTrue(WaitForMsg("บัญชี Facebook นี้เชื่อมกับผู้ใช้อื่นแล้ว"));
		assertEquals("0", PlayerData.strFbid);
		v.findViewById(R.id.bt_exit).performClick();
		// Declining the confirmation keeps the page open and the stored token intact.
		ClickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		PlayerData.LoadFromDevice(app);
		assertFalse(PlayerData.strToken.isEmpty());
	}

	@Test
	public void ProfileEditSaves() throws Exception {
		Open();
		main.ShowProfileEdit();
		View v = Page(main).getView();
		assertEquals("Somchai", Text(v, R.id.edit_firstname));
		Type(v, R.id.edit_firstname, "");
		Type(v, R.id.edit_lastname, "Refused");
		v.findViewById(R.id.bt_edit_finish).performClick();
		assertEquals("กรุณากรอกชื่อจริง", Msg());
		// Settle gives time for any request. The message stays and the server still has "Jaidee",
		// so the empty first name stopped the save before sending.
		Settle();
		assertEquals("กรุณากรอกชื่อจริง", Msg());
		assertEquals("Jaidee", User("secret1").getString("lastname"));
		Type(v, R.id.edit_firstname, "Somsak");
		Type(v, R.id.edit_lastname, "Dee");
		Type(v, R.id.edit_weight, "68");
		((CheckBox) v.findViewById(R.id.checkFemale)).setChecked(true);
		// an accepted birth date, then an under-13 pick that is refused and keeps it
		SignUpTest.PickBirthday(v, 1999, Calendar.JANUARY, 20);
		// Eight years old is under the limit, so the pick is refused and 1999-01-20 stays in the
		// field.
		SignUpTest.PickBirthday(v, Calendar.getInstance().get(Calendar.YEAR) - 8, Calendar.JANUARY, 20);
		assertTrue(Msg().contains("ไม่ต่ำกว่า 13 ปี"));
		v.findViewById(R.id.bt_edit_finish).performClick();
		assertTrue(WaitForMsg("Profile was changed"));
		assertEquals("Somsak", PlayerData.strDisplayName);
		assertEquals("Dee", PlayerData.strDisplayLastName);
		JSONObject jsUser = User("secret1");
		assertEquals("Somsak", jsUser.getString("firstname"));
		// The female box checked above is stored as "0".
		assertEquals("0", jsUser.getString("gender"));
		assertEquals("68", jsUser.getString("weight"));
		// The server keeps seconds since the epoch, so the value is multiplied by 1000 before
		// formatting in the default time zone.
		assertEquals("1999-01-20", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(jsUser.getLong("birthdate") * 1000)));
		// a reply that comes after the page was left: the data is taken, no page is touched
		Type(v, R.id.edit_lastname, "Gone");
		v.findViewById(R.id.bt_edit_finish).performClick();
		// Waits up to 1500 × 20 ms = 30 s for the reply to update PlayerData.
		for (int i = 0; i < 1500 && !PlayerData.strDisplayLastName.equals("Gone"); i++)
			Thread.sleep(20);
		Thread.sleep(200);
		// Leaves the edit page before idling the looper, so any queued UI work runs with that page
		// gone; the test needs it to run without throwing.
		main.getSupportFragmentManager().popBackStack();
		assertTrue(Page(main) instanceof FragmentHome);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Gone", User("secret1").getString("lastname"));
	}

	@Test
	public void ProfilePictureUploads() throws Exception {
		// Must be registered before the activity starts.
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		Open();
		main.ShowProfileEdit();
		Page(main).getView().findViewById(R.id.image_profile).performClick();
		Page(main);
		DialogFragment dlg = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
		dlg.getView().findViewById(R.id.btCropFromCam).performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a real 320×240 JPEG at the path the app asked for, as a camera would, before the
		// result is delivered.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(uri.getPath()));
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Answer(main);
		assertTrue(WaitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The field holds a path with "/images/" only after the server has answered the
				// upload.
				return PlayerData.strImageProfile.contains("/images/");
			}
		}));
		assertEquals(PlayerData.strImageProfile, User("secret1").getString("image"));
	}

	@Test
	public void ChangePassword() throws Exception {
		Open();
		main.ShowProfile();
		Page(main);
		main.ShowChangePassword();
		View v = Page(main).getView();
		// The checks come in order: old password empty, new password empty, then a mismatched
		// confirm. Each is refused on the device.
		v.findViewById(R.id.bt_save).performClick();
		assertEquals("กรุณาพิมพ์รหัสผ่านเดิม", Msg());
		Type(v, R.id.edit_old_pass, "secret1");
		v.findViewById(R.id.bt_save).performClick();
		assertEquals("กรุณาพิมพ์รหัสผ่านใหม่", Msg());
		Type(v, R.id.edit_new_pass, "newpass1");
		Type(v, R.id.edit_confirm_pass, "newpass2");
		v.findViewById(R.id.bt_save).performClick();
		assertEquals("รหัสผ่านใหม่ไม่ตรงกัน", Msg());
		Type(v, R.id.edit_confirm_pass, "newpass1");
		// With the new pair matching, a wrong old password goes to the server and is refused
		// there.
		Type(v, R.id.edit_old_pass, "wrong1");
		v.findViewById(R.id.bt_save).performClick();
		assertTrue(WaitForMsg("รหัสผ่านเดิมไม่ถูกต้อง"));
		// a refused check that still sent its request would have changed the password already
		Type(v, R.id.edit_old_pass, "secret1");
		v.findViewById(R.id.bt_save).performClick();
		assertTrue(WaitForMsg("เปลี่ยนรหัสผ่านเรียบร้อยแล้ว"));
		ClickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Page(main) instanceof FragmentProfile);
		// The old password no longer logs in and the new one does.
		assertNull(User("secret1"));
		assertNotNull(User("newpass1"));
	}
}
