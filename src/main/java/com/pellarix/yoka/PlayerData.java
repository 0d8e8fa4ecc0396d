/*
 * Keeps the signed-in user, the tutorial flags and the server's initial reply in static fields
 * that screens read and write directly. A sign-in works in steps: the caller sets strToken,
 * LoadFromJsonData fills the user fields, and FinishLogIn copies them into the private
 * "PlayerData" preferences. LoadFromDevice reads them back at start-up, and LogOut clears both
 * copies. Tutorial progress lives in bTutorShown, is used up through ShowTutorial, and survives a
 * restart only after saveTutorial. Birth dates are stored as epoch seconds and turned into
 * Thai-formatted text and ages when asked for.
 */
package com.pellarix.yoka;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import torvito.CallService;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's user, settings and the server's initial data, all static. The user and the tutorial
 * settings are kept on the device in the "PlayerData" preferences.
 */
public class PlayerData {

	public static YokaData sYoka = new YokaData();
	public static InitialData sInitialDat = new InitialData();

	public static String strToken = "";
	public static String strUserName = "";
	public static String strDisplayName = "";
	public static String strDisplayLastName = "";
	public static String strGender = "";
	public static String strWeight = "";
	public static String strHeight = "";
	public static String strImageProfile = "";
	public static String strFbid = "";
	/** Seconds since 1970, as the server sends it; 0 when none. */
	public static long nBirthDate = 0;

	public static int playId = 0;
	/**
	 * The caller picks this index into bTutorShown before calling ShowTutorial. It must be 0, 1 or
	 * 2, or the array access throws.
	 */
	public static int playTutorPage = 0;
	/**
	 * LoadFromDevice reads this from the "tutorial" key with true as the default, so a fresh
	 * install shows tutorials.
	 */
	public static boolean bTutorial = true;
	public static boolean bDisclaim = false;
	public static String strNoti = "TRUE";

	/** One entry per tutorial page: 0 camera, 1 gallery, 2 edit. */
	private static boolean[] bTutorShown = new boolean[3];

	/** What the server's "initial" reply carries. */
	public static class InitialData {
		public String strAgreementLinkTh = "";
		public String strHashtag = "";
		public VersionData versionData = new VersionData();
	}

	public static class VersionData {
		public String strTitle = "";
		public String strMessage = "";
		public int nVersionCode = 0;
		public int nForceVersionCode = 0;

		/**
		 * Compares the version code that CallService.getVersionCode returns with the server's
		 * version_code. IsForceUpdate does the same with force_version_code.
		 */
		public boolean IsHaveUpdate(Context con) {
			return CallService.getVersionCode(con) < nVersionCode;
		}

		public boolean IsForceUpdate(Context con) {
			return CallService.getVersionCode(con) < nForceVersionCode;
		}
	}

	/**
	 * Every method here reads and writes this one private file, so the key names in the save
	 * methods must match those in the load methods.
	 */
	private static SharedPreferences getPref(Context con) {
		return con.getSharedPreferences("PlayerData", Context.MODE_PRIVATE);
	}

