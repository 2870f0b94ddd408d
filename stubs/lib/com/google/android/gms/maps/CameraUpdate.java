// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (not served by a registry).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to a point and zoom, or to show a rectangle with padding. */
public final class CameraUpdate
{
	/**
	 * Unlike Play services' opaque CameraUpdate, this stub keeps its values in plain
	 * package-visible fields.
	 */
	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding)
	{
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
