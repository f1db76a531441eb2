/*
 * Converts a total number of hours into whole working days, given the hours per day chosen on a
 * float picker. Moving the picker or changing focus on the hours field calls updateDays, which
 * refreshes the result label. Done returns the day count as the result code, and Cancel returns
 * -1. On large screens the window is shrunk to a dimmed, centered box, and onKeyboardOpen and
 * onKeyboardClose move it between top and center. The static flags are shared by every instance of
 * the activity in the process.
 */
package es.zalvetro.activities.tasks;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import es.zalvetro.NumberPickerFloat;
import es.zalvetro.activities.extend.EditTextExt;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

public class DaysByHours extends Activity {

	private float hoursPerDay;
	private float totalHours;
	private int totalDays;
	private NumberPickerFloat picker;
	private EditTextExt txtHours;	
	private TextView lblTotalHours;

	/**
	 * Set in onCreate from the display metrics and used to turn the dp window size into pixels.
	 */
	static float density;
	/**
	 * Set only by onKeyboardOpen and onKeyboardClose; the click listener reads it so the window is
	 * not moved to the top again while already there.
	 */
	static boolean isKeyboardOpen=false;
	/**
	 * Static, so once the first focus event has cleared it, it stays false for later instances in
	 * the same process.
	 */
	public static boolean first=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		
		// requestWindowFeature must run before setContentView, so this branch comes before the
		// layout is set.
		if (ScreenUtil.getScreenSize(this)>=Configuration.SCREENLAYOUT_SIZE_LARGE) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0f;
			lp.dimAmount = 0.1f;
			lp.gravity=Gravity.CENTER;
			getWindow().setAttributes(lp);
	
			// The box is 615 by 400 dp; with a density of 2.0 that gives 1230 by 800 pixels.
			getWindow().setLayout((int)(615 * density), (int)(400 * density)); //Width, Height

		}
		
		setContentView(R.layout.daysbyhours);

		picker=(NumberPickerFloat) findViewById(R.id.numberPickerFloat1);
		picker.setMinValue((float) 0);
		picker.setMaxValue((float)24);
		// Steps of 0.5 allow values such as 7.5 hours per day between 0 and 24.
		picker.setmIncrement((float)0.5);
		picker.setmRepeatAccel(10);
	
		picker.setOnValueChangeListener(new NumberPickerFloat.ValueChangeListener() {
			public void onNumberPickerValueChange(NumberPickerFloat picker, float newVal) {
				if (picker==DaysByHours.this.picker) {
					updateDays();
				}
			}
		});		
		txtHours=(EditTextExt) findViewById(R.id.txtHoursTotal);
		txtHours.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// A gain or a loss of focus both recompute the result, but only when some text has
				// been typed.
				if (!"".equals(txtHours.getText().toString())) {
					updateDays();
				}
				// The first focus event, which comes when the screen opens, only clears the flag
				// and leaves the window where it is.
				if (hasFocus && first==false) {
					onKeyboardOpen();
				} else {
					first=false;
				}
			}
		});	
		txtHours.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isKeyboardOpen) {
					onKeyboardOpen();
				}
			}
		});
		
		InputMethodManager main_imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open as soon as the screen is built.
		main_imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		txtHours.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false for every action leaves it unconsumed, so the editor's default
				// handling still runs after the window is re-centered.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					onKeyboardClose();
					return false;
				}
				return false;
			}
		});
		
		lblTotalHours=(TextView) findViewById(R.id.lbl_total_hours);
	}
	
	/**
	 * Empty text, or a partial number such as ".", counts as zero hours. The day count is rounded up: 10 hours at 7.5 per day gives
	 * ceil(1.33) = 2. With zero hours per day the result is 0 days, so nothing is divided by zero.
	 */
	private void updateDays() {
		hoursPerDay=picker.getValue();
		if ("".equals(txtHours.getText().toString())) {
			totalHours=0;
		} else {
			try {
				totalHours=Float.parseFloat(txtHours.getText().toString());	
			} catch (NumberFormatException e) {
				// A partial number, such as a lone ".", counts as zero hours too.
				totalHours=0;
			}
		}
		if (hoursPerDay>0 ) {
			totalDays=(int)Math.ceil(totalHours/hoursPerDay);
		} else {
			totalDays=0;
		}
		
		// The label is the localized text, a space, then the integer day count, for example 2.
		lblTotalHours.setText(getString(R.string.lbl_computed_days)+ " "+ String.valueOf(totalDays));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menucanceldoneshort, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menucanceldone_done:
			// The result code carries the day count, not a status. Hours typed just before Done
			// are counted here.
			updateDays();
			setResult(totalDays); 
			finish();
			return true;
		case R.id.menucanceldone_cancel:
			// The caller ignores any result below 1, so -1 leaves its duration unchanged.
			setResult(-1); 
			finish();
			return true;
		}		
		// Any other menu item is also reported as handled, without any effect.
		return true;
	}
		
	/**
	 * Anchors the window to the top with a darker dim; the keyboard state is recorded for the
	 * click listener.
	 */
	public void onKeyboardOpen() {
		WindowManager.LayoutParams lp = DaysByHours.this.getWindow().getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.5f;
		lp.gravity=Gravity.TOP;
		DaysByHours.this.getWindow().setAttributes(lp);
		isKeyboardOpen = true;				
	}	

	/**
	 * Returns the window to the center after the keyboard's Done action; the dim stays at 0.5 and
	 * does not return to the initial 0.1.
	 */
	public void onKeyboardClose() {
		WindowManager.LayoutParams lp = DaysByHours.this.getWindow().getAttributes();
		lp.alpha = 1.0f;
		lp.dimAmount = 0.5f;
		lp.gravity=Gravity.CENTER;
		DaysByHours.this.getWindow().setAttributes(lp);
		isKeyboardOpen = false;				
	}	

}
