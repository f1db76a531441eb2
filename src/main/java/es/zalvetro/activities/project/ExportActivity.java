/*
 * Copies an app-private file, shown by name in a text view, into zalvetro/export on external
 * storage when the Done menu item is picked, then closes. On large screens and up, the window
 * becomes a lightly dimmed floating panel sized in density-independent units. doExport reads the
 * name back from the text view, refuses to overwrite an export of the same name and reports the
 * outcome in a toast. After a successful copy, a small media scanner client registers the new
 * file.
 */
package es.zalvetro.activities.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies an app-private file, named by the "filename" extra, into zalvetro/export on external
 * storage.
 */
public class ExportActivity extends Activity {
	 /**
	  * Display density, kept so the floating window size can be given in dp.
	  */
	 float density;
	 private TextView tvFile;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	    	
	    	super.onCreate(savedInstanceState);
	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        density = metrics.density;
	    	// requestWindowFeature has to run before setContentView for the action bar request to
	    	// take effect.
	    	if (ScreenUtil.getScreenSize(this)>= Configuration.SCREENLAYOUT_SIZE_LARGE){
	    		requestWindowFeature(Window.FEATURE_ACTION_BAR);
	    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
	            WindowManager.LayoutParams params = getWindow( ).getAttributes( );  
	            params.alpha = 1.0f;  
	            params.dimAmount = 0.1f;  
	            getWindow().setAttributes(params); 
	            // Example: with density 2.0 the window is 800 by 600 pixels.
	            getWindow().setLayout((int) (400*density), (int) (300*density));
	    	} 
			setContentView(R.layout.export);
			tvFile = (TextView) findViewById(R.id.export_filename);
			
			Intent i = getIntent();
			String fileName = i.getStringExtra("filename");
			// doExport takes the name from this text view, so the extra is read only here.
			tvFile.setText(fileName);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setTitle(R.string.msg_export_sd);
			getActionBar().setIcon(R.drawable.n_save);
			
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.menucanceldone, menu);
	        return true;
     }
	 
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
		 if (item.getItemId() == R.id.menucanceldone_done) {
			 doExport();
		 }
		 // Every item, Done, Cancel or Home, finishes the activity; Done runs the whole export
		 // first, on this thread.
		 finish();
		 return true;
	 }
	 
	 /**
	  * Every failure path only sets error, so exactly one result toast is shown at the end.
	  */
	 private void doExport(){
		 String fileName = tvFile.getText().toString();
		 boolean error = false;
		 String result ="";
		 // Opening the private file first means a missing source skips all folder work and lands
		 // in the outer catch.
		 try (FileInputStream fis = openFileInput(fileName)) {
     		//Create dir
     		String storage = Environment.getExternalStorageState();
 			if(Environment.MEDIA_MOUNTED.equals(storage)){
 				File path=Environment.getExternalStorageDirectory();
 				File newPath = new File(path.getAbsolutePath() + File.separator +"zalvetro"+ File.separator+"export");
 				// mkdirs returns false when the folder already exists, so only a folder that still
 				// does not exist counts as an error.
 				if (!newPath.mkdirs()){
 					if (!newPath.exists()){
         				error = true;
         			}
 				}
 				// A same-named file already in the export folder stops the copy and shows its own
 				// centred toast as well as the error toast.
 				String[] listExport= newPath.list();
 				if (listExport != null){
 			    for (int i = 0; i < listExport.length; i++) {
 			    	if (listExport[i].equals(fileName)){
 			    	   error = true;
 			    	   showDialogBoxOk(R.string.msg_prj_new_local_repeated);
 			    	   break;
 			    	}
 			    }
 				}
 			    if (!error){
 				   // create a File object for the output file
 				   File target = new File( newPath, fileName );
 				   
 				   try {
 						// createNewFile returns false if the target already exists by now, which
 						// is treated as an error.
 						if (target.createNewFile()){
 							if (target.exists() && target.canWrite()){
 								FileOutputStream fos = new FileOutputStream (target);
 								byte[] leido = new byte[1024];
 								int leer;
 								// Copies in chunks of up to 1024 bytes, writing only the count
 								// each read returned.
 								while ((leer = fis.read(leido)) != -1) {
 									fos.write(leido, 0, leer); 
 								} 
 								fos.close();
 								fis.close();
 								result = target.getAbsolutePath()+" - OK";
 								// Registers the new file with the media scanner so it appears in
 								// the media store.
 								new SingleMediaScanner(this,target.getAbsolutePath());
 							}
 						}else{
 							error = true;
 						}
 					}catch (IOException e) {
 						error = true;
 					} 
 			    }
 			}else{
 				error = true;
 			}
		 	} catch (IOException e) {
		 		error = true;
		 	}
		 
		 if (error){
			 Toast.makeText(getApplicationContext(), "Exp. Error." , Toast.LENGTH_LONG).show();
		 }else{
			 Toast.makeText(getApplicationContext(),  result, Toast.LENGTH_LONG).show();
		 }
	 }
	 
	 private boolean showDialogBoxOk(int msg){
			final String text =getString(msg);
			Toast toast= Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return true;
		}
	 
	    /**
	     * Connects on construction, scans its one path once connected and disconnects when that
	     * scan completes, so nothing else needs to hold it.
	     */
	    private class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	        private MediaScannerConnection mMs;
	        private String                 mPath;

	        SingleMediaScanner(Context context, String f) {
	            mPath = f;
	            mMs = new MediaScannerConnection(context, this);
	            mMs.connect();
	        }

	        @Override
	        public void onMediaScannerConnected() {
	            mMs.scanFile(mPath, null);
	        }

	        @Override
	        public void onScanCompleted(String path, Uri uri) {
	            mMs.disconnect();
	        }

	    }
}
