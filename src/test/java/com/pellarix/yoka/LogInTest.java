/*
 * Tests drive LogInActivity against the AppTest back end server. An email sign-in must store the
 * user and token. Refused sign-ins show their messages, and only one of them may reach the server.
 * Forgot password posts the typed email. Facebook sign-in sends an unknown id to sign-up, filled
 * with the Facebook name, and a known id to the main page. SignIn and SignInFacebook are the
 * shared steps.
 */
package com.pellarix.yoka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


public class LogInTest extends AppTest {
	/**
	 * Launches a fresh activity on each call, fills both fields and clicks. It returns without
	 * waiting, so callers wait on a message or a started activity.
	 */
	LogInActivity SignIn(String strUser, String strPassword) {
		LogInActivity login = Launch(LogInActivity.class, null);
		((TextView) login.findViewById(R.id.edit_username)).setText(strUser);
		((TextView) login.findViewById(R.id.edit_password)).setText(strPassword);
		login.findViewById(R.id.bt_signin).performClick();
		return login;
	}

	@Test
	public void LogInWithEmail() throws Exception {
		Register("somchai@mail.com", "");
		SignIn("somchai@mail.com", "secret1");
		// WaitForStarted yields the next started intent. Reaching MainActivity means the server
		// accepted the credentials.
		assertEquals(MainActivity.class.getName(), WaitForStarted().getComponent().getClassName());
		// Reloading from the device shows the user name and token were stored, not only held in
		// memory.
		PlayerData.LoadFromDevice(app);
		assertEquals("somchai@mail.com", PlayerData.strUserName);
		assertFalse(PlayerData.strToken.isEmpty());
	}

	@Test
	public void LogInRefused() throws Exception {
		Register("somchai@mail.com", "");
		// An empty user name, then an empty password, then a wrong password.
		SignIn("", "secret1");
		assertTrue(WaitForMsg(" กรุณากรอกชื่อผู้ใช้งาน"));
		SignIn("somchai@mail.com", "");
		assertTrue(WaitForMsg(" กรุณากรอกรหัสผ่าน"));
		SignIn("somchai@mail.com", "wrong");
		assertTrue(WaitForMsg("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง"));
		// Across the three attempts only one ProgressDialog is shown. Only the wrong password sent
		// a request; the two empty-field checks stopped before any call.
		int nSent = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog)
				nSent++;
		assertEquals(1, nSent);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void ForgotPassword() throws Exception {
		Register("somchai@mail.com", "");
		Launch(LogInActivity.class, null).findViewById(R.id.bt_forget_password).performClick();
		// The forgot-password prompt is an AlertDialog whose custom view is the EditText for the
		// email.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("somchai@mail.com");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(WaitForMsg("กรุณาตรวจสอบอีเมล์ของท่าน"));
		// arrForgotPassword lists each email the server received, so exactly one request arrived.
		assertEquals("[somchai@mail.com]", server.arrForgotPassword.toString());
	}

	Intent SignInFacebook(LogInActivity login, String strFbid) throws Exception {
		// Session.setUser sets the Facebook user that the login flow will read.
		com.facebook.Session.setUser(new com.facebook.model.GraphUser(new JSONObject().put("id", strFbid)
				.put("first_name", "Malee").put("last_name", "Srisuk")));
		login.findViewById(R.id.bt_signin_facebook).performClick();
		// Consumes the started Facebook activity. Answer then replies to it so the flow goes on to
		// the server lookup.
		shadowOf(app).getNextStartedActivity();
		Answer(login);
		return WaitForStarted();
	}

	@Test
	public void LogInWithFacebook() throws Exception {
		Register("somchai@mail.com", "1001");
		LogInActivity login = Launch(LogInActivity.class, null);
		// No registered user has 2002, so sign-up opens with the Facebook names copied in.
		Intent intent = SignInFacebook(login, "2002");
		assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
		SignUpActivity signup = Launch(SignUpActivity.class, intent);
		assertEquals("Malee", ((TextView) signup.findViewById(R.id.edit_firstname)).getText().toString());
		assertEquals("Srisuk", ((TextView) signup.findViewById(R.id.edit_lastname)).getText().toString());
		// 1001 was registered with this user, so the same login now goes straight to MainActivity.
		assertEquals(MainActivity.class.getName(), SignInFacebook(login, "1001").getComponent().getClassName());
		assertEquals("somchai@mail.com", PlayerData.strUserName);
	}
}
