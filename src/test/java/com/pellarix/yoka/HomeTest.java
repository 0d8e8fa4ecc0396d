/*
 * Tests drive MainActivity under Robolectric after a simulated sign-in from the AppTest helpers.
 * Home checks the six-row workout menu against PlayerData.sYoka titles, the tutorial toggle's icon
 * and saved preference, and the DisclaimDialog that comes before the camera starts. Navigation
 * walks the header icons between home, gallery, profile and profile edit. AssertPage checks the
 * page class and the header text together. Static PlayerData flags are set before Launch in each
 * test.
 */
package com.pellarix.yoka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.pellarix.yoka.util.DisclaimDialog;

/** MainActivity's home page and its header navigation. */
public class HomeTest extends AppTest {
	@Test
	public void Home() throws Exception {
		LogInAs("somchai@mail.com", "0");
		// Set before launch. With it true, the first workout tap below is expected to show the
		// dialog and start nothing until it is accepted.
		PlayerData.bDisclaim = true;
		MainActivity main = Launch(MainActivity.class, null);
		ListView ls = (ListView) main.findViewById(R.id.menu_list);
		// One row per workout, which matches the six catalogue entries checked in
		// RulesTest.YokaCatalogue.
		assertEquals(6, ls.getAdapter().getCount());
		for (int i = 0; i < 6; i++)
			assertEquals(PlayerData.sYoka.getTitle(i), ((TextView) ls.getAdapter().getView(i, null, ls)).getText().toString());

		// The tutorial toggle: off, then on again with every page to be shown anew.
		ImageView btTutor = (ImageView) main.findViewById(R.id.bt_tutor);
		// Mode 0 is MODE_PRIVATE. The toggle must write its "tutorial" key into this "PlayerData"
		// file.
		SharedPreferences pref = app.getSharedPreferences("PlayerData", 0);
		// getCreatedFromResId gives the resource the drawable was built from, so the icon state is
		// checked without comparing bitmaps.
		assertEquals(R.drawable.general_activate, shadowOf(btTutor.getDrawable()).getCreatedFromResId());
		assertTrue(PlayerData.ShowTutorial());
		btTutor.performClick();
		assertFalse(PlayerData.bTutorial);
		// The default is true, so this only passes if the click actually wrote false.
		assertFalse(pref.getBoolean("tutorial", true));
		assertEquals(R.drawable.general_activate_, shadowOf(btTutor.getDrawable()).getCreatedFromResId());
		btTutor.performClick();
		// The default is the opposite of the expected value here too, so a missing write fails.
		assertTrue(pref.getBoolean("tutorial", false));
		assertEquals(R.drawable.general_activate, shadowOf(btTutor.getDrawable()).getCreatedFromResId());
		assertTrue(PlayerData.ShowTutorial());

		// The safety note before the first workout, then straight to the camera.
		ls.performItemClick(null, 2, 0);
		// Runs the transaction that shows the dialog fragment, so the lookup by tag on the next
		// line finds it.
		main.getSupportFragmentManager().executePendingTransactions();
		DisclaimDialog dlg = (DisclaimDialog) main.getSupportFragmentManager().findFragmentByTag("");
		// The camera must not start while the note is open.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		dlg.getDialog().findViewById(R.id.bt_accept).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(120, started.requestCode);
		// playId records the tapped row's position, 2 here.
		assertEquals(2, PlayerData.playId);
		// No dialog is handled this time: the camera start is read straight after the click, so
		// the accepted note must not come back for a later workout.
		ls.performItemClick(null, 4, 0);
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(120, started.requestCode);
		assertEquals(4, PlayerData.playId);
	}

	/**
	 * Page is the AppTest helper that returns the current fragment.
	 */
	static void AssertPage(MainActivity main, Class<?> cls, String strHeader) {
		assertEquals(cls, Page(main).getClass());
		assertEquals(strHeader, ((TextView) main.findViewById(R.id.header_text)).getText().toString());
	}

	@Test
	public void Navigation() throws Exception {
		LogInAs("somchai@mail.com", "0");
		// Unlike Home, the tutorial is turned off before the activity is built.
		PlayerData.bTutorial = false;
		MainActivity main = Launch(MainActivity.class, null);
		AssertPage(main, FragmentHome.class, "Home");
		Touch(main.findViewById(R.id.header_menu_right));
		AssertPage(main, FragmentGallery.class, "Gallery");
		// On a pushed page this icon acts as back. On home, the next tap opens the profile
		// instead.
		Touch(main.findViewById(R.id.icon_menu));
		AssertPage(main, FragmentHome.class, "Home");
		Touch(main.findViewById(R.id.icon_menu));
		AssertPage(main, FragmentProfile.class, "ประวัติผู้ใช้งาน");
		// On the profile page the right-hand label carries the edit text, and tapping it pushes
		// the edit page.
		assertEquals("แก้ไข", ((TextView) main.findViewById(R.id.menuText)).getText().toString());
		Touch(main.findViewById(R.id.menuText));
		AssertPage(main, FragmentProfileEdit.class, "ประวัติผู้ใช้งาน");
		Touch(main.findViewById(R.id.icon_menu));
		AssertPage(main, FragmentProfile.class, "ประวัติผู้ใช้งาน");
		Touch(main.findViewById(R.id.icon_menu));
		AssertPage(main, FragmentHome.class, "Home");
		// Backing out of every pushed page leaves an empty back stack, so each icon tap popped
		// exactly one entry.
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

		// A gallery shown without a back stack: its icon falls back to home.
		main.ShowPage(MainActivity.page_gallery);
		AssertPage(main, FragmentGallery.class, "Gallery");
		Touch(main.findViewById(R.id.icon_menu));
		AssertPage(main, FragmentHome.class, "Home");
	}
}
