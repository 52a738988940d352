/*
 * Fills list rows from a list of Medication objects. A row view is inflated only when no recycled
 * view is offered; its child views are looked up once and kept in a ViewHolder stored as the
 * view's tag. Every call then refills those views from the medication at the given position. Rows
 * alternate background colour by position and show a "being used" icon only for medications that
 * are not finished.
 */
package com.belrania.cancercare.medication;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrania.cancercare.R;
import com.belrania.cancercare.model.Medication;

import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class MedicationArrayAdapter extends ArrayAdapter<Medication> {
    private final Activity context;
    private final List<Medication> medications;

    /**
     * Caches the four child views of one row, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        protected TextView date;
        protected TextView name;
        protected TextView reason;
        protected ImageView finished;
    }

    public MedicationArrayAdapter(Activity context, List<Medication> medications) {
        super(context, R.layout.general_item_list, medications);
        this.context = context;
        // getView indexes this list reference directly by position rather than going through
        // getItem.
        this.medications = medications;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.medication_list_entry, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.reason = (TextView) view.findViewById(R.id.reason);
            viewHolder.finished = (ImageView) view.findViewById(R.id.finished);
            view.setTag(viewHolder);
        }
        // fill data
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // alternate row colours: light on even rows, white on odd rows
        view.setBackgroundColor(position % 2 == 0 ?
                context.getResources().getColor(android.R.color.background_light) : Color.WHITE);
        Medication medication = medications.get(position);
        viewHolder.date.setText(medication.getDate());
        // Name and unit are joined with a space; by Java string concatenation a null unit shows as
        // the text "null".
        viewHolder.name.setText(medication.getName() + " " + medication.getUnit());
        viewHolder.reason.setText(medication.getReason());
        boolean isFinished = medication.isFinished();
        // Visibility is set in both branches because a recycled row may still carry the previous
        // medication's icon state.
        if (!isFinished) {
            viewHolder.finished.setVisibility(View.VISIBLE);
            viewHolder.finished.setImageResource(R.drawable.being_used);
        } else {
            viewHolder.finished.setVisibility(View.GONE);
        }

        return view;
    }
}
