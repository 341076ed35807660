/*
 * Shows a short toast to the user rather than writing a log entry.
 */
package com.nortetix.oa.utils;

import android.content.Context;
import android.widget.Toast;

public class LogUtil {
	public static void T(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
