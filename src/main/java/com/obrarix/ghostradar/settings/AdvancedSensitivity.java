/*
 * Lets the user tune the five raw sensitivity values with one slider each, on a full-screen window
 * with no title. The values are loaded from SensitivitySettings once in onCreate and rounded to
 * whole numbers. They are kept in the values array as the sliders move and written back only in
 * onPause, which also switches the stored mode to advanced. Sliders, text views and array slots
 * line up by index with the settings' value indexes 0 to 4.
 */
package com.obrarix.ghostradar.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrarix.common.Slider;
import com.obrarix.ghostradar.R;

public class AdvancedSensitivity extends Activity implements Slider.OnValueChangeListener {

	private TextView valueText0;
	private TextView valueText1;
	private TextView valueText2;
	private TextView valueText3;
	private TextView valueText4;
	private Slider slider0;
	private Slider slider1;
	private Slider slider2;
	private Slider slider3;
	private Slider slider4;
	/**
	 * Working copy of the raw values; slot n belongs to slider n and text view n.
	 */
	private int[] values;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.advanced_sensitivity);

		final SensitivitySettings settings = SensitivitySettings.peekInstance();
		// The raw values are floats, so a stored 5.6 shows and edits as 6.
		values = new int[] { Math.round(settings.getRawValue(0)),
				Math.round(settings.getRawValue(1)),
				Math.round(settings.getRawValue(2)),
				Math.round(settings.getRawValue(3)),
				Math.round(settings.getRawValue(4)) };

		valueText0 = (TextView) findViewById(R.id.advSetVal0);
		valueText0.setText("" + values[0]);
		valueText1 = (TextView) findViewById(R.id.advSetVal1);
		valueText1.setText("" + values[1]);
		valueText2 = (TextView) findViewById(R.id.advSetVal2);
		valueText2.setText("" + values[2]);
		valueText3 = (TextView) findViewById(R.id.advSetVal3);
		valueText3.setText("" + values[3]);
		valueText4 = (TextView) findViewById(R.id.advSetVal4);
		valueText4.setText("" + values[4]);

		slider0 = (Slider) findViewById(R.id.advSlider0);
		slider0.setValue(values[0]);
		slider0.setOnValueChangeListener(this);
		slider1 = (Slider) findViewById(R.id.advSlider1);
		slider1.setValue(values[1]);
		slider1.setOnValueChangeListener(this);
		slider2 = (Slider) findViewById(R.id.advSlider2);
		slider2.setValue(values[2]);
		slider2.setOnValueChangeListener(this);
		slider3 = (Slider) findViewById(R.id.advSlider3);
		slider3.setValue(values[3]);
		slider3.setOnValueChangeListener(this);
		slider4 = (Slider) findViewById(R.id.advSlider4);
		slider4.setValue(values[4]);
		slider4.setOnValueChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		// Each time this screen pauses, the mode becomes 3 (advanced), even if no slider moved.
		// Each of the five writes commits and announces a change on its own.
		final SensitivitySettings settings = SensitivitySettings.peekInstance();		
		settings.applyAdvanced();
		settings.setRawValue(0,values[0]);
		settings.setRawValue(1,values[1]);
		settings.setRawValue(2,values[2]);
		settings.setRawValue(3,values[3]);
		settings.setRawValue(4,values[4]);					
		
		super.onPause();
	}

	@Override
	public final void onValueChange(Slider s, int value) {
		if (s == slider0) {
			values[0] = value;
			valueText0.setText("" + value);
		} else if (s == slider1) {
			values[1] = value;
			valueText1.setText("" + value);
		} else if (s == slider2) {
			values[2] = value;
			valueText2.setText("" + value);
		} else if (s == slider3) {
			values[3] = value;
			valueText3.setText("" + value);
		} else if (s == slider4) {
			values[4] = value;
			valueText4.setText("" + value);
		}
	}
}
