/*
 * Text helpers: one reads a whole UTF-8 stream into a string, the other formats a temperature with
 * one decimal.
 */
package com.example.hthermometer.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class UtilsData {
	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Every line gets a trailing newline, including the last, and CRLF endings become a
			// single newline.
			sb.append(line).append('\n');
		}
		reader.close();
		return sb.toString();
	}

	public static String getTempVal(float temp) {
		// Locale.US keeps a dot as the decimal separator whatever the phone's locale.
		return String.format(Locale.US, "%.1f", temp);
	}
}
