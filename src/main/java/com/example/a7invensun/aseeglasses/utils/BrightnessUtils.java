/*
 * Reads and writes the system screen-brightness settings, and sets the brightness of a single
 * activity's window.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessUtils {

	/**
	 * Returns false both for manual mode and when the setting is missing.
	 */
	public static boolean isAutoBrightness(Context context) {
		ContentResolver cResolver = context.getContentResolver();
		boolean autoBrightness = false;
		try {
			autoBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return autoBrightness;
	}

	/**
	 * Returns 0 when the setting cannot be read.
	 */
	public static int getScreenBrightness(Context context) {
		ContentResolver cResolver = context.getContentResolver();
		int brightness = 0;
		try {
			brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brightness;
	}

	/**
	 * Writing system settings requires the app to hold permission to modify them; the result is
	 * putInt's success flag.
	 */
	public static boolean autoBrightness(Context context, boolean isAuto) {
		int value = isAuto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, value);
	}

	public static void saveBrightness(Context context, int brightness) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Settings.System.getUriFor("screen_brightness");
		Settings.System.putInt(resolver, "screen_brightness", brightness);
		// Notifying the URI lets content observers of the brightness setting react to the new
		// value.
		resolver.notifyChange(uri, null);
	}

	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0–255 onto 0.0–1.0 for this window only: 255 gives 1.0 and 128 gives about 0.502.
		lp.screenBrightness = brightness * (1.0f / 255.0f);
		activity.getWindow().setAttributes(lp);
	}
}
