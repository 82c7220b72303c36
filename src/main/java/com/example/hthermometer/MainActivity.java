/*
 * Shows two readings on one thermometer view: the phone's temperature, from a temperature sensor
 * or else the battery broadcast, and the outside temperature, fetched from weather web services
 * for the device's location. All values pass through the default SharedPreferences, under keys
 * such as PHONE_TEMPERATURE, OUTSIDE_TEMPERATURE, LAT, LNG, ALTERNATE_CITY, TEMP_TYPE and
 * LAST_REFRESH. Writers store a value, and showTempPhone or showTempOutside read it back and draw
 * it. The phone reading is redrawn by a self-reposting Handler loop. The outside reading comes
 * from refresh, which starts a background thread that finds a location, reverse-geocodes it,
 * queries the weather and then posts the display update back to the UI thread. initialize must run
 * first, since every other method uses the prefs, views and handler it sets up.
 */
package com.example.hthermometer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alex.games.utils.AdmobLoader;
import com.customdialogs.Utils;
import com.example.hthermometer.helpers.AppPreferences;
import com.example.hthermometer.helpers.AutoResizeTextView;
import com.example.hthermometer.helpers.HandlerCellResponse;
import com.example.hthermometer.helpers.HandlerWeather;
import com.example.hthermometer.helpers.ThermometerImageView;
import com.example.hthermometer.utils.UtilsData;
import com.google.android.gms.ads.AdView;
import com.thermometre.thermometrechokeir5.R;

