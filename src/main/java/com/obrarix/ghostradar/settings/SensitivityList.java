/*
 * Offers the four sensitivity modes as radio buttons and applies a mode as soon as one is checked.
 * Low, medium and high close the screen once the user picks them. Advanced only stores the mode,
 * and clicking its button also opens AdvancedSensitivity to edit the values.
 */
package com.obrarix.ghostradar.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrarix.ghostradar.R;

public class SensitivityList extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;
	// Set once the stored selection has been shown, so that only user choices close the list
	private boolean initialized;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.sensitivity_list_view);

		radioGroup = (RadioGroup) findViewById(R.id.sensitivityRadioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		final RadioButton advanced = (RadioButton) findViewById(R.id.advancedRB);
		advanced.setOnClickListener(this);

		// Each check below fires onCheckedChanged, so a stored 1 re-applies applyMedium's values
		// here without closing the screen.
		initialized = false;

		switch (SensitivitySettings.peekInstance().getSensitivity()) {
		case 0:
			radioGroup.check(R.id.lowRB);
			break;
		case 1:
			radioGroup.check(R.id.mediumRB);
			break;
		case 2:
			radioGroup.check(R.id.highRB);
			break;
		case 3:
			radioGroup.check(R.id.advancedRB);
		}

		initialized = true;
	}

	@Override
	public void onCheckedChanged(RadioGroup r, int id) {
		final SensitivitySettings settings = SensitivitySettings.peekInstance();
		// Any other id, such as -1 from a cleared group, changes nothing.
		switch (id) {
		case R.id.lowRB:
			settings.applyLow();
			if (initialized) finish();
			break;
		case R.id.mediumRB:
			settings.applyMedium();
			if (initialized) finish();
			break;
		case R.id.highRB:
			settings.applyHigh();
			if (initialized) finish();
			break;
		case R.id.advancedRB:
			settings.applyAdvanced();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent().setClass(this, AdvancedSensitivity.class);
		startActivity(intent);
	}
}
