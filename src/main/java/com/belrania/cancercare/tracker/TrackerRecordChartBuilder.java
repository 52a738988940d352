/*
 * Shows a time chart of one measured field across the tracker records passed in the launching
 * intent, together with flat low and high reference lines. onCreate sets up the shared dataset and
 * renderer, reads the records and plots the first field of the first record. onResume then wraps
 * that same dataset and renderer in a chart view, once, and afterwards only repaints it. Choosing
 * a field in the picker fragment calls showChart, which empties and refills the dataset and
 * renderer in place, so the existing view shows the new field on repaint. The dataset, renderer
 * and current field survive recreation through the saved instance state.
 */
package com.belrania.cancercare.tracker;

import android.content.Intent;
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

public class TrackerRecordChartBuilder extends Activity {
	
	private XYMultipleSeriesDataset dataSet;
	private XYMultipleSeriesRenderer renderer;
	/**
	 * Stays null until the first onResume, so showChart can only repaint after that point.
	 */
	private GraphicalView chartView;
	/**
	 * Record 0 supplies the component for the subtitle and the default field, so the list must
	 * hold at least one record.
	 */
	private List<TrackerRecord> trackerRecords;
	/**
	 * Field now plotted; showChart compares against it by reference to skip needless rebuilds.
	 */
	private TrackerField currentField;
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this after onCreate and before onResume, so these restored objects replace
		// the ones onCreate built before onResume hands them to the chart view.
		dataSet=(XYMultipleSeriesDataset)savedInstanceState.getSerializable("dataset");
		renderer=(XYMultipleSeriesRenderer)savedInstanceState.getSerializable("renderer");
		currentField=savedInstanceState.getParcelable("field");
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putSerializable("dataset",dataSet);
		outState.putSerializable("renderer",renderer);
		outState.putParcelable("field",currentField);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab=getSupportActionBar();
		ab.setTitle(R.string.app_name);
		
		setContentView(R.layout.blood_count_chart);

