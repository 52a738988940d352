// Stands in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset: the series of one chart.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public void removeSeries(XYSeries s) {
		series.remove(s);
	}

	/** A copy, so callers may remove series while walking it. */
	public XYSeries[] getSeries() {
		return series.toArray(new XYSeries[series.size()]);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
