/*
 * Lists the app's private files ending in .xml or .gan and lets the user open, delete or export
 * them. A tap on a file opens it through FileOpenUtil, records the name on the application object
 * and saves the last-file settings. A long press offers Delete, which removes the private file and
 * rebuilds the list. It also offers Export, which starts ExportActivity with the file name as the
 * "filename" extra. Any options item finishes the activity, which returns to the caller's
 * onActivityResult.
 */
package es.zalvetro.activities.project;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.tasks.TaskOverdueListActivity;
import es.zalvetro.util.FileOpenUtil;
import es.solbetor.R;

public class LocalListProjectLiteActivity extends Activity  implements OnItemClickListener {
	/**
	 * Context menu id for Delete; MENU_2 is Export.
	 */
	private final int MENU_1 = 1;
	private final int MENU_2 = 2;
	private ListView lv;
	 String fileName, path;
	 LocalProjectListAdapter myAdapter;
	 boolean sdCard;
	 ProgressDialog openProgress;
	 Handler handler;

	    @Override
	    protected void onCreate(Bundle icicle) {
	    	
	        super.onCreate(icicle);
	        setContentView(R.layout.projectlocalopen);
	        lv = (ListView) findViewById(R.id.list_view_projects);
	        // False makes the adapter list private files whose names end in .xml or .gan in any
	        // letter case.
	        sdCard = false;
	        myAdapter = new LocalProjectListAdapter(this,"", sdCard);
	        lv.setAdapter(myAdapter);
	        lv.setOnItemClickListener(this); 
	        this.registerForContextMenu(lv);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        	getActionBar().setHomeButtonEnabled(true);
			}
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.n_open_project);
			getActionBar().setTitle(R.string.btn_project_open);
	    }
	    
	    @Override
	    public void onItemClick(AdapterView<?> parent, View mView, int position, long id) {
	    	
	    	TextView tv = (TextView) mView.findViewById(R.id.txt_prj_open_local_item);
	    	TextView tvPath = (TextView) mView.findViewById(R.id.txt_prj_open_path);
	    	fileName = (String) tv.getText();
	    	path = (String) tvPath.getText();
	    	// The second text view holds path#flag, as written by the adapter.
	    	String []pathInfo=path.split("#");
	    	path = pathInfo[0];
	    	boolean isDirectory = Boolean.valueOf( "true".equalsIgnoreCase( pathInfo[1] ) );
	    	
	        if (isDirectory){
	        	// myAdapter is not reassigned here, so the context menu still reads positions from
	        	// the list built earlier.
	        	lv.setAdapter(new LocalProjectListAdapter(this, path, sdCard));
	        }else{
	        	ZalvetroApplication app = (ZalvetroApplication) this.getApplication();
	        	FileOpenUtil fou = new FileOpenUtil(path, fileName, this, app, true, TaskOverdueListActivity.class);
     			// The name is stored on the application object before openLite runs.
     			app.setFileName(fileName);
     			fou.openLite();
     			//Save settings
 				SharedPreferences settings = getSharedPreferences(
 			            "preferences", MODE_PRIVATE);
 			    SharedPreferences.Editor editor = settings.edit();
 			    editor.putString("lastfilesource", "local");
 			    editor.putString("lastfilepath", "");
 			    editor.putString("lastfilename", fileName);
 			    editor.commit();
	        }
	 }
	    
	    private boolean showDialogBoxOk(int msg){
  			final String text =getString(msg);
  			Toast toast= Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG); 
  			toast.setGravity(Gravity.CENTER, 0, 0);
  			toast.show();
  			return true;
  		}

	
	    
	    @Override
	 	 public boolean onCreateOptionsMenu(Menu menu) {
				getMenuInflater().inflate(R.menu.menuback, menu);
			return super.onCreateOptionsMenu(menu);
	 }
		 
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
		finish();
        return true;
	 }
	    
	 @Override
     public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
         if (v.getId() == R.id.list_view_projects) {
               menu.setHeaderTitle(getString(R.string.mnu_task_actions_title));
               menu.add(0, MENU_1, 0, R.string.msg_delete);
               menu.add(0, MENU_2, 1, R.string.msg_export_sd);
         }
     }
	 
	 @Override
     public boolean onContextItemSelected(MenuItem item) {
         AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
         Intent i;
         switch (item.getItemId()) {
             case MENU_1: 
            	 	ProjectFileInfo pf = (ProjectFileInfo) myAdapter.getItem(info.position);
            	 	fileName = pf.getName();
             		boolean isDirectory = pf.isDirectory();
             	 	if (!isDirectory ){
             	 		// deleteFile takes a bare name inside private storage, so the item's name
             	 		// alone is enough.
             	 		boolean error = !this.deleteFile(fileName) ;
         	            	if (error){
         	            		showDialogBoxOk(R.string.msg_error_delete);
         	            	}else{
         	            		// Rebuilding the adapter drops the deleted entry from the list.
         	            		myAdapter = new LocalProjectListAdapter(this, "", sdCard);
         	            		lv.setAdapter(myAdapter);
         	            	}
         		         }
             	 	break;
             case MENU_2: 
             	 	pf = (ProjectFileInfo) myAdapter.getItem(info.position);
            	 	fileName = pf.getName();
             		isDirectory = pf.isDirectory();
             	 	if (!isDirectory ){
             	 		// ExportActivity gets only the name and reopens the file from private
             	 		// storage itself.
             	 		i = new Intent(this, ExportActivity.class);
             	 		i.putExtra("filename", fileName);
             	 		startActivity(i);
         		         }
             	 	break;
        default:
        }
        // Returns true for every item, so each selection is reported as handled.
        return true;
    }
}
