// Stand-in for Google Play services' com.google.android.gms.maps.MapView (not served by a registry): a view
// showing its GoogleMap's polylines, and markers as dots, on a plain ground (no map tiles); a tap on a dot is a marker click.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A view holding a GoogleMap. */
public class MapView extends FrameLayout
{
	private final GoogleMap map = new GoogleMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dotRadius;

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		dotRadius = 6 * context.getResources().getDisplayMetrics().density;
	}

	/** Lifecycle call forwarded by the host; the stand-in keeps no state across it. */
	public void onCreate(Bundle savedInstanceState)
	{
	}

	/** Lifecycle call forwarded by the host; the stand-in keeps no state across it. */
	public void onResume()
	{
	}

	/** Lifecycle call forwarded by the host; the stand-in keeps no state across it. */
	public void onPause()
	{
	}

	/** Lifecycle call forwarded by the host; the stand-in keeps no state across it. */
	public void onDestroy()
	{
	}

	public GoogleMap getMap()
	{
		// Never null here, while the real getMap may return null when Google Play services is
		// unavailable.
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
		for (Polyline line : map.getPolylines())
		{
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			for (int i = 1; i < line.getPoints().size(); i++)
			{
				Point a = map.toScreenLocation(line.getPoints().get(i - 1));
				Point b = map.toScreenLocation(line.getPoints().get(i));
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
			}
		}
		paint.setColor(Color.RED);
		// Markers are plain red dots here, and their icon and anchor are ignored.
		for (Marker marker : map.getMarkers())
		{
			Point p = map.toScreenLocation(marker.getPosition());
			canvas.drawCircle(p.x, p.y, dotRadius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only taps are handled, so dragging and pinching never move the camera here, unlike the
		// real map.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			Marker nearest = null;
			double best = 3 * dotRadius;
			for (Marker marker : map.getMarkers())
			{
				Point p = map.toScreenLocation(marker.getPosition());
				double d = Math.hypot(p.x - event.getX(), p.y - event.getY());
				if (d <= best)
				{
					best = d;
					nearest = marker;
				}
			}
			if (nearest != null)
			{
				map.onMarkerTapped(nearest);
			}
			else
			{
				map.onMapTapped();
			}
		}
		return true;
	}
}
