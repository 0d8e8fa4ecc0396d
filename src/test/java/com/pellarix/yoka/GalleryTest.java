package com.pellarix.yoka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import us.pinguo.edit.sdk.PGEditActivity;

/** The gallery page and picking a photo for the editor. */
public class GalleryTest extends AppTest {

	/** Writes a small real JPEG as the camera names them: Pictures/MTLFit/<user>/<day>/<name>. */
	static File WritePhoto(File fileStorage, String strDay, String strName) throws Exception {
		File file = new File(fileStorage, "Pictures/MTLFit/" + PlayerData.strUserName + "/" + strDay + "/" + strName);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		return file;
	}

	/** Signs in, writes 4 photos on one day and 2 on another, and opens the gallery from home. */
	MainActivity OpenGallery() throws Exception {
		LogInAs("ploy_fit@mail.com", "");
		PlayerData.bTutorial = false;
		for (int i = 0; i < 4; i++)
			WritePhoto(fileStorage, "2024-01-01", "IMG_0101_99990" + i + ".jpg");
		for (int i = 0; i < 2; i++)
			WritePhoto(fileStorage, "2024-01-02", "IMG_0201_99990" + i + ".jpg");
		MainActivity ac = Launch(MainActivity.class, new Intent());
		Touch(ac.findViewById(R.id.header_menu_right));
		Page(ac);
		return ac;
	}

	FragmentGallery Gallery(MainActivity ac) {
		return (FragmentGallery) ac.getSupportFragmentManager().findFragmentByTag("FragmentGallery");
	}

	/** The cell view of photo nCell in row nRow, built by the adapter with its click listener. */
	View Cell(FragmentGallery fg, int nRow, int nCell) {
		int[] arrId = { R.id.content_1, R.id.content_2, R.id.content_3 };
		return fg.mGalAdapter.getView(nRow, null, fg.mGalleryList).findViewById(arrId[nCell]);
	}

	static int CountPhotos(AdapterGallery ad) {
		int nPhotos = 0;
		for (int i = 0; i < ad.getCount(); i++)
			nPhotos += ((GalleryGrid) ad.getItem(i)).getCount();
		return nPhotos;
	}

	@Test
	public void GalleryRowsSelectDeleteExport() throws Exception {
		MainActivity ac = OpenGallery();
		FragmentGallery fg = Gallery(ac);
		AdapterGallery ad = fg.mGalAdapter;
		assertSame(ad, ((ListView) fg.getView().findViewById(R.id.gallery_list)).getAdapter());
		// 4 photos give rows of 3 and 1, 2 photos one row; a header on each day's first row, a
		// footer on the last row only.
		assertEquals(3, ad.getCount());
		List<String> arrHeader = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			View vRow = ad.getView(i, null, fg.mGalleryList);
			MyLabel label = (MyLabel) vRow.findViewById(R.id.textHeader);
			if (label.getVisibility() == View.VISIBLE)
				arrHeader.add(label.getText().toString());
			assertEquals(i == 2, vRow.findViewById(R.id.footer).getVisibility() == View.VISIBLE);
		}
		assertEquals(6, CountPhotos(ad));
		assertEquals(2, arrHeader.size());
		assertTrue(arrHeader.contains("2024-01-01") && arrHeader.contains("2024-01-02"));

		// The menu text turns select mode on: the sub menu shows, a tap selects instead of opening.
		Touch(ac.findViewById(R.id.menuText));
		assertEquals(1, fg.mMode);
		assertEquals(View.VISIBLE, fg.getView().findViewById(R.id.sub_menu).getVisibility());
		assertEquals("ยกเลิก", ((MyLabel) ac.findViewById(R.id.menuText)).getText().toString());
		Cell(fg, 0, 0).performClick();
		assertTrue(((GalleryGrid) ad.getItem(0)).IsSelected(0));
		assertNull(shadowOf(ac).getNextStartedActivityForResult());
		// Leaving select mode clears the selection.
		Touch(ac.findViewById(R.id.menuText));
		assertEquals(0, fg.mMode);
		assertFalse(((GalleryGrid) ad.getItem(0)).IsSelected(0));

		// Delete: only the selected file goes, from disk and from the rows.
		Touch(ac.findViewById(R.id.menuText));
		View vCell = Cell(fg, 0, 0);
		File fileDel = ((GalleryGrid.FileGrid) vCell.getTag()).fileUse;
		vCell.performClick();
		fg.getView().findViewById(R.id.bt_bin).performClick();
		ClickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(fileDel.exists());
		assertEquals(5, CountPhotos(ad));

		// Export: the selected photo is inserted into the media store as a JPEG.
		ShadowContentResolver resolver = shadowOf(ac.getContentResolver());
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), bos);
		Cell(fg, 0, 0).performClick();
		fg.getView().findViewById(R.id.bt_export).performClick();
		ClickDialog(DialogInterface.BUTTON_POSITIVE);
		final AdapterGallery adUse = ad;
		assertTrue(WaitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bos.size() > 0 && !adUse.pd.isShowing();
			}
		}));
		assertEquals(1, resolver.getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
		assertEquals("image/jpeg", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
		byte[] arrJpeg = bos.toByteArray();
		assertTrue(arrJpeg[0] == (byte) 0xFF && arrJpeg[1] == (byte) 0xD8);
		// a media store that takes no new row: the export goes on and its dialog still closes
		Robolectric.setupContentProvider(ProfileTest.MediaStand.class, MediaStore.AUTHORITY);
		fg.getView().findViewById(R.id.bt_export).performClick();
		ClickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(WaitFor(() -> !adUse.pd.isShowing()));
	}

	@Test
	public void PickPhotoOpensEditPage() throws Exception {
		MainActivity ac = OpenGallery();
		View vCell = Cell(Gallery(ac), 0, 0);
		File filePhoto = ((GalleryGrid.FileGrid) vCell.getTag()).fileUse;
		vCell.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(ac).getNextStartedActivityForResult();
		assertEquals(50016, pick.requestCode);
		assertEquals(filePhoto.getAbsolutePath(), pick.intent.getStringExtra("path"));
		ImageSelectActivity sel = Launch(ImageSelectActivity.class, pick.intent);
		sel.findViewById(R.id.bt_ok).performClick();
		assertEquals(PGEditActivity.class.getName(), Answer(sel).intent.getComponent().getClassName());
		assertTrue(sel.isFinishing());
		shadowOf(ac).receiveResult(pick.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertTrue(Page(ac) instanceof FragmentGalleryEdit);
		// The editor's copy, beside the photo: the first two '_' parts of its name (the user's folder holds '_' too) and the time of the edit.
		String strEdited = FragmentGalleryEdit.strFileName;
		String strPath = filePhoto.getAbsolutePath();
		assertTrue(strEdited.matches(Pattern.quote(strPath.substring(0, strPath.lastIndexOf('_'))) + "_\\d{6}\\.jpg"));
		assertNotEquals(strPath, strEdited);
		assertEquals(filePhoto.length(), new File(strEdited).length());
	}
}
