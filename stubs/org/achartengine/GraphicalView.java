// Stands in for AChartEngine's org.achartengine.GraphicalView: a plain view that keeps the chart's
// dataset; it draws nothing.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset) {
		super(context);
		this.dataset = dataset;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public void repaint() {
		invalidate();
	}
}
