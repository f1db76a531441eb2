/*
 * Lists the current project's resources and lets the user edit, add and delete them. Tapping a row
 * or the add item sends a resource bundle tagged with source 1 to ResourceTabsActivity and
 * finishes this activity. The editor fragment reads that tag and starts this list again when it
 * cancels or saves. A long press opens a context menu whose delete item stores the row in
 * resourceToDelete and asks for confirmation. On OK the resource, its allocations and its
 * vacations are removed from the shared project, and the list gets a new adapter.
 */
package es.zalvetro.activities.resources;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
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

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.zalvetro.model.Resource;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.List;

public class ResourceListActivity extends Activity
	implements AdapterView.OnItemClickListener{

	/**
	 * Item id of the only context-menu entry (delete), matched in onContextItemSelected.
	 */
	private final int MENU_1 = 1;
	private Project proj;
	private ListView lv;
	 ListAdapter resourceListAdapter;
	/**
	 * Set when delete is chosen and read by the confirm dialog's OK handler, so it must be
	 * assigned before the dialog is shown.
	 */
	Resource resourceToDelete;
	Bundle si;
	float density;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        final DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Scales the dp window size below to pixels, e.g. at density 2.0 the large-screen window
	    // is 1230x800 px.
	    density = metrics.density;
	    
	    // On large or bigger screens the list shows as a centred floating window, 615x400 dp, over
	    // a lightly dimmed background. requestWindowFeature has to run before setContentView.
	    if (ScreenUtil.getScreenSize(this)>=Configuration.SCREENLAYOUT_SIZE_LARGE) {
	    	requestWindowFeature(Window.FEATURE_ACTION_BAR);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    	WindowManager.LayoutParams params = getWindow().getAttributes();
	    	params.alpha = 1.0f;
	    	params.dimAmount = 0.1f;
	    	params.gravity = Gravity.CENTER;
	    	getWindow().setAttributes(params); 
	    	getWindow().setLayout((int)(615*density), (int)(400*density));
	    }
	    si=savedInstanceState;
        setContentView(R.layout.resourcelist);
        lv = (ListView)findViewById(R.id.list_view_resources);

        ZalvetroApplication app = (ZalvetroApplication)getApplication();
		proj = app.getProject();
		
        // The adapter records the resource count when it is built, so it is replaced rather than
        // notified after a deletion.
        resourceListAdapter = new ResourceListAdapter(proj, this); 
        lv.setAdapter(resourceListAdapter);
        lv.setOnItemClickListener(this);
        registerForContextMenu(lv);
        final ActionBar actionBar = getActionBar(); 
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle(R.string.lbl_resource_list);
	    actionBar.setIcon(R.drawable.ic_menu_resources);
	    resourceToDelete = null;
    }

	public ResourceListActivity() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		
		ZalvetroApplication app = (ZalvetroApplication)getApplication();
		// pos indexes the project's resource list directly, since the adapter shows that same list
		// in order.
		Resource res = app.getProject().getResources().get(pos);

    	Bundle b = res.toBundle();
    	// source 1 makes the editor fragment reopen this list on cancel or done. finish() keeps
    	// only one list instance on the back stack.
    	b.putInt("source", 1);
    	
    	Intent i = new Intent(this, ResourceTabsActivity.class);
    	i.putExtras(b);
    	startActivity(i);
    	finish();		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuaddback, menu);
		return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuaddproject_add:

				//Anadir recurso
	        	Intent i = new Intent(this, ResourceTabsActivity.class);
	        	Resource aux = new Resource();
	        	// An id of -1 marks a new resource. The fragment gives it a real id from the
	        	// project only when done is pressed.
	        	aux.setId(-1);
		    	Bundle b = aux.toBundle();
		    	b.putInt("source", 1);
		    	i.putExtras(b);
		        startActivity(i);
		        finish();
		        
				break;
	
			// Any other item, including the home/up arrow enabled in onCreate, just closes the
			// list.
			default:
				finish();
				break;
		}
    	return true;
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
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()) {
            case MENU_1:
            	/* Delete recurso */
            	this.resourceToDelete = proj.getResources().get(info.position);
            	showDialogBoxOkCancel(R.string.msg_confirmation);
            	break;
        }
        return super.onContextItemSelected(item);
    } 
	
	/**
     * Método que se ejecuta al pulsar el botón atrás
     */
    @Override
    public void onBackPressed(){  	
    	super.onBackPressed();
    }
    
    private void showDialogBoxOkCancel(int msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ResourceListActivity.this);
        dialog.setTitle(R.string.msg_delete);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            	// The id is read before removal because allocations and vacations refer to the
            	// resource by this integer id, not by the object.
            	int idRes = (int)resourceToDelete.getId();
            	proj.getResources().remove(resourceToDelete);
            	
            	/* Actualizar listado tras borrado */
            	resourceListAdapter = new ResourceListAdapter(proj, ResourceListActivity.this);
            	lv.setAdapter(resourceListAdapter);
            	
            	/* Actualizar asignaciones */
            	List<Allocation> allocationsToRemove = new ArrayList<Allocation>();
				for (Allocation a: proj.getAllocations()){
					if (a.getResource()==idRes){
						allocationsToRemove.add(a);
					}
				}
				if (allocationsToRemove.size() > 0) proj.getAllocations().removeAll(allocationsToRemove);
				proj.getVacations().removeAll(proj.getVacationsByResource(idRes));
            }
        });
        dialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            	dialog.cancel();
            }
        });
        dialog.show();
    }
}
