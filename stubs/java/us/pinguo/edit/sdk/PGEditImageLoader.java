// Stand-in for the PinGuo photo-editor SDK (not served by any registry here): its image loader. The
// stand-in editor shows no images, so there is nothing to set up.
package us.pinguo.edit.sdk;

import android.content.Context;

public final class PGEditImageLoader {
	private PGEditImageLoader() {
	}

	public static void initImageLoader(Context ct) {
	}
}
