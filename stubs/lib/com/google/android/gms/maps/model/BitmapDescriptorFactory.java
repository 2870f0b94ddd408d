// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory (not served by a registry).
package com.google.android.gms.maps.model;

/** Makes marker images. */
public final class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(resourceId);
	}
}
