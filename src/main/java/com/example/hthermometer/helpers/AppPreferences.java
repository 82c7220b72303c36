/*
 * Timing and range constants, all in milliseconds except the two temperature bounds. For example,
 * the outside refresh is 30 × 60 × 1000 = 1,800,000 ms, half an hour, against 5 s for the phone.
 */
package com.example.hthermometer.helpers;

public class AppPreferences {
	public static final int TIMEOUT_REFRESH_PHONE_TEMP = 5000;
	public static final int TIMEOUT_REFRESH_OUTSIDE_TEMP = 30 * 60 * 1000;
	public static final int TIMEOUT_WEATHER_CONN = 10000;
	public static final int TIMEOUT_WEATHER_READ = 10000;
	public static final int TIMEOUT_LOC_CONN = 10000;
	public static final int TIMEOUT_LOC_READ = 10000;
	public static final int TEMPERATURE_MIN = 0;
	public static final int TEMPERATURE_MAX = 50;
}
