// Stand-in for the Facebook SDK (not served by any registry here; Facebook is a sign-in service):
// the session that SignUpActivity, FragmentProfile and torvito.utilFacebookActivity use. It signs in
// only the user a test or the start harness gave setUser; with none, signing in fails. Posts by a
// signed-in user succeed and are kept in lstPosts.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;

import com.facebook.model.GraphUser;

public class Session {
	public static final List<String> lstPosts = Collections.synchronizedList(new ArrayList<String>());

	static GraphUser userAllowed = null;
	static Session sessionActive = null;

	final GraphUser user;
	volatile boolean bOpen = true;

	Session(GraphUser user) {
		this.user = user;
	}

	// The account that may sign in; null = none.
	public static synchronized void setUser(GraphUser user) {
		userAllowed = user;
	}

	// null when nobody is signed in.
	public static synchronized Session getActiveSession() {
		return sessionActive;
	}

	// Signs in the set user and makes the session active; null when no user is set.
	public static synchronized Session openActiveSession(Activity ac) {
		if (userAllowed == null) {
			return null;
		}
		sessionActive = new Session(userAllowed);
		return sessionActive;
	}

	public GraphUser getUser() {
		return user;
	}

	public boolean postPhoto(byte[] byteImage, String strMessage) {
		if (!bOpen) {
			return false;
		}
		lstPosts.add(strMessage);
		return true;
	}

	// Signs out: getActiveSession() is null afterwards.
	public void closeAndClearTokenInformation() {
		bOpen = false;
		synchronized (Session.class) {
			if (sessionActive == this) {
				sessionActive = null;
			}
		}
	}
}
