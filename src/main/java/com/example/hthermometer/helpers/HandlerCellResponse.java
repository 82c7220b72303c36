/*
 * Turns a location lookup reply into a latitude and longitude, stored as strings under LAT and LNG
 * in the preferences. The OpenCellID reply is XML whose cell element carries lat and lon
 * attributes. The IP lookup reply is a JSON array whose first element is an array with the
 * latitude at index 4 and the longitude at index 5.
 */
package com.example.hthermometer.helpers;

import android.content.SharedPreferences;
import android.util.Xml;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class HandlerCellResponse {
	public static void handleOpenCellIDResponse(String response, SharedPreferences prefs) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(response));
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("cell")) {
				// Only the first cell counts. A missing attribute gives null, and parseDouble then
				// throws before commit, leaving the stored location unchanged.
				saveLocation(parser.getAttributeValue(null, "lat"), parser.getAttributeValue(null, "lon"), prefs);
				return;
			}
		}
		// A reply without any cell element, such as a failure status, makes this throw.
		throw new IllegalArgumentException("No cell in response");
	}

	public static void handleIPAddressAPI(String response, SharedPreferences prefs) throws Exception {
		JSONArray location = new JSONArray(response).getJSONArray(0);
		saveLocation(location.getString(4), location.getString(5), prefs);
	}

	private static void saveLocation(String lat, String lng, SharedPreferences prefs) {
		// Parsing and reformatting rejects non-numeric text and normalises the form; for example,
		// 48.860 is stored as 48.86.
		prefs.edit().putString("LAT", String.valueOf(Double.parseDouble(lat)))
				.putString("LNG", String.valueOf(Double.parseDouble(lng))).commit();
	}
}
