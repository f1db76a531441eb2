/*
 * Takes a snapshot of every entry in the application's auxiliary vacations, not filtered by
 * resource, as strings when it is built, and shows one text row per string. Later changes to the
 * application list only appear through a new adapter, since the strings and the count are fixed in
 * the constructor.
 */
package es.zalvetro.activities.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Vacation;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the adapter to "Days off" list
 */
public class DaysOffListAdapter extends BaseAdapter {

    private List<String> list = new ArrayList<String>();
    /**
     * Cached size of list; getCount returns it, so it must match list.
     */
    private int numDates;
    private LayoutInflater layoutInflater;

    public DaysOffListAdapter(ZalvetroApplication app, Context context) {

        // vacation dates formatted
        if (app.getAuxVacations().size() > 0) {
            // Each row's text is Vacation.toString, which the edit screen parses back into dates.
            for (Vacation v : app.getAuxVacations())
                list.add(v.toString());
        }
        else {
            // no vacations to show
            list = new ArrayList<String>();
        }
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
        // The position doubles as the row id.
        return pos;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {

        // A new row is inflated on every call, and contentView is not reused.
        View v = layoutInflater.inflate(R.layout.resourcedaysofflistitem, null);

        TextView lblDate = (TextView) v.findViewById(R.id.txt_res_daysoff_item);
        String strDate = list.get(pos);
        lblDate.setText(strDate);

        return v;
    }
}
