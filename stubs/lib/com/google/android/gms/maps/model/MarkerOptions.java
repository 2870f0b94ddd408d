// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (not served by a registry).
package com.google.android.gms.maps.model;

/** What GoogleMap.addMarker places: position, title, image, anchor, draggable. */
public final class MarkerOptions
{
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f;
	private float anchorV = 1f;
	private boolean draggable;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v)
	{
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		this.draggable = draggable;
		return this;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public BitmapDescriptor getIcon()
	{
		return icon;
	}

	public float getAnchorU()
	{
		return anchorU;
	}

	public float getAnchorV()
	{
		return anchorV;
	}

	public boolean isDraggable()
	{
		return draggable;
	}
}
