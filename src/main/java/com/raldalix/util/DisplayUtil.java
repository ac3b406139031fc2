/*
 * Reads the display metrics or window of a Context: it converts units through TypedValue, gives
 * the screen size in pixels, and offers two ways to get the status bar height.
 */
package com.raldalix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

// Screen size, status bar and unit conversions.
public class DisplayUtil {

	public static float applyDimension(Context context, int unit, float value) {
		// Example: COMPLEX_UNIT_DIP with value 10 at density 2.0 gives 20 pixels.
		return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
	}

	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	// The status bar height seen by an activity's window, -1 when unknown.
	public static int getStatusBar(Context context) {
		// Only an Activity has a window whose visible frame can be measured.
		if (!(context instanceof Activity)) {
			return -1;
		}
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// A top of 0 means no bar was measured, for instance before layout, and gives -1.
		return frame.top > 0 ? frame.top : -1;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Falls back to 0 when the resource isn't found, unlike the -1 of getStatusBar.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
