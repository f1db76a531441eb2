/*
 * Lists project files and folders from the zalvetro folder on external storage, with a help text
 * and a button added in code below the list. Each row carries its path and a folder flag joined by
 * "#" in a second text view. Tapping a folder swaps in an adapter for that folder, while tapping a
 * file hands its full path to LocalFile. A long press offers Delete for plain files, after which
 * the list returns to the root. The button starts the private-file list for a result, and its
 * return reloads the root listing.
 */
package es.zalvetro.activities.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.tasks.TaskOverdueListActivity;
import es.zalvetro.util.LocalFile;
import es.solbetor.R;

import java.io.File;

/**
 * Lists project files and folders under zalvetro on external storage. The extra button opens the
 * list of app-private files.
 */
public class LocalListProjectActivity extends Activity  implements OnItemClickListener, OnClickListener {
	/**
	 * Menu id of the one context action, Delete.
	 */
	private final int MENU_1 = 1;
	private ListView lv;
	 String fileName, path;
	 LocalProjectListAdapter myAdapter;
	 /**
	  * True makes LocalProjectListAdapter list a folder on external storage rather than the
	  * app-private files.
	  */
	 boolean sdCard;
	 @Override
	 protected void onCreate(Bundle icicle) {
	    	
			super.onCreate(icicle);
			setContentView(R.layout.projectlocalopen);
			lv = (ListView) findViewById(R.id.list_view_projects);
			sdCard = true;
			// An empty path makes the adapter start at the zalvetro folder at the external storage
			// root.
			myAdapter = new LocalProjectListAdapter(this, "", sdCard);
			lv.setAdapter(myAdapter);
			lv.setOnItemClickListener(this); 
			this.registerForContextMenu(lv);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getActionBar().setHomeButtonEnabled(true);
			}
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_localopen);
			TextView tvHelp=new TextView(this);
			// The help text and the button get layout weights of 0.3 and 0.7 within the same
			// linear layout.
			TableLayout.LayoutParams paramsMessage=new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (float) 0.3);  
			tvHelp.setLayoutParams(paramsMessage);
			tvHelp.setText(R.string.help_new_lite);
			
			Button btnOldProjects = new Button (this);
			TableLayout.LayoutParams paramsBtn = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) 0.7);  
			btnOldProjects.setLayoutParams(paramsBtn);
			btnOldProjects.setText(R.string.new_lite_old_files);
			btnOldProjects.setOnClickListener(this);
			ll.addView(tvHelp);
			ll.addView(btnOldProjects);
			registerForContextMenu(lv);
		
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
	    	// The second text view holds text in the form path#flag, as written by the adapter's
	    	// getView; for "x#true", pathInfo[0] is "x" and the entry is a folder.
	    	String []pathInfo=path.split("#");
	    	path = pathInfo[0];
	    	boolean isDirectory = Boolean.valueOf( "true".equalsIgnoreCase( pathInfo[1] ) );
	    	
	        if (isDirectory){
	        	// Opening a folder swaps in a new adapter for that folder, which the context menu
	        	// then reads; the list is not reset to the root here.
	        	lv.setAdapter(myAdapter = new LocalProjectListAdapter(this, path, sdCard));
	        }else{
	        	// Files open through LocalFile, using the row's path and name joined with the
	        	// platform separator.
	        	LocalFile file = new LocalFile(this, true, TaskOverdueListActivity.class);
		        file.open(path+File.separator+fileName);
	        }
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.menuaddback, menu);
			return super.onCreateOptionsMenu(menu);
	 }
	 
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
		// Add starts NewProjectLiteActivity and clears the application's last note; every item,
		// Add included, then finishes this list.
		if (item.getItemId() == R.id.menuaddproject_add) {
     			ZalvetroApplication app = (ZalvetroApplication) this.getApplication();
     			Intent i = new Intent(this, NewProjectLiteActivity.class);
     			startActivity(i);
                app.setLastNote(""); 
         }
		finish();
        return true;
	 }
	 
	 	 @Override
	 	 public void onClick(View v) {
		    	// Request code 0 is the one onActivityResult checks; the result code and data are
		    	// not read.
		    	Intent i = new Intent(this, LocalListProjectLiteActivity.class);
    			startActivityForResult(i, 0);
	 }
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		    if (requestCode == 0 ) {
		    	// Rebuilding at the root shows any change made in the private list and also leaves
		    	// any open subfolder.
		    	myAdapter = new LocalProjectListAdapter(this, "", sdCard);
				lv.setAdapter(myAdapter);
		    }
		}
	 
	 @Override
     public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
         if (v.getId() == R.id.list_view_projects) {
               menu.setHeaderTitle(getString(R.string.mnu_task_actions_title));
               menu.add(0, MENU_1, 0, R.string.msg_delete);
         }
     }
	 
	 @Override
     public boolean onContextItemSelected(MenuItem item) {
         AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
         switch (item.getItemId()) {
             case MENU_1: 
            	
            	 	// position indexes the adapter now shown; the file's full path is its stored
            	 	// path plus its name.
            	 	ProjectFileInfo pf = (ProjectFileInfo) myAdapter.getItem(info.position);
            	 	fileName = pf.getName();
             		String path = pf.getPath();  
             		String fullPath = path+ File.separator  + fileName;
             		boolean isDirectory = pf.isDirectory();
             	 	// Folders are never deleted here; choosing Delete on a folder leaves the list
             	 	// unchanged.
             	 	if (!isDirectory ){
             	 		File file = new File (fullPath);
             	 		
             	 		boolean error = !file.delete();
             	 		
         	            	if (error){
         	            		showDialogBoxOk(R.string.msg_error_delete);
         	            	}else{
         	            		// After a delete, the list goes back to the root even when the
         	            		// file was in a subfolder.
         	            		myAdapter = new LocalProjectListAdapter(this, "", sdCard);
         	            		lv.setAdapter(myAdapter);
         	            	}
         		         }
        // The default case is empty and the method returns true for every item.
        default:
        }
        return true;
 }
	 private boolean showDialogBoxOk(int msg){
			final String text =getString(msg);
			Toast toast= Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return true;
		}

	 
}
