/*
 * Drives SignUpActivity's form and the terms screen under Robolectric, reading results from
 * PlayerData's static fields and the app's stored preferences. The tests check three things: the
 * order in which sign-up validation reports missing or bad fields, the birthday picker's refusal
 * of under-13 dates, and a successful sign-up that finishes the screen and opens MainActivity.
 * They also cover ActivityTerms, which must be agreed to in confirm mode and can only be left in
 * read-only mode. PickBirthday and SignUp are the shared steps, and each test sets up login and
 * terms state before launching its activity.
 */
package com.pellarix.yoka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up and the terms screen. */
public class SignUpTest extends AppTest {

	/** Opens the date picker that the birthday label opens and sets a date with its OK button. */
	static void PickBirthday(View v, int nYear, int nMonth, int nDay) {
		// The click opens a DatePickerDialog, and getLatestDialog returns it. nMonth is zero-based
		// like Calendar.MONTH, so Calendar.MAY is 4.
		v.findViewById(R.id.edit_birthday).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(nYear, nMonth, nDay);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the OK button posted, so the caller can read the
		// age label, the birthday text or the refusal message right afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns whatever Msg() shows straight after the click, so it sees only checks made
	 * synchronously; a reply from the server has to be waited for with WaitForMsg.
	 */
	static String SignUp(View v) {
		v.findViewById(R.id.bt_signup).performClick();
		return Msg();
	}

	@Test
	public void SignUpOpensMain() throws Exception {
		PlayerData.saveAcceptTerm(app);
		SignUpActivity ac = Launch(SignUpActivity.class, null);
		View v = ac.getWindow().getDecorView();
		Type(v, R.id.edit_firstname, "Malee");
		Type(v, R.id.edit_lastname, "Sukjai");
		Type(v, R.id.edit_weight, "52");
		Type(v, R.id.edit_email, "malee@mail.com");
		Type(v, R.id.edit_password, "secret1");
		Type(v, R.id.edit_password_confirm, "secret1");
		((CheckBox) v.findViewById(R.id.checkFemale)).setChecked(true);
		((CheckBox) v.findViewById(R.id.checkConfirm)).setChecked(true);
		PickBirthday(v, 1990, Calendar.MAY, 15);
		// an under-13 pick after it is refused and keeps the accepted date
		PickBirthday(v, Calendar.getInstance().get(Calendar.YEAR) - 8, Calendar.MAY, 15);
		assertTrue(Msg().contains("ไม่ต่ำกว่า 13 ปี"));
		SignUp(v);
		Intent intent = WaitForStarted();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(ac.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ac).getResultCode());
		assertTrue(PlayerData.bDisclaim);
		assertFalse(PlayerData.isAcceptTerm(app));
		assertEquals("Malee", PlayerData.strDisplayName);
		// With checkFemale ticked, the stored gender is "0".
		assertEquals("0", PlayerData.strGender);
		assertEquals("52", PlayerData.strWeight);
		// the birthday is sent in seconds: the server's date reads back as the label showed it, not the refused one
		assertEquals(Text(v, R.id.edit_birthday), PlayerData.getBirthText());
		assertEquals(PlayerData.getAge(null), Text(v, R.id.label_age));
		// The token must be non-empty and must survive LoadFromDevice unchanged, which shows
		// sign-up saved it to the device.
		String strToken = PlayerData.strToken;
		PlayerData.LoadFromDevice(app);
		assertFalse(strToken.isEmpty());
		assertEquals(strToken, PlayerData.strToken);
	}

