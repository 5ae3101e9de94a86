/*
 * Part of the stand-in for the AMap SDK; no AMap class. The place table behind the stand-in's
 * location city, geocoding, reverse geocoding, input tips and POI search. It is read from
 * amap-places.tsv on the class path (stubs/amap/resources): one place a line, tab-separated
 * name, address, province, city, district, city code, latitude, longitude (GCJ-02); lines
 * starting with # are comments.
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceTable {
	private static final String FILE = "/amap-places.tsv";
	private static final double EARTH_RADIUS_M = 6378137;
	private static List<Place> sPlaces;

	/** One line of the table. */
	public static final class Place {
		public final String name;
		public final String address;
		public final String province;
		public final String city;
		public final String district;
		public final String cityCode;
		public final LatLonPoint point;

		Place(String[] f) {
			name = f[0];
			address = f[1];
			province = f[2];
			city = f[3];
			district = f[4];
			cityCode = f[5];
			point = new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
		}

		public PoiItem toPoiItem() {
			return new PoiItem(point, name, address);
		}
	}

	private PlaceTable() {
	}

	public static synchronized List<Place> all() {
		if (sPlaces == null) {
			List<Place> places = new ArrayList<Place>();
			InputStream in = PlaceTable.class.getResourceAsStream(FILE);
			if (in == null) {
				throw new IllegalStateException(FILE + " is not on the class path");
			}
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0 && !line.startsWith("#")) {
						places.add(new Place(line.split("\t")));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + FILE, e);
			}
			sPlaces = Collections.unmodifiableList(places);
		}
		return sPlaces;
	}

	/**
	 * The place nearest to the point.
	 */
	public static Place nearest(double latitude, double longitude) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place place : all()) {
			double d = distance(latitude, longitude, place.point.getLatitude(), place.point.getLongitude());
			if (d < bestDistance) {
				best = place;
				bestDistance = d;
			}
		}
		return best;
	}

	/**
	 * Places within radius metres of the point, nearest first.
	 */
	public static List<Place> near(final LatLonPoint p, double radius) {
		List<Place> result = new ArrayList<Place>();
		for (Place place : all()) {
			if (distance(p, place.point) <= radius) {
				result.add(place);
			}
		}
		Collections.sort(result, (a, b) -> Double.compare(distance(p, a.point), distance(p, b.point)));
		return result;
	}

	/**
	 * Places whose name or address contains the keyword, or whose name the keyword contains, in
	 * the given city (a name with or without 市, or a city code; null or "" means everywhere).
	 */
	public static List<Place> search(String keyword, String city) {
		List<Place> result = new ArrayList<Place>();
		String key = keyword == null ? "" : keyword.trim();
		if (key.length() == 0) {
			return result;
		}
		for (Place place : all()) {
			if (inCity(place, city) && (place.name.contains(key) || place.address.contains(key) || key.contains(place.name))) {
				result.add(place);
			}
		}
		return result;
	}

	private static boolean inCity(Place place, String city) {
		if (city == null || city.trim().length() == 0) {
			return true;
		}
		String c = city.trim();
		return c.equals(place.cityCode) || stripShi(c).equals(stripShi(place.city));
	}

	private static String stripShi(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	public static double distance(LatLonPoint a, LatLonPoint b) {
		return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
	}

	/**
	 * Great-circle distance in metres.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
	}
}
