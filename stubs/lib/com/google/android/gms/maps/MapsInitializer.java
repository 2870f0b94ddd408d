// Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer (not served by a registry).
package com.google.android.gms.maps;

import android.content.Context;

/** Prepares the map classes before use; the stand-in needs no preparation. */
public final class MapsInitializer
{
	public static void initialize(Context context)
	{
	}
}
