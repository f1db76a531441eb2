/*
 * Entry screen that picks one of three views per launch: version news when the installed version
 * code differs from the stored lastVersion, then the terms of service once the news is
 * acknowledged, and otherwise the main menu with ads and launch buttons. VersionNews and
 * TermsOfService replace the content view themselves and, once acknowledged, set readedNews or
 * readedTos and call onCreate again to move to the next view; onCreateOptionsMenu repeats the same
 * choice to show the matching menu. The main view also starts in-app billing setup, whose
 * inventory query records in the application whether the templates purchase is owned.
 */
package es.zalvetro.activities.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.BuyTemplatesActivity;
import es.zalvetro.activities.project.LocalListProjectActivity;
import es.zalvetro.activities.project.NewProjectLiteActivity;
import es.zalvetro.activities.tasks.TaskOverdueListActivity;
import es.zalvetro.model.ProjectBasic;
import es.zalvetro.util.FileOpenUtil;
import es.zalvetro.util.TextUtil;
import es.zalvetro.vending.billing.util.IabHelper;
import es.zalvetro.vending.billing.util.IabResult;
import es.zalvetro.vending.billing.util.Inventory;
import es.zalvetro.vending.billing.util.Purchase;
import es.solbetor.R;

import java.io.InputStream;

public class SplashActivity extends Activity implements View.OnClickListener {


	private Button btnLast;
	private Button btnNewProject;
	private Button btnOpen;
	private Button btnRemote;
	private Button btnGoogleDrive;

	private Button btnExit;
	private TextView tvLicense;
	private ZalvetroApplication app;
	private String lastFileName;
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private Bundle si;
	/**
	 * Set by the news OK action; a fresh activity instance starts with false, so an updated app
	 * shows the news again until the terms are accepted and lastVersion is stored.
	 */
	private boolean readedNews=false;
	private VersionNews versionNews = null;
	private TermsOfService termsOfService = null;
	int lastVersion=0;
	int versionCode=1;
	boolean updated=false;
	/**
	 * Set by TermsOfService on agreement, before it runs onCreate again.
	 */
	boolean readedTos=false;

