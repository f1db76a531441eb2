/*
 * Shows the terms layout on a SplashActivity and handles its agree and disagree menu items.
 * Agreeing marks the terms read, rebuilds the splash screen through onCreate and stores the
 * current version code as lastVersion, so the next launch with that version skips news and terms;
 * disagreeing stores 0 and closes the activity.
 */
package es.zalvetro.activities.entry;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import es.solbetor.R;

public class TermsOfService {
	
	int layout;
	boolean active=false;
	Activity ctx=null;
	Bundle si;
	
	public TermsOfService(Activity pCtx, boolean pActive, Bundle savedInstance) {
		ctx= pCtx;
		si= savedInstance;
		active = pActive;
		layout = R.layout.tos;
		ctx.setContentView(layout);

	}

	/**
	 * True for either agreement item, false for anything else.
	 */
	public boolean actionButtonPressed(MenuItem item){

		boolean catched = false;
		if (item.getItemId()==R.id.menuagreement_agree){
			catched=true;
		}else if (item.getItemId()==R.id.menuagreement_disagree){
			catched=true;
		}
		return catched;
	}	
	
	public void processActionButton(MenuItem item, SharedPreferences settings, int versionCode){
		if (item.getItemId()==R.id.menuagreement_agree){
			((SplashActivity)ctx).readedTos = true;
			ctx.invalidateOptionsMenu();
			((SplashActivity)ctx).onCreate(si);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("lastVersion", versionCode);
			editor.commit();						
		}else if (item.getItemId()==R.id.menuagreement_disagree){
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("lastVersion", 0);
			editor.commit();						
			ctx.finish();
		}		
	}

}
