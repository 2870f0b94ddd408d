// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (not served by a registry): keeps the
// markers, polylines and camera of a MapView and projects points onto it; no tiles are drawn.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import android.graphics.Point;
import android.view.View;

/** The map of a MapView: markers, polylines, camera (Web Mercator, 256 px tiles) and listeners. */
public final class GoogleMap
{
	public interface OnMarkerClickListener
	{
		/** @return true if the click was handled; false lets the map open the marker's info window */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	/**
	 * Zoom is always clamped to 2..21 here, while real maps take their limits from the map type
	 * and place.
	 */
	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private final ArrayList<Polyline> polylines = new ArrayList<Polyline>();
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private Marker infoWindowMarker;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = MIN_ZOOM;

	GoogleMap(MapView view)
	{
		this.view = view;
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		onInfoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options);
		markers.add(marker);
		view.postInvalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options)
	{
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		view.postInvalidate();
		return polyline;
	}

	/** Removes every marker and polyline. */
	public void clear()
	{
		markers.clear();
		polylines.clear();
		infoWindowMarker = null;
		view.postInvalidate();
	}

	/** Moves the camera; a bounds move needs the map's size, as on a device. */
	public void moveCamera(CameraUpdate update)
	{
		if (update.bounds == null)
		{
			cameraTarget = update.target;
			cameraZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		}
		else
		{
			if (view.getWidth() == 0 || view.getHeight() == 0)
			{
				throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
			}
			double[] sw = world(update.bounds.southwest);
			double[] ne = world(update.bounds.northeast);
			cameraTarget = fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2);
			double scale = Math.min((view.getWidth() - 2.0 * update.padding) / Math.max(ne[0] - sw[0], 1e-9),
					(view.getHeight() - 2.0 * update.padding) / Math.max(sw[1] - ne[1], 1e-9));
			cameraZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
		}
		view.postInvalidate();
	}

	/** Stand-in only: the markers now on the map, in the order they were added. */
	public List<Marker> getMarkers()
	{
		return new ArrayList<Marker>(markers);
	}

	/** Stand-in only: the polylines now on the map. */
	public List<Polyline> getPolylines()
	{
		return new ArrayList<Polyline>(polylines);
	}

	/** Where a point lies on the map view, in its pixels, with the current camera. */
	public Point toScreenLocation(LatLng point)
	{
		// Google Play services offers this on the Projection from getProjection(), not on
		// GoogleMap itself.
		double scale = Math.pow(2, cameraZoom);
		double[] p = world(point);
		double[] c = world(cameraTarget);
		return new Point((int) Math.round(view.getWidth() / 2.0 + (p[0] - c[0]) * scale),
				(int) Math.round(view.getHeight() / 2.0 + (p[1] - c[1]) * scale));
	}

	/** A tap on a marker: its listener first; unhandled, the info window opens, and a tap on it is an info window click. */
	void onMarkerTapped(Marker marker)
	{
		if (marker == infoWindowMarker)
		{
			// A second tap on the same marker counts as the info window click here, while the real
			// map takes it from a tap on the window itself.
			if (onInfoWindowClickListener != null)
			{
				onInfoWindowClickListener.onInfoWindowClick(marker);
			}
		}
		else if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker))
		{
			// The info window opens without moving the camera, whereas the real map's default also
			// moves the camera to the marker.
			infoWindowMarker = marker;
		}
	}

	/** A tap beside the markers closes the info window. */
	void onMapTapped()
	{
		infoWindowMarker = null;
	}

	/** Web Mercator at zoom 0: x and y in 0..256 pixels. */
	private static double[] world(LatLng point)
	{
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
		return new double[] { (point.longitude + 180) / 360 * 256, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 };
	}

	private static LatLng fromWorld(double x, double y)
	{
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 256)))), x / 256 * 360 - 180);
	}
}