		// Dataset holding the chart series
		dataSet = new XYMultipleSeriesDataset();
		// Renderer holding the chart settings and series renderers
		renderer = new XYMultipleSeriesRenderer();
		
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);
		renderer.setAxesColor(Color.GRAY);
		renderer.setLabelsColor(Color.LTGRAY);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		// Y scale index 0 is the only scale, and all three series share it.
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);
		renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
		renderer.setAxisTitleTextSize(20);
		renderer.setChartTitleTextSize(40);
		renderer.setLabelsTextSize(20);
		renderer.setLegendTextSize(20);
		// Margins are in the order top, left, bottom, right.
		renderer.setMargins(new int[] { 20, 30, 15, 10 });
		renderer.setZoomButtonsVisible(true);
		renderer.setPointSize(10);
		renderer.setXLabels(10);
		renderer.setYLabels(10);
		renderer.setXTitle(getString(R.string.x_title));
		renderer.setYTitle(getString(R.string.y_title),0);
		
		
		Intent intent=getIntent();
		// An empty or absent list fails at the get(0) below.
		trackerRecords=intent.getParcelableArrayListExtra("tracker_records");
		
		TrackerRecord trackerRecord=trackerRecords.get(0);
		final TrackerComponent component=trackerRecord.getComponent();
		TrackerSection section=TrackerSection.findById(component.getSectionId());
		ab.setSubtitle(new StringBuilder()
				.append(section.getName()).append("/").append(component.getName())
				.append(" ").append(getString(R.string.tracker_chart)));
		
		// If the first record has no points, no series are added and the chart stays empty until a
		// field is picked.
		List<FieldPoint> points=trackerRecords.get(0).getPoints();
		if(points.size()>0){
			TrackerField defaultField=points.get(0).getField();
			showChart(defaultField);
		}
		
		//Pick Field
        Button selectFieldButton = (Button) findViewById(R.id.component_button);
        selectFieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<TrackerField> fields = (ArrayList<TrackerField>) TrackerFieldFactory.findByComponentId(component.getId(), 0);
                // The picker receives the field now plotted along with the component's fields.
                SingleFieldPickerFragment fragment = SingleFieldPickerFragment.newInstance(fields, getCurrentField());
                fragment.setChangeListener(new SingleFieldPickerFragment.ChangeListener() {
					@Override
					public void setCheckedField(TrackerField field) {
						// The choice goes through showChart, which ignores it if it is the same
						// object already shown.
						showChart(field);
					}
                });
                fragment.show(getSupportFragmentManager());
            }
        });
        
      //Cancel button
        Button cancelButton=(Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private TrackerField getCurrentField() {
		return currentField;
	}
	
	private void showChart(TrackerField thisField){
		// Reference comparison: a different object describing the same field, such as one restored
		// from a parcel, still triggers a full rebuild.
		if(currentField==null || currentField!=thisField){
			
			currentField=thisField;
			// remove any existing series
	        for (XYSeries series : dataSet.getSeries()) {
	            dataSet.removeSeries(series);
	        }
	        //remove any existing series renderer
	        for (SimpleSeriesRenderer sRenderer :  renderer.getSeriesRenderers()) {
	        	renderer.removeSeriesRenderer(sRenderer);
	        }
	        
	        
			// The Y range starts from the field's reference limits, so both reference lines stay
			// visible, and widens to fit any value outside them. Example: low 4, high 10, values 3
			// and 8 give min 3 and max 10, and the axis then runs from 2.4 to 12.
			double minY=thisField.getLowValue(), maxY=thisField.getHighValue();
			// Sorted by timestamp so the series runs left to right; two records with the same
			// millisecond keep only the later value.
			SortedMap<Date,Double> dataMap=new TreeMap<Date,Double>();
			for(TrackerRecord record : trackerRecords){
				List<FieldPoint> points=record.getPoints();
				for(FieldPoint point:points){
					TrackerField field=point.getField();
					// Matching by name, ignoring case, lets points from different records match
					// even when their field objects differ.
					if(field.getName().equalsIgnoreCase(thisField.getName())){
						double val=point.getValue();
						dataMap.put(new Date(record.getTimestamp()), val);
						if(val<minY){
							minY=val;
						}
						if(val>maxY){
							maxY=val;
						}
						
					}
				}
			}
			
			long minX,maxX;
			// With no data, the X range collapses to the current instant and the series below stay
			// empty.
			if(dataMap.size()==0){
				Toast.makeText(this, "No data for component '"+thisField.getFullName()+"' to display", Toast.LENGTH_LONG).show();
				minX=System.currentTimeMillis();
				maxX=System.currentTimeMillis();
			}else{
				minX=dataMap.firstKey().getTime();
				maxX=dataMap.lastKey().getTime();
			}
			
			
			
			renderer.setChartTitle(thisField.getFullName());
			renderer.setXAxisMin(minX);
			renderer.setXAxisMax(maxX);
			renderer.setYAxisMin(minY*0.8, 0);
			renderer.setYAxisMax(maxY*1.2, 0);
			
			
			
			// Added in the same order as the series below: data in red, low in yellow, high in
			// cyan.
			XYSeriesRenderer dataSeriesRenderer = new XYSeriesRenderer();
	        dataSeriesRenderer.setColor(Color.RED);
			dataSeriesRenderer.setPointStyle(PointStyle.POINT);
			dataSeriesRenderer.setDisplayChartValues(true);
			dataSeriesRenderer.setLineWidth(2);
	        renderer.addSeriesRenderer(dataSeriesRenderer);
	        
	        TimeSeries dateSeries=new TimeSeries(thisField.getName());
	        for(Map.Entry<Date, Double> entry : dataMap.entrySet()){
				dateSeries.add(entry.getKey(), entry.getValue());
			}
			dataSet.addSeries(dateSeries);
			
			XYSeriesRenderer lowSeriesRenderer=new XYSeriesRenderer();
			lowSeriesRenderer.setColor(Color.YELLOW);
			lowSeriesRenderer.setPointStyle(PointStyle.POINT);
			renderer.addSeriesRenderer(lowSeriesRenderer);
			// The low line repeats the low limit at every data timestamp, so it spans exactly the
			// data's time range.
			TimeSeries lowSeries=new TimeSeries(getString(R.string.low)+"("+TrackerField.COMPONENT_VALUE_FORMAT.format(thisField.getLowValue())+")");
			for(Map.Entry<Date, Double> entry : dataMap.entrySet()){
				lowSeries.add(entry.getKey(), thisField.getLowValue());
			}
			dataSet.addSeries(lowSeries);
			
			XYSeriesRenderer highSeriesRenderer=new XYSeriesRenderer();
			highSeriesRenderer.setColor(Color.CYAN);
			highSeriesRenderer.setPointStyle(PointStyle.POINT);
			renderer.addSeriesRenderer(highSeriesRenderer);
			TimeSeries highSeries=new TimeSeries(getString(R.string.high)+"("+TrackerField.COMPONENT_VALUE_FORMAT.format(thisField.getHighValue())+")");
			for(Map.Entry<Date, Double> entry : dataMap.entrySet()){
				highSeries.add(entry.getKey(), thisField.getHighValue());
			}
			dataSet.addSeries(highSeries);
			
			// Before the first onResume there is no view yet; onResume will build it from the
			// already filled dataset.
			if(chartView!=null){
				chartView.repaint();
			}
			
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The subtitle is rebuilt on every resume in the same way as in onCreate.
		TrackerRecord trackerRecord=trackerRecords.get(0);
		final TrackerComponent component=trackerRecord.getComponent();
		TrackerSection section=TrackerSection.findById(component.getSectionId());
		
		getSupportActionBar().setSubtitle(new StringBuilder()
				.append(section.getName()).append("/").append(component.getName())
				.append(" ").append(getString(R.string.tracker_chart)));
		
		if(chartView==null){
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
	        // "MM/dd" is the date format for the X axis labels.
	        chartView = ChartFactory.getTimeChartView(this, dataSet, renderer, "MM/dd");
			layout.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT));
		}else{
			chartView.repaint();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(final Menu menu){
    	com.actionbarsherlock.view.MenuInflater menuInflater=getSupportMenuInflater();
        menuInflater.inflate(R.menu.blood_count_chart_menu, menu);
        
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result=false;
		
    	switch (item.getItemId()) {
    	    	
    	// The list item leaves the chart the same way the cancel button does.
    	case R.id.menu_list:
    		this.onBackPressed();
    			result=true;
    		break;
    			
    	default:
    		result=super.onOptionsItemSelected(item);
    		break;
    	}
    	return result;
    }

}
