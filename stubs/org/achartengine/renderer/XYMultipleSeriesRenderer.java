// Stands in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer: the chart settings
// and one series renderer per series, in the same order.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Only stores each chart setting and has no getters, so nothing reads them back; AChartEngine's
 * renderer exposes its settings to the chart that draws them.
 */
public class XYMultipleSeriesRenderer implements Serializable {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private String chartTitle, xTitle, yTitle;
	private boolean applyBackgroundColor, showGrid, zoomButtonsVisible;
	private int backgroundColor, axesColor, labelsColor, xLabels, yLabels;
	private float axisTitleTextSize, chartTitleTextSize, labelsTextSize, legendTextSize, pointSize;
	private Paint.Align xLabelsAlign, yAxisAlign, yLabelsAlign;
	private int[] margins;
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.remove(renderer);
	}

	/** A copy, so callers may remove renderers while walking it. */
	public SimpleSeriesRenderer[] getSeriesRenderers() {
		return renderers.toArray(new SimpleSeriesRenderer[renderers.size()]);
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public void setXTitle(String title) {
		this.xTitle = title;
	}

	/** The scale index is ignored: the app uses scale 0 only. */
	public void setYTitle(String title, int scale) {
		this.yTitle = title;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public void setZoomButtonsVisible(boolean visible) {
		this.zoomButtonsVisible = visible;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public void setXLabels(int count) {
		this.xLabels = count;
	}

	public void setYLabels(int count) {
		this.yLabels = count;
	}

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		this.chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public void setXLabelsAlign(Paint.Align align) {
		this.xLabelsAlign = align;
	}

	/**
	 * The scale index is ignored here and in the y-label alignment and y-range setters below;
	 * AChartEngine keeps these values per scale.
	 */
	public void setYAxisAlign(Paint.Align align, int scale) {
		this.yAxisAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
		this.yLabelsAlign = align;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public void setYAxisMin(double min, int scale) {
		this.yAxisMin = min;
	}

	public void setYAxisMax(double max, int scale) {
		this.yAxisMax = max;
	}
}
