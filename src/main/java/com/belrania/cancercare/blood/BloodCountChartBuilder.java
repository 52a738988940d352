/*
 * Shows a time chart for one blood component across the blood tests passed in the launching
 * intent. The component's low and high reference values are drawn as flat lines beside the
 * measured values. onCreate builds the dataset and renderer and draws "PLT" first. onResume wraps
 * those same two objects in a chart view once. After that, showChart rebuilds their contents in
 * place and repaints, and the picker fragment's callback calls it. Android runs
 * onRestoreInstanceState between onCreate and onResume, so a restored dataset and renderer take
 * over before the view is created.
 */
package com.belrania.cancercare.blood;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belrania.cancercare.R;
import com.belrania.cancercare.model.BloodComponent;
import com.belrania.cancercare.model.BloodCount;
import com.belrania.cancercare.model.BloodTest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.Toast;

public class BloodCountChartBuilder extends Activity
{
    /**
     * Read once in onCreate and scanned again on every showChart call.
     */
    private List<BloodTest> bloodTests;

    /**
     * The chart view holds this object, so showChart changes the displayed chart by changing this
     * object's settings.
     */
    private XYMultipleSeriesRenderer renderer;

    private XYMultipleSeriesDataset dataSet;

    /**
     * Null until the first onResume, so the showChart call made from onCreate draws nothing and
     * skips the repaint.
     */
    private GraphicalView chartView;

    /**
     * The component now on screen. It is compared by reference in showChart to skip rebuilding
     * when the same object is chosen again.
     */
    private BloodComponent currentComponent;

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        // These replace the dataset, renderer and component that onCreate set, because restore
        // runs after onCreate.
        this.dataSet =  (XYMultipleSeriesDataset) savedState.getSerializable("dataset");
        this.renderer =  (XYMultipleSeriesRenderer) savedState.getSerializable("renderer");
        this.currentComponent = savedState.getParcelable("component");
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving these lets a recreated activity show the same chart and component without
        // rebuilding them from the blood tests.
        outState.putSerializable("dataset", this.dataSet);
        outState.putSerializable("renderer", this.renderer);
        outState.putParcelable("component", this.currentComponent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set up the action bar
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.app_name);
        ab.setSubtitle(getString(R.string.blood_count_chart));

        setContentView(R.layout.blood_count_chart);

