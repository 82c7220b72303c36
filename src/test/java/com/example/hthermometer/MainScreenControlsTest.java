/*
 * Drives the main screen's controls through Robolectric and checks what they show and store. One
 * test holds the local web server's lock to catch the app mid-refresh, and expects a second tap to
 * be refused with a toast. Another goes through the settings screen, checking the TEMP_TYPE
 * preference and the unit shown back on the main screen. A third checks that the back key leads to
 * the rate and exit dialogs, and that the rate prompt is counted only once.
 */
package com.example.hthermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.thermometre.thermometrechokeir5.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import webservices.WebServices;

public class MainScreenControlsTest extends Phone {
	@Test
	public void refreshIconFetchesAgainButNotWhileFetching() throws Exception {
		WebServices.Station lyon = web.station("Lyon", 45.76, 4.84, 21);
		giveLastKnownLocation(45.75, 4.85);
		startMainActivity();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// The temperature is changed after the first fetch, so 77.0 ℉ at the end can only come
		// from the tapped refresh: 25 × 9/5 + 32 = 77.
		lyon.celsius = 25;
		View refresh = activity.findViewById(R.id.imgViewRefresh);
		synchronized (web) { // holds the stand-in's answers while the fetch runs
			refresh.performClick();
			// Polls up to 500 × 10 ms, five seconds in all, running main-thread work between
			// sleeps, until the refreshing label is visible.
			for (int i = 0; i < 500 && activity.findViewById(R.id.textViewRefreshing).getVisibility() != View.VISIBLE; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// This second tap comes while the fetch is still blocked on the server's lock, so the
			// latest toast must be the in-progress message.
			refresh.performClick();
			assertEquals("Refreshing in progress please wait...", ShadowToast.getTextOfLatestToast());
		}
		// Leaving the synchronized block lets the server answer; awaitRefresh then joins the
		// refresh thread and applies its results.
		awaitRefresh();
		assertEquals("77.0 ℉", shown(R.id.textViewOutsideTemp));
	}

	@Test
	public void settingsSwitchBetweenCelsiusAndFahrenheit() throws Exception {
		startMainActivity();
		// 200 tenths is 20.0 °C, the text expected back on the main screen once Celsius is chosen.
		giveBatteryTemperature(200);
		activity.findViewById(R.id.imgViewSettings).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		CheckBox celsius = settings.findViewById(R.id.celsiusCheckBox);
		CheckBox fahrenheit = settings.findViewById(R.id.farenheitCheckBox);
		celsius.performClick();
		assertTrue(celsius.isChecked() && !fahrenheit.isChecked());
		// The values show 1 for Celsius and 2 for Fahrenheit, and that clicking one box unchecks
		// the other.
		assertEquals(1, prefs.getInt("TEMP_TYPE", 0));
		fahrenheit.performClick();
		assertTrue(fahrenheit.isChecked() && !celsius.isChecked());
		assertEquals(2, prefs.getInt("TEMP_TYPE", 0));
		celsius.performClick();
		settings.findViewById(R.id.imgViewBack).performClick();
		assertTrue(settings.isFinishing());
		// Pausing, resuming and regaining focus mimic returning from settings; the assertion
		// expects the new unit to show after that.
		controller.pause().resume().windowFocusChanged(true);
		assertEquals("20.0 ℃", shown(R.id.textViewPhoneTemp));
	}

	/**
	 * Clicks a button of the newest dialog, then runs the main looper so that its handlers, and
	 * any dialog they open, take effect.
	 */
	private AlertDialog press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void backKeyAsksToRateOnceThenWhetherToExit() throws Exception {
		startMainActivity();
		activity.onBackPressed();
		assertEquals(1, prefs.getInt("show_rate_counter", 0));
		// Not now on the rate dialog is expected to open the exit dialog, so the two must be
		// different instances.
		AlertDialog rate = press(DialogInterface.BUTTON_NEGATIVE);
		AlertDialog exit = press(DialogInterface.BUTTON_NEGATIVE);
		assertNotSame(rate, exit);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// The second back press must go straight to the exit dialog. Yes finishes the activity,
		// and the counter staying at 1 shows that the rate prompt was not shown again.
		assertNotSame(exit, press(DialogInterface.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
		assertEquals(1, prefs.getInt("show_rate_counter", 0));
	}
}
