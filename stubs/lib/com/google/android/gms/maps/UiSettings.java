// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (not served by a registry).
package com.google.android.gms.maps;

/** The map's on-screen controls. */
public final class UiSettings
{
	/**
	 * Only stored here, since no zoom controls are ever drawn.
	 */
	private boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled)
	{
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled()
	{
		return zoomControlsEnabled;
	}
}
