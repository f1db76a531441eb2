/*
 * Offers ways to save the application's current project, sized as a dimmed floating window on
 * large screens. The local button writes the file at the application's path and file name through
 * LocalFile; the remote and drive buttons both open BuyTemplatesActivity and close this screen.
 * The "isNew" extra changes how LocalFile is set up and whether an existing file may be
 * overwritten.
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
import es.zalvetro.activities.BuyTemplatesActivity;
import es.zalvetro.activities.tasks.TaskOverdueListActivity;
import es.zalvetro.util.LocalFile;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

import java.io.File;

public class ProjectSaveActivity extends Activity implements View.OnClickListener {

	Button btnLocal;
	Button btnRemote;
	Button btnDrive;
	TextView tvState;
	ZalvetroApplication app;
	String path;
	String localPath;
	float density;
	boolean isNew = false;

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

		// indicar si este grafico es nuevo o no
		// Its caller (EditorResActivity) sends no extras, so a missing "isNew" reads as false.
		isNew = getIntent().getBooleanExtra("isNew", false);

		initViews();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.lbl_project_save);
		getActionBar().setIcon(R.drawable.ic_menu_save);
	}

	private void initViews() {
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
		// The status line always names local storage here, whatever storage flags the application
		// holds.
		msg = msg + " " + getString(R.string.lbl_project_save_local);
		tvState.setText(msg);

		app = (ZalvetroApplication) getApplication();
	}

	@Override
	protected void onDestroy() {
		setResult(Activity.RESULT_OK);

		super.onDestroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menucanceldoneshort, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including home, closes the screen without saving.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Built on every click, though only the local button uses it.
		String fullPath = app.getPath() + File.separator + app.getFileName();

		if (v == btnLocal) {

			Class<?> cls = null;
			boolean overwrite = true;
			// New projects hand LocalFile TaskOverdueListActivity and forbid overwriting; existing
			// ones pass no class and allow overwriting.
			if (isNew) {
				cls = TaskOverdueListActivity.class;
				overwrite = false;
			}

			LocalFile fileMgr = new LocalFile(this, true, cls);

			fileMgr.save(fullPath, fullPath, overwrite, false);
		} else if (v == btnRemote || v == btnDrive) {

			// al pulsar sobre cualquiera dirigimos a BuyTemplatesActivity
			Intent it = new Intent(this, BuyTemplatesActivity.class);
			startActivity(it);
			this.finish();
		}
	}
}
