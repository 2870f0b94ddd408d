// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline (not served by a registry).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line placed on a GoogleMap, as its PolylineOptions gave it. */
public final class Polyline
{
	private final List<LatLng> points;
	private final float width;
	private final int color;

	/**
	 * No setters or remove here, unlike the real Polyline.
	 */
	public Polyline(PolylineOptions options)
	{
		points = new ArrayList<LatLng>(options.getPoints());
		width = options.getWidth();
		color = options.getColor();
	}

	public List<LatLng> getPoints()
	{
		return points;
	}

	public float getWidth()
	{
		return width;
	}

	public int getColor()
	{
		return color;
	}
}