	SharedPreferences settings = null;
	Lite lite=null;


	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);		
		si = savedInstanceState;

		//Cargar configuracion compartida
		settings = getSharedPreferences("preferences", Context.MODE_PRIVATE);

		//Analisis de la versión
		boolean updated=false;
		// This local updated decides the view in onCreate; the field of the same name is set
		// separately in onCreateOptionsMenu. If the package lookup fails, lastVersion is not read
		// and updated stays false, so the main view is shown.
		try {
			versionCode = getPackageManager().getPackageInfo("es.solbetor", 0).versionCode;
			// lastVersion is 0 when nothing was stored, so a first install with a nonzero version
			// code counts as updated.
			lastVersion = settings.getInt("lastVersion", 0);
			if (versionCode != lastVersion) {
				updated=true;
			} 
		} catch (PackageManager.NameNotFoundException e) {}

		//Cargar configuracion anterior
		lastFileName = settings.getString("lastfilename", "");
		settings.getString("lastfilepath", "");
		settings.getString("lastfilesource", "local");

		app = (ZalvetroApplication)getApplication();
		// Templates ownership starts false and becomes true only after the inventory query finds
		// the purchase.
		app.setTpts(false);
		app.setInstallDate(settings.getLong("date", 0));
		app.setLastNote("");
		

		// readedNews is false in a fresh instance, so an update shows the news; invalidating the
		// menu makes onCreateOptionsMenu install the OK menu.
		if (updated && !readedNews){
			versionNews = new VersionNews(this, true); 
			invalidateOptionsMenu();
		}else{
			// Reached on the second run of onCreate after the news OK, while the terms are not yet
			// accepted.
			if (readedNews && !readedTos){
				termsOfService = new TermsOfService(this, true, si); 
				invalidateOptionsMenu();
			}else{
				// Lite sets the main layout, so the button lookups below depend on it running
				// first.
				lite = new Lite(this, true); 

				String base64EncodedPublicKey = TextUtil.getMyValue();
				mHelper = new IabHelper(this, base64EncodedPublicKey);
				
				// Setup is asynchronous; a failure shows the dialog whose OK closes the activity,
				// and success continues with the inventory query handled by mGotInventoryListener.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		            public void onIabSetupFinished(IabResult result) {
		                if (!result.isSuccess()) {
		                	showDialogBox(R.string.title_activity_buy_templates, R.string.cannot_connect_message);
		                }else{
		                    mHelper.queryInventoryAsync(mGotInventoryListener);
		                }
		                
		            }
		        });
	            	
				
				
				btnLast =  (Button) findViewById(R.id.btn_open_last);
				btnLast.setOnClickListener(this);
				if ("".equals(lastFileName)){
					btnLast.setEnabled(false);
				}

				btnNewProject =  (Button) findViewById(R.id.btn_local_new);
				btnNewProject.setOnClickListener(this);
				btnNewProject.setEnabled(false);

				btnOpen = (Button) findViewById(R.id.btn_local_open);
				btnOpen.setOnClickListener(this);
				btnOpen.setEnabled(false);

				btnRemote =  (Button) findViewById(R.id.btn_remote);
				btnRemote.setOnClickListener(this);
				

				btnGoogleDrive =  (Button) findViewById(R.id.btn_google_drive);
				btnGoogleDrive.setOnClickListener(this);

				btnLast.setEnabled(true);
				btnNewProject.setEnabled(true);
				btnRemote.setEnabled(true);
				btnOpen.setEnabled(true);
 
				btnExit = (Button) findViewById(R.id.btn_exit);
				btnExit.setOnClickListener(this);

				tvLicense = (TextView)findViewById(R.id.txt_main_license);

			}
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Close if any advertising
        if (lite!=null && lite.adView!=null){
        	lite.adView.destroy();
        }
        
        if (mHelper != null){ 
        	try{
        		mHelper.dispose();
        	}catch(IllegalArgumentException e){
        		mHelper = null;
        	}
        }
        mHelper = null;
    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The billing helper consumes results of its purchase flow; any other result goes to the
	    // default handling.
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity; btnRemote and btnGoogleDrive both open the template
		// store, and btnLast loads the bundled sample project.
		if (v==btnNewProject){
			Intent i = new Intent(this, NewProjectLiteActivity.class);
			startActivity(i);
		}else if (v==btnOpen){
			Intent i = new Intent(this, LocalListProjectActivity.class);
			startActivity(i);
		}else if (v==btnRemote){
			Intent i = new Intent(this, BuyTemplatesActivity.class);
			startActivity(i);    	
		}else if (v==btnExit){
			showDialogBox(R.string.msg_app_exit, R.string.msg_confirmation);	  
		}else if (v==btnLast){
			openDemoProject();    	    	
		}else if (v==btnGoogleDrive){
			Intent i = new Intent(this, BuyTemplatesActivity.class);
			startActivity(i);    	
		}
	}
	
	
	private void openDemoProject() {

		// The sample is looked up by name among the raw resources, parsed into the application
		// through FileOpenUtil, then recorded as a local file on neither the SD card nor Dropbox.
		int resID = getResources().getIdentifier("raw/ganttdroidsample", "raw", getPackageName());
		InputStream ins = getResources().openRawResource(resID);
		
		FileOpenUtil fou = new FileOpenUtil("", "", this, app, false, TaskOverdueListActivity.class);
		fou.parseInputStream(ins, this, app);
		
		app.setFileName("ganttdroidsample.gan");
		app.setSdCard(false);
		app.setDropbox(false);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// Repeats the version check from onCreate and sets the updated field, so the menu chosen
		// below follows the same three-way choice as the view: OK for news, agree and disagree for
		// the terms, and the main menu otherwise.
		versionCode=1;
		try {
			versionCode = getPackageManager().getPackageInfo("es.solbetor", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		int lastVersion = getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("lastVersion", 0);
		if (versionCode != lastVersion) {
			updated=true;
		}

		if (updated && !readedNews){
			inflater.inflate(R.menu.menuok, menu);
		}else{
			if (readedNews && !readedTos){
				inflater.inflate(R.menu.menuagreement, menu);
			}else{
				inflater.inflate(R.menu.menulikes, menu);
			}				
		}  
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){

		case R.id.menu_license_get:
			mChecker.checkAccess(mLicenseCheckerCallback);
			tvLicense.setText(R.string.msg_license_checking);
			break;
		case R.id.menulikes_newproject:
			Intent itNew = new Intent(this, NewProjectLiteActivity.class);
			// The new-project screen receives a basic project named 000 with default roles on and
			// software roles off, packed as a Bundle.
			ProjectBasic pb = new ProjectBasic();
			pb.setName("000");
			pb.setDescription("");
			pb.setRolesDefault(true);
			pb.setRolesSoftware(false);
			Bundle b = pb.toBundle();
			itNew.putExtras(b);
			startActivity(itNew);	

			app.setLastNote("");
			break;
		case R.id.menulikes_like:

			if (lite!=null)
				lite.openStorePage();
			
			break;
		case R.id.menulikes_dontlike:
			// Opens a mail chooser prefilled for feedback; a toast reports when no activity can
			// handle it.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
			i.putExtra(Intent.EXTRA_SUBJECT, "ZalveTro: You may do it better");
			i.putExtra(Intent.EXTRA_TEXT   , "Your comment...");
			try {
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}	
			break;
		case R.id.menuok_ok:
			// On OK the news is marked read and onCreate runs again, which now builds the terms
			// view.
			if (versionNews.actionMenuPressed(item)){
				readedNews=true;
				invalidateOptionsMenu();
				onCreate(si);

			}
			break;
		}

		// The terms object stays set after its view is left, so each later menu item passes
		// through it; it acts only on the agree and disagree items.
		if (termsOfService!=null){
			termsOfService.processActionButton(item, settings, versionCode);
		}


		return true;
	} 

	/**
	 * Returns true when an active network is connected or connecting; no active network, or a
	 * SecurityException from the lookup, gives false.
	 */
	public boolean isOnline(){
		ConnectivityManager cm;
		NetworkInfo ni;

		boolean value;
		try{
			cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			ni = cm.getActiveNetworkInfo();
			if (ni == null) {
				value = false;
			}else{
				value = ni.isConnectedOrConnecting();
			}
		}catch(SecurityException e){
			value =false;
		}
		return value;
	}


	/**
	 * Confirmation dialog whose OK closes the activity and whose Cancel only dismisses it; used
	 * for the exit button and for billing connection errors.
	 */
	private void showDialogBox(int head, int msg){

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(head);          
		dialog.setMessage(msg);

		//El metodo onclick recibe un DialogInterface y un int 
		dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {       
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {       
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();    
	}


	/**
	 * Same as showDialogBox but with only the OK button, which closes the activity.
	 */
	private void showDialogBoxOk(int head, int msg){

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(head);          
		dialog.setMessage(msg);

		//El metodo onclick recibe un DialogInterface y un int 
		dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {       
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.show();    
	}
	
	public void showToast(String msg){
		Toast error = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		error.show(); 				
	}


    IabHelper mHelper;

    /**
     * Runs when the inventory query started after billing setup completes; a failure shows the
     * closing dialog, otherwise the application is told whether a templates purchase exists.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {

            if (result.isFailure()) {
            	showDialogBox(R.string.title_activity_buy_templates, R.string.cannot_connect_message);
            } else {
                // does the user own the templates purchase?
                Purchase premiumPurchase = inventory.getPurchase("templates");
                boolean tpts = premiumPurchase!=null;
                app.setTpts(tpts);
            }
        }
        	
    };    
	
}
