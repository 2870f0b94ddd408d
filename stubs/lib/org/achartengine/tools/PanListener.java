// Stand-in for AChartEngine's org.achartengine.tools.PanListener (library not served by a registry).
package org.achartengine.tools;

/** Told when the chart has been dragged to another range. */
public interface PanListener
{
	void panApplied();
}
