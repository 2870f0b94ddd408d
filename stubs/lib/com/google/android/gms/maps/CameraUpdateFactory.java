// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (not served by a registry).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes camera moves. */
public final class CameraUpdateFactory
{
	/**
	 * Needs no MapsInitializer call here; the real factory throws until one is made.
	 */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom)
	{
		return new CameraUpdate(target, zoom, null, 0);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		return new CameraUpdate(null, 0, bounds, padding);
	}
}
