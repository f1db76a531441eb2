/*
 * Builds a tab screen from the resourcenewtabs layout with a single tab, labelled with the
 * days-off string, whose content is DaysOffListActivity started from an intent, and shows that tab
 * first.
 */
package es.zalvetro.activities.resources;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import es.solbetor.R;

public class NewResourceTabsActivity extends TabActivity{
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.resourcenewtabs);
	    
	    Resources res = getResources(); 
	    TabHost tabHost = getTabHost();  
	    Intent prev = getIntent();
	    
	    if (prev!=null){
	       prev.getExtras();
	    }
	    
	    res.getString(R.string.lbl_task_new_tab_general);

	    // Tab for days off
	    Intent intentNotes = new Intent().setClass(this, DaysOffListActivity.class);
	    String tabTextNotes = res.getString(R.string.lbl_resource_days_off);
	    // The same days-off label serves as both the tab's tag and its indicator text. The tab's
	    // content runs as a separate activity.
	    TabHost.TabSpec specNotes = tabHost.newTabSpec(tabTextNotes).setContent(intentNotes);
	    specNotes.setIndicator(tabTextNotes);
	    tabHost.addTab(specNotes);
	    
	    
	    // Index 0 is the days-off tab, the only one added.
	    tabHost.setCurrentTab(0);
	}
}
