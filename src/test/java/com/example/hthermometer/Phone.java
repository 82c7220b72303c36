/*
 * Sets up the Robolectric device shared by every test. Each test gets the default preferences and
 * a fresh local web server, which is stopped afterwards. Helpers set the last known location and
 * send battery broadcasts, start MainActivity, and wait for its background refresh by reading its
 * private threadConn field through reflection. The order the tests follow is: register stations
 * and locations, call startMainActivity, then give battery readings or read views.
 */
package com.example.hthermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import webservices.StationGeocoder;
import webservices.WebServices;

/** The phone that the tests and Launch run the app on: Robolectric, with the web services' stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StationGeocoder.class)
public abstract class Phone {
	protected Application app;
	protected SharedPreferences prefs;
	protected WebServices web;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startWebServices() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// These are the default preferences the tests assert on, such as TEMP_TYPE and
		// show_rate_counter.
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Constructing the server starts it and points the JVM's HTTP proxy at it, so it must
		// exist before the activity starts fetching.
		web = new WebServices();
	}

	@After
	public void stopWebServices() {
		// Frees the port; the proxy properties stay set until the next test's server overwrites
		// them.
		web.stop();
	}

	protected void giveLastKnownLocation(double lat, double lng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** A second after the last step, so that it starts no new fetch of its own. */
	protected void giveBatteryTemperature(int tenthsOfCelsius) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfCelsius));
		// Runs the queued receivers so the new reading is on screen before the caller reads the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void startMainActivity() throws Exception {
		// setup takes the activity through create, start, resume and visible; focus is then given
		// as a shown window would have it.
		controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		awaitRefresh();
	}

	/** Waits for the refresh thread, then runs what it left for the main thread. */
	protected void awaitRefresh() throws Exception {
		Field threadConn = MainActivity.class.getDeclaredField("threadConn");
		threadConn.setAccessible(true);
		// The field is read once, so a thread started later, while the looper idles below, is not
		// awaited.
		Thread thread = (Thread) threadConn.get(activity);
		if (thread != null) {
			// join returns at once for a finished thread, so calling awaitRefresh again costs
			// nothing.
			thread.join();
		}
		// Results that the thread posted to the main looper only apply once it is idled, which is
		// why this comes after the join.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String shown(int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not found.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
