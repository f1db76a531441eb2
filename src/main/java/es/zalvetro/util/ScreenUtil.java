package es.zalvetro.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen helpers.
 */
public class ScreenUtil {

	/**
	 * Returns the screen size class, Configuration.SCREENLAYOUT_SIZE_SMALL (1) to
	 * SCREENLAYOUT_SIZE_XLARGE (4).
	 */
	public static int getScreenSize(Context context) {
		return context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
