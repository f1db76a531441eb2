/*
 * Supplies the formatted dates of the project's first calendar to a ListView, one text row per
 * date. The list and its count are taken once in the constructor, so later changes to the calendar
 * only show through a new adapter.
 */
package es.zalvetro.activities.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.zalvetro.model.Project;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holydays formatter
 * 
 *
 */
public class HoliListAdapter extends BaseAdapter {

	// List of Dates
	private List<String> list;
	private LayoutInflater layoutInflater;
	private int numDates;

	public HoliListAdapter(Project p, Context context) {

		// TODO More than one calendar
		if(p.getNumCalendars() > 0){			
			// A project without calendars, or a first calendar whose days are null, yields an
			// empty list and zero rows.
			if (p.getProjectCalendars().get_calendars().get(0).getDays() != null)
				list = p.getProjectCalendars().get_calendars().get(0).getFormattedDays();
			else
				list = new ArrayList<String>();
		}else
			list = new ArrayList<String>();

		numDates = list.size();

		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return numDates;
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, since rows have no key of their own.
		return pos;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		
		// Set item on the view
		View row = layoutInflater.inflate(R.layout.calendarholilistitem, null);
		TextView lblDate = (TextView) row.findViewById(R.id.txt_cal_holi_item);

		String strDate = list.get(pos);

		lblDate.setText(strDate);
		
		return row;
	}
}
