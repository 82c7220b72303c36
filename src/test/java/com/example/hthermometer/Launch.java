package com.example.hthermometer;

import com.thermometre.thermometrechokeir5.R;

import org.junit.Test;

/**
 * The start: runs the app on the phone (Robolectric) with a battery at 31.5 ℃, a last-known location near Lyon
 * and one weather station there in the web services' stand-in, then prints what the main screen shows.
 * Run with: mvn -q test -Dtest=Launch
 */
public class Launch extends Phone {
	@Test
	public void start() throws Exception {
		// About 1.4 km from the given location, well inside GeoNames' 50 km.
		web.station("Lyon", 45.76, 4.84, 18);
		giveLastKnownLocation(45.75, 4.85);
		startMainActivity();
		// Tenths of a degree: 315 is 31.5 ℃.
		giveBatteryTemperature(315);
		System.out.println("Phone temperature: " + shown(R.id.textViewPhoneTemp));
		System.out.println("Outside temperature: " + shown(R.id.textViewOutsideTemp));
		System.out.println("Location: " + shown(R.id.textViewLocation));
	}
}
