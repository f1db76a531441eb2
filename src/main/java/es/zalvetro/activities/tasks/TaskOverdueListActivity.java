/*
 * Shows the current project's unfinished tasks whose end date has passed, each with a checkbox,
 * and can mark the ticked ones complete. The rows come from TaskOverdueListAdapter, which is
 * rebuilt from the project whenever the tasks may have changed. Every way out leads to
 * NewEditorLiteActivity: at once when nothing is overdue, and after any options item is handled.
 */
package es.zalvetro.activities.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.NewEditorLiteActivity;
import es.zalvetro.model.Project;
import es.zalvetro.model.Task;
import es.solbetor.R;

public class TaskOverdueListActivity extends Activity {

	private Project proj;
	ListAdapter taskOverdueListAdapter;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskoverduelist);

		lv = (ListView) this.findViewById(R.id.list_view_tasks_overdue);
		
		ZalvetroApplication app = (ZalvetroApplication) getApplication();
		this.proj = app.getProject();

		this.taskOverdueListAdapter = new TaskOverdueListAdapter(this.proj, this);
		lv.setAdapter(this.taskOverdueListAdapter);

		registerForContextMenu(this.lv);

		// setHomeButtonEnabled exists only from API level 14.
		if (Build.VERSION.SDK_INT >= 14) {
			this.getActionBar().setHomeButtonEnabled(true);
		}
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// With no overdue tasks the list is never shown; the editor opens in its place and this
		// screen closes.
		if(this.taskOverdueListAdapter.getCount() == 0){
			Intent i = new Intent(this, NewEditorLiteActivity.class);
			this.startActivity(i);
			this.finish();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning result rebuilds the adapter, because the adapter computes the overdue set
		// only when it is constructed.
		taskOverdueListAdapter = new TaskOverdueListAdapter(this.proj, this);
		lv.setAdapter(taskOverdueListAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menutaskoverdue, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menutaskoverdue_fill:
			boolean changed = false;
			// Ticks are read from the adapter's items, so rows scrolled off screen are counted too.
			for(int i = 0; i < taskOverdueListAdapter.getCount(); i++){
				TaskOverdueListAdapter.TaskItem ti = (TaskOverdueListAdapter.TaskItem)taskOverdueListAdapter.getItem(i);
				if(ti != null && ti.selected){
					Task task = proj.getTasks().getTaskById(ti.id);
					if(task != null){
						// Completion of 100 is the bound the adapter uses to leave a task out, so
						// this task drops out of any rebuilt list.
						task.setComplete(100, proj);
						changed = true;
					}
				}
			}
			if(changed){
				taskOverdueListAdapter = new TaskOverdueListAdapter(this.proj, this);
				lv.setAdapter(taskOverdueListAdapter);
			}
			
			break;
		}
		
		// Every item, including the home button, reaches this point, so the screen always closes
		// after a menu action.
		Intent i = new Intent(this, NewEditorLiteActivity.class);
		this.startActivity(i);
		this.finish();
		return true;
	}
	

	private boolean showDialogBoxOk(int msg) {
		String text = getString(msg);
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return true;
	}
}
