/*
 * Edits a single role's name, either creating a new role or renaming an existing one in the
 * application's current project. onCreate decides whether the role is new from the launching
 * intent's extras and fills the name field for an existing role. The done action writes the name
 * back into the project's role list and returns RESULT_FIRST_USER, while cancel and any other item
 * just finish. Click and focus events on the name field move the window to the top or back to the
 * center through onKeyboardOpen and onKeyboardClose.
 */
package es.zalvetro.activities.roles;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.extend.EditTextExt;
import es.zalvetro.model.Role;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

/**
 * Controlador de asignacion de roles.
 * 
 *
 */
public class NewRoleActivity extends Activity implements OnClickListener, OnFocusChangeListener {
	EditTextExt etName;
	Role role;
	boolean isNew;
	float density;
	boolean isKeyboardOpen = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		// The density converts the dp sizes below to pixels; for example, 515 dp at density 2.0
		// gives a width of 1030 px.
		density = m.density;
		
		if (ScreenUtil.getScreenSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// Ventana flotante tipo dialogo en pantallas grandes.

			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			params.dimAmount = 0.1f;
			getWindow().setAttributes(params);
			getWindow().setLayout((int) (515 * density),(int) (200 * density));
			
		}		
		
		setContentView(R.layout.rolenew);
		this.etName = (EditTextExt) this.findViewById(R.id.txt_role_new_name);
		this.etName.setOnClickListener(this);
		// The focus listener is registered only on etName, and onFocusChange relies on that when
		// it casts its view to EditTextExt.
		this.etName.setOnFocusChangeListener(this);
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			// With no extras the role is new, and its id is the project's last role id plus one;
			// for example, a last id of 4 gives 5.
			if (b == null) {
				this.role = new Role();
				ZalvetroApplication a = (ZalvetroApplication) this.getApplication();
				int id = a.getProject().getLastRoleId();
				this.role.setId(id + 1);
				this.isNew = true;
			} else {
				this.role = Role.fromBundle(b);
				this.isNew = false;
				// RoleListActivity's add action sends a bundle whose role id is -1, so such a
				// bundle counts as new even though extras exist.
				if (role.getId() == -1){
					this.isNew = true;
				}
			}
		}
		// Only an existing role pre-fills the field; a new role starts with an empty name.
		if (!this.isNew) {
			this.etName.setText(role.getName());
		}

		ActionBar bar = getActionBar();
		bar.setIcon(R.drawable.ic_menu_role);
		bar.setTitle(R.string.lbl_role);
		bar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menucanceldoneshort, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menucanceldone_cancel:
			finish();
			break;
		case R.id.menucanceldone_done:

			ZalvetroApplication app = (ZalvetroApplication) this.getApplication();

			this.role.setName(this.etName.getText().toString());

			if (this.isNew) {
				// The id is recomputed at save time, which replaces both the value set in onCreate
				// and the -1 sent for an added role.
				role.setId(app.getProject().getLastRoleId() + 1);
				app.getProject().getRoles().add(this.role);
			} else {
				// this.role was built from the intent bundle, so the new name is written onto the
				// project's own entry found by id, which is the object the list adapter reads.
				Role roleEdit = app.getProject().getRoleById(this.role.getId());
				roleEdit.setName(this.etName.getText().toString());
			}
			// RoleListActivity rebuilds its adapter on any result, so this code only marks that a
			// save happened.
			setResult(RESULT_FIRST_USER);
			finish();
			break;
		default:
			finish();
			break;
		}
		return true;
	}

	public void onClick(View v) {

		if (v == this.etName) {
			onKeyboardOpen();
		}

	}

	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus on the name field recenters the window. Every other call, including etName
		// gaining focus, shows the soft keyboard and moves the window to the top.
		if (hasFocus == false && v == this.etName) {
			onKeyboardClose();

		} else {
			((EditTextExt) v).showKeyboard();
			onKeyboardOpen();
		}
	}
	
	/**
	 * Pins the window to the top of the screen and raises the dim from the 0.1 set in onCreate to
	 * 0.2.
	 */
	public void onKeyboardOpen(){
		LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;
		params.dimAmount = 0.2f;
		params.gravity = Gravity.TOP;
		getWindow().setAttributes(params);
		isKeyboardOpen = true;
	}
	
	/**
	 * Counterpart of onKeyboardOpen: it restores center gravity and clears isKeyboardOpen, keeping
	 * the 0.2 dim.
	 */
	public void onKeyboardClose(){
		LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;
		params.dimAmount = 0.2f;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		isKeyboardOpen = false;
	}

	
}
