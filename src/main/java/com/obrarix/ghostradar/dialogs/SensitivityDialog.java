/*
 * Shows a dialog for picking the low, medium or high sensitivity preset, with the current preset
 * already checked from SensitivitySettings. Pressing OK applies whichever preset button is
 * checked. The optional advanced button instead asks the hosting GhostRadarActivity to dismiss the
 * dialog. The showAdvanced argument, set by newInstance and read back in onCreateDialog, decides
 * whether that button is visible.
 */
package com.obrarix.ghostradar.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.obrarix.ghostradar.GhostRadarActivity;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.settings.SensitivitySettings;

public final class SensitivityDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {
	
	private RadioGroup sensitivityGroup;
		
	/**
	 * The flag goes into the fragment arguments rather than a field, so the framework keeps it
	 * when it recreates the fragment.
	 */
	public static SensitivityDialog newInstance(boolean showAdvanced) {
		final SensitivityDialog dialog = new SensitivityDialog();
		final Bundle args = new Bundle();
		args.putBoolean("showAdvanced", showAdvanced);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final boolean showAdvanced = getArguments().getBoolean("showAdvanced");
		
		final View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_sensitivity_change, null);
		sensitivityGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		
		final Button btnAdv = (Button) v.findViewById(R.id.btnAdv);
		btnAdv.setOnClickListener(this);		

		// A stored sensitivity of 3 (advanced) matches no case, so clearing first leaves no button
		// checked for it.
		sensitivityGroup.clearCheck();		
		switch (SensitivitySettings.peekInstance().getSensitivity()) {
		case 0: sensitivityGroup.check(R.id.radioLow); break;
		case 1: sensitivityGroup.check(R.id.radioMed); break;
		case 2: sensitivityGroup.check(R.id.radioHi); break;
		}
		
		if (!showAdvanced) btnAdv.setVisibility(View.GONE);
				
		builder.setView(v)							
		.setIcon(R.drawable.icon).setTitle(R.string.sensitivity)
		.setPositiveButton(android.R.string.ok, this);

		return builder.create();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			switch (sensitivityGroup.getCheckedRadioButtonId()) {
			case R.id.radioLow: SensitivitySettings.peekInstance().applyLow(); break;
			case R.id.radioMed: SensitivitySettings.peekInstance().applyMedium(); break;
			case R.id.radioHi:  SensitivitySettings.peekInstance().applyHigh(); break;
			}
		} catch (final Exception ex) {}
	}

	@Override
	public final void onClick(View v) {		
		if (getActivity() instanceof GhostRadarActivity) ((GhostRadarActivity) getActivity()).dismissSensitivityDialog(this);
	}
	
}
