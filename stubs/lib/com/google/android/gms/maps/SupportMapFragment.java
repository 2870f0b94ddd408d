// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (not served by a registry):
// the app only declares a field of this type.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

/** A fragment holding a map. */
public class SupportMapFragment extends Fragment
{
}
