/*
 * Shows the same predecessor list as a support Fragment inside a host activity. onCreateView only
 * inflates the layout; the list, adapter, click listener and context menu are wired in
 * onActivityCreated. Until then app and lv are null, which is why setUserVisibleHint checks both
 * before reloading. Adding is done through the options menu, and both the add form and edits are
 * started for a result so onActivityResult can rebuild the adapter. Deletion goes through a
 * confirmation dialog that builds a new adapter once the predecessor is removed.
 */
package es.zalvetro.activities.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Sucesor;
import es.solbetor.R;

import java.util.List;

/**
 * This class permit manage Predecessors information of a Task as a Fragment
 *
 */
public class NewTaskAnteFragment extends Fragment implements	AdapterView.OnItemClickListener{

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
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container, as Fragment expects; getView
        // returns it later in onActivityCreated.
        View rootView = inflater.inflate(R.layout.tasknewpredecessorslist, container, false);	
        return rootView;        
    }
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the add item never appears.
		setHasOptionsMenu(true);
		View v = getView();
		fromGraph = false;
		// fromGraph is read from the host activity's intent, not from fragment arguments, and
		// defaults to false when there are no extras.
		Intent it = getActivity().getIntent();
		if (it.getExtras() != null) {
			fromGraph = it.getExtras().getBoolean("fromGraph");
		}
		lv = (ListView) v.findViewById(R.id.list_view_predecessors_add);
		app = (ZalvetroApplication) getActivity().getApplication();
		predAdapter = new TaskNewPredListAdapter(app, getActivity()); 
		lv.setAdapter(predAdapter);
		lv.setOnItemClickListener(this);
		registerForContextMenu(lv);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#setUserVisibleHint(boolean)
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);

	    // This can be called before onActivityCreated, when app and lv are still null, so the
	    // reload only happens once both exist.
	    if (isVisibleToUser) {
	    	//Reload the adapter when the fragment becomes visible
	    	if(app != null && lv != null){
	    		predAdapter = new TaskNewPredListAdapter(app, getActivity());
	    		lv.setAdapter(predAdapter);
	    	}
	    }
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 from either the add form (request 1) or an edit (request 0) rebuilds the
		// adapter; the request code is ignored.
		if (resultCode == 100) {
			predAdapter = new TaskNewPredListAdapter(app, getActivity());
			lv.setAdapter(predAdapter);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		//Inflater De Menu
		inflater.inflate(R.menu.menuadd, menu);
		// The menu resource is inflated before the superclass call, so its items are added to the
		// host's options menu.
		super.onCreateOptionsMenu(menu, inflater);
    }
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	//Manage Menu Items
	    switch (item.getItemId()) {
	        // The add item opens an empty predecessor form for a result with request code 1.
	        case R.id.menuaddproject_add:
				Intent i = new Intent(getActivity(), NewTaskPredActivity.class);
				startActivityForResult(i, 1);
	            break;
	    }
    	// Returns true for every item, matched or not, marking each one as handled.
    	return true;
    }
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									 ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.mnu_task_actions_title));
        menu.add(0, MENU_EDIT, 0, R.string.msg_edit);
        menu.add(0, MENU_DELETE, 0, R.string.msg_delete);
	}
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Same packing as the list ids: info.id 12004 gives start 12 and end 4, selecting the
		// predecessor from task 12 among task 4's predecessors.
		int start = (int) (info.id / 1000);
		int end = (int) (info.id % 1000);
		sucesors = app.getProject().getPredecessors(end);
		switch (item.getItemId()) {
			case MENU_EDIT:
				Intent it = new Intent(getActivity(), NewTaskPredActivity.class);
				for (Sucesor s : sucesors) {
					if (s.getStartTask() == start) {
						Bundle b = s.toBundle();
						it.putExtras(b);
						// The form is started for a result with request code 0, so a result code
						// of 100 from the edit rebuilds the adapter through onActivityResult.
						startActivityForResult(it, 0);
						lv.setAdapter(predAdapter);
					}
				}
				break;
			case MENU_DELETE:
				for (Sucesor s : sucesors) {
					if (s.getStartTask() == start) {
						// Only remembered here; the project changes only if the dialog's OK button
						// is pressed.
						sucesorToDelete = s;
						showDialogBoxOkCancel(R.string.msg_confirmation);
					}
				}
				break;
		}
		// Always reports the item as handled, whichever id it has.
		return true;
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
    	// A Fragment is not a Context, so the toast uses the host activity's application context.
    	Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    	return true;
	}
	
    /**
     * Shows an Yes/No dialog Message to specify if we want or not to delete a predecessor from list.
     *
     * @param msg the message
     */
    private void showDialogBoxOkCancel(int msg){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
    	dialog.setTitle(R.string.msg_delete_pred);
    	dialog.setMessage(msg);
    	dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface _dialog, int which) {
		    	// After removing the stored predecessor from the project's connections, a new
		    	// adapter is built and set so the list is rebuilt.
		    	app.getProject().getConnections().remove(sucesorToDelete);
		    	predAdapter = new TaskNewPredListAdapter(app, getActivity());
				lv.setAdapter(predAdapter);
    		}
    	});
    	dialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int which) {
    			// Cancel re-sets the current adapter and dismisses the dialog without touching the
    			// project.
    			lv.setAdapter(predAdapter);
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
		// A plain click decodes the id as the Edit item does and opens the matching predecessor's
		// form for a result with request code 0.
		int start = (int) (id / 1000);
		int end = (int) (id % 1000);
		sucesors = app.getProject().getPredecessors(end);
		Intent it = new Intent(getActivity(), NewTaskPredActivity.class);
		for (Sucesor s : sucesors) {
			if (s.getStartTask() == start) {
				Bundle b = s.toBundle();
				it.putExtras(b);
				startActivityForResult(it, 0);
				lv.setAdapter(predAdapter);
			}
		}
	}
}
