package torvito;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DisplaySizeUtil {

	private static Point GetSize(Context context)
	{
		Point size = new Point();
		GetDisplay(context).getSize(size);
		return size;
	}

	private static Display GetDisplay(Context context)
	{
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/** Screen width in pixels. */
	public static int ScreenX(Context context)
	{
		return GetSize(context).x;
	}

	/** Screen height in pixels. */
	public static int ScreenY(Context context)
	{
		return GetSize(context).y;
	}

	/**
	 * The current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value. The rotation is read
	 * against the device's natural orientation, which is portrait when a rotation of 0 or 180 gives
	 * a tall screen (or 90 or 270 gives a wide one).
	 */
	public static int getScreenOrientation(Context context)
	{
		int nRotation = GetDisplay(context).getRotation();
		Point size = GetSize(context);
		boolean bTurned = nRotation == Surface.ROTATION_90 || nRotation == Surface.ROTATION_270;
		boolean bNaturalPortrait = bTurned ? size.x > size.y : size.y > size.x;
		switch (nRotation) {
		case Surface.ROTATION_90:
			return bNaturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		case Surface.ROTATION_180:
			return bNaturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		case Surface.ROTATION_270:
			return bNaturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		default:
			return bNaturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}
}
