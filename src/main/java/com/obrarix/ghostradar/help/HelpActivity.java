/*
 * Builds a tabbed help screen in which each of four tabs hosts its own activity: about, info, FAQ
 * and legal, in that order. Each tab gets a tag, a label and an icon from resources.
 */
package com.obrarix.ghostradar.help;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.obrarix.ghostradar.R;

public class HelpActivity extends TabActivity {
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		  
		// The help layout must contain the TabHost that getTabHost returns before any tabs can be
		// added.
		setContentView(R.layout.help);
		
		final Resources res = getResources();
		TabHost tabHost = getTabHost();			
		TabHost.TabSpec spec;
		final Intent aboutUsIntent = new Intent().setClass(this, AboutUs.class);						
		spec = tabHost.newTabSpec("aboutus").setIndicator("About Us", res.getDrawable(R.drawable.ic_tab_aboutus)).setContent(aboutUsIntent);		
		tabHost.addTab(spec);
		
		final Intent appInfoIntent = new Intent().setClass(this, AppInfo.class);					
		spec = tabHost.newTabSpec("appinfo").setIndicator("Info", res.getDrawable(R.drawable.ic_tab_appinfo)).setContent(appInfoIntent);		
		tabHost.addTab(spec);	
		
		final Intent faqIntent = new Intent().setClass(this, FAQ.class);					
		spec = tabHost.newTabSpec("faq").setIndicator("FAQ", res.getDrawable(R.drawable.ic_tab_faq)).setContent(faqIntent);		
		tabHost.addTab(spec);	
		
		final Intent legalIntent = new Intent().setClass(this, Legal.class);					
		spec = tabHost.newTabSpec("legal").setIndicator("Legal", res.getDrawable(R.drawable.ic_tab_legal)).setContent(legalIntent);
		tabHost.addTab(spec);		
		
		// Index 0 is the first tab added, so the about page opens first.
		tabHost.setCurrentTab(0);
	
  }	  
		  
}
