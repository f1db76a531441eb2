/*
 * Lists the predecessors of the task being created and lets the user add, edit or delete them.
 * onCreate binds a TaskNewPredListAdapter to the list and registers it for clicks and a context
 * menu. Both click and context-menu handlers split the row id into a start task (id / 1000) and an
 * end task (id % 1000). They fetch the end task's predecessors and act on the one whose start task
 * matches. Editing passes that Sucesor as a Bundle to NewTaskPredActivity, and deleting stores it
 * in sucesorToDelete for the confirmation dialog.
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
import es.zalvetro.model.Sucesor;
import es.solbetor.R;

import java.util.List;

/**
 * The Class NewTaskAnteActivity.
 * Represent the New Task (In Creation) Predecessors
 *
 */
public class NewTaskAnteActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/** The application. */
	ZalvetroApplication app;
	
	/** The predecessor adapter. */
	ListAdapter predAdapter;
	
	/** The list view. */
	private ListView lv;
	
	/** The sucesors list. */
	private List<Sucesor> sucesors;
	
	/** The suceso to delete. */
	private Sucesor sucesorToDelete;

	/** The MENU_EDIT flag. */
	private final int MENU_EDIT = Menu.FIRST;
	
	/** The MENU_DELETE flag. */
	private final int MENU_DELETE = MENU_EDIT + 1;
	
	/** flag for specify where from the activity is called. */ 
	private boolean fromGraph;

	/* (non-Javadoc)
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false; it stays false when the intent has no extras, and Bundle.getBoolean
		// also gives false when the key is absent.
		fromGraph = false;
		Intent it = getIntent();
		if (it.getExtras() != null) {
			fromGraph = it.getExtras().getBoolean("fromGraph");
		}
		setContentView(R.layout.tasknewpredecessorslist);
		lv = (ListView) findViewById(R.id.list_view_predecessors_add);
		app = (ZalvetroApplication) getApplication();
		predAdapter = new TaskNewPredListAdapter(app, this);
		lv.setAdapter(predAdapter);
		lv.setOnItemClickListener(this);
		// Registering the list is what routes long-presses to onCreateContextMenu and
		// onContextItemSelected below.
		registerForContextMenu(lv);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Opens an empty predecessor form with request code 1; onActivityResult looks only at the
		// result code, not at this request code.
		Intent i = new Intent(this, NewTaskPredActivity.class);
		startActivityForResult(i, 1);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 rebuilds the list: a new adapter is created and set. Any other code
		// leaves the current adapter in place.
		if (resultCode == 100) {
			predAdapter = new TaskNewPredListAdapter(app, this);
			lv.setAdapter(predAdapter);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									 ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.mnu_task_actions_title));
        // Both items use group 0 and order 0; their ids, MENU_EDIT (Menu.FIRST) and MENU_DELETE
        // (Menu.FIRST + 1), are what onContextItemSelected switches on.
        menu.add(0, MENU_EDIT, 0, R.string.msg_edit);
        menu.add(0, MENU_DELETE, 0, R.string.msg_delete);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ZalvetroApplication app = (ZalvetroApplication) getApplication();
		// The row id carries two task numbers: id 3005 gives start 3 and end 5, so the
		// predecessors of task 5 are fetched and the entry whose start task is 3 is acted on.
		int start = (int) (info.id / 1000);
		int end = (int) (info.id % 1000);
		sucesors = app.getProject().getPredecessors(end);
		switch (item.getItemId()) {
			case MENU_EDIT:
				Intent it = new Intent(this, NewTaskPredActivity.class);
				// The form is started with startActivity, not for a result, so no refresh comes
				// back through onActivityResult; the adapter is only re-set here.
				for (Sucesor s : sucesors) {
					if (s.getStartTask() == start) {
						Bundle b = s.toBundle();
						it.putExtras(b);
						startActivity(it);
						lv.setAdapter(predAdapter);
					}
				}
				break;
			case MENU_DELETE:
				// A match is only remembered here; removal waits for the dialog's OK button, which
				// reads sucesorToDelete.
				for (Sucesor s : sucesors) {
					if (s.getStartTask() == start) {
						sucesorToDelete = s;
						showDialogBoxOkCancel(R.string.msg_confirmation);
					}
				}
				break;
		}
    	return super.onContextItemSelected(item);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// From the graph, back sets result 100 (the value this screen itself treats as a refresh
		// signal) and closes. Otherwise the activity stays open and only a centred toast is shown.
		if(fromGraph){
			setResult(100);
			finish();
		}
		else{
			showDialogBoxOk(R.string.msg_close_on_main_tab);
		}
	}
	
	/**
	 * Shows an Toast information message
	 *
	 * @param msg the message
	 * @return true, if successful
	 */
	private boolean showDialogBoxOk(int msg){
		//Build and show Toast message
    	String text = getString(msg);
    	// Short duration, centred with no offset; the method always returns true.
    	Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    	return true;
	}
	
    /**
     * Shows an Yes/No dialog Message and removes a predecessor from list.
     *
     * @param msg the message
     */
    private void showDialogBoxOkCancel(int msg){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	dialog.setTitle(R.string.msg_delete_pred);
    	dialog.setMessage(msg);
    	dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface _dialog, int which) {
		    	ZalvetroApplication app = (ZalvetroApplication) getApplication();
		    	// Removes the stored predecessor from the project's connections, then re-runs
		    	// onCreate with no saved state, which reloads the layout and builds a new adapter.
		    	app.getProject().getConnections().remove(sucesorToDelete);
		    	lv.setAdapter(predAdapter);
		    	onCreate(null);
    		}
    	});
    	dialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int which) {
    			// Cancel only dismisses the dialog; sucesorToDelete keeps its value but nothing is
    			// removed.
    			dialog.cancel();
    		}
    	});
    	
    	dialog.show();
    }

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A plain click does the same lookup as the Edit context item, e.g. id 3005 opens the form
		// for the predecessor from task 3 to task 5.
		int start = (int) (id / 1000);
		int end = (int) (id % 1000);
		sucesors = app.getProject().getPredecessors(end);
		Intent it = new Intent(this, NewTaskPredActivity.class);
		for (Sucesor s : sucesors) {
			if (s.getStartTask() == start) {
				Bundle b = s.toBundle();
				it.putExtras(b);
				startActivity(it);
				lv.setAdapter(predAdapter);
			}
		}
	}
}