	@Test
	public void SignUpChecksInOrder() throws Exception {
		// Logging in and then out leaves the server knowing this e-mail while the local token is
		// "", the state the duplicate-address check at the end needs.
		LogInAs("malee@mail.com", "0");
		PlayerData.LogOut(app);
		SignUpActivity ac = Launch(SignUpActivity.class, null);
		View v = ac.getWindow().getDecorView();
		assertEquals("กรุณาระบุชื่อจริง", SignUp(v));
		Type(v, R.id.edit_firstname, "Malee");
		assertEquals("กรุณาระบุนามสกุล", SignUp(v));
		Type(v, R.id.edit_lastname, "Sukjai");
		assertEquals("กรุณาระบุวันเกิด", SignUp(v));
		// The age label is saved before the refused pick so the test can show that a rejected date
		// changes neither field.
		String strAge = Text(v, R.id.label_age);
		Calendar cal = Calendar.getInstance();
		// Exactly 12 years ago today, one year under the limit, so the pick is refused.
		cal.add(Calendar.YEAR, -12);
		PickBirthday(v, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		assertTrue(Msg().contains("ไม่ต่ำกว่า 13 ปี"));
		assertEquals("", Text(v, R.id.edit_birthday));
		assertEquals(strAge, Text(v, R.id.label_age));
		assertEquals("กรุณาระบุวันเกิด", SignUp(v));
		// Going back one more year makes the user exactly 13 today; the label reads "13", so the
		// limit is inclusive.
		cal.add(Calendar.YEAR, -1);
		PickBirthday(v, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		assertEquals("13", Text(v, R.id.label_age));
		assertEquals("กรุณาระบุเพศ", SignUp(v));
		((CheckBox) v.findViewById(R.id.checkMale)).setChecked(true);
		((CheckBox) v.findViewById(R.id.checkFemale)).setChecked(true);
		// Ticking Female unticks Male, so the two gender boxes act as a single choice.
		assertFalse(((CheckBox) v.findViewById(R.id.checkMale)).isChecked());
		// The address has no dot after the @, so the e-mail check rejects it.
		Type(v, R.id.edit_email, "malee@mail");
		assertEquals("Email ไม่ถูกต้อง", SignUp(v));
		Type(v, R.id.edit_email, "malee@mail.com");
		assertEquals("กรุณาระบุรหัสผ่าน", SignUp(v));
		// Five characters is one below the 6 to 20 range the length check enforces.
		Type(v, R.id.edit_password, "12345");
		assertEquals("รหัสผ่านต้องมีความยาว 6 - 20 ตัว", SignUp(v));
		Type(v, R.id.edit_password, "secret2");
		Type(v, R.id.edit_password_confirm, "secret3");
		assertEquals("รหัสผ่านไม่ตรงกัน", SignUp(v));
		Type(v, R.id.edit_password_confirm, "secret2");
		assertEquals("กรุณาอ่าน และยอมรับข้อตกลงและเงื่อนไขการใช้แอพพลิเคชั่น", SignUp(v));
		// The terms link opens ActivityTerms with NOCONFIRM "YES", the read-only mode that
		// TermsReadOnly covers.
		v.findViewById(R.id.linkTerms).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityTerms.class.getName(), intent.getComponent().getClassName());
		assertEquals("YES", intent.getStringExtra("NOCONFIRM"));
		// all checks pass, but the server already has this e-mail: its message, no MainActivity
		((CheckBox) v.findViewById(R.id.checkConfirm)).setChecked(true);
		// The return value is ignored because the duplicate-address answer comes from the server
		// later.
		SignUp(v);
		assertTrue(WaitForMsg("ชื่อผู้ใช้นี้มีในระบบแล้ว"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ac.isFinishing());
		assertEquals("", PlayerData.strToken);
	}

	@Test
	public void TermsUntilAgreed() throws Exception {
		// ResetTerms after login clears the acceptance, so MainActivity should send the user to
		// the terms screen.
		LogInAs("somchai@mail.com", "0");
		PlayerData.ResetTerms(app);
		Launch(MainActivity.class, null);
		Intent intent = WaitForStarted();
		assertEquals(ActivityTerms.class.getName(), intent.getComponent().getClassName());
		// The terms screen is launched with MainActivity's own intent, so it opens in confirm mode
		// with the confirm frame showing.
		ActivityTerms terms = Launch(ActivityTerms.class, intent);
		assertEquals(View.VISIBLE, terms.findViewById(R.id.frame_confirm).getVisibility());
		terms.findViewById(R.id.btNotAgree).performClick();
		assertTrue(Msg().startsWith("กรุณากด agree"));
		assertFalse(terms.isFinishing());
		assertFalse(PlayerData.isAcceptTerm(app));
		terms.findViewById(R.id.btAgree).performClick();
		assertTrue(terms.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
		assertTrue(PlayerData.isAcceptTerm(app));
		// Once the terms are agreed, MainActivity should start nothing; the idle lets any posted
		// redirect run before the null check.
		Launch(MainActivity.class, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void TermsReadOnly() throws Exception {
		// With NOCONFIRM "YES", the confirm frame is hidden and only the back button remains.
		ActivityTerms terms = Launch(ActivityTerms.class, new Intent(app, ActivityTerms.class).putExtra("NOCONFIRM", "YES"));
		assertEquals(View.GONE, terms.findViewById(R.id.frame_confirm).getVisibility());
		assertEquals(View.VISIBLE, terms.findViewById(R.id.bt_back).getVisibility());
		terms.findViewById(R.id.bt_back).performClick();
		assertTrue(terms.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
		assertFalse(PlayerData.isAcceptTerm(app));
	}
}
