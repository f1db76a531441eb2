/*
 * Lets the user create a new project or edit the current one: name, description, the two role-set
 * checkboxes and whether weekends count. initViews runs once the view exists, loads a ProjectBasic
 * from the host intent's extras or a placeholder named "000", and wires checkbox rules and
 * keyboard callbacks on the host NewProjectLiteActivity. The done menu item calls saveProject, and
 * the edit flag set in initViews decides whether it updates the application's current project in
 * place or builds a new Project and writes it to a local file.
 */
package es.zalvetro.activities.project;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.extend.EditTextExt;
import es.zalvetro.activities.tasks.TaskOverdueListActivity;
import es.zalvetro.model.Project;
import es.zalvetro.model.ProjectBasic;
import es.zalvetro.util.LocalFile;
import es.zalvetro.util.TextUtil;
import es.solbetor.R;

public class NewProjectLiteFragment extends Fragment {

	CheckBox cbDefault;
	CheckBox cbSoftware;
	CheckBox cbWeekend;
	EditTextExt etName;
	EditTextExt etDesc;

	boolean edit;
	boolean remote;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initViews calls getView(), which is only non-null after onCreateView has returned, so it
		// runs here and not in onCreate.
		initViews();
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews() {

		Intent intent = getActivity().getIntent();
		Bundle extras = intent.getExtras();
		// Without extras a placeholder named "000" is built, and that name is what later keeps the
		// screen in new-project mode.
		ProjectBasic prj = new ProjectBasic();
		if (extras == null) {
			prj.setName("000");
			prj.setDescription("");
			prj.setRolesDefault(true);
			prj.setRolesSoftware(false);
		} else {
			prj = ProjectBasic.fromBundle(extras);
		}

		// Read straight from the intent rather than from the ProjectBasic; false when the extra is
		// absent.
		remote = intent.getBooleanExtra("remote", false);

		// si la aplicación tiene que estar online y no hay conexión lo indicamos y cerramos esta ventana
		if (remote && !isOnline()) {
			showDialogBox(R.string.dropbox_loged_ko);
			getActivity().finish();
		}

		// Default roles start checked and disabled, so on a new project they can only be unchecked
		// after software roles are checked, which enables this box.
		cbDefault = (CheckBox) getView().findViewById(R.id.cb_proj_roles_default);
		cbDefault.setChecked(true);
		cbDefault.setEnabled(false);
		cbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reverting an uncheck while software is off keeps at least one role set selected.
				if (!isChecked && !cbSoftware.isChecked()) {
					buttonView.setChecked(true);
				}
			}
		});

		cbSoftware = (CheckBox) getView().findViewById(R.id.cb_proj_roles_software);
		cbSoftware.setChecked(false);
		cbSoftware.setEnabled(true);
		cbSoftware.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking software enables the default box; unchecking software while default is
				// off re-checks software, so the two boxes can never both be off.
				if (isChecked) {
					cbDefault.setEnabled(true);
				} else if (!cbDefault.isChecked()) {
					buttonView.setChecked(true);
				}
			}
		});

		cbWeekend = (CheckBox) getView().findViewById(R.id.cb_project_weekend);
		cbWeekend.setChecked(prj.isCountWeekends());

		etName = (EditTextExt) getView().findViewById(R.id.txt_project_name);
		// Focus and click both report the keyboard as open; the click path covers taps on a field
		// that already has focus, which raise no focus change.
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((NewProjectLiteActivity) getActivity()).onKeyboardOpen();
				}
			}
		});
		etName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NewProjectLiteActivity.isKeyboardOpen) {
					((NewProjectLiteActivity) getActivity()).onKeyboardOpen();
				}
			}
		});
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard with SHOW_FORCED so it shows as the form opens.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					((NewProjectLiteActivity) getActivity()).onKeyboardClose();
				}
				// Returning false leaves the default IME handling of the action in place after the
				// host is told the keyboard closed.
				return false;
			}
		});


		etDesc = (EditTextExt) getView().findViewById(R.id.txt_project_desc);
		etDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((NewProjectLiteActivity) getActivity()).onKeyboardOpen();
				}
			}
		});
		etDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NewProjectLiteActivity.isKeyboardOpen) {
					((NewProjectLiteActivity) getActivity()).onKeyboardOpen();
				}
			}
		});
		etDesc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					((NewProjectLiteActivity) getActivity()).onKeyboardClose();
				}
				return false;
			}
		});

		// Any name other than "000" switches to edit mode, so a project really named "000" opens
		// as new. The setChecked calls fire the listeners above, so loaded role values also pass
		// through the one-role rule; software is set first, so that default may then be off.
		if (!prj.getName().equals("000")) {
			edit = true;
			etName.setText(prj.getName());
			etDesc.setText(prj.getDescription());
			cbSoftware.setChecked(prj.isRolesSoftware());
			cbDefault.setChecked(prj.isRolesDefault());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// tengo acceso a las opciones del menu
		setHasOptionsMenu(true);
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.newproject, container, false);
	}

	// manejo de opciones del menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menucanceldone, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Shows the message as a short toast centred on screen; the result is always true.
	 */
	private boolean showDialogBox(int msg) {
		Context context = getActivity().getApplicationContext();
		CharSequence text = getString(msg);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item other than done closes the screen without saving, and true is returned for
		// all of them.
		switch (item.getItemId()) {
			case R.id.menucanceldone_cancel:
				getActivity().finish();
				break;

			case R.id.menucanceldone_done:
				saveProject();
				break;

			default:
				getActivity().finish();
		}
		return true;
	}

	private void saveProject() {

		// coger los datos de los campos
		String name = etName.getText().toString();

		// si el nombre está vacío avisamos y no guardamos
		if (name.length() == 0) {
			// An empty name only shows a toast; the screen stays open so the user can fill it in.
			showDialogBox(R.string.msg_empty_project_name);
		} else {

			String desc = etDesc.getText().toString();
			ZalvetroApplication app = (ZalvetroApplication) getActivity().getApplication();

			boolean rolesDefault = cbDefault.isChecked();
			boolean rolesSoftware = cbSoftware.isChecked();

			// Edit mode mutates the application's current project in place and writes no file
			// here.
			if (edit) {
				app.getProject().setName(name);
				app.getProject().setDescription(desc);
				app.getProject().setRolesDefault(rolesDefault);
				app.getProject().setRolesSoftware(rolesSoftware);
				app.getProject().setCountWeekends(cbWeekend.isChecked());
				getActivity().finish();
			} else {

				Project prj = new Project();
				// The new project becomes the application's current project before its fields are
				// filled.
				app.setProject(prj);
				prj.setName(name);
				prj.setDescription(desc);
				prj.setRolesDefault(rolesDefault);
				prj.setRolesSoftware(rolesSoftware);
				prj.setCountWeekends(cbWeekend.isChecked());

				// convertimos el nombre del proyecto en un nombre "válido" para el fichero
				String fileName = TextUtil.parseFileName(name, false);

				// creamos un objeto de tipo LocalFile y lo guardamos sin más en el sdcard
				LocalFile fileMgr = new LocalFile(getActivity(), true, TaskOverdueListActivity.class);
				// The same sanitised name is passed as both of the first two arguments.
				fileMgr.save(fileName, fileName, false, false);

				// A newly created project is marked as stored on the SD card only, clearing the
				// Dropbox and Google Drive flags.
				app.setSdCard(true);
				app.setDropbox(false);
				app.setGoogledrive(false);

				getActivity().finish();
			}
		}
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network counts as offline; a connection still being set up counts as online.
		boolean result = netInfo == null ? false : netInfo.isConnectedOrConnecting();

		return result;
	}
}
