/*
 * Static helpers that check which Android version the app is running on.
 */
package com.selrivik.blacklistscheduler;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Telephony;

public class Utils {

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isDefaultSmsApp(Context context) {
		if (hasKitKat()) {
			return context.getPackageName().equals(
					Telephony.Sms.getDefaultSmsPackage(context));
		}

		// Before KitKat the platform has no single default SMS app, so every app is treated as the
		// default.
		return true;
	}

}
