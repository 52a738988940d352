package com.belrania.cancercare.tracker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrania.cancercare.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;

public class ComponentHelpFragment extends DialogFragment {

	private TrackerComponent component;

	public ComponentHelpFragment() {
		setDialogType(DialogType.AlertDialog);
	}

	/**
	 * The component is kept in the arguments, so the fragment the platform makes again after a
	 * rotation has it too. onCreateDialog reads it back for itself and onCreateView.
	 */
	public ComponentHelpFragment(TrackerComponent component) {
		this();
		Bundle args = new Bundle();
		args.putParcelable("component", component);
		setArguments(args);
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		component = getArguments().getParcelable("component");
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSupportActivity());
		builder.setTitle(component.getName());
		prepareBuilder(builder);
		return builder.create();
	}

	protected void prepareBuilder(AlertDialog.Builder builder) {
		builder.setPositiveButton(android.R.string.ok, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.tracker_component_help_dialog_content);
		String description = component.getDescription();
		// An empty description leaves the layout's own text in place. getDescription must not
		// return null, because length() is called on it.
		if (description.length()>0) {
			TextView descriptionText = (TextView) view.findViewById(R.id.description);
			descriptionText.setText(description);
		}
		final Button readMoreButton = (Button) view.findViewById(R.id.read_more);
		final String url = component.getUrl();
		// An empty url hides the button. Otherwise the label is the read_more string followed by
		// the source in brackets, e.g. "Read more [source]".
		if (url.length() >0 ) {
			readMoreButton.setVisibility(View.VISIBLE);
			readMoreButton.setText(getString(R.string.read_more)+" ["+component.getSource()+"]");
			readMoreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});
		}
		else {
			readMoreButton.setVisibility(View.GONE);
		}

		return view;
	}

}
