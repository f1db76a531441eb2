/*
 * Lets the user pick the Google account used for Drive and shows the account currently stored. The
 * email lives in the default shared preferences under "email". onCreate reads it for the status
 * line, the button opens the account picker with it preselected, and onActivityResult hands the
 * chosen name to doGDAAStuff. That task stores the name, builds a Drive client for it and
 * connects. Its callbacks start a resolution when the connection fails and refresh the status line
 * when the account changed.
 */
package es.zalvetro.activities.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

import es.solbetor.R;

/**
 * Controlador de la configuracion de acceso a Drive.
 * 
 * 
 *
 */
public class SettingsAcctivity extends Activity implements OnClickListener{

	TextView tvDriveStatus;
	Button btnDriveConnection;
    GoogleApiClient mGoogleApiClient;
    SharedPreferences mPrefs;
    String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsacctivity);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		email = mPrefs.getString("email",null);
		tvDriveStatus = (TextView) findViewById(R.id.tv_drive_status);
		String statusText = this.getResources().getString(R.string.drive_actual_account)+": "+email;
		tvDriveStatus.setText(statusText);
		btnDriveConnection = (Button) findViewById(R.id.btn_settings_drive_connection);
		// Builds mGoogleApiClient only if absent. doGDAAStuff builds its own client for the chosen
		// account.
		getDriveManager();
		btnDriveConnection.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		default:
			this.finish();
			break;
		}
		return true;
	}

	/**
	 * Obtiene la conexion de acceso a Drive.
	 */
	private void getDriveManager() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE).build();
        }
    }
	
	@Override
	public void onClick(View v) {
		if(v == this.btnDriveConnection){
			 // Preselects the stored account when there is one and offers only "com.google"
			 // accounts. The false argument is alwaysPromptForAccount.
			 Intent intent = AccountPicker.newChooseAccountIntent(email==null? null : new Account(mPrefs.getString("email", null), "com.google"),
			            null, new String[] { "com.google" }, false, null, null, null, null);
			    startActivityForResult(intent, 1);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request code 1 is also used by the resolution started in onConnectionFailed, so a
	    // resolution result that carries data lands here too. A cancelled picker returns null data
	    // and is ignored.
	    if (requestCode == 1 && data != null) {
	        doGDAAStuff AsyncInit = new doGDAAStuff(this);
	        AsyncInit.execute(new String[] { data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) });
	    }
	}
	
	/**
	 * Tarea asincrona que gestiona las conexiones con Drive.
	 *
	 */
	class doGDAAStuff extends AsyncTask<String, Void, Void> implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	    private GoogleApiClient _GAC = null;
	    private Activity _ctx;
	    private boolean _bAccChanged = false;

	    doGDAAStuff(Activity ctx) {
	        _ctx = ctx;
	    }

	    @Override
	    protected Void doInBackground(String... emails) {
	        // The first argument is the picker's account name, which may be null.
	        String  newEmail = emails[0];
	        String oldEmail = mPrefs.getString("email", null);
	        // The code falls back to the stored email when the picker gave no name.
	        String email = newEmail == null ? oldEmail : newEmail;

	        // True only when both emails exist and differ ignoring case. "A@x" to "a@x" gives
	        // false, and a first choice with nothing stored also gives false, so onConnected then
	        // leaves the status line untouched.
	        _bAccChanged = (newEmail != null && oldEmail != null) ? !newEmail.equalsIgnoreCase(oldEmail) : false;

	        // commit writes before the client is built, so onConnected rereads the new value from
	        // the preferences.
	        mPrefs.edit().putString("email", email).commit();
	        try {
	        	// The client is bound to newEmail, the picker's value, not to the fallback.
	        	_GAC = new GoogleApiClient.Builder(getApplicationContext()).addApi(Drive.API)
	            .addScope(Drive.SCOPE_FILE).setAccountName(newEmail).addConnectionCallbacks(this)
	            .addOnConnectionFailedListener(this).build();
	        	// connect returns immediately, and the outcome arrives later through onConnected
	        	// or onConnectionFailed.
	        	_GAC.connect();
	        } catch (Exception e) {}
	        return null;
	    }

	    @Override
	    public void onConnectionFailed(ConnectionResult rslt) {
	        // Only failures with a resolution are handled. The resolution result returns to
	        // onActivityResult with request code 1.
	        if (rslt.hasResolution()) {
	            try {
	                rslt.startResolutionForResult(_ctx, 1);
	            }
	            catch (SendIntentException e) {}
	        }
	    }

	    @Override
	    public void onConnected(Bundle connectionHint) {
	        // The status line is refreshed only when a different account was chosen.
	        if (_GAC != null && _bAccChanged) {
	        	// Updating the outer email field makes the next picker preselect the new account.
	        	email = mPrefs.getString("email", null);
	    		String statusText = getResources().getString(R.string.drive_actual_account)+": "+email;
	    		tvDriveStatus.setText(statusText);
	        }
	    }	

	    @Override
	    public void onConnectionSuspended(int i) {}
	}	

}
