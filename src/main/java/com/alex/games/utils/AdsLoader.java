/*
 * Declares the calls for loading a banner, loading and showing the Interestetial, and an exit
 * dialog.
 */
package com.alex.games.utils;

import android.app.Activity;

public interface AdsLoader {
	void loadBanner();
	void loadInterestetial();
	void loadOnlyInterestetial();
	void showInterestetial();
	void showExitDialogWInterestetial(Activity activity);
}
