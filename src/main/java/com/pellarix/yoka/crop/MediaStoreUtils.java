package com.pellarix.yoka.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreUtils {

	/** Picks one image from the gallery; the result's data is its Uri. */
	public static Intent getPickImageIntent(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	/** Takes a photo with the camera and saves it to uri. */
	public static Intent getPickImageIntentCam(Context context, Uri uri)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}
}
