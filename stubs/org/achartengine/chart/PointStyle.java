// Stands in for AChartEngine's org.achartengine.chart.PointStyle: the point shapes the app names.
package org.achartengine.chart;

public enum PointStyle {
	POINT
}
