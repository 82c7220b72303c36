/*
 * Shows a rate-this-app dialog and counts each showing in the show_rate_counter preference. Rate
 * opens the market details page for this app's package. Not now passes the dialog's negative
 * button to the caller's listener.
 */
package com.customdialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class Utils {
	public static void ShowRatePopUp(SharedPreferences prefs, final Activity activity,
			final View.OnClickListener onNotNow) {
		// The count is taken before the dialog appears, so a dialog dismissed without a button
		// press still counts; commit writes synchronously.
		prefs.edit().putInt("show_rate_counter", prefs.getInt("show_rate_counter", 0) + 1).commit();
		new AlertDialog.Builder(activity)
				.setTitle("Rate this app")
				.setMessage("If you enjoy this thermometer, please take a moment to rate it.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Turns the dialog click into a View click; which is BUTTON_NEGATIVE here,
						// so getButton returns the Not now button itself.
						onNotNow.onClick(((AlertDialog) dialog).getButton(which));
					}
				})
				.show();
	}
}
