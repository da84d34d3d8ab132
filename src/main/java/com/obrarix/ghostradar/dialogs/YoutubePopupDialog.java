/*
 * Shows a popup with three link buttons and a checkbox. Each link button opens its web address in
 * whatever app handles ACTION_VIEW, and the dialog stays open. Only the OK button stores the
 * checkbox, as the boolean hideYoutubePopup in the private GhostRadarViewPrefs preferences, so
 * closing the popup any other way leaves the stored flag unchanged.
 */
package com.obrarix.ghostradar.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.obrarix.ghostradar.R;

public final class YoutubePopupDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {
	
	/**
	 * Set during onCreateDialog and read only when OK is pressed.
	 */
	private CheckBox hideCheckBox;
	
	/**
	 * The layout is inflated with no parent because the AlertDialog supplies its own container;
	 * the annotation silences the lint warning about that.
	 */
	@SuppressLint("InflateParams")
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final LayoutInflater i = getActivity().getLayoutInflater();
			
		final View view = i.inflate(R.layout.popup_youtube, null);
		hideCheckBox = (CheckBox) view.findViewById(R.id.YoutubePopupHide);
		builder.setView(view).setPositiveButton(android.R.string.ok, this);
		
		final Button urlYoutubeChannel = (Button) view.findViewById(R.id.YoutubePopupChannel);
		urlYoutubeChannel.setOnClickListener(this);
				
		final Button urlWatchConnect = (Button) view.findViewById(R.id.YoutubePopupWatchGRConnect);
		urlWatchConnect.setOnClickListener(this);
		
		final Button urlWatchQuest = (Button) view.findViewById(R.id.YoutubePopupWatchGRQuest);
		urlWatchQuest.setOnClickListener(this);
		
		return builder.create();
	}

	@Override
	public final void onClick(View v) {	
		if (v.getId() == R.id.YoutubePopupChannel) {
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://www.youtube.com/channel/UCexampleChannel000000000"));
			startActivity(intent);		
			
		} else if (v.getId() == R.id.YoutubePopupWatchGRConnect) {
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://youtu.be/exampleVid1"));
			startActivity(intent);	
					
		} else if (v.getId() == R.id.YoutubePopupWatchGRQuest) {
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://youtu.be/exampleVid2"));
			startActivity(intent);	
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {					
		try {
			// commit writes synchronously, so the flag is stored before the dialog closes.
			final SharedPreferences settings = getActivity().getSharedPreferences("GhostRadarViewPrefs", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("hideYoutubePopup", hideCheckBox.isChecked());
			editor.commit();
		} catch (final Exception ex) {}
	}
	
}
