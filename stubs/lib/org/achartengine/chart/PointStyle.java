// Stand-in for AChartEngine's org.achartengine.chart.PointStyle (library not served by a registry).
package org.achartengine.chart;

/** How the points of a series are marked. */
public enum PointStyle
{
	/**
	 * The only value here, while the real enum has more.
	 */
	CIRCLE
}
