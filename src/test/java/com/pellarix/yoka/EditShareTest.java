/*
 * Tests the photo editor and the share page inside MainActivity. Before each test a user whose
 * e-mail holds '_' is signed in and one photo is written for them. The edit test sets the
 * caption's text and colour, runs into the two-line limit, toggles a sticker, and checks the
 * flattened JPEG that finishing saves. The share tests post through utilFacebookActivity, answered
 * by AppTest.Answer, and hand the photo to Instagram, then poll the server's logs_share entries. A
 * last test checks the failure path when no Facebook user and no Instagram app exist.
 */
package com.pellarix.yoka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import torvito.DisplaySizeUtil;

/** The edit page and the share page. */
public class EditShareTest extends AppTest {
	File filePhoto;

	@Before
	public void SignInWithPhoto() throws Exception {
		// a user whose e-mail holds '_', which the photo folders then hold too
		LogInAs("ploy_fit@mail.com", "");
		PlayerData.bTutorial = false;
		// The name IMG_0101_... is what gives fitness_id 1 and action_id 0101 in the share logs
		// checked below.
		filePhoto = GalleryTest.WritePhoto(fileStorage, "2024-01-01", "IMG_0101_999901.jpg");
	}

	@Test
	public void EditCaptionStickerAndFinish() throws Exception {
		// The editor takes its photo from this static path, so it must be set before the page is
		// shown.
		FragmentGalleryEdit.strFileName = filePhoto.getAbsolutePath();
		MainActivity ac = Launch(MainActivity.class, new Intent());
		ac.ShowEditPage();
		FragmentGalleryEdit fe = (FragmentGalleryEdit) Page(ac);
		View vRoot = fe.getView();
		// A colour picked before the caption exists is used when it appears; a later pick recolours it.
		vRoot.findViewById(R.id.bt_text).performClick();
		vRoot.findViewById(R.id.color_palette_7).performClick();
		EditText edit = (EditText) vRoot.findViewById(R.id.edit_caption);
		edit.setText("Day one");
		assertEquals("Day one", fe.mTextLabel.getText().toString());
		assertEquals(0xff0076bb, fe.mTextLabel.getCurrentTextColor());
		vRoot.findViewById(R.id.color_palette_2).performClick();
		assertEquals(0xff4d4e4a, fe.mTextLabel.getCurrentTextColor());
		// Two lines at most: a third line is refused.
		edit.getText().append("\nline two");
		edit.getText().append("\nline three");
		assertEquals("Day one\nline two", fe.mTextLabel.getText().toString());
		// A refused paste over a selection keeps the selected text.
		edit.getText().replace(4, 7, "a\nb\nc");
		assertEquals("Day one\nline two", edit.getText().toString());

		// A sticker tapped twice is shown, then removed.
		vRoot.findViewById(R.id.bt_sticker).performClick();
		assertEquals(View.VISIBLE, vRoot.findViewById(R.id.tab_sticker_edit).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// The sticker list fills in only after the main looper idles, which is why the idle call
		// comes first.
		View vSticker = fe.mv.findViewById(R.id.sticker_1);
		vSticker.performClick();
		assertEquals(View.VISIBLE, fe.mStickerUse.getVisibility());
		vSticker.performClick();
		assertEquals(View.GONE, fe.mStickerUse.getVisibility());

		// Finishing saves the flattened picture as a new JPEG beside the photo and opens the share page.
		vRoot.findViewById(R.id.bt_edit_finish).performClick();
		assertTrue(Page(ac) instanceof FragmentGalleryShare);
		String strPath = filePhoto.getAbsolutePath();
		// Example: .../2024-01-01/IMG_0101_999901.jpg gives the prefix .../IMG_0101, and the new
		// file must be that prefix plus _, six digits and .jpg. lastIndexOf picks the '_' before
		// the digits even though the e-mail folder also holds '_', and Pattern.quote stops the '.'
		// and other characters of the path acting as regex syntax.
		assertTrue(FragmentGalleryShare.strFileName.matches(Pattern.quote(strPath.substring(0, strPath.lastIndexOf('_'))) + "_\\d{6}\\.jpg"));
		Bitmap bmp = BitmapFactory.decodeFile(FragmentGalleryShare.strFileName);
		// The saved picture is as wide as the screen.
		assertEquals(DisplaySizeUtil.ScreenX(ac), bmp.getWidth());
	}

	/** Opens the share page on the photo, once its picture has loaded. */
	FragmentGalleryShare OpenShare(MainActivity ac) throws Exception {
		FragmentGalleryShare.strFileName = filePhoto.getAbsolutePath();
		ac.ShowSharePage();
		final FragmentGalleryShare fs = (FragmentGalleryShare) Page(ac);
		// The picture loads asynchronously, so the page is usable only once imgUse holds a
		// BitmapDrawable.
		assertTrue(WaitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fs.imgUse.getDrawable() instanceof BitmapDrawable;
			}
		}));
		return fs;
	}

	/** Confirms the share dialog and answers the Facebook screen it starts. */
	void ShareToFacebook(MainActivity ac, FragmentGalleryShare fs) throws Exception {
		fs.getView().findViewById(R.id.bt_fb).performClick();
		ClickDialog(DialogInterface.BUTTON_POSITIVE);
		// Type 3 is the utilFacebookActivity job that posts the photo; Answer runs it and passes
		// its result back to MainActivity.
		assertEquals(3, Answer(ac).intent.getIntExtra("type", 0));
	}

	boolean WaitForShareLog(final String strType) throws Exception {
		return WaitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (Map<String, String> mapLog : server.arrLogs) {
					JSONObject jsData = new JSONObject(mapLog.get("data"));
					// The first logs_share entry of the asked type decides the answer: it passes
					// only if its fitness_id is "1" and its action_id is "0101".
					if (mapLog.get("cmd").equals("logs_share") && jsData.getString("share_type").equals(strType))
						return jsData.getString("fitness_id").equals("1") && jsData.getString("action_id").equals("0101");
				}
				return false;
			}
		});
	}

	@Test
	public void ShareHashtagFacebookInstagram() throws Exception {
		// Loads the server's hashtag into PlayerData, and the share page shows it in label_hash.
		PlayerData.LoadInitialData(Api("initial", new JSONObject()).getJSONObject("data"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.instagram.android";
		// Installing a package with Instagram's name is what enables the Instagram button.
		shadowOf(app.getPackageManager()).installPackage(info);
		// A Facebook user is present, so the sign-in inside utilFacebookActivity succeeds.
		Session.setUser(new GraphUser(new JSONObject().put("id", "1001").put("first_name", "Somchai")));
		MainActivity ac = Launch(MainActivity.class, new Intent());
		FragmentGalleryShare fs = OpenShare(ac);
		View vRoot = fs.getView();
		assertEquals("#Recommended Hashtag\n#MTLFitChallenge\n#ออกกำลังกาย",
				((TextView) vRoot.findViewById(R.id.label_hash)).getText().toString());
		((EditText) vRoot.findViewById(R.id.edit_caption)).setText("Day one ");

		ShareToFacebook(ac, fs);
		assertTrue(WaitForShareLog("FB"));
		assertTrue(Session.lstPosts.contains("Day one "));
		// After a successful post the Facebook button is disabled.
		assertFalse(vRoot.findViewById(R.id.bt_fb).isEnabled());

		assertTrue(vRoot.findViewById(R.id.bt_in).isEnabled());
		vRoot.findViewById(R.id.bt_in).performClick();
		Intent intentIG = shadowOf(ac).getNextStartedActivityForResult().intent;
		assertEquals("com.instagram.android", intentIG.getPackage());
		// The Instagram text is the caption followed by the app's fixed hashtags.
		assertEquals("Day one #MTLFitChallenge #muangthailife  #MTLFit", intentIG.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(WaitForShareLog("IG"));
	}

	@Test
	public void ShareWithoutFacebookUserOrInstagram() throws Exception {
		MainActivity ac = Launch(MainActivity.class, new Intent());
		FragmentGalleryShare fs = OpenShare(ac);
		// No Instagram package is installed here, so its button is disabled.
		assertFalse(fs.getView().findViewById(R.id.bt_in).isEnabled());
		// No one can sign in to Facebook: the failure message, and the button stays usable.
		ShareToFacebook(ac, fs);
		// With no Facebook user the post fails and the connection-failure alert appears.
		assertEquals("ไม่สามารถเชื่อมต่อ Facebook ได้", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(fs.getView().findViewById(R.id.bt_fb).isEnabled());
	}
}
