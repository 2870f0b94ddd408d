// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer (library not served by a registry).
package org.achartengine.renderer;

import java.util.ArrayList;

import android.graphics.Color;
import android.graphics.Paint;

/** How a whole chart is drawn: titles, axis ranges, colours, label sizes, margins, and one renderer per series. */
public class XYMultipleSeriesRenderer
{
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	/**
	 * Like zoomEnabled and barSpacing, this is only stored; this stub has no getter for it and
	 * draws nothing. AChartEngine reads these when it handles taps, zooms the chart and spaces
	 * bars.
	 */
	private boolean clickEnabled = false;
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private double barSpacing = 0;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor = false;
	private boolean zoomEnabled = true;
	private int labelsColor = Color.LTGRAY;
	private int marginsColor = Color.TRANSPARENT;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float yLabelsPadding = 0;
	private float labelsTextSize = 10;
	private float axisTitleTextSize = 12;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private final ArrayList<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

	public String getChartTitle()
	{
		return chartTitle;
	}

	public void setChartTitle(String chartTitle)
	{
		this.chartTitle = chartTitle;
	}

	public String getXTitle()
	{
		return xTitle;
	}

	public void setXTitle(String xTitle)
	{
		this.xTitle = xTitle;
	}

	public String getYTitle()
	{
		return yTitle;
	}

	public void setYTitle(String yTitle)
	{
		this.yTitle = yTitle;
	}

	public void setClickEnabled(boolean clickEnabled)
	{
		this.clickEnabled = clickEnabled;
	}

	public double getXAxisMin()
	{
		return xAxisMin;
	}

	public void setXAxisMin(double xAxisMin)
	{
		this.xAxisMin = xAxisMin;
	}

	public double getXAxisMax()
	{
		return xAxisMax;
	}

	public void setXAxisMax(double xAxisMax)
	{
		this.xAxisMax = xAxisMax;
	}

	public double getYAxisMin()
	{
		return yAxisMin;
	}

	public void setYAxisMin(double yAxisMin)
	{
		this.yAxisMin = yAxisMin;
	}

	public double getYAxisMax()
	{
		return yAxisMax;
	}

	public void setYAxisMax(double yAxisMax)
	{
		this.yAxisMax = yAxisMax;
	}

	public void setBarSpacing(double barSpacing)
	{
		this.barSpacing = barSpacing;
	}

	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public boolean isApplyBackgroundColor()
	{
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean applyBackgroundColor)
	{
		this.applyBackgroundColor = applyBackgroundColor;
	}

	public void setZoomEnabled(boolean zoomEnabled)
	{
		this.zoomEnabled = zoomEnabled;
	}

	public int getLabelsColor()
	{
		return labelsColor;
	}

	public void setLabelsColor(int labelsColor)
	{
		this.labelsColor = labelsColor;
	}

	public int getMarginsColor()
	{
		return marginsColor;
	}

	public void setMarginsColor(int marginsColor)
	{
		this.marginsColor = marginsColor;
	}

	public Paint.Align getYLabelsAlign()
	{
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align yLabelsAlign)
	{
		this.yLabelsAlign = yLabelsAlign;
	}

	public float getYLabelsPadding()
	{
		return yLabelsPadding;
	}

	public void setYLabelsPadding(float yLabelsPadding)
	{
		this.yLabelsPadding = yLabelsPadding;
	}

	public float getLabelsTextSize()
	{
		return labelsTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize)
	{
		this.labelsTextSize = labelsTextSize;
	}

	public float getAxisTitleTextSize()
	{
		return axisTitleTextSize;
	}

	public void setAxisTitleTextSize(float axisTitleTextSize)
	{
		this.axisTitleTextSize = axisTitleTextSize;
	}

	public int[] getMargins()
	{
		return margins;
	}

	/** Top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins)
	{
		this.margins = margins;
	}

	public void setPanEnabled(boolean x, boolean y)
	{
		panXEnabled = x;
		panYEnabled = y;
	}

	public boolean isPanXEnabled()
	{
		return panXEnabled;
	}

	public boolean isPanYEnabled()
	{
		return panYEnabled;
	}

	public synchronized void addSeriesRenderer(XYSeriesRenderer renderer)
	{
		renderers.add(renderer);
	}

	public synchronized int getSeriesRendererCount()
	{
		return renderers.size();
	}

	public synchronized XYSeriesRenderer getSeriesRendererAt(int index)
	{
		return renderers.get(index);
	}
}
