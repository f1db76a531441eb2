/*
 * Shows the new-project form as a dimmed, centred floating window of 540 by 300 dp on large
 * screens and up. onKeyboardOpen moves that window to the top and onKeyboardClose moves it back to
 * the centre. Both record the state in the static isKeyboardOpen flag.
 */
package es.zalvetro.activities.project;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

public class NewProjectLiteActivity extends Activity  {
	
	
	Button btnCancel, btnAccept;
    CheckBox cbDefault, cbSoftware, cbNewFormat;
    EditText etName, etDesc;
    boolean remote, edit;
    Handler handler;
    ProgressDialog openProgress;
    /**
     * Static, so one flag is shared by every instance and lasts as long as the process; only the
     * two keyboard methods write it.
     */
    public static boolean isKeyboardOpen = false;
    private float density;
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 DisplayMetrics metrics = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 density = metrics.density;
	    	
		 super.onCreate(savedInstanceState);
		if (ScreenUtil.getScreenSize(this)>= Configuration.SCREENLAYOUT_SIZE_LARGE){
			// Has to precede setContentView for the feature request to apply.
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
			WindowManager.LayoutParams params = getWindow( ).getAttributes( );  
			params.alpha = 1.0f;  
			params.dimAmount = 0.5f;  
			params.gravity = Gravity.CENTER;
			getWindow().setAttributes(params); 
			// Example: at density 1.5 the window is 810 by 450 pixels.
			getWindow().setLayout((int) (540*density), (int) (300*density));
		}
	    setContentView(R.layout.newprojectfragment);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    	getActionBar().setHomeButtonEnabled(true);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.btn_project_new);
		getActionBar().setIcon(R.drawable.n_new_project); 
	}
	
	public void onKeyboardOpen(){
		 WindowManager.LayoutParams params = getWindow( ).getAttributes( );  
	        params.alpha = 1.0f;  
	        params.dimAmount = 0.5f;  
	        // Gravity TOP moves the window to the top edge; alpha and dim repeat the onCreate
	        // values.
	        params.gravity = Gravity.TOP;
	        getWindow().setAttributes(params); 
	    	isKeyboardOpen = true;
	}
	
	public void onKeyboardClose(){
		WindowManager.LayoutParams params = getWindow( ).getAttributes( );  
		params.alpha = 1.0f;  
        params.dimAmount = 0.5f;  
        // Restores the centred position set in onCreate.
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params); 
    	isKeyboardOpen = false;
	}
	
}
