/*
 * Edits which weekdays are non-working in the project's first calendar through seven checkboxes,
 * where a checked box means the day is not a working day. onCreate loads the current flags from
 * that calendar into the boxes, and the done action writes the inverted box states back, creating
 * and adding a new calendar when the project has none. Done finishes with result code 100; cancel
 * and every other menu item finish without setting a result.
 */
package es.zalvetro.activities.calendar;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.ProjectCalendar;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

public class WeekActivity extends Activity   {
	
	private CheckBox cbMon=null;
	private CheckBox cbTue=null;
	private CheckBox cbWed=null;
	private CheckBox cbThu=null;
	private CheckBox cbFri=null;
	private CheckBox cbSat=null;
	private CheckBox cbSun=null;
	
	float density; 

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);		

		
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);   
        density = displayMetrics.density;
        
        // On large screens or bigger the activity is shown as a dimmed floating window;
        // requestWindowFeature has to run before setContentView below, as Android requires.
        if (ScreenUtil.getScreenSize(this)>=Configuration.SCREENLAYOUT_SIZE_LARGE){
        	requestWindowFeature(Window.FEATURE_ACTION_BAR);	
        	
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        	WindowManager.LayoutParams params = getWindow().getAttributes();
        	params.alpha = 1.0f;
        	params.dimAmount = 0.1f;
        	getWindow().setAttributes(params); 
            // Sizes are in dp converted with the display density, so with density 2.0 the window
            // is 1030 by 460 pixels.
            this.getWindow().setLayout((int)(515 * density), (int)(230 * density));
        	
        } 
        
        this.setContentView(R.layout.semana);
        
        
        cbMon = (CheckBox)findViewById(R.id.CheckBoxMon);
        cbTue = (CheckBox)findViewById(R.id.CheckBoxTue);
        cbWed = (CheckBox)findViewById(R.id.CheckBoxWed);
        cbThu = (CheckBox)findViewById(R.id.CheckBoxThu);
        cbFri = (CheckBox)findViewById(R.id.CheckBoxFri);
        cbSat = (CheckBox)findViewById(R.id.CheckBoxSat);
        cbSun = (CheckBox)findViewById(R.id.CheckBoxSun);
        
        ZalvetroApplication app = (ZalvetroApplication)getApplication();

        ProjectCalendar newCal;
        // With no calendars the boxes keep their layout defaults.
        if (app.getProject().getNumCalendars()>0){
        	newCal = app.getProject().getProjectCalendars().get_calendars().get(0);
        
	        if (newCal!=null){
				// Day indexes: 0 = Sunday ... 6 = Saturday
				cbSun.setChecked(!newCal.isHabileDaoOfWeek(0));
				cbMon.setChecked(!newCal.isHabileDaoOfWeek(1));
				cbTue.setChecked(!newCal.isHabileDaoOfWeek(2));
				cbWed.setChecked(!newCal.isHabileDaoOfWeek(3));
				cbThu.setChecked(!newCal.isHabileDaoOfWeek(4));
				cbFri.setChecked(!newCal.isHabileDaoOfWeek(5));
				cbSat.setChecked(!newCal.isHabileDaoOfWeek(6));
			}

        }
        // The Up button shown here arrives in onOptionsItemSelected and falls to the default case,
        // which closes the screen.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menucanceldoneshort, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		
		switch(item.getItemId()){

		    case R.id.menucanceldone_done:
		    	cbMon = (CheckBox)findViewById(R.id.CheckBoxMon);
		        cbTue = (CheckBox)findViewById(R.id.CheckBoxTue);
		        cbWed = (CheckBox)findViewById(R.id.CheckBoxWed);
		        cbThu = (CheckBox)findViewById(R.id.CheckBoxThu);
		        cbFri = (CheckBox)findViewById(R.id.CheckBoxFri);
		        cbSat = (CheckBox)findViewById(R.id.CheckBoxSat);
		        cbSun = (CheckBox)findViewById(R.id.CheckBoxSun);
		        
		        ZalvetroApplication app = (ZalvetroApplication)getApplication();
				ProjectCalendar newCal;
				// When a calendar exists it is edited in place, so the writes below change the
				// project's calendar directly.
				if (app.getProject().getNumCalendars()>0){
					newCal = app.getProject().getProjectCalendars().get_calendars().get(0);
				}else{
					newCal = new ProjectCalendar();
				}
		
				// Each call stores the opposite of its box, matching the inversion used when
				// loading.
				newCal.setHabileDayOfWeek(0, !cbSun.isChecked());
				newCal.setHabileDayOfWeek(1, !cbMon.isChecked());
				newCal.setHabileDayOfWeek(2, !cbTue.isChecked());
				newCal.setHabileDayOfWeek(3, !cbWed.isChecked());
				newCal.setHabileDayOfWeek(4, !cbThu.isChecked());
				newCal.setHabileDayOfWeek(5, !cbFri.isChecked());
				newCal.setHabileDayOfWeek(6, !cbSat.isChecked());

		
				// Still true only when newCal was created above, so an existing calendar is not
				// added a second time.
				if (app.getProject().getNumCalendars()==0){
					app.getProject().getProjectCalendars().add(newCal);  
				}

		
				// 100 tells the caller that the weekdays were saved.
				setResult(100);			
		        this.finish();

		    	break;
		    
		    case R.id.menucanceldone_cancel:
		    	this.finish();
		    	break;
		    	
		    default: this.finish(); break;
		}

		return true;
	}
    
	
}
