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
		  
		setContentView(R.layout.help);
		
		final Resources res = getResources();
		// Tabs are indexed in the order they are added: About Us is 0, Info 1, FAQ 2 and Legal 3.
		TabHost tabHost = getTabHost();			
		TabHost.TabSpec spec;
		final Intent i1 = new Intent().setClass(this, AboutUs.class);						
		spec = tabHost.newTabSpec("aboutus").setIndicator("About Us", res.getDrawable(R.drawable.ic_tab_aboutus)).setContent(i1);		
		tabHost.addTab(spec);
		
		final Intent i2 = new Intent().setClass(this, AppInfo.class);					
		spec = tabHost.newTabSpec("appinfo").setIndicator("Info", res.getDrawable(R.drawable.ic_tab_appinfo)).setContent(i2);		
		tabHost.addTab(spec);	
		
		final Intent i3 = new Intent().setClass(this, FAQ.class);					
		spec = tabHost.newTabSpec("faq").setIndicator("FAQ", res.getDrawable(R.drawable.ic_tab_faq)).setContent(i3);		
		tabHost.addTab(spec);	
		
		final Intent i4 = new Intent().setClass(this, Legal.class);					
		spec = tabHost.newTabSpec("legal").setIndicator("Legal", res.getDrawable(R.drawable.ic_tab_legal)).setContent(i4);
		tabHost.addTab(spec);		
		
		// Opens on About Us. Reordering the addTab calls changes which tab index 0 selects.
		tabHost.setCurrentTab(0);
	
  }	  
		  
}
