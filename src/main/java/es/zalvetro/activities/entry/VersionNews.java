/*
 * Shows the version news layout when active, and actionMenuPressed reports true only for the OK
 * menu item while active.
 */
package es.zalvetro.activities.entry;

import android.app.Activity;
import android.view.MenuItem;

import es.solbetor.R;

public class VersionNews {

	int layout;
	boolean active=false;

	public VersionNews(Activity ctx, boolean pActive) {
		this.active = pActive;
		
		if (active){
			layout = R.layout.znews;
			ctx.setContentView(layout);

		}
	}

	protected boolean actionMenuPressed(MenuItem item){
		if (active && item!=null){
			if (item.getItemId()==R.id.menuok_ok){
				return true;
			}else{
				return false;	
			}
		}else{
			return false;
		}

	}
}
