/*
 * Loads Google Mobile Ads banners and interstitials for the AdsLoader calls. The banner view is
 * filled on request. Each interstitial load builds a fresh InterstitialAd from the key stored at
 * that moment, and either shows the ad as soon as it loads or keeps it for a later
 * showInterestetial call. The exit dialog uses whatever interstitial is stored, and shows it only
 * if it has finished loading.
 */
package com.alex.games.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobLoader implements AdsLoader {
	private final AdView adView;
	private final Activity activity;
	private InterstitialAd interstitial;
	private String interstetialKey;

	public AdmobLoader(AdView adView, Activity activity) {
		this.adView = adView;
		this.activity = activity;
	}

	public void setInterstetialKey(String key) {
		interstetialKey = key;
	}

	@Override
	public void loadBanner() {
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void loadInterestetial() {
		loadInterestetial(new AdListener() {
			@Override
			public void onAdLoaded() {
				showInterestetial();
			}
		});
	}

	@Override
	public void loadOnlyInterestetial() {
		loadInterestetial(new AdListener() {
		});
	}

	/**
	 * Replaces any earlier interstitial, so showInterestetial only sees the latest load, and an
	 * older ad that was never shown is discarded.
	 */
	private void loadInterestetial(AdListener listener) {
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(interstetialKey);
		interstitial.setAdListener(listener);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void showInterestetial() {
		// Does nothing when no load has started or the ad has not arrived yet, so it can be called
		// at any time.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void showExitDialogWInterestetial(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("Do you want to exit?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The ad is shown before finish so it appears on exit; if none is loaded,
						// the activity simply finishes.
						showInterestetial();
						activity.finish();
					}
				})
				.setNegativeButton("No", null)
				.show();
	}
}
