/*
 * Hosts a four-page task editor in a ViewPager kept in step with action bar tabs: general,
 * predecessors, resources and note, in that order. On large screens it becomes a centred floating
 * window with a light dim behind it. On a fresh start it resets the application's note and manual
 * cost values from the task named by the intent's id extra. Pages call onKeyboardOpen and
 * onKeyboardClose to move the window to the top or back to the centre, and Back returns to the
 * first page instead of closing.
 */
package es.zalvetro.activities.tasks;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.tasks.adapter.TabsPagerAdapter;
import es.zalvetro.model.Task;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

public class TaskTabsActivity extends FragmentActivity implements ActionBar.TabListener {

	/**
	 * Static, so it is shared by every instance; set by onKeyboardOpen and cleared by
	 * onKeyboardClose.
	 */
	public static boolean isKeyboardOpen = false;
	
	private ViewPager viewPager;
	 private TabsPagerAdapter mAdapter;
	 private ActionBar actionBar;
	 /**
	  * Titles in page order; entry i labels ViewPager page i.
	  */
	 private String[] tabs = new String[4];
	 private float density;	 
	 
	 
	 @Override
	 protected void onCreate(Bundle savedInstaceState) {
	        super.onCreate(savedInstaceState);
	        
	        final DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        // Density converts the dp window size below into pixels.
	        this.density = metrics.density;         		            
	        // Add TOTAL ACTIVITY only for tablets and computer like screens...     
	        if(ScreenUtil.getScreenSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE){
	        	// Window features must be requested before setContentView, which runs further
	        	// down.
	        	requestWindowFeature(Window.FEATURE_ACTION_BAR);        	
	    	    
	        	// Invalidate backgroudn options
	        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        	WindowManager.LayoutParams params = getWindow().getAttributes();
	        	params.alpha = 1.0f;
	        	// A low dim of 0.1 keeps the screen behind visible; both keyboard methods later
	        	// raise it to 0.5.
	        	params.dimAmount = 0.1f;
	        	params.gravity = Gravity.CENTER;	        	
	        	// Example: at density 2.0 the following setLayout sizes the window to 1200 by 800
	        	// pixels, which is 600 by 400 dp.
	        	getWindow().setAttributes(params);
	        	
	        	// Set layout window
	        	getWindow().setLayout((int)(600*this.density), (int)(400*this.density));
	     }
	        
	        // Text for tabs    
	        Resources res = getResources(); 
	        String tabTextGeneral = res.getString(R.string.lbl_task_new_tab_general);
	        this.tabs[0] = tabTextGeneral;
	        String tabTextPred = res.getString(R.string.lbl_task_new_tab_predecessors);
	        this.tabs[1] = tabTextPred;
		   	String tabTextRes = res.getString(R.string.head_res);
		   	this.tabs[2] = tabTextRes;	
		   	String tabTextNote = res.getString(R.string.lbl_task_note);
		   	this.tabs[3] = tabTextNote;
		   	
	        // Skipped when state is restored, so the values the application already holds are
	        // kept, for example across a rotation.
	        if (savedInstaceState == null) {
	        	// The Note and Resources pages hand their values to Done through the application, so
	        	// each editor starts from its own task's note and manual cost.
	        	ZalvetroApplication app = (ZalvetroApplication) getApplication();
	        	// A missing id extra becomes -1; when no task matches, the note is emptied, the
	        	// manual flag cleared and the cost set to 0.
	        	Task t = app.getProject().getTasks().getTaskById(getIntent().getIntExtra("id", -1));
	        	app.setLastNote(t != null && t.getNotes().size() > 0 ? t.getNotes().get(0) : "");
	        	app.setAuxManualCostFlag(t != null && t.isCostManual());
	        	app.setAuxManualCost(t != null ? t.getCostManualValue() : 0);
	        }
	        setContentView(R.layout.newtasktabs);
	        this.viewPager = (ViewPager) findViewById(R.id.pager);
	        this.actionBar = getActionBar();
	        this.mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
	 
	        this.viewPager.setAdapter(this.mAdapter);
	        
	        // on swiping the viewpager make respective tab selected
	        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {				
				@Override
				public void onPageSelected(int position) {
					// Keeps the selected tab in step with swipes; onTabSelected does the reverse
					// for tab taps.
					actionBar.setSelectedNavigationItem(position);
				}
								
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {					
				}
			});	 
	        
	        this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        this.actionBar.setTitle(this.getResources().getText(R.string.lbl_task_new));
	       	this.actionBar.setIcon(R.drawable.ic_menu_calendar);
	 
	        // Adding Tabs
	        for (String tab_name : this.tabs) {
	            // Tabs are added in array order, so tab positions match page indexes.
	            this.actionBar.addTab(this.actionBar.newTab().setText(tab_name).setTabListener(this));
	        }
	 
	 }
	 
	 @Override
	 public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	        // on tab selected show respective fragment view	
		 NewTaskFragment.first = true;
		 // Also runs when the first tab is added and auto-selected, raising NewTaskFragment's
		 // static first flag each time.
		 this.viewPager.setCurrentItem(tab.getPosition());
	 }
	 
	 
	 
	 @Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	 }

	 @Override
	 public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	 }
	 
	 /**
	  * Back does not close; it shows a hint and returns to the main tab
	  * */
	 @Override
	 public void onBackPressed(){
		 showDialogBoxOk(R.string.msg_close_on_main_tab);
		 // The activity is not finished here, whichever page is showing.
		 this.viewPager.setCurrentItem(0);
	 }
	 
	 private boolean showDialogBoxOk(int msg) {
			String text = getString(msg);
			Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return true;
		}
	 
	 public void onKeyboardOpen(){
		 
		// Invalidate backgroudn options	        	
     	WindowManager.LayoutParams params = getWindow().getAttributes();
     	params.alpha = 1.0f;
     	// A 0.5 dim darkens the screen behind more than the starting 0.1, and TOP gravity moves
     	// the window to the top edge.
     	params.dimAmount = 0.5f;
     	params.gravity = Gravity.TOP;	        	
     	getWindow().setAttributes(params);	        	
		 this.isKeyboardOpen = true;
	 }
	 
	 public void onKeyboardClose(){
		// Invalidate backgroudn options	        	
     	WindowManager.LayoutParams params = getWindow().getAttributes();
     	params.alpha = 1.0f;
     	params.dimAmount = 0.5f;
     	// Returns the window to the centre but keeps the 0.5 dim, so the starting 0.1 is not
     	// restored.
     	params.gravity = Gravity.CENTER;	        	
     	getWindow().setAttributes(params);	
		 this.isKeyboardOpen = false;
	 }
}
