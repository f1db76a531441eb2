/*
 * Adds a holiday chosen in a DatePicker to the project's first calendar. On done the date is built
 * as "year-month-day", with "0000" as the year when the generic box is checked, and
 * RESULT_FIRST_USER tells HoliListActivity to reload. Cancel and any other item, including the up
 * arrow, return RESULT_CANCELED without touching the project.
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
import android.widget.DatePicker;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.ProjectCalendar;
import es.zalvetro.util.ScreenUtil;
import es.zalvetro.util.TextUtil;
import es.solbetor.R;

public class HolyNewActivity extends Activity {

	CheckBox cbGeneric;
	
	float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dialog style window for large screens
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;

		// Large screens get a dimmed 515 by 390 dp dialog-like window, requested before
		// setContentView as window features require.
		if (ScreenUtil.getScreenSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			params.dimAmount = 0.1f;
			getWindow().setAttributes(params);
			getWindow().setLayout((int) (515 * density), (int) (390 * density));

		}
		
		setContentView(R.layout.calendarholiday);

		cbGeneric = (CheckBox)findViewById(R.id.cb_holiday_add_generic);
		
		// Set up the action bar
		getActionBar().setTitle(R.string.lbl_cal_holi_new);
		getActionBar().setIcon(R.drawable.ic_menu_calendar);
		getActionBar().setDisplayHomeAsUpEnabled(true);

	}
	
	/**
	 * Create menu items
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menucanceldoneshort, menu);
		return true;
    }
	
    /**
     * Menu item onclick listener
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Cancel
		case R.id.menucanceldone_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;

		// Save
		case R.id.menucanceldone_done:
			boolean isGeneric = cbGeneric.isChecked();
			
			// Get date and store it
			ZalvetroApplication app = (ZalvetroApplication) getApplication();
			DatePicker dp = (DatePicker) findViewById(R.id.cal_new_holi_date);
	
			int year = dp.getYear();
			// DatePicker months start at 0, so 1 is added: January, returned as 0, is stored as 1.
			int month = dp.getMonth() + 1;
			int day = dp.getDayOfMonth();

			String yearAux = "0000";
			if(!isGeneric) yearAux = year + "";
			
			String date = yearAux + "-" + TextUtil.zeroFill(month) + "-" + TextUtil.zeroFill(day);

			
			// With no calendar yet, a new one holding the date is created and added, so the first
			// holiday also creates the calendar.
			if(app.getProject().getNumCalendars() > 0 )
				app.getProject().getProjectCalendars().get_calendars().get(0).addDay(date);
			else{
				ProjectCalendar newCal = new ProjectCalendar();
				newCal.addDay(date);
				app.getProject().getProjectCalendars().add(newCal);
			}
			
			setResult(RESULT_FIRST_USER);
			finish();
			break;

		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}

		return true;
	}

}