	/**
	 * Fields are assigned in key order. A missing or mistyped key throws JSONException, which is
	 * only printed, so fields before that key get the new values and later fields keep their old
	 * ones.
	 */
	public static void LoadInitialData(JSONObject data) {
		try {
			sInitialDat.strAgreementLinkTh = data.getString("agreement_link_th");
			sInitialDat.strHashtag = data.getString("hashtag");
			JSONObject jsVersion = data.getJSONObject("version");
			sInitialDat.versionData.nVersionCode = jsVersion.getInt("version_code");
			sInitialDat.versionData.nForceVersionCode = jsVersion.getInt("force_version_code");
			sInitialDat.versionData.strTitle = jsVersion.getString("title");
			sInitialDat.versionData.strMessage = jsVersion.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates partially on a bad key, the same way as LoadInitialData. The token is not read here,
	 * so the caller sets strToken itself. birthdate must be numeric, e.g. 631152000.
	 */
	public static void LoadFromJsonData(JSONObject user_details) {
		try {
			strUserName = user_details.getString("username");
			strDisplayName = user_details.getString("firstname");
			strDisplayLastName = user_details.getString("lastname");
			strGender = user_details.getString("gender");
			strWeight = user_details.getString("weight");
			strHeight = user_details.getString("height");
			nBirthDate = user_details.getLong("birthdate");
			strImageProfile = user_details.getString("image");
			strFbid = user_details.getString("fbid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Keeps the token and the user on the device for LoadFromDevice. */
	public static void FinishLogIn(Context con) {
		// commit writes synchronously, so a later LoadFromDevice sees these values at once. The
		// tutorial flags are not part of this save.
		getPref(con).edit()
			.putString("token", strToken)
			.putString("username", strUserName)
			.putString("firstname", strDisplayName)
			.putString("lastname", strDisplayLastName)
			.putString("gender", strGender)
			.putString("weight", strWeight)
			.putString("height", strHeight)
			.putLong("birthdate", nBirthDate)
			.putString("image", strImageProfile)
			.putString("fbid", strFbid)
			.commit();
	}

	public static void LoadFromDevice(Context con) {
		SharedPreferences pref = getPref(con);
		strToken = pref.getString("token", "");
		strUserName = pref.getString("username", "");
		strDisplayName = pref.getString("firstname", "");
		strDisplayLastName = pref.getString("lastname", "");
		strGender = pref.getString("gender", "");
		strWeight = pref.getString("weight", "");
		strHeight = pref.getString("height", "");
		nBirthDate = pref.getLong("birthdate", 0);
		strImageProfile = pref.getString("image", "");
		strFbid = pref.getString("fbid", "");
		// Tutorial progress stored by saveTutorial is restored here together with the user.
		bTutorial = pref.getBoolean("tutorial", true);
		for (int i = 0; i < bTutorShown.length; i++)
			bTutorShown[i] = pref.getBoolean("tutorial" + i, false);
	}

	/** Forgets the token and the user, in memory and on the device. */
	public static void LogOut(Context con) {
		strToken = "";
		strUserName = "";
		strDisplayName = "";
		strDisplayLastName = "";
		strGender = "";
		strWeight = "";
		strHeight = "";
		nBirthDate = 0;
		strImageProfile = "";
		strFbid = "";
		// accept_term and the tutorial keys are left in place, so an agreed user keeps that state
		// across sign-outs. The facebook flag is removed with the user.
		getPref(con).edit()
			.remove("token").remove("username").remove("firstname").remove("lastname")
			.remove("gender").remove("weight").remove("height").remove("birthdate")
			.remove("image").remove("fbid").remove("facebook")
			.commit();
	}

	/** A photo was shared to Facebook: this user is signed in there. */
	public static void LogInFacebook(Context con) {
		getPref(con).edit().putBoolean("facebook", true).commit();
	}

	public static void saveAcceptTerm(Context con) {
		getPref(con).edit().putBoolean("accept_term", true).commit();
	}

	public static boolean isAcceptTerm(Context con) {
		return getPref(con).getBoolean("accept_term", false);
	}

	public static void ResetTerms(Context con) {
		getPref(con).edit().putBoolean("accept_term", false).commit();
	}

	/** True once per page playTutorPage while the tutorial is on; marks the page shown. */
	public static boolean ShowTutorial() {
		// A playTutorPage outside 0..2 throws ArrayIndexOutOfBoundsException here.
		if (!bTutorial || bTutorShown[playTutorPage])
			return false;
		bTutorShown[playTutorPage] = true;
		return true;
	}

	public static void ResetTutorial() {
		// Clears only the in-memory flags; the device keeps the old values until saveTutorial
		// runs.
		for (int i = 0; i < bTutorShown.length; i++)
			bTutorShown[i] = false;
	}

	public static void saveTutorial(Context con) {
		SharedPreferences.Editor edit = getPref(con).edit();
		edit.putBoolean("tutorial", bTutorial);
		// Writes keys tutorial0 to tutorial2, the same keys LoadFromDevice reads back.
		for (int i = 0; i < bTutorShown.length; i++)
			edit.putBoolean("tutorial" + i, bTutorShown[i]);
		edit.commit();
	}

	public static String getHashText() {
		return sInitialDat.strHashtag;
	}

	/** The stored birth date formatted the way the sign-up picker shows one. */
	public static String getBirthText() {
		// 0 is the "no birth date" value set by LogOut and used as the default when loading.
		if (nBirthDate == 0)
			return "";
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(nBirthDate * 1000);
		// Outside the th_TH locale the year is raised by 543. For example, 631152000 s is 1
		// January 1990 UTC and is shown with the year 2533.
		if (!Locale.getDefault().toString().equals("th_TH"))
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 543);
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", new Locale("th", "TH"));
		// Formatting in GMT+7 fixes the shown day whatever the device's zone is. 631152000 falls
		// at 07:00 there, still on 1 January.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+7"));
		return sdf.format(cal.getTime());
	}

	/** Whole years from cal (null: the stored birth date) to today. */
	public static String getAge(Calendar cal) {
		if (cal == null) {
			if (nBirthDate == 0)
				return "";
			cal = Calendar.getInstance();
			cal.setTimeInMillis(nBirthDate * 1000);
		}
		Calendar now = Calendar.getInstance();
		// Example: born 15 June 1990, today 10 June 2024. The years give 34, but the month is the
		// same and day 10 is before day 15, so the result is 33.
		int nAge = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < cal.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH)))
			nAge--;
		return "" + nAge;
	}

	public static String getGenderText() {
		// Only "1" gives the male label "ชาย"; any other value, empty included, gives "หญิง".
		if (strGender.equals("1"))
			return "ชาย";
		return "หญิง";
	}
}
