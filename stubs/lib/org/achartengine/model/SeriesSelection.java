// Stand-in for AChartEngine's org.achartengine.model.SeriesSelection (library not served by a registry).
package org.achartengine.model;

/** A point of a series picked on the chart. */
public class SeriesSelection
{
	private final int seriesIndex;
	private final double xValue;
	private final double value;

	/**
	 * No point index here, unlike the real SeriesSelection.
	 */
	public SeriesSelection(int seriesIndex, double xValue, double value)
	{
		this.seriesIndex = seriesIndex;
		this.xValue = xValue;
		this.value = value;
	}

	public int getSeriesIndex()
	{
		return seriesIndex;
	}

	public double getXValue()
	{
		return xValue;
	}

	public double getValue()
	{
		return value;
	}
}
