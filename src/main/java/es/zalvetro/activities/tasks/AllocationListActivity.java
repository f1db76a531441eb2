/*
 * Lists the allocations of the application's last selected task so they can be edited or deleted.
 * A row tap opens AllocationNewActivity with the matching allocation's bundle, and a return of
 * result 1 rebuilds the adapter so the rows reflect the project's changed list. A long press
 * offers delete: the project's own instance is stored in allocationToDelete and removed only after
 * the dialog's OK. The back key closes the screen only when the intent marked it as opened from
 * the graph.
 */
package es.zalvetro.activities.tasks;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.tasks.adapter.AllocationListAdapter;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.solbetor.R;

import java.util.List;

public class AllocationListActivity extends ListActivity implements AdapterView.OnItemClickListener {

	ZalvetroApplication app;

	ListAdapter allocationAdapter;
	private ListView lv;
	/**
	 * Set by the context menu and read later by the dialog's OK handler, so it must hold the
	 * instance kept in the project's allocation list.
	 */
	Allocation allocationToDelete;
	/**
	 * False unless the starting intent carries a true "fromGraph" extra.
	 */
	boolean fromGraph;

	private final int MENU_1 = Menu.FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.allocationslist);
		lv = (ListView) findViewById(R.id.list_view_allocations_add);
		
		fromGraph = false;
		if (getIntent().getExtras() != null)
			fromGraph = getIntent().getExtras().getBoolean("fromGraph");
		
		app = (ZalvetroApplication) getApplication();
		
		allocationAdapter = new AllocationListAdapter(app, this);
        lv.setAdapter(allocationAdapter);
        lv.setOnItemClickListener(this);
        
        registerForContextMenu(lv);
        
        this.allocationToDelete = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {				
		Allocation selected = null;
		// We get all the allocations by task
		List<Allocation> allocations = app.getProject().getAllocationsByTask(
				app.getLastTaskId());
		// We get the allocation selected by the user
		for (Allocation a : allocations) {
			// The row id is compared with each allocation's resource id. With no match the intent
			// gets no extras, and the editor treats a start without extras as a new allocation.
			if (a.getResource() == id) {
				selected = a;
				break;
			}
		}

		// We start a new activity
		Intent i = new Intent(this, AllocationNewActivity.class);
		if (selected != null) {
			// We pass the selected allocation information in a bundle
			Bundle b = selected.toBundle();
			i.putExtras(b);
		}
		startActivityForResult(i, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The editor sets 1 after a save or delete; a cancel gives RESULT_CANCELED and its graph
		// path gives 100, so neither rebuilds the list.
		if (resultCode == 1) {
			allocationAdapter = new AllocationListAdapter(app, this);
			lv.setAdapter(allocationAdapter);
	    }
    } 
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.mnu_task_actions_title));		
		menu.add(0, MENU_1, 0, R.string.msg_delete);	    
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case MENU_1: {			
			// The menu position indexes the task's allocations, then the full project list is
			// searched for the same task and resource, giving the instance that remove on
			// getAllocations() needs.
			Allocation aux = app.getProject().getAllocationsByTask(app.getLastTaskId()).get(info.position);
			for (Allocation a : app.getProject().getAllocations()) {
				if (a.getTask() == aux.getTask() && a.getResource() == aux.getResource()) {
					this.allocationToDelete = a;
					break;
				}
			}
			showDialogBoxOkCancel(R.string.msg_confirmation);			
			break;
		}
		
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		if (this.fromGraph) {
			finish();
		} else {
			// Outside the graph flow the key does not close the screen; a short centred toast is
			// shown instead.
			this.showDialogBoxOk(R.string.msg_close_on_main_tab);
		}
	}
	
	private boolean showDialogBoxOk(int msg) {
    	String text = getString(msg);
		Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return true;
    }
	
	private void showDialogBoxOkCancel(int msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.msg_delete);
		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						Project proj = app.getProject();
						// Rebuilding the adapter after the remove is what makes the deleted row
						// disappear.
						proj.getAllocations().remove(allocationToDelete);
						allocationAdapter = new AllocationListAdapter(app, AllocationListActivity.this);
						lv.setAdapter(allocationAdapter);
					}
				});
		dialog.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
	}

}
