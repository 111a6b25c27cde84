/*
 * Keeps a static map from each activity to its loading dialog, so showDialog and closeDialog pair
 * up per activity. closeDialog drops the map entry, and the next show builds a new dialog.
 */
package com.easemob.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * One loading dialog per activity: showing again only changes its text, closing when none is
 * shown does nothing.
 */
public class ProgressDialogUtils {
	private static Map<Activity, ProgressDialog> dialogs = new HashMap<Activity, ProgressDialog>();

	public static void showDialog(Activity activity, String message) {
		// A dialog cannot be shown for a finishing activity's window, so none is created.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		ProgressDialog dialog = dialogs.get(activity);
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setCanceledOnTouchOutside(false);
			dialogs.put(activity, dialog);
		}
		dialog.setMessage(message);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void closeDialog(Activity activity) {
		ProgressDialog dialog = dialogs.remove(activity);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
