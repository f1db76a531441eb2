/*
 * Lists the holidays of the current project and opens screens to add or edit them. Tapping a row
 * sends that row's text to HoliEditActivity, the add item opens HolyNewActivity, and both start
 * for a result with request code 1. Those screens change the project held by the application; when
 * one returns RESULT_FIRST_USER the list is rebuilt from it, since the adapter reads the dates
 * only once.
 */
package es.zalvetro.activities.calendar;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Project;
import es.zalvetro.util.DateUtil;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

/**
 * Displays project holydays
 * 
 *
 */
public class HoliListActivity extends ListActivity {

	private ListView lv;
	float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dialog style window for large screens
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		
		// Same dimmed dialog-like window as the holiday edit screens, but centred and 600 by 400
		// dp.
		if (ScreenUtil.getScreenSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        WindowManager.LayoutParams params = getWindow().getAttributes();
	        params.alpha = 1.0f;
	        params.dimAmount = 0.1f;
	        params.gravity = Gravity.CENTER;
	        getWindow().setAttributes(params);
	        getWindow().setLayout((int)(600 * density), (int)(400 * density));
	        
		}
		
		setContentView(R.layout.calendarholilist);

		// List of calendar dates
		lv = (ListView) findViewById(R.id.list_view_holi);
		// The listener keeps this activity to use as the Intent's context.
		lv.setOnItemClickListener(new MyItemClickListener(this));

		ZalvetroApplication app = (ZalvetroApplication) getApplication();
		Project proj = app.getProject();

		ListAdapter myAdapter = new HoliListAdapter(proj, this);

		lv.setAdapter(myAdapter);
		registerForContextMenu(lv);
		
		// Set up the action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.lbl_cal_holi_list);
		getActionBar().setIcon(R.drawable.ic_menu_calendar);
	}

	/**
	 * Create menu items
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuaddback, menu);
		return true;
	}
	
    /**
     * Menu item onclick listener
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent i;
		
		switch (item.getItemId()) {

		case R.id.menuaddproject_add:
			i = new Intent(this, HolyNewActivity.class);
			startActivityForResult(i, 1);
			break;

		// Any other item, including the up arrow, closes the list.
		default:
			finish();
			break;
		}

		return true;

	}

	/**
	 * On return from other activities, only reload data if OK was pressed
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reload data when return from Edit activity
		if (resultCode == RESULT_FIRST_USER) {
			// The request code is not checked, so add and edit returns are handled alike. A fresh
			// adapter is needed because HoliListAdapter fixes its count when built.
			ZalvetroApplication app = (ZalvetroApplication) getApplication();
			Project proj = app.getProject();

			ListAdapter myAdapter = new HoliListAdapter(proj, this);

			lv.setAdapter(myAdapter);
		}
	}

	/**
	 * Listen for clicks in list view
	 */
	public class MyItemClickListener implements AdapterView.OnItemClickListener {

		HoliListActivity hla;
		
		public MyItemClickListener(HoliListActivity hl){
			hla = hl;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Get the date , store it in a intent. Send it to edit activity
			TextView tv = (TextView) v.findViewById(R.id.txt_cal_holi_item);
			// The shown text is sent as it is; HoliEditActivity accepts both the hyphen and the
			// slash form.
			String date = (String) tv.getText();
			DateUtil.getDateToStore(date);

			Intent i = new Intent(hla, HoliEditActivity.class);
			i.putExtra("date", date);
			startActivityForResult(i, 1);
		}
	}
}
