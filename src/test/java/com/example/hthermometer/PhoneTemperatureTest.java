/*
 * Checks the phone temperature readout. With no ambient sensor, the battery temperature is shown.
 * With a sensor, its value is expected to win over a later battery reading. The activity is
 * expected to stop listening to the sensor once it is destroyed.
 */
package com.example.hthermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.example.hthermometer.helpers.AppPreferences;
import com.thermometre.thermometrechokeir5.R;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

public class PhoneTemperatureTest extends Phone {
	@Test
	public void batteryTemperatureShowsInFahrenheitByDefault() throws Exception {
		startMainActivity();
		giveBatteryTemperature(315);
		// 87.8 ℉ is 31 °C converted (31 × 1.8 + 32); 31.5 °C would give 88.7 ℉.
		assertEquals("87.8 ℉", shown(R.id.textViewPhoneTemp));
	}

	@Test
	public void ambientSensorIsReadInsteadOfTheBattery() throws Exception {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(sensor);
		startMainActivity();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {25.5f}).build());
		giveBatteryTemperature(315);
		// Waits one phone refresh period of 5000 ms; the sensor's 25.5 °C gives 25.5 × 1.8 + 32 =
		// 77.9 ℉, not a value from the battery.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppPreferences.TIMEOUT_REFRESH_PHONE_TEMP));
		assertEquals("77.9 ℉", shown(R.id.textViewPhoneTemp));
		controller.destroy();
		// The activity itself is expected to be the registered sensor listener.
		assertFalse(shadowOf(sensors).hasListener(activity));
	}
}
