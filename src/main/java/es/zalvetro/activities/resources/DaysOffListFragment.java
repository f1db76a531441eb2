package es.zalvetro.activities.resources;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.solbetor.R;

/**
 * Tab version of DaysOffListActivity, the days-off page of ResourceTabsActivity. It lists the
 * application's working copy of the resource's vacations. A tap opens DaysOffEditActivity with the
 * row text as the "dates" extra, and the add item opens DaysOffNewActivity.
 */
public class DaysOffListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    ZalvetroApplication app;

    ListAdapter myAdapter;
    private ListView lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.resourcedaysofflist, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        app = (ZalvetroApplication) getActivity().getApplication();
        lv = (ListView) getView().findViewById(R.id.list_view_daysoff);
        lv.setOnItemClickListener(this);

        myAdapter = new DaysOffListAdapter(app, getActivity());
        lv.setAdapter(myAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menuadd, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuaddproject_add:
                Intent i = new Intent(getActivity(), DaysOffNewActivity.class);
                startActivityForResult(i, 1);
                break;
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Intent i = new Intent(getActivity(), DaysOffEditActivity.class);

        TextView tv = (TextView) v.findViewById(R.id.txt_res_daysoff_item);
        // The text on item holds the vacation dates
        String dates = tv.getText().toString();

        i.putExtra("dates", dates);
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from the days off windows with changes. The adapter copies its strings only
        // when it is created, so a new one is built from the application's current vacations.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            myAdapter = new DaysOffListAdapter(app, getActivity());
            lv.setAdapter(myAdapter);
        }
    }
}
