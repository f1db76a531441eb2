/*
 * Lists the application's auxiliary vacations, one row per vacation text, and opens
 * DaysOffEditActivity for the row tapped, passing that row's text as the "dates" extra. When the
 * edit screen returns RESULT_FIRST_USER, the screen is rebuilt by calling onCreate again with the
 * saved bundle, which makes a new adapter from the current application data. Back is intercepted
 * to show a short message instead of leaving.
 */
package es.zalvetro.activities.resources;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.solbetor.R;

public class DaysOffListActivity extends ListActivity {

    private ListView              lv;
    ListAdapter                   myAdapter;
    Bundle                        sis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Kept so onActivityResult can call onCreate again with the same bundle.
        sis            = savedInstanceState;

        setContentView(R.layout.resourcedaysofflist);

        lv = (ListView) findViewById(R.id.list_view_daysoff);

        lv.setOnItemClickListener(new MyItemClickListener(this));

        ZalvetroApplication app = (ZalvetroApplication)getApplication();
        myAdapter =  new DaysOffListAdapter(app, this);
        lv.setAdapter(myAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the days off edit window with changes
        if (resultCode == RESULT_FIRST_USER) {
            ((DaysOffListAdapter)myAdapter).notifyDataSetChanged();
            // notifyDataSetChanged alone does not show new data, because the adapter copies
            // strings and count only in its constructor. onCreate builds a new adapter from the
            // changed application list.
            onCreate(sis);
        }
    }

    @Override
    public void onBackPressed() {

        // Back never closes this screen; it only shows the message.
        showDialogBoxOk(R.string.msg_close_on_main_tab);
    }

    /**
     * Show a quick transient message on the screen
     *
     * @param text string resource of the message to be shown
     */
    private boolean showDialogBoxOk(int text) {

        // Always returns true; the caller ignores the value.
        String resMsg = getString(text);
        Toast toast = Toast.makeText(getApplicationContext(), resMsg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return true;
    }


    /**
     * Holds the activity so the edit intent can be built from inside the listener.
     */
    public class MyItemClickListener implements AdapterView.OnItemClickListener {

        DaysOffListActivity dla;

        public MyItemClickListener(DaysOffListActivity dl) {
            dla = dl;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {

            Intent i =  new Intent(dla, DaysOffEditActivity.class);

            // The row text comes from Vacation.toString in the adapter, and the edit screen splits
            // it on " ... ".
            TextView tv = (TextView)v.findViewById(R.id.txt_res_daysoff_item);
            // The text on item holds the vacation dates
            String dates = (String)tv.getText();

            i.putExtra("dates", dates);
            // Request code 1 is not checked in onActivityResult; only the result code decides a
            // refresh.
            startActivityForResult(i, 1);
        }
    }

}
