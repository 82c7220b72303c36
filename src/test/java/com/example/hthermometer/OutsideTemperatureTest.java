/*
 * Checks each way the app is expected to locate the phone and get the outside temperature, using
 * two locally served stations: Lyon at 21.4 °C and Paris at 15 °C. The position comes from the
 * last known location, a GSM cell, a CDMA base station or the IP address. The temperature comes
 * from the first weather service that answers with one. Results are read as Fahrenheit text and a
 * locality name.
 */
package com.example.hthermometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.thermometre.thermometrechokeir5.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

public class OutsideTemperatureTest extends Phone {
	private ShadowTelephonyManager telephony;

	@Before
	public void twoStations() {
		// Services that give whole degrees round 21.4 to 21, shown as 69.8 ℉, while tenths give
		// 21.4 × 1.8 + 32 = 70.52, shown as 70.5 ℉.
		web.station("Lyon", 45.76, 4.84, 21.4f);
		web.station("Paris", 48.85, 2.35, 15);
		telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	}

	private void assertOutside(String temperature, String city) {
		assertEquals(temperature, shown(R.id.textViewOutsideTemp));
		assertEquals(city, shown(R.id.textViewLocation));
	}

	@Test
	public void lastKnownLocationGivesCityAndGeonamesTemperature() throws Exception {
		giveLastKnownLocation(45.75, 4.85);
		startMainActivity();
		assertOutside("69.8 ℉", "Lyon");
	}

	@Test
	public void nextWeatherServiceAnswersWhenOneHasNoTemperatureOrIsOff() throws Exception {
		giveLastKnownLocation(44.5, 4.8); // 140 km from Lyon: GeoNames finds no observation
		// With no GeoNames observation and World Weather Online answering 503, only Weather
		// Underground is left to answer.
		web.switchOff("api.worldweatheronline.com");
		startMainActivity();
		assertOutside("70.5 ℉", "Lyon"); // Weather Underground's tenths
	}

	@Test
	public void gsmCellLocatesThePhoneWithoutLastKnownLocation() throws Exception {
		// Registered under MCC 208 and MNC 1, which the network operator string 20801 below
		// encodes as MCC 208 followed by MNC 01.
		web.cell(208, 1, 1234, 5678, 48.86, 2.34);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1234, 5678);
		telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		telephony.setCellLocation(cell);
		telephony.setNetworkOperator("20801");
		startMainActivity();
		assertOutside("59.0 ℉", "Paris");
	}

	@Test
	public void cdmaBaseStationLocatesThePhoneInQuarterSeconds() throws Exception {
		CdmaCellLocation cell = new CdmaCellLocation();
		// CDMA base-station coordinates are in quarter seconds of arc, 3600 × 4 = 14400 per
		// degree. No cell lookup is registered, so the position comes from the phone alone.
		cell.setCellLocationData(1, (int) (48.86 * 14400), (int) (2.34 * 14400));
		telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		telephony.setCellLocation(cell);
		startMainActivity();
		assertOutside("59.0 ℉", "Paris");
	}

	@Test
	public void ipAddressLocatesThePhoneWithoutCell() throws Exception {
		// The key must equal the address the server reports for this caller, its own loopback
		// address.
		web.address("127.0.0.1", "Paris", 48.86, 2.34);
		startMainActivity();
		assertOutside("59.0 ℉", "Paris");
	}

	@Test
	public void withoutConnectionOutsideTemperatureIsUnknown() throws Exception {
		giveLastKnownLocation(45.75, 4.85);
		// With no active network, the expected text is the -.- placeholder and an empty locality.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		startMainActivity();
		assertOutside("-.-", "");
	}
}
