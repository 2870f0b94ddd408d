// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer (library not served by a registry).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import android.graphics.Color;

/** How one series is drawn: colour, line width, point marks, values, fill below the line. */
public class XYSeriesRenderer
{
	private int color = Color.BLUE;
	/**
	 * This stub starts with no point style (null), whereas AChartEngine's series renderer starts
	 * with PointStyle.POINT.
	 */
	private PointStyle pointStyle = null;
	private boolean fillPoints = false;
	private float lineWidth = 1;
	private boolean displayChartValues = false;
	private float chartValuesTextSize = 10;
	private boolean fillBelowLine = false;
	private int fillBelowLineColor = Color.TRANSPARENT;

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public PointStyle getPointStyle()
	{
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle)
	{
		this.pointStyle = pointStyle;
	}

	public boolean isFillPoints()
	{
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints)
	{
		this.fillPoints = fillPoints;
	}

	public float getLineWidth()
	{
		return lineWidth;
	}

	public void setLineWidth(float lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	public boolean isDisplayChartValues()
	{
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean displayChartValues)
	{
		this.displayChartValues = displayChartValues;
	}

	public float getChartValuesTextSize()
	{
		return chartValuesTextSize;
	}

	public void setChartValuesTextSize(float chartValuesTextSize)
	{
		this.chartValuesTextSize = chartValuesTextSize;
	}

	public boolean isFillBelowLine()
	{
		return fillBelowLine;
	}

	public void setFillBelowLine(boolean fillBelowLine)
	{
		this.fillBelowLine = fillBelowLine;
	}

	public int getFillBelowLineColor()
	{
		return fillBelowLineColor;
	}

	public void setFillBelowLineColor(int fillBelowLineColor)
	{
		this.fillBelowLineColor = fillBelowLineColor;
	}
}
