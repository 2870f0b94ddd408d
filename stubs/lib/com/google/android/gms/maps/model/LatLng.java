// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng (not served by a registry).
package com.google.android.gms.maps.model;

/** A point on the earth, in degrees. */
public final class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		// Unlike the real class, latitude is not clamped, longitude is not wrapped, and there is
		// no equals.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString()
	{
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
