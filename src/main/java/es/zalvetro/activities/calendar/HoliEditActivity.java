/*
 * Lets the user change or delete one holiday of the project's first calendar. The date arrives as
 * the "date" extra, is kept in dateOriginal in "year-month-day" form and loaded into the
 * DatePicker. On done, the picked date replaces dateOriginal; on a confirmed delete, dateOriginal
 * is removed. A year of 0000 marks a generic date, shown through the checkbox and written back as
 * "0000". After a change RESULT_FIRST_USER is returned so the calling list reloads, otherwise
 * RESULT_CANCELED.
 */
package es.zalvetro.activities.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.util.ScreenUtil;
import es.zalvetro.util.TextUtil;
import es.solbetor.R;

import java.util.Date;

/**
 * Edit a calendar day
 * 
 *
 */
public class HoliEditActivity extends Activity {

	boolean isGeneric = false;
	String dateOriginal;
	Button btnSave, btnCancel, btnDelete;
	float density;
	CheckBox cbGeneric;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dialog style window for large screens
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
	
		// On large screens the window becomes a dimmed, dialog-like box; this has to happen before
		// setContentView, because window features cannot be requested once content is set. Sizes
		// are in dp scaled by density, e.g. 515 × 2.0 gives 1030 pixels wide.
		if (ScreenUtil.getScreenSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

			requestWindowFeature(Window.FEATURE_ACTION_BAR);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        WindowManager.LayoutParams params = getWindow().getAttributes();
	        params.alpha = 1.0f;
	        params.dimAmount = 0.1f;
	        getWindow().setAttributes(params);
	        getWindow().setLayout((int)(515 * density), (int)(390 * density));
	        
		}

		setContentView(R.layout.calendarholidayedit);

		cbGeneric = (CheckBox)findViewById(R.id.cb_holiday_edit_generic);
		
		DatePicker dp = (DatePicker) findViewById(R.id.cal_edit_holi_date);

		// Get passed date
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			dateOriginal = bundle.getString("date");

			// The stored "year-month-day" form is tried first; a string that yields fewer than
			// three parts falls through to the slash form below.
			String auxArray[] = dateOriginal.split("-");
			
			if(auxArray.length >= 3){
				int year = Integer.parseInt(auxArray[0]);
				int month = Integer.parseInt(auxArray[1]);
				int day = Integer.parseInt(auxArray[2]);
				// DatePicker counts months from 0, so month 5 is passed as 4; the done handler
				// adds the 1 back.
				month--;

				// Year 0 marks a date that repeats every year, which the picker cannot show, so it
				// shows the current year instead (Date.getYear() counts from 1900, hence the
				// addition).
				if(year == 0){
					isGeneric = true;
					year = new Date().getYear() + 1900;
				}else isGeneric = false;
				
				dp.init(year, month, day, null);
			}else{
				// A "day/month/year" string is rewritten into "year-month-day" in dateOriginal, so
				// replaceDay and deleteDay later receive the stored form.
				auxArray = dateOriginal.split("/");
				if (auxArray.length >= 3){
					dateOriginal = auxArray[2] + "-" + auxArray[1] + "-" + auxArray[0];
					
					int year = Integer.parseInt(auxArray[2]);
					int month = Integer.parseInt(auxArray[1]);
					int day = Integer.parseInt(auxArray[0]);
					month--;

					if(year == 0){
						isGeneric = true;
						year = new Date().getYear() + 1900;
					}else isGeneric = false;
					
					dp.init(year, month, day, null);
				}
			}
						
		}
		
		// Stays unchecked when there was no bundle or the date did not split into three parts.
		cbGeneric.setChecked(isGeneric);
		
		// Set up the action bar
		getActionBar().setTitle(R.string.lbl_cal_holi_edit);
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
		inflater.inflate(R.menu.menucanceldonedelete, menu);
		return true;
    }
	
    /**
     * Menu item onclick listener
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Read before the switch so the done branch uses the checkbox state at the moment of the
		// click.
		isGeneric = cbGeneric.isChecked();
		
		switch (item.getItemId()) {
		// Cancel
		case R.id.menucanceldone_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
			
		// OK
		case R.id.menucanceldone_done:
			DatePicker dp = (DatePicker) findViewById(R.id.cal_edit_holi_date);
			int year = dp.getYear();
			
			// A generic date keeps "0000" as its year, whatever year the picker shows.
			String yearAux = "0000";
			if(!isGeneric) yearAux = year + "";
			
			int month = dp.getMonth() +1;
			int day = dp.getDayOfMonth();

			String date = yearAux + "-" + TextUtil.zeroFill(month) + "-" + TextUtil.zeroFill(day);

			// Store new date
			ZalvetroApplication app = (ZalvetroApplication) getApplication();
			// Only the first calendar is edited; the old entry is found by dateOriginal, not by
			// the picker's value.
			app.getProject().getProjectCalendars().get_calendars().get(0).replaceDay(dateOriginal, date);

			setResult(RESULT_FIRST_USER);
			finish();
			break;

		// Delete
		case R.id.menucanceldone_delete:
			// Show a confirmation dialog box
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_confirmation);
			builder.setTitle(R.string.lbl_cal_holi_delete);
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					ZalvetroApplication app = (ZalvetroApplication) getApplication();
					app.getProject().getProjectCalendars().get_calendars().get(0).deleteDay(dateOriginal);
					// RESULT_FIRST_USER is what makes HoliListActivity rebuild its list.
					setResult(RESULT_FIRST_USER);
					finish();
				}
			});
			builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					// Answering no still closes the editor, returning as cancelled.
					setResult(RESULT_CANCELED);
					finish();			}
			});
			builder.show();
			break;

		// Any other item, such as the action bar's up arrow, closes without saving.
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}

		return true;
	}
}
