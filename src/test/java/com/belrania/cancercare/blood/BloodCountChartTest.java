package com.belrania.cancercare.blood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.belrania.cancercare.HomeActivity;
import com.belrania.cancercare.Pages;
import com.belrania.cancercare.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BloodCountChartTest {

	private ActivityController<BloodCountChartBuilder> controller;

	private BloodCountChartBuilder chart;

	/** Opens the chart from the blood count list's menu, as the user does. */
	private void openChart() {
		HomeActivity activity = Pages.start();
		Pages.open(activity, Pages.BLOOD);
		shadowOf(activity).clickMenuItem(R.id.menu_chart);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BloodCountChartBuilder.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(BloodCountChartBuilder.class, Pages.parcelled(intent)).setup();
		chart = controller.get();
	}

	/** Each series as "title: y y y", the x values checked to rise with the days. */
	private String series() {
		XYMultipleSeriesDataset dataset = ((GraphicalView) ((ViewGroup) chart.findViewById(R.id.chart))
				.getChildAt(0)).getDataset();
		StringBuilder text = new StringBuilder();
		for (XYSeries series : dataset.getSeries()) {
			text.append(series.getTitle()).append(':');
			for (int i = 0; i < series.getItemCount(); i++) {
				text.append(' ').append(Math.round(series.getY(i)));
				assertTrue(i == 0 || series.getX(i) > series.getX(i - 1));
			}
			text.append('|');
		}
		return text.toString();
	}

	private void pick(int index) {
		chart.findViewById(R.id.component_button).performClick();
		Pages.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		Pages.idle();
	}

	@Test
	public void chartsPltFirstAndSwitchesComponent() {
		openChart();
		// The seeded tests, 21, 14 and 7 days ago, in date order, with the 150 and 400 lines.
		String plt = "PLT: 245 131 178|Low(150): 150 150 150|High(400): 400 400 400|";
		assertEquals(plt, series());
		pick(1);
		String hgb = "HGB: 128 112 119|Low(120): 120 120 120|High(170): 170 170 170|";
		assertEquals(hgb, series());

		// Turned, the chart keeps HGB; picking PLT then draws PLT again.
		chart = controller.recreate().get();
		assertEquals(hgb, series());
		pick(2);
		assertEquals(plt, series());
	}

	@Test
	public void componentWithoutValuesGivesEmptySeriesAndCancelCloses() {
		openChart();
		// No seeded test has MONO: a message, and the three series stay empty.
		pick(7);
		assertEquals("No data for component 'MONO(10^9/L)' to display", ShadowToast.getTextOfLatestToast());
		assertEquals("MONO:|Low(0):|High(1):|", series());
		chart.findViewById(R.id.cancel_button).performClick();
		assertTrue(chart.isFinishing());
	}
}
