/*
 * Lists the current project's roles and routes editing, adding and deleting them. Tapping a row
 * opens NewRoleActivity with that role's bundle, and the add menu item opens it with a placeholder
 * role whose id is -1. Whenever NewRoleActivity returns, a new RoleListAdapter replaces the old
 * one, because the adapter fixes its row count when it is built. Deletion starts from a long-press
 * context menu that stores the chosen role in roleToDelete, then asks for confirmation in a dialog
 * whose OK button removes the role and rebuilds the adapter.
 */
package es.zalvetro.activities.roles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Project;
import es.zalvetro.model.Role;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

/**
 * Listado de roles de un proyecto.
 * 
 *
 */
public class RoleListActivity extends Activity implements OnItemClickListener{

	private ListView lv;
	/**
	 * MENU_1 serves as the request code, the "source" extra value and the context-menu item id.
	 */
	private final int MENU_1 = 1;
	private Project proj;
	/**
	 * Set by onContextItemSelected and read later by the dialog's OK listener, so it carries the
	 * chosen role across the confirmation step.
	 */
	Role roleToDelete;
	float density;
	ListAdapter roleListAdapter;
	Bundle si;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		density = m.density;		
		
		if (ScreenUtil.getScreenSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// Ventana flotante tipo dialogo en pantallas grandes.
			
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			params.dimAmount = 0.1f;
			params.gravity = Gravity.CENTER;
			getWindow().setAttributes(params);
			// Fixed 615x400 dp window; for example, density 1.5 gives 922x600 px, because the cast
			// to int truncates 922.5.
			getWindow().setLayout((int) (615 * density),(int) (400 * density));
			
		}

		si = savedInstanceState;
		setContentView(R.layout.rolelist);
		lv = (ListView) findViewById(R.id.list_view_roles);

		ZalvetroApplication a = (ZalvetroApplication) this.getApplication();
		// The adapter, onItemClick and the delete dialog all work on this project's role list, so
		// its order defines what each list position means.
		proj = a.getProject();
		
		roleListAdapter = new RoleListAdapter(proj,this);
		this.lv.setAdapter(roleListAdapter);
		this.lv.setOnItemClickListener(this);
		// Registering the list makes a long press on a row open the menu built in
		// onCreateContextMenu.
		this.registerForContextMenu(this.lv);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);	
		getActionBar().setTitle(R.string.lbl_role_list);		
		getActionBar().setIcon(R.drawable.ic_menu_account_list);
		roleToDelete = null;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ZalvetroApplication a = (ZalvetroApplication) this.getApplication();

		// pos indexes the project's role list directly, which matches the adapter because the
		// adapter reads the same list in the same order.
		Role role = a.getProject().getRoles().get(pos);
		
		Bundle b = role.toBundle();
		b.putInt("source", MENU_1);
		Intent i = new Intent(this, NewRoleActivity.class);
		i.putExtras(b);
		startActivityForResult(i, MENU_1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuaddback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menuaddproject_add:
			Intent i = new Intent(this, NewRoleActivity.class);
            Role aux = new Role();
            // The id -1 tells NewRoleActivity to treat the role as new, and the real id is
            // assigned there on save.
            aux.setId(-1);
			Bundle b = aux.toBundle();
			b.putInt("source", MENU_1);
			i.putExtras(b);
			startActivityForResult(i, MENU_1);
			break;
		default:
			// Every other item, including the home/up arrow, closes the list.
			this.finish();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Al volver, reasignar nuevo adapter.
		roleListAdapter = new RoleListAdapter(proj,this);
		// The adapter is rebuilt regardless of the result code, since the old adapter's count
		// would not include a role added meanwhile.
		this.lv.setAdapter(roleListAdapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(this.getString(R.string.mnu_task_actions_title));
		menu.add(0, MENU_1, 0, R.string.msg_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_1:
			//Pedir confirmacion para borrar el rol
			roleToDelete = proj.getRoles().get(info.position);
			showDialogBoxOkCancel(R.string.msg_confirmation);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	   private void showDialogBoxOkCancel(int msg)
	    {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.msg_delete);
			dialog.setMessage(msg);
			dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The role is removed by object reference, and a new adapter then picks up the
					// reduced count; for example, 3 roles become 2 rows.
					proj.getRoles().remove(roleToDelete);
					roleListAdapter = new RoleListAdapter(proj,RoleListActivity.this);
					lv.setAdapter(roleListAdapter);
				}
			});
			dialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();
	    }	


}