import custom.online.adslib.TaskFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements
		SensorEventListener, View.OnClickListener {
	private LocationManager locManager;
	private GsmCellLocation gsmCellLocation;
	private CdmaCellLocation cdmaCellLocation;
	private SensorManager sensorManager;
	private ImageView imgViewSettings;
	private ImageView imgViewRefresh;
	private ThermometerImageView imgViewThermometer;
	private AutoResizeTextView textViewRefreshing;
	private AutoResizeTextView textViewPhoneTemp, textViewOutsideTemp;
	private AutoResizeTextView textViewLocation;
	/**
	 * Set by the refresh button so the next refresh ignores the time since LAST_REFRESH; cleared
	 * only when refresh actually starts a fetch thread.
	 */
	private boolean isRefreshPressed;
	private BroadcastReceiver batInfoReceiver;
	private SharedPreferences prefs;
	private Handler handlerPhoneTemp;
	private Runnable runnablePhoneTemp;
	private Thread threadConn;
	/**
	 * True from the first UI runnable in initializeNewLocation until its last one; onClick checks
	 * it to refuse a second concurrent refresh.
	 */
	private volatile boolean isRefreshing;
	AdmobLoader admobLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come before initialize and the ad setup, which both look up views in this layout.
		setContentView(R.layout.activity_main);
		TaskFragment.StartAddRequest(this);
		initialize();
		admobLoader = new AdmobLoader((AdView)findViewById(R.id.ad), this);
		admobLoader.setInterstetialKey(getResources().getString(R.string.key_interstetial));
		admobLoader.loadBanner();
		admobLoader.loadOnlyInterestetial();
	}
	
	@Override
	public void onBackPressed() {
		counter++;
		// show_rate_counter is not written in this class; prefs is handed to the rate popup. Until
		// the counter reaches 1, the popup comes first and its click listener opens the exit
		// dialog.
		if(prefs.getInt("show_rate_counter", 0) >= 1) {
			admobLoader.showExitDialogWInterestetial(this);
		} else {
			Utils.ShowRatePopUp(prefs, this, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					admobLoader.showExitDialogWInterestetial(MainActivity.this);				
				}
			});
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		refreshPhoneTemp(true);
		refresh();
	}

	@Override
	protected void onPause() {
		// Asks the fetch thread to stop and hides the "refreshing" label while the activity is not
		// visible.
		if (threadConn != null && (threadConn.isAlive() || isRefreshing)) {
			threadConn.interrupt();
			textViewRefreshing.setVisibility(View.INVISIBLE);
		}

		// Removes the pending phone-temperature callback so the loop does not keep posting while
		// paused.
		refreshPhoneTemp(false);
		super.onPause();
	}

	int counter = 0;
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initialize registered only one of these two; unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered, and the empty catch
		// absorbs that.
		try {
			sensorManager.unregisterListener(this);
			unregisterReceiver(batInfoReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Stores the sensor's first value; it reaches the screen on the next run of the timed
		// phone-temperature loop, not here.
		prefs.edit().putFloat("PHONE_TEMPERATURE", event.values[0]).commit();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void logMessage(String message) {
		Log.e("MAIN", message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgViewRefresh:
			isRefreshPressed = true;
			// The flag is set even while a refresh is running, so the next refresh after this one
			// skips the timeout check.
			if (isRefreshing)
				Toast.makeText(getApplicationContext(),
						"Refreshing in progress please wait...",
						Toast.LENGTH_LONG).show();
			else
				refresh();
			break;
		case R.id.imgViewSettings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		}
	}

	/**
	 * Expects URL, method, connect timeout and read timeout in milliseconds as strings, plus a
	 * body as a fifth value for "POST". Returns the trimmed body on HTTP 200, and an empty string
	 * for any other status or for an IOException. Callers test for an empty result to decide
	 * whether to try the next service.
	 */
	public String httpConn(String... params) {
		String response = "";
		String url_addr = null;
		Integer timeoutConn = null;
		Integer timeoutRead = null;
		String type = null;
		String data = null;

		url_addr = params[0];
		type = params[1];
		// Integer.valueOf throws NumberFormatException for a non-numeric timeout; this is not
		// caught below.
		timeoutConn = Integer.valueOf(params[2]);
		timeoutRead = Integer.valueOf(params[3]);
		if (type.equals("POST")) {
			data = params[4];
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url_addr).openConnection();
			conn.setConnectTimeout(timeoutConn);
			conn.setReadTimeout(timeoutRead);
			// Output is enabled only when a body exists, which only a "POST" call can supply.
			conn.setDoOutput(data != null);
			conn.setRequestMethod(type);

			if (data != null) {
				// getBytes uses the platform default charset.
				conn.getOutputStream().write(data.getBytes());

				conn.getOutputStream().flush();
				conn.getOutputStream().close();
			}

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				response = UtilsData.convertStreamToString(conn
						.getInputStream());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response.trim();
	}

	@SuppressLint("InlinedApi")
	public void initialize() {
		// Keeps the display awake while this activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// EXTRA_TEMPERATURE is in tenths of a degree Celsius, and the int cast truncates: 305
		// becomes 30.5, then 30, stored as 30.0. Each broadcast then redraws the phone value and
		// calls refresh, which starts a fetch only when its own timeout condition holds.
		batInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				float temp = (int) (intent.getIntExtra(
						BatteryManager.EXTRA_TEMPERATURE, 0) / 10f);
				prefs.edit().putFloat("PHONE_TEMPERATURE", temp).commit();
				refreshPhoneTemp(true);
				refresh();
			}
		};

		List<Sensor> listSensor;
		// TYPE_AMBIENT_TEMPERATURE exists from API 14; older devices use the earlier
		// TYPE_TEMPERATURE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			listSensor = sensorManager.getSensorList(Sensor.TYPE_AMBIENT_TEMPERATURE);
		} else {
			listSensor = sensorManager.getSensorList(Sensor.TYPE_TEMPERATURE);
		}

		// With no matching sensor, the battery broadcast is the source. ACTION_BATTERY_CHANGED is
		// sticky, so a first value arrives right after registering.
		if (listSensor != null && listSensor.isEmpty()) {
			registerReceiver(batInfoReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		} else {
			sensorManager.registerListener(this, listSensor.get(0),
					SensorManager.SENSOR_DELAY_UI);
		}

		imgViewSettings = (ImageView) findViewById(R.id.imgViewSettings);
		imgViewRefresh = (ImageView) findViewById(R.id.imgViewRefresh);
		imgViewThermometer = (ThermometerImageView) findViewById(R.id.imgViewThermomemter);

		imgViewRefresh.setOnClickListener(this);
		imgViewSettings.setOnClickListener(this);

		textViewRefreshing = (AutoResizeTextView) findViewById(R.id.textViewRefreshing);
		textViewLocation = (AutoResizeTextView) findViewById(R.id.textViewLocation);
		textViewOutsideTemp = (AutoResizeTextView) findViewById(R.id.textViewOutsideTemp);
		textViewPhoneTemp = (AutoResizeTextView) findViewById(R.id.textViewPhoneTemp);
		textViewRefreshing.setVisibility(View.INVISIBLE);

		// Created on the UI thread, so the runnable below runs on the main thread and may touch
		// views.
		handlerPhoneTemp = new Handler();
		// Reposts itself after each run, looping every TIMEOUT_REFRESH_PHONE_TEMP until
		// refreshPhoneTemp removes the callback.
		runnablePhoneTemp = new Runnable() {
			@Override
			public void run() {
				showTempPhone();
				handlerPhoneTemp.postDelayed(runnablePhoneTemp,
						AppPreferences.TIMEOUT_REFRESH_PHONE_TEMP);
			}
		};
	}

	public void showTempPhone() {
		// -1 is the "no reading" value and shows as "-.-". TEMP_TYPE 1 means Celsius and 2, the
		// default, means Fahrenheit; any other value leaves the text unchanged.
		float tempPhone = prefs.getFloat("PHONE_TEMPERATURE", -1);
		int tempType = prefs.getInt("TEMP_TYPE", 2);

		if (tempType == 1) {
			String temp = tempPhone == -1 ? "-.-" : UtilsData
					.getTempVal(tempPhone) + " ℃";
			textViewPhoneTemp.setText(temp);
		} else if (tempType == 2) {
			// Fahrenheit from Celsius: 30 gives 32 + 270 / 5 = 86.
			float tempFahrenheit = 32 + (9 * tempPhone) / 5;
			String temp = tempPhone == -1 ? "-.-" : UtilsData.getTempVal(tempFahrenheit)
					+ " ℉";
			textViewPhoneTemp.setText(temp);
		}

		int posTempPerc = 0;
		// Clamped to 0 below TEMPERATURE_MIN and to 100 above TEMPERATURE_MAX; otherwise the
		// reading times 100 over the range width, truncated. With a width of 50, a reading of 25
		// gives 50.
		if (tempPhone < AppPreferences.TEMPERATURE_MIN) {
			posTempPerc = 0;
		} else if (tempPhone > AppPreferences.TEMPERATURE_MAX) {
			posTempPerc = 100;
		} else {
			posTempPerc = (int) (tempPhone * 100 / (AppPreferences.TEMPERATURE_MAX - AppPreferences.TEMPERATURE_MIN));
		}
		// The phone reading drives the right side of the thermometer; showTempOutside drives the
		// left.
		imgViewThermometer.setRightPerc(posTempPerc);
		imgViewThermometer.setBoundsCalc(false);
		imgViewThermometer.invalidate();
		logMessage("Updating: phone temp");
	}

	public void showTempOutside() {
		// Same display and percentage rules as showTempPhone, applied to OUTSIDE_TEMPERATURE;
		// refresh stores -1 here when offline.
		float tempOutside = prefs.getFloat("OUTSIDE_TEMPERATURE", -1);
		String city = prefs.getString("ALTERNATE_CITY", "");
		int tempType = prefs.getInt("TEMP_TYPE", 2);

		if (tempType == 1) {
			String temp = tempOutside == -1 ? "-.-" : UtilsData
					.getTempVal(tempOutside) + " ℃";
			textViewOutsideTemp.setText(temp);
		} else if (tempType == 2) {
			float tempFahrenheit = 32 + (9 * tempOutside) / 5;
			String temp = tempOutside == -1 ? "-.-" : UtilsData.getTempVal(tempFahrenheit)
					+ " ℉";
			textViewOutsideTemp.setText(temp);
		}

		int posTempPerc = 0;
		if (tempOutside < AppPreferences.TEMPERATURE_MIN) {
			posTempPerc = 0;
		} else if (tempOutside > AppPreferences.TEMPERATURE_MAX) {
			posTempPerc = 100;
		} else {
			posTempPerc = (int) (tempOutside * 100 / (AppPreferences.TEMPERATURE_MAX - AppPreferences.TEMPERATURE_MIN));
		}
		imgViewThermometer.setLeftPerc(posTempPerc);
		imgViewThermometer.setBoundsCalc(false);
		imgViewThermometer.invalidate();
		// Shows the locality saved by tryGettingAddress, or an empty label if none was ever saved.
		textViewLocation.setText(city);
	}

	public void saveLocation(Location loc) {
		// A null fix is ignored, so LAT and LNG keep any earlier values. Coordinates are stored as
		// strings because the other readers parse them back or paste them into URLs.
		if (loc != null) {
			double latitude = loc.getLatitude();
			double longitude = loc.getLongitude();
			prefs.edit().putString("LAT", String.valueOf(latitude)).commit();
			prefs.edit().putString("LNG", String.valueOf(longitude)).commit();
		}
	}

	/**
	 * Runs on the fetch thread. It tries three weather services in turn and returns after the
	 * first whose reply parses without an exception; each parser writes into prefs. Nothing is
	 * fetched while LAT is unset.
	 */
	public void getWeather() {
		String lat = prefs.getString("LAT", null);
		String lng = prefs.getString("LNG", null);
		String urlAdd = null;
		String serverMsg = "";
		if (lat != null) {
			// trying geonames
			logMessage("Weather: trying geonames");
			serverMsg = httpConn(
					"http://ws.geonames.org/findNearByWeatherJSON?lat=" + lat
							+ "&lng=" + lng + "&username=YOUR_GEONAMES_USERNAME", "GET",
					String.valueOf(AppPreferences.TIMEOUT_WEATHER_CONN),
					String.valueOf(AppPreferences.TIMEOUT_WEATHER_READ));
			// An empty reply means a non-200 status or an I/O failure in httpConn, so the next
			// service is tried.
			if (serverMsg.trim().length() != 0) {
				try {
					HandlerWeather.parseGeonamesData(serverMsg, prefs);
					return;
				} catch (Exception e) {
					logMessage("Weather: error worldweather");
				}
			}

			// The next two services take the position as "lat,lng".
			urlAdd = lat + "," + lng;
			// trying worldweatheronline
			logMessage("Weather: trying worldweather");
			serverMsg = httpConn(
					"http://api.worldweatheronline.com/free/v1/weather.ashx?format=json&num_of_days=1&includelocation=yes&key=YOUR_WORLDWEATHERONLINE_KEY&q="
							+ urlAdd,
					"GET",
					String.valueOf(AppPreferences.TIMEOUT_WEATHER_CONN),
					String.valueOf(AppPreferences.TIMEOUT_WEATHER_READ));
			if (serverMsg.trim().length() != 0) {
				try {
					HandlerWeather.parseWorldWeatherData(serverMsg, prefs);
					logMessage("Weather: ok worldweather");
					return;
				} catch (Exception e) {
					logMessage("Weather: error worldweather");
				}
			}

			// trying wunderground
			logMessage("Weather: trying wunderground");
			serverMsg = httpConn(
					"http://api.wunderground.com/api/YOUR_WUNDERGROUND_KEY/conditions/q/"
							+ urlAdd + ".json",
					"GET",
					String.valueOf(AppPreferences.TIMEOUT_WEATHER_CONN),
					String.valueOf(AppPreferences.TIMEOUT_WEATHER_READ));
			// Last option: if it also fails, prefs keep whatever outside value they held before.
			if (serverMsg.trim().length() != 0) {
				try {
					HandlerWeather.parseWundergroundData(serverMsg, prefs);
					logMessage("Weather: ok wunderground");
				} catch (Exception e) {
					logMessage("Weather: error wunderground");
				}
			}
		}
	}

	private String getPhoneIPAddress() {
		// Returns the trimmed reply of the IP lookup, or an empty string on failure.
		return httpConn("http://api.externalip.net/ip", "GET",
				String.valueOf(AppPreferences.TIMEOUT_LOC_CONN),
				String.valueOf(AppPreferences.TIMEOUT_LOC_READ));
	}

	/**
	 * Location fallback used when no provider had a last known fix. Cell data is tried first, then
	 * an IP-based lookup if LAT and LNG are still empty. Phone types other than CDMA and GSM skip
	 * straight to the IP lookup.
	 */
	private void getCellLocation() {
		logMessage("Location: using opencellid");
		TelephonyManager telephony;
		String serverMsg;
		telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		switch (telephony.getPhoneType()) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			cdmaCellLocation = (CdmaCellLocation) telephony.getCellLocation();
			if (cdmaCellLocation != null) {
				// CDMA base-station coordinates are in quarter arc-seconds, so dividing by 14400
				// (3600 × 4) gives degrees: 172800 becomes 12.0.
				double cdmaLatitude = cdmaCellLocation
						.getBaseStationLatitude() / 14400.0;
				double cdmaLongitude = cdmaCellLocation.getBaseStationLongitude() / 14400.0;
				// The cell result is stored only when no coordinates were ever saved, since the
				// default "" marks them as missing.
				if (prefs.getString("LAT", "").equals("")
						&& prefs.getString("LNG", "").equals("")) {
					prefs.edit()
							.putString("LAT", String.valueOf(cdmaLatitude))
							.commit();
					prefs.edit()
							.putString("LNG", String.valueOf(cdmaLongitude))
							.commit();
				}
			}
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			gsmCellLocation = (GsmCellLocation) telephony.getCellLocation();
			int cellId = 0, lac = 0, mcc = 0, mnc = 0;
			if (gsmCellLocation != null) {
				cellId = gsmCellLocation.getCid();
				lac = gsmCellLocation.getLac();
				mcc = prefs.getInt("MCC_CODE", 0);
				mnc = prefs.getInt("MNC_CODE", 0);
				// Stored MCC_CODE and MNC_CODE take precedence. When both are 0, the operator
				// string is split after its first three digits: "310260" gives mcc 310 and mnc
				// 260.
				if (mcc == 0 && mnc == 0) {
					String networkOperator = telephony.getNetworkOperator();
					if (networkOperator != null
							&& networkOperator.trim().length() > 0) {
						mcc = Integer.parseInt(networkOperator.substring(0, 3));
						mnc = Integer.parseInt(networkOperator.substring(3));
					}
				}
			}
			// The request is sent even when no GSM cell location was available, in which case
			// every field is 0.
			serverMsg = httpConn(
					"http://www.opencellid.org/cell/get?key=YOUR_OPENCELLID_KEY"
							+ "&mnc=" + mnc + "&mcc=" + mcc + "&lac=" + lac
							+ "&cellid=" + cellId, "GET",
					String.valueOf(AppPreferences.TIMEOUT_LOC_CONN),
					String.valueOf(AppPreferences.TIMEOUT_LOC_READ));
			try {
				HandlerCellResponse.handleOpenCellIDResponse(serverMsg, prefs);
			} catch (Exception e) {
				logMessage("Error: parse cellid");
			}
			break;
		}
		// Still no coordinates, so the public IP is looked up and then passed to a geo-IP service.
		if (prefs.getString("LAT", "").equals("")
				&& prefs.getString("LNG", "").equals("")) {
			logMessage("Location: using ipaddress");
			String ipPhone = getPhoneIPAddress();
			serverMsg = httpConn(
					"http://api.netimpact.com/qv1.php?key=YOUR_NETIMPACT_KEY&qt=geoip&d=json&q="
							+ ipPhone, "GET",
					String.valueOf(AppPreferences.TIMEOUT_LOC_CONN),
					String.valueOf(AppPreferences.TIMEOUT_LOC_READ));
			try {
				HandlerCellResponse.handleIPAddressAPI(serverMsg, prefs);
			} catch (Exception e) {
				logMessage("Error: parse netimpact");
			}
		}
	}

	/**
	 * Reverse-geocodes the saved coordinates and stores the first result's locality as
	 * ALTERNATE_CITY. Geocoder throws IOException when its backend or the network is unavailable,
	 * and IllegalArgumentException for out-of-range coordinates. Unparseable stored strings raise
	 * NumberFormatException.
	 */
	private void tryGettingAddress() {
		String lat = prefs.getString("LAT", null);
		String lng = prefs.getString("LNG", null);
		if (lat != null) {
			try {
				Geocoder geoCoder = new Geocoder(this, Locale.getDefault());

				List<Address> nearestCityAddresses = geoCoder.getFromLocation(
						Double.parseDouble(lat), Double.parseDouble(lng), 1);
				if (nearestCityAddresses.size() > 0) {
					prefs.edit()
							.putString("ALTERNATE_CITY",
									nearestCityAddresses.get(0).getLocality())
							.commit();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	protected void initializeNewLocation() {
		// Runs on the fetch thread, so the view and flag changes are posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				textViewRefreshing.setVisibility(View.VISIBLE);
				isRefreshing = true;
			}
		});

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only last known fixes are read, trying network, then GPS, then passive; no new fix is
		// requested.
		Location nwLoc = locManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location fallbackLoc = null;
		boolean ok = false;
		if (nwLoc == null) {
			logMessage("Location: no network provider");
			fallbackLoc = locManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fallbackLoc != null) {
				logMessage("Location: ok gps provider");
				saveLocation(fallbackLoc);
				ok = true;
			} else {
				logMessage("Location: no gps provider");
				fallbackLoc = locManager
						.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}

			if (fallbackLoc != null) {
				logMessage("Location: ok passive provider");
				saveLocation(fallbackLoc);
				ok = true;
			} else {
				logMessage("Location: no passive provider");
			}

		} else {
			ok = true;
			logMessage("Location: ok network provider");
			saveLocation(nwLoc);
		}

		if (!ok) {
			logMessage("Location: ok network provider");
			// Runs only when none of the providers above had a last known fix.
			getCellLocation();
		}
		// Both calls read the LAT and LNG saved above, so they must come after the location steps.
		tryGettingAddress();
		getWeather();
		// Display update and flag reset go back to the UI thread once the weather call has
		// returned.
		runOnUiThread(new Runnable() {
			public void run() {
				logMessage("Weather: showing outside weather");
				showTempOutside();
				textViewRefreshing.setVisibility(View.INVISIBLE);
				isRefreshing = false;
			}
		});
	}

	public boolean isConnectingToInternet() {
		// Returns true as soon as any network reports CONNECTED, and false when there is no
		// ConnectivityManager or network list.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
		}
		return false;
	}

	public void refreshPhoneTemp(boolean ok) {
		if (ok) {
			// Removing before running keeps repeated calls from stacking several copies of the
			// loop. run() draws now and posts the next run.
			handlerPhoneTemp.removeCallbacks(runnablePhoneTemp);
			runnablePhoneTemp.run();
		} else {
			handlerPhoneTemp.removeCallbacks(runnablePhoneTemp);
		}
	}

	public void refresh() {
		boolean refreshCond = false;
		boolean internetConn = isConnectingToInternet();
		if (!internetConn) {
			// Offline, the stored outside value is replaced with -1 so the display below shows
			// "-.-".
			prefs.edit().putFloat("OUTSIDE_TEMPERATURE", -1).commit();
		}

		showTempOutside();

		// Milliseconds since the last fetch start. With no LAST_REFRESH stored, this equals the
		// current epoch time, so the first call always qualifies.
		long timeout = System.currentTimeMillis()
				- prefs.getLong("LAST_REFRESH", 0);
		refreshCond = (timeout == 0
				|| timeout >= AppPreferences.TIMEOUT_REFRESH_OUTSIDE_TEMP || isRefreshPressed);
		refreshPhoneTemp(true);
		if (internetConn && refreshCond) {
			// Stamped before the thread starts, so a fetch that fails still blocks the next
			// automatic one for the full timeout.
			prefs.edit().putLong("LAST_REFRESH", System.currentTimeMillis())
					.commit();

			// Network calls run on this separate thread because Android forbids them on the main
			// thread.
			threadConn = new Thread(new Runnable() {
				@Override
				public void run() {
					initializeNewLocation();
				}
			});

			threadConn.start();
			// Cleared only when a fetch starts; a press made while offline stays pending for the
			// next refresh.
			isRefreshPressed = false;
		}
	}
}
