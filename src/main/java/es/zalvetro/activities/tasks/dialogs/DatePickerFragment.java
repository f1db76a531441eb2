/*
 * Shows a date picker dialog that opens on a date set by setDate, or by the year, month and day
 * ints in the arguments bundle, and passes the user's choice to the listener given to setCallback.
 * Both must be set before onCreateDialog runs, since it reads them only once.
 */
package es.zalvetro.activities.tasks.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment {
	DatePickerDialog.OnDateSetListener onDateSet;
	private Calendar date = GregorianCalendar.getInstance();
	
	public void setCallback(DatePickerDialog.OnDateSetListener onDate) { onDateSet = onDate; }
	public void setDate(int pYear, int pMonth, int pDay) { date.set(pYear, pMonth, pDay); }
	
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Bundle.getInt returns 0 for a missing key. The month is 0-based, as Calendar expects.
		int pYear = args.getInt("year");
		int pMonth = args.getInt("month");
		int pDay = args.getInt("day");
		date.set(pYear, pMonth, pDay);
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int year = date.get(Calendar.YEAR);
		int monthOfYear = date.get(Calendar.MONTH);
		int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
		
		return new DatePickerDialog(getActivity(), onDateSet, year, monthOfYear, dayOfMonth);
	}
}
