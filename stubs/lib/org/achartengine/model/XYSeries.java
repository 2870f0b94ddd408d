// Stand-in for AChartEngine's org.achartengine.model.XYSeries (library not served by a registry).
package org.achartengine.model;

import java.util.ArrayList;

/** The (x, y) points of one line, with text notes placed at given coordinates. */
public class XYSeries
{
	private final String title;
	private final ArrayList<double[]> points = new ArrayList<double[]>();
	private final ArrayList<Object[]> annotations = new ArrayList<Object[]>();

	public XYSeries(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public synchronized void add(double x, double y)
	{
		// Points are kept in insertion order with duplicates included, while the real series
		// orders its points by x.
		points.add(new double[] { x, y });
	}

	public synchronized void addAnnotation(String text, double x, double y)
	{
		annotations.add(new Object[] { text, x, y });
	}

	public synchronized int getItemCount()
	{
		return points.size();
	}

	public synchronized double getX(int index)
	{
		return points.get(index)[0];
	}

	public synchronized double getY(int index)
	{
		return points.get(index)[1];
	}

	public synchronized int getAnnotationCount()
	{
		return annotations.size();
	}

	public synchronized String getAnnotationAt(int index)
	{
		return (String) annotations.get(index)[0];
	}

	public synchronized double getAnnotationX(int index)
	{
		return (Double) annotations.get(index)[1];
	}

	public synchronized double getAnnotationY(int index)
	{
		return (Double) annotations.get(index)[2];
	}
}