        dataSet = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();
        renderer.setApplyBackgroundColor(true);
        renderer.setShowGrid(true);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.BLACK);
        renderer.setAxesColor(Color.GRAY);
        renderer.setLabelsColor(Color.LTGRAY);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        // Index 0 is the one y axis that the series here are drawn against; the axis title and
        // range settings use the same index.
        renderer.setYAxisAlign(Paint.Align.LEFT, 0);
        renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
        renderer.setAxisTitleTextSize(20);
        renderer.setChartTitleTextSize(40);
        renderer.setLabelsTextSize(20);
        renderer.setLegendTextSize(20);
        renderer.setMargins(new int[] { 20, 30, 15, 10 });
        renderer.setZoomButtonsVisible(true);
        renderer.setPointSize(10);
        renderer.setXLabels(10);
        renderer.setYLabels(10);
        renderer.setXTitle(getString(R.string.x_title));
        renderer.setYTitle(getString(R.string.y_title), 0);

        // create the chart and pass in the calculated data series

        bloodTests = getIntent().getParcelableArrayListExtra("blood_tests");

        // Looked up by name, ignoring case, in the factory's shared list. The factory must already
        // be loaded and must hold a component named "PLT", or showChart gets null.
        BloodComponent defaultComponent = BloodComponentFactory.getComponent("PLT");
        showChart(defaultComponent);

        // select blood components to be shown
        Button selectComponentButton = (Button)findViewById(R.id.component_button);

        selectComponentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The cast holds because the factory creates its list as an ArrayList and returns
                // that same object.
                ArrayList<BloodComponent> components = (ArrayList<BloodComponent>)BloodComponentFactory.getComponents();
                // The picker opens with the component now on screen already chosen.
                SingleComponentPickerFragment fragment = SingleComponentPickerFragment.newInstance(components, getCurrentComponent());
                fragment.setComponentChangeListener(new SingleComponentPickerFragment.ComponentChangeListener() {

                    @Override
                    public void setCheckedComponent(BloodComponent component) {

                        showChart(component);
                    }
                });

                fragment.show(getSupportFragmentManager());
            }
        });

        Button cancelButton = (Button)findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    private BloodComponent getCurrentComponent()
    {
        return currentComponent;
    }

    private void showChart(BloodComponent thisComponent)
    {
        // A null current component always causes a build. After that, only a different object
        // causes one; choosing the same one again leaves the chart alone.
        if (this.currentComponent == null || this.currentComponent != thisComponent)
        {
            currentComponent = thisComponent;

            // remove old series
            XYSeries[] allSeries = dataSet.getSeries();
            for (XYSeries series : allSeries)
            {
                dataSet.removeSeries(series);
            }

            // remove old series renderer
            SimpleSeriesRenderer[] renderers = renderer.getSeriesRenderers();
            for (SimpleSeriesRenderer rend : renderers)
            {
                renderer.removeSeriesRenderer(rend);
            }

            // The y range starts at the reference range and widens to fit any measured value. For
            // example, low 150 and high 400 with readings 120 and 380 give min 120 and max 400.
            double minValue = thisComponent.getLowValue();
            double maxValue = thisComponent.getHighValue();

            SortedMap<Date, Double> dataMap = new TreeMap<Date, Double>();
            for (BloodTest bloodTest : bloodTests)
            {
                List<BloodCount> counts = bloodTest.getBloodCounts();
                for (BloodCount count : counts)
                {
                    // Counts are matched by component name, ignoring case, rather than by object,
                    // so a component loaded separately still matches.
                    if (count.getComponent().getName().equalsIgnoreCase(thisComponent.getName()))
                    {
                        double value = count.getValue();

                        // Keying by date sorts points in time order for the first and last keys
                        // below. Two tests with the same timestamp keep only the value seen last.
                        dataMap.put(new Date(bloodTest.getTimestamp()), value);

                        if (value < minValue)
                        {
                            minValue = value;
                        }

                        if (value > maxValue)
                        {
                            maxValue = value;
                        }
                    }
                }
            }

            long firstDate;
            long lastDate;
            // With no matching counts, the user gets a toast, both x ends are set to the current
            // time, and all three series stay empty.
            if (dataMap.size() == 0)
            {
                Toast.makeText(this,  "No data for component '" + thisComponent.getFullName() + "' to display", Toast.LENGTH_LONG).show();

                firstDate = System.currentTimeMillis();
                lastDate = System.currentTimeMillis();
            }
            else
            {
                firstDate = dataMap.firstKey().getTime();
                lastDate = dataMap.lastKey().getTime();
            }

            // set chart title, min, & max values
            renderer.setChartTitle(thisComponent.getFullName());
            renderer.setXAxisMin(firstDate);
            renderer.setXAxisMax(lastDate);
            // Pads the y range by 20 percent on each side. The example above gives an axis from 96
            // to 480.
            renderer.setYAxisMin(0.8 * minValue, 0);
            renderer.setYAxisMax(1.2 * maxValue, 0);

            // add new series
            // data
            XYSeriesRenderer countSeriesRenderer = new XYSeriesRenderer();
            countSeriesRenderer.setColor(Color.RED);
            countSeriesRenderer.setPointStyle(PointStyle.POINT);
            countSeriesRenderer.setDisplayChartValues(true);
            countSeriesRenderer.setLineWidth(2.0f);
            renderer.addSeriesRenderer(countSeriesRenderer);

            // The measured series uses the short component name as its legend label, and its
            // renderer was added first to keep the index pairing.
            TimeSeries dateSeries = new TimeSeries(thisComponent.getName());
            for (Map.Entry<Date, Double> entry : dataMap.entrySet())
            {
                dateSeries.add(entry.getKey(), entry.getValue());
            }
            dataSet.addSeries(dateSeries);

            // add low
            XYSeriesRenderer lowSeriesRenderer = new XYSeriesRenderer();
            lowSeriesRenderer.setColor(Color.YELLOW);
            lowSeriesRenderer.setPointStyle(PointStyle.POINT);
            renderer.addSeriesRenderer(lowSeriesRenderer);

            // The low and high lines get one point at each measured date, so they cover exactly
            // the same dates as the data.
            TimeSeries lowSeries = new TimeSeries(getString(R.string.low) + "("  + BloodComponent.COMPONENT_VALUE_FORMAT.format(thisComponent.getLowValue()) + ")");
            for (Map.Entry<Date, Double> entry : dataMap.entrySet())
            {
                lowSeries.add(entry.getKey(), thisComponent.getLowValue());
            }
            dataSet.addSeries(lowSeries);

            // add high
            XYSeriesRenderer highSeriesRenderer = new XYSeriesRenderer();
            highSeriesRenderer.setColor(Color.CYAN);
            highSeriesRenderer.setPointStyle(PointStyle.POINT);
            renderer.addSeriesRenderer(highSeriesRenderer);

            TimeSeries highSeries = new TimeSeries(getString(R.string.high) + "(" + BloodComponent.COMPONENT_VALUE_FORMAT.format(thisComponent.getHighValue()) + ")");
            for (Map.Entry<Date, Double> entry : dataMap.entrySet())
            {
                highSeries.add(entry.getKey(), thisComponent.getHighValue());
            }
            dataSet.addSeries(highSeries);

            // The view is the one built in onResume around the same dataset and renderer, so a
            // repaint is enough to show the new series.
            if (chartView != null)
            {
                chartView.repaint();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        ActionBar ab = this.getSupportActionBar();
        ab.setSubtitle(this.getString(R.string.blood_count_chart));

        // The view is created once, with "MM/dd" labels on the time axis. After a restore, it
        // wraps the dataset and renderer that were restored, because restore runs before this.
        if (chartView == null)
        {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);

            chartView = ChartFactory.getTimeChartView(this, dataSet, renderer, "MM/dd");
            layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        else
        {
            chartView.repaint();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.blood_count_chart_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            // The list menu item leaves the chart the same way the cancel button does.
            case R.id.menu_list:
                this.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
