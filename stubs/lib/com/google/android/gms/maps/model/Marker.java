// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (not served by a registry).
package com.google.android.gms.maps.model;

/** A marker placed on a GoogleMap, as its MarkerOptions gave it. */
public final class Marker
{
	private final MarkerOptions options;

	/**
	 * Read-only here, with no setters or remove, unlike the real Marker.
	 */
	public Marker(MarkerOptions options)
	{
		this.options = options;
	}

	public String getTitle()
	{
		return options.getTitle();
	}

	public LatLng getPosition()
	{
		return options.getPosition();
	}

	public BitmapDescriptor getIcon()
	{
		return options.getIcon();
	}

	public boolean isDraggable()
	{
		return options.isDraggable();
	}
}
