// Stand-in for the web services the app calls (GeoNames, World Weather Online, Weather Underground, OpenCellID,
// externalip.net, NetImpact), which can't be reached here: one HTTP server on 127.0.0.1 that the JVM's
// http.proxyHost/http.proxyPort point the app at. It answers from the weather stations, cells and addresses that
// its caller gives, in each service's format; a service switched off, or asked by another method than GET,
// answers an error.
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WebServices implements HttpHandler {
	/** The stand-in now running: the Geocoder shadow names places after its stations. */
	public static WebServices running;
	/** GeoNames finds only the stations within this distance of the position asked. */
	static final double GEONAMES_RADIUS_KM = 50;
	static final String NO_WEATHER = "{\"error\":{\"msg\":\"No weather station\"}}";

	public static class Station {
		public final String name;
		final double lat, lng;
		public volatile float celsius;

		Station(String name, double lat, double lng, float celsius) {
			this.name = name;
			this.lat = lat;
			this.lng = lng;
			this.celsius = celsius;
		}

		double km(double lat, double lng) {
			double x = Math.toRadians(lng - this.lng) * Math.cos(Math.toRadians((lat + this.lat) / 2));
			return 6371 * Math.hypot(x, Math.toRadians(lat - this.lat));
		}
	}

	private final List<Station> stations = new ArrayList<>();
	private final Map<String, String> cells = new HashMap<>();
	private final Map<String, String> addresses = new HashMap<>();
	private final Set<String> switchedOff = new HashSet<>();
	private final HttpServer server;

	public WebServices() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		running = this;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Station station(String name, double lat, double lng, float celsius) {
		Station station = new Station(name, lat, lng, celsius);
		stations.add(station);
		return station;
	}

	public synchronized void cell(int mcc, int mnc, int lac, int cellId, double lat, double lon) {
		cells.put(mcc + "," + mnc + "," + lac + "," + cellId, String.format(Locale.US,
				"lat=\"%s\" lon=\"%s\" mcc=\"%d\" mnc=\"%d\" lac=\"%d\" cellId=\"%d\"", lat, lon, mcc, mnc, lac, cellId));
	}

	public synchronized void address(String ip, String city, double lat, double lng) {
		addresses.put(ip, String.format(Locale.US, "[\"%s\",\"\",\"\",\"\",\"%s\",\"%s\",\"\"]", city, lat, lng));
	}

	public synchronized void switchOff(String host) {
		switchedOff.add(host);
	}

	public synchronized Station nearest(double lat, double lng) {
		Station nearest = null;
		for (Station station : stations) {
			if (nearest == null || station.km(lat, lng) < nearest.km(lat, lng)) {
				nearest = station;
			}
		}
		return nearest;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		String reply = switchedOff.contains(uri.getHost()) || !exchange.getRequestMethod().equals("GET") ? null
				: answer(uri.getHost(), uri.getPath(), query, exchange.getRemoteAddress().getAddress().getHostAddress());
		byte[] body = (reply == null ? "Service unavailable" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? 503 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String answer(String host, String path, Map<String, String> query, String caller) {
		switch (host) {
		case "ws.geonames.org": {
			double lat = Double.parseDouble(query.get("lat")), lng = Double.parseDouble(query.get("lng"));
			Station station = nearest(lat, lng);
			if (station == null || station.km(lat, lng) > GEONAMES_RADIUS_KM) {
				return "{\"status\":{\"message\":\"no observation found\",\"value\":15}}";
			}
			return String.format(Locale.US, "{\"weatherObservation\":{\"temperature\":\"%d\",\"stationName\":\"%s\"}}",
					Math.round(station.celsius), station.name);
		}
		case "api.worldweatheronline.com": {
			Station station = nearest(query.get("q"));
			return station == null ? NO_WEATHER : String.format(Locale.US,
					"{\"data\":{\"current_condition\":[{\"temp_C\":\"%d\"}]}}", Math.round(station.celsius));
		}
		case "api.wunderground.com": {
			Station station = nearest(path.substring(path.indexOf("/q/") + 3, path.lastIndexOf(".json")));
			return station == null ? NO_WEATHER : String.format(Locale.US,
					"{\"current_observation\":{\"temp_c\":%.1f,\"station_id\":\"%s\"}}", station.celsius, station.name);
		}
		case "www.opencellid.org": {
			String cell = cells.get(query.get("mcc") + "," + query.get("mnc") + "," + query.get("lac") + ","
					+ query.get("cellid"));
			return cell == null ? "<rsp stat=\"fail\"><err info=\"cell not found\" code=\"1\"/></rsp>"
					: "<rsp stat=\"ok\"><cell " + cell + "/></rsp>";
		}
		// Returns the address this server sees the request come from, which for the app's own
		// connection is the loopback address; the real service reports the caller's public
		// address.
		case "api.externalip.net":
			return caller;
		case "api.netimpact.com":
			return "[" + addresses.getOrDefault(query.get("q"), "") + "]";
		default:
			return null;
		}
	}

	private Station nearest(String latCommaLng) {
		String[] position = latCommaLng.split(",");
		return nearest(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
	}
}
