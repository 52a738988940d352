/*
 * Adapts a list of blood tests for a list view, with one header row at position 0 and each test
 * one position further down. The columns are the first three components from BloodComponentFactory
 * in portrait, or the first eight in landscape. A new row inflates the layout, adds one TextView
 * per column plus an arrow image, and keeps them in a ViewHolder on the row's tag. Every call then
 * refills the row from the holder: component names for the header, or a test's date and values.
 */
package com.belrania.cancercare.blood;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrania.cancercare.R;
import com.belrania.cancercare.fragement.ViewIdGenerator;
import com.belrania.cancercare.model.BloodComponent;
import com.belrania.cancercare.model.BloodCount;
import com.belrania.cancercare.model.BloodTest;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class BloodTestArrayAdapter extends ArrayAdapter<BloodTest>
{
    private static final int COLUMN_SIZE_FOR_LANDSCAPE = 8;
    private static final int COLUMN_SIZE_FOR_PORTRAIT = 3;
    /**
     * Header names longer than this are cut and end in a period, so "Hemoglobin" becomes "Hemog.".
     */
    private static final int MAX_COLUMN_HEADER_LENGTH = 5;

    public static final int VIEW_TYPE_HEADER  = 0;
    public static final int VIEW_TYPE_CONTENT = 1;

    private final Activity context;
    private final List<BloodTest> bloodTests;
    /**
     * Swapped in getView when the current orientation needs a different column count. Holders
     * built earlier keep the list they were given.
     */
    private List<BloodComponent> listedComponents;

    private ViewIdGenerator idGenerator;

    public BloodTestArrayAdapter(Activity context, List<BloodTest> list)
    {
        super(context, R.layout.general_item_list, list);
        this.context = context;
        this.bloodTests = list;
        this.idGenerator = ViewIdGenerator.getInstance();

        // Starts with the portrait column count; getView fetches a new list if the orientation
        // needs a different count.
        listedComponents = BloodComponentFactory.getHeaviestComponents(COLUMN_SIZE_FOR_PORTRAIT);
    }

    /**
     * componentViews is parallel to listedComponents, so the view at index i shows component i.
     * getView looks a component up with indexOf, so callers must only pass components that are in
     * the list.
     */
    static class ViewHolder
    {
        protected TextView date;
        protected ImageView image;

        // modified by orientation
        private final List<BloodComponent> listedComponents;
        private final List<TextView> componentViews;

        public ViewHolder(List<BloodComponent> listedComponents)
        {
            this.listedComponents = listedComponents;
            this.componentViews = new ArrayList<TextView>();
        }

        protected void setView(TextView textView)
        {
            componentViews.add(textView);
        }

        protected TextView getView(BloodComponent component)
        {
            int index = listedComponents.indexOf(component);
            return componentViews.get(index);
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // Two view types keep Android from reusing a header row for a test row or the reverse, so
        // each row keeps the arrow state it was built with.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
       return position == 0? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return getItemViewType(position) != VIEW_TYPE_HEADER;
    }

    @Override
    public int getCount()
    {
        // One extra row for the header, so 4 tests give 5 rows.
        return bloodTests.size() + 1;
    }

    @Override
    public BloodTest getItem(int position)
    {
        // position 0 is the header row
        return super.getItem(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);

        View rowView = convertView;

        // reuse views
        if (rowView == null)
        {
            LayoutInflater inflator = context.getLayoutInflater();
            rowView = inflator.inflate(R.layout.blood_test_entry, null);

            int columnSize = COLUMN_SIZE_FOR_PORTRAIT;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                columnSize = COLUMN_SIZE_FOR_LANDSCAPE;
            }

            // Fetches a new column list only when the count changes, for example from 3 in
            // portrait to 8 in landscape.
            if (listedComponents.size() != columnSize)
            {
                listedComponents = BloodComponentFactory.getHeaviestComponents(columnSize);
            }

            // configure view holder
            ViewHolder viewHolder = new ViewHolder(listedComponents);
            viewHolder.date  = (TextView) rowView.findViewById(R.id.date);

            LinearLayout recordLayout = (LinearLayout)rowView.findViewById(R.id.record);
            for (int i = 0; i < listedComponents.size(); i++)
            {
                TextView componentText = new TextView(this.context);
                componentText.setId(idGenerator.generate());

                // A width of 0 with weight 1 gives each column an equal share of the row. The last
                // column also gets a 10 pixel right margin.
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1);
                if (i == listedComponents.size() - 1)
                {
                    params.setMargins(0, 0, 10, 0);
                }

                componentText.setLayoutParams(params);
                componentText.setGravity(Gravity.RIGHT | Gravity.CENTER);
                componentText.setTextSize(14.0f);

                recordLayout.addView(componentText);

                viewHolder.setView(componentText);
            }

            viewHolder.image = new ImageView(this.context);
            viewHolder.image.setId(idGenerator.generate());

            android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(30, 30);
            layoutParams.gravity = Gravity.CENTER;
            viewHolder.image.setLayoutParams(layoutParams);

            // Only test rows show the arrow. The header keeps an empty image so its columns line
            // up with the rows below.
            if (type == VIEW_TYPE_CONTENT)
            {
                viewHolder.image.setImageResource(R.drawable.navigation_next_item);
            }
            recordLayout.addView(viewHolder.image);

            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        if (type == VIEW_TYPE_HEADER)
        {
            rowView.setBackgroundResource(R.drawable.section_title_background);
            // Fills each column's header with its component name, shortened when needed.
            for (BloodComponent component : listedComponents)
            {
                TextView textView = holder.getView(component);

                String name = component.getName();
                if (name.length() > MAX_COLUMN_HEADER_LENGTH)
                {
                    name = name.substring(0, MAX_COLUMN_HEADER_LENGTH) + ".";
                }
                textView.setText(name);
            }
        }
        else
        {
            // Rows alternate between the light theme background and white, by position.
            rowView.setBackgroundColor(position % 2 == 0 ? context.getResources().getColor(android.R.color.background_light) : Color.WHITE);
            holder.date.setText(bloodTests.get(position - 1).getDate());

            // A recycled row still holds its last test's values; columns without a count are blank.
            for (TextView textView : holder.componentViews)
            {
                textView.setText("");
            }
            // Rows count from 1 because of the header, so the test index is position minus one.
            List<BloodCount> bloodCounts = bloodTests.get(position - 1).getBloodCounts();
            for (BloodCount bloodCount : bloodCounts)
            {
                BloodComponent component = bloodCount.getComponent();

                // Counts for components outside the shown columns are skipped, which also keeps
                // holder.getView from being given a component it has no view for.
                if (listedComponents.contains(component))
                {
                    double value = bloodCount.getValue();
                    TextView textView = holder.getView(component);
                    textView.setText(BloodComponent.COMPONENT_VALUE_FORMAT.format(value));
                }
            }
        }

        return rowView;
    }
}
