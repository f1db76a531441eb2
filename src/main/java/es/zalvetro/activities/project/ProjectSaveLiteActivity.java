/*
 * Lighter version of the project save screen, with the same window sizing and layout. Its status
 * line names remote or local storage depending on the application's Dropbox flag. The local button
 * overwrites the file at the application's path and file name through LocalFile, while the remote
 * and connect buttons both open AdsActivity and close this screen.
 */
package es.zalvetro.activities.project;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.AdsActivity;
import es.zalvetro.util.LocalFile;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

import java.io.File;

public class ProjectSaveLiteActivity extends Activity implements View.OnClickListener {

	Button btnLocal;
	Button btnRemote;
	Button btnDrive;

	String path;
	String localPath;

	float density;
	TextView tvState;

	boolean isSdcard;
	boolean isRemote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// coger la densidad de pixeles de pantalla
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		// si es de tamaño large o mayor
		if (ScreenUtil.getScreenSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			params.dimAmount = 0.10f;
			getWindow().setAttributes(params);
			getWindow().setLayout((int) (550 * density), (int) (400 * density));
		}

		setContentView(R.layout.saveproject);

		btnLocal = (Button) findViewById(R.id.btn_prj_save_local);
		btnLocal.setOnClickListener(this);
		btnRemote = (Button) findViewById(R.id.btn_prj_save_remote);
		btnRemote.setOnClickListener(this);
		btnDrive = (Button) findViewById(R.id.btn_prj_save_connect);
		btnDrive.setOnClickListener(this);

		// montamos el texto de estado
		tvState = (TextView) findViewById(R.id.txt_save_original_state);

		String msg = getString(R.string.msg_original_value);
		ZalvetroApplication app = (ZalvetroApplication) getApplication();
		// NewProjectLiteFragment clears the Dropbox flag for projects it creates, so those show
		// the local label here.
		if (app.isDropbox()) {
			msg = msg + " " + getString(R.string.lbl_project_save_remote);
		} else {
			msg = msg + " " + getString(R.string.lbl_project_save_local);
		}
		tvState.setText(msg);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.lbl_project_save);
		getActionBar().setIcon(R.drawable.ic_menu_save);
	}

	@Override
	public void onClick(View v) {
		// Connect and remote both lead to AdsActivity and finish this screen; only the local
		// button saves.
		if (v == btnDrive) {
			// al pulsar sobre conectar mostramos la promo
			Intent i = new Intent(this, AdsActivity.class);
			startActivity(i);
			this.finish();
		} else if (v == btnLocal) {
			// Unlike ProjectSaveActivity, there is no new-project case: the class argument is
			// always null and overwriting is always allowed.
			LocalFile fileMgr = new LocalFile(this, true, null);
			ZalvetroApplication app = (ZalvetroApplication) getApplication();
			String fullPath = app.getPath() + File.separator + app.getFileName();
			fileMgr.save(fullPath, fullPath, true, false);
		} else if (v == btnRemote) {
			// al pulsar sobre remoto mostramos la promo
			Intent i = new Intent(this, AdsActivity.class);
			startActivity(i);
			this.finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menuback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, back included, closes the screen without saving.
		finish();
		return true;
	}
}
