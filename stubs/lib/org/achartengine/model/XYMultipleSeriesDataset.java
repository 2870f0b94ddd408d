// Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset (library not served by a registry).
package org.achartengine.model;

import java.util.ArrayList;

/** The series drawn by one chart, in order. */
public class XYMultipleSeriesDataset
{
	/**
	 * Series cannot be removed here, unlike the real dataset.
	 */
	private final ArrayList<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s)
	{
		series.add(s);
	}

	public synchronized int getSeriesCount()
	{
		return series.size();
	}

	public synchronized XYSeries getSeriesAt(int index)
	{
		return series.get(index);
	}
}
