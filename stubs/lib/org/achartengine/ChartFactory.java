// Stand-in for AChartEngine's org.achartengine.ChartFactory (library not served by a registry).
package org.achartengine;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.content.Context;

/** Builds chart views. */
public class ChartFactory
{
	/** A view drawing each series of the dataset as a line, with the series renderer of the same index. */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer)
	{
		// Counts are unchecked here, while the real factory throws when series and renderer counts
		// differ.
		return new GraphicalView(context, dataset, renderer);
	}
}
