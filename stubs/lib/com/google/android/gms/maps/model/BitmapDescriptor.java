// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (not served by a registry).
package com.google.android.gms.maps.model;

/** The image of a marker: a drawable resource. */
public final class BitmapDescriptor
{
	private final int resourceId;

	BitmapDescriptor(int resourceId)
	{
		this.resourceId = resourceId;
	}

	/**
	 * Stub only, because the real class exposes no resource id.
	 */
	public int getResourceId()
	{
		return resourceId;
	}
}
