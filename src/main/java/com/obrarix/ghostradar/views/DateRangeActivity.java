/*
 * Lets the user pick a start day and an end day, then hands a session report covering that span to
 * an app that takes an ACTION_SEND share, with a fixed subject.
 */
package com.obrarix.ghostradar.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateRangeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.date_range);

		((Button) findViewById(R.id.buttonDateRange)).setOnClickListener(this);

	}

	/**
	 * Only the one button is registered, so any click builds and sends the report.
	 */
	@Override
	public void onClick(View v) {

		GhostRadarApp app = ((GhostRadarApp) getApplication());

		DatePicker start = (DatePicker) findViewById(R.id.datePickerStart);
		DatePicker end = (DatePicker) findViewById(R.id.datePickerEnd);

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");

		// DatePicker months are zero-based like GregorianCalendar's, so they pass straight
		// through; the time of day is midnight in the default time zone.
		GregorianCalendar startS = new GregorianCalendar(start.getYear(),
				start.getMonth(), start.getDayOfMonth());

		GregorianCalendar endS = new GregorianCalendar(end.getYear(),
				end.getMonth(), end.getDayOfMonth());

		// Moving the end to the following midnight puts every reading taken during the chosen end
		// day before it.
		endS.add(Calendar.DATE, 1);

		emailIntent
				.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
						R.string.ghost_radar_readings));
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				app.buildSessionReport(startS.getTime(), endS.getTime()));

		startActivity(emailIntent);

	}
}
