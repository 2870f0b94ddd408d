package com.jalretra.uci.android.util;

import com.google.android.gms.maps.model.LatLng;
import com.jalretra.uci.android.JalreTraApplication;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Route between two points from the directions service, as its XML document, and the route's
 * points: each step's start, the points of its encoded polyline, and its end.
 */
public class GMapV2GetRouteDirection {

	private static final String TAG = "GMapV2GetRouteDirection";
	private static final String URL_DIRECTIONS = "https://maps.googleapis.com/maps/api/directions/xml";

	/**
	 * Asks for the route on the calling thread (not the main one). Returns null when the request or
	 * the parsing fails.
	 */
	public Document getDocument(LatLng start, LatLng end, String mode) {
		try {
			APIRequest apiRequest = new APIRequest(URL_DIRECTIONS);
			apiRequest.setRequestMethod(APIRequest.RequestMethod.GET);
			apiRequest.addParam("origin", start.latitude + "," + start.longitude);
			apiRequest.addParam("destination", end.latitude + "," + end.longitude);
			apiRequest.addParam("sensor", "false");
			apiRequest.addParam("units", "metric");
			apiRequest.addParam("mode", mode);
			ServiceResponse response = apiRequest.execute(JalreTraApplication.getAppContext());
			if (response == null || response.getData() == null) {
				AndroidLog.e(TAG, "No route received");
				return null;
			}
			byte[] xml = response.getData().toString().getBytes("UTF-8");
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			AndroidLog.e(TAG, "Route request failed: " + e.getMessage());
			return null;
		}
	}

	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(getLocation(step, "start_location"));
			Element polyline = (Element) step.getElementsByTagName("polyline").item(0);
			points.addAll(decodePoly(getText(polyline, "points")));
			points.add(getLocation(step, "end_location"));
		}
		return points;
	}

	private LatLng getLocation(Element step, String tag) {
		Element location = (Element) step.getElementsByTagName(tag).item(0);
		return new LatLng(Double.parseDouble(getText(location, "lat")), Double.parseDouble(getText(
				location, "lng")));
	}

	private String getText(Element parent, String tag) {
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/**
	 * Decodes an encoded polyline: per point, latitude and longitude deltas in 1e-5 degrees, each a
	 * zig-zag signed number in 5-bit groups offset by 63, the low group first, 0x20 marking that
	 * another group follows.
	 */
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		while (index < encoded.length()) {
			int[] value = new int[2];
			for (int k = 0; k < 2; k++) {
				int shift = 0;
				int result = 0;
				int b;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += value[0];
			lng += value[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
