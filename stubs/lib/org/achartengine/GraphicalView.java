// Stand-in for AChartEngine's org.achartengine.GraphicalView (library not served by a registry):
// a View that draws the line chart of a dataset as its renderers describe it.
package org.achartengine;

import java.util.ArrayList;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Line chart: axes and their labels, titles, and per series a line of the series colour and width, point marks,
 * values and notes. A tap picks the nearest point (getCurrentSeriesAndPoint); a drag pans where panning is on.
 */
public class GraphicalView extends View
{
	private static final int TICKS = 5;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final ArrayList<PanListener> panListeners = new ArrayList<PanListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect plot = new Rect();
	private final float pickRadius;
	private float touchX = -1;
	private float touchY = -1;
	private float lastX;
	private float lastY;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer)
	{
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		pickRadius = 20 * context.getResources().getDisplayMetrics().density;
	}

	/** Redraws with the current data; may be called from any thread. */
	public void repaint()
	{
		postInvalidate();
	}

	public void addPanListener(PanListener listener)
	{
		panListeners.add(listener);
	}

	/** The point nearest to the last touch, if one lies within reach of it; otherwise null. */
	public SeriesSelection getCurrentSeriesAndPoint()
	{
		if (touchX < 0)
		{
			return null;
		}
		layoutPlot();
		double[] r = range();
		SeriesSelection best = null;
		double bestDistance = pickRadius;
		for (int s = 0; s < dataset.getSeriesCount(); s++)
		{
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++)
			{
				double d = Math.hypot(toScreenX(series.getX(i), r) - touchX, toScreenY(series.getY(i), r) - touchY);
				if (d <= bestDistance)
				{
					bestDistance = d;
					best = new SeriesSelection(s, series.getX(i), series.getY(i));
				}
			}
		}
		return best;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only panning is handled, without pinch zoom or pan limits, unlike the real view.
		boolean pan = renderer.isPanXEnabled() || renderer.isPanYEnabled();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				touchY = event.getY();
				lastX = touchX;
				lastY = touchY;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pan && plot.width() > 0 && plot.height() > 0)
				{
					double[] r = range();
					double dx = renderer.isPanXEnabled() ? (lastX - event.getX()) / plot.width() * (r[1] - r[0]) : 0;
					double dy = renderer.isPanYEnabled() ? (event.getY() - lastY) / plot.height() * (r[3] - r[2]) : 0;
					renderer.setXAxisMin(r[0] + dx);
					renderer.setXAxisMax(r[1] + dx);
					renderer.setYAxisMin(r[2] + dy);
					renderer.setYAxisMax(r[3] + dy);
					lastX = event.getX();
					lastY = event.getY();
					for (PanListener listener : panListeners)
					{
						listener.panApplied();
					}
					invalidate();
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event) || pan;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		layoutPlot();
		if (Color.alpha(renderer.getMarginsColor()) != 0)
		{
			canvas.drawColor(renderer.getMarginsColor());
		}
		if (renderer.isApplyBackgroundColor())
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(plot, paint);
		}
		double[] r = range();
		drawAxes(canvas, r);
		canvas.save();
		canvas.clipRect(plot);
		// No legend or grid is drawn here, whatever the renderer says.
		for (int s = 0; s < dataset.getSeriesCount(); s++)
		{
			if (renderer.getSeriesRendererCount() > 0)
			{
				// Renderers are reused by index modulo their count here, while the real chart
				// requires one per series.
				drawSeries(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s % renderer.getSeriesRendererCount()), r);
			}
		}
		canvas.restore();
	}

	private void layoutPlot()
	{
		int[] m = renderer.getMargins();
		plot.set(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
	}

	/** xMin, xMax, yMin, yMax: the renderer's, or the data's extent where the renderer gives none. */
	private double[] range()
	{
		double[] r = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(), renderer.getYAxisMax() };
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++)
		{
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++)
			{
				data[0] = Math.min(data[0], series.getX(i));
				data[1] = Math.max(data[1], series.getX(i));
				data[2] = Math.min(data[2], series.getY(i));
				data[3] = Math.max(data[3], series.getY(i));
			}
		}
		for (int i = 0; i < 4; i++)
		{
			if (Double.isNaN(r[i]))
			{
				r[i] = data[0] > data[1] ? i % 2 : data[i];
			}
		}
		for (int i = 0; i < 4; i += 2)
		{
			if (r[i + 1] <= r[i])
			{
				r[i + 1] = r[i] + 1;
			}
		}
		return r;
	}

	private float toScreenX(double x, double[] r)
	{
		return (float) (plot.left + (x - r[0]) / (r[1] - r[0]) * plot.width());
	}

	private float toScreenY(double y, double[] r)
	{
		return (float) (plot.bottom - (y - r[2]) / (r[3] - r[2]) * plot.height());
	}

	private void drawAxes(Canvas canvas, double[] r)
	{
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(renderer.getLabelsColor());
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(renderer.getLabelsTextSize());
		// Always five label steps here, and the renderer's label counts are ignored.
		for (int i = 0; i <= TICKS; i++)
		{
			double x = r[0] + (r[1] - r[0]) * i / TICKS;
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(label(x), toScreenX(x, r), plot.bottom + renderer.getLabelsTextSize() + 2, paint);
			double y = r[2] + (r[3] - r[2]) * i / TICKS;
			paint.setTextAlign(renderer.getYLabelsAlign());
			canvas.drawText(label(y), plot.left - renderer.getYLabelsPadding(), toScreenY(y, r) + renderer.getLabelsTextSize() / 3, paint);
		}

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(renderer.getAxisTitleTextSize());
		// The chart title uses the axis title size here, while the real view has its own chart
		// title size.
		canvas.drawText(renderer.getChartTitle(), plot.centerX(), plot.top - 2, paint);
		canvas.drawText(renderer.getXTitle(), plot.centerX(), getHeight() - 2, paint);
		canvas.save();
		canvas.rotate(-90, renderer.getAxisTitleTextSize(), plot.centerY());
		canvas.drawText(renderer.getYTitle(), renderer.getAxisTitleTextSize(), plot.centerY(), paint);
		canvas.restore();
	}

	private static String label(double v)
	{
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
	}

	private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer sr, double[] r)
	{
		int n = series.getItemCount();
		if (n > 0)
		{
			Path line = new Path();
			for (int i = 0; i < n; i++)
			{
				float x = toScreenX(series.getX(i), r);
				float y = toScreenY(series.getY(i), r);
				if (i == 0)
				{
					line.moveTo(x, y);
				}
				else
				{
					line.lineTo(x, y);
				}
			}
			if (sr.isFillBelowLine() && n > 1)
			{
				Path fill = new Path(line);
				fill.lineTo(toScreenX(series.getX(n - 1), r), plot.bottom);
				fill.lineTo(toScreenX(series.getX(0), r), plot.bottom);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(sr.getFillBelowLineColor());
				canvas.drawPath(fill, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			canvas.drawPath(line, paint);

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(sr.getChartValuesTextSize());
			float radius = Math.max(3, sr.getLineWidth() * 2);
			for (int i = 0; i < n; i++)
			{
				float x = toScreenX(series.getX(i), r);
				float y = toScreenY(series.getY(i), r);
				if (sr.getPointStyle() == PointStyle.CIRCLE)
				{
					paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
					canvas.drawCircle(x, y, radius, paint);
				}
				if (sr.isDisplayChartValues())
				{
					paint.setStyle(Paint.Style.FILL);
					canvas.drawText(label(series.getY(i)), x, y - radius - 2, paint);
				}
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(sr.getColor());
		paint.setTextSize(sr.getChartValuesTextSize());
		for (int i = 0; i < series.getAnnotationCount(); i++)
		{
			canvas.drawText(series.getAnnotationAt(i), toScreenX(series.getAnnotationX(i), r), toScreenY(series.getAnnotationY(i), r), paint);
		}
	}
}
