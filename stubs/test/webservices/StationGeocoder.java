// Robolectric shadow of the phone's Geocoder (the host's part, which Robolectric leaves empty): the locality of a
// position is the name of the web-services stand-in's nearest weather station.
package webservices;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class StationGeocoder {
	/**
	 * Ignores maxResults; unlike Geocoder, checks no coordinate ranges.
	 */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		WebServices.Station station = WebServices.running.nearest(latitude, longitude);
		if (station == null) {
			return Collections.emptyList();
		}
		Address address = new Address(Locale.getDefault());
		address.setLocality(station.name);
		return Collections.singletonList(address);
	}
}
