/*
 * Reads the current Celsius temperature from three weather services' JSON replies, each with its
 * own path to the value, and stores it as a float under OUTSIDE_TEMPERATURE. A missing key throws
 * JSONException before anything is written, so a failed parse leaves the previous value in place.
 */
package com.example.hthermometer.helpers;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerWeather {
	public static void parseGeonamesData(String response, SharedPreferences prefs) throws JSONException {
		// getDouble also accepts a number sent as a string, as in a temperature value of "18".
		saveTemperature(new JSONObject(response).getJSONObject("weatherObservation")
				.getDouble("temperature"), prefs);
	}

	public static void parseWorldWeatherData(String response, SharedPreferences prefs) throws JSONException {
		saveTemperature(new JSONObject(response).getJSONObject("data").getJSONArray("current_condition")
				.getJSONObject(0).getDouble("temp_C"), prefs);
	}

	public static void parseWundergroundData(String response, SharedPreferences prefs) throws JSONException {
		saveTemperature(new JSONObject(response).getJSONObject("current_observation")
				.getDouble("temp_c"), prefs);
	}

	private static void saveTemperature(double celsius, SharedPreferences prefs) {
		prefs.edit().putFloat("OUTSIDE_TEMPERATURE", (float) celsius).commit();
	}
}
