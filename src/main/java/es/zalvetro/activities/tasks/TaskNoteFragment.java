/*
 * Edits the first note of the task whose id the application last stored, as one page of the task
 * tabs. The note is read from the task when the view is set up and each time the page becomes
 * visible. The text goes back to the application through setLastNote when the field loses focus,
 * the page is hidden, the clock button stamps it, or the fragment is destroyed. Focus changes and
 * taps on the field call the hosting TaskTabsActivity to move its window for the keyboard.
 */
package es.zalvetro.activities.tasks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.extend.EditTextExt;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.Date;

public class TaskNoteFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

	private EditTextExt txtNote;
	private Button btnClock;
	ZalvetroApplication app = null;

	boolean fromGraph;
	/**
	 * Task found by the application's last task id; it stays unset when that id is negative, no
	 * project is loaded or no task matches.
	 */
	Task t;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.tasknote, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		app = (ZalvetroApplication) this.getActivity().getApplication();

		this.fromGraph = false;
		if (this.getActivity().getIntent().getExtras() != null) {
			this.fromGraph = this.getActivity().getIntent().getExtras().getBoolean("fromGraph");
		}

		String note = "";
		int taskId = app.getLastTaskId();
		if (taskId >= 0) {
			if (app.getProject() != null) {
				t = app.getProject().getTasks().getTaskById(taskId);
				if (t != null) {
					// A missing note list is replaced by an empty one so the size check can run;
					// only entry 0 is ever shown.
					if (t.getNotes() == null) {
						t.setNotes(new ArrayList<String>());
					}
					if (t.getNotes().size() > 0) {
						note = t.getNotes().get(0);
					}
				}
			}
		}

		txtNote = (EditTextExt) v.findViewById(R.id.txt_note);
		txtNote.setOnFocusChangeListener(this);
		txtNote.setOnClickListener(this);
		txtNote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					((TaskTabsActivity) getActivity()).onKeyboardClose();
				}
				// Returning false leaves the Done action to its default handling after the window
				// has been recentred.
				return false;
			}
		});

		btnClock = (Button) v.findViewById(R.id.btn_task_note_colck);
		btnClock.setOnClickListener(this);

		// An empty note leaves the field's current text untouched rather than clearing it.
		if (!"".equals(note)) {
			txtNote.setText(note);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		String note = "";
		if (isVisibleToUser) {
			app = (ZalvetroApplication) this.getActivity().getApplication();

			int taskId = app.getLastTaskId();
			if (taskId >= 0) {
				if (app.getProject() != null) {
					t = app.getProject().getTasks().getTaskById(taskId);
					if (t != null) {
						if (t.getNotes() == null) {
							t.setNotes(new ArrayList<String>());
						}
						if (t.getNotes().size() > 0) {
							note = t.getNotes().get(0);
						}
					}
				}
			}

			// txtNote is still null if the pager makes the page visible before onActivityCreated
			// has run.
			if (!"".equals(note) && txtNote != null) {
				txtNote.setText(note);
			}
		} else {
			// A hidden page can be reported before its view or app exists, hence the null checks;
			// an emptied field is not saved here, only on focus loss or destroy.
			if (txtNote != null && app != null && txtNote.getText() != null
					&& !"".equals(txtNote.getText().toString())) {
				app.setLastNote(txtNote.getText().toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnClock) {
			String txt = txtNote.getText().toString();
			// Appends the current date and time plus a newline to the end of the text, so repeated
			// taps stack one stamp per line.
			txt = txt + DateUtil.dateTimeToStringShow(new Date()) + "\n";
			txtNote.setText(txt);
			app.setLastNote(txt);
		}
		TaskTabsActivity activity = (TaskTabsActivity) getActivity();
		// A tap on the field moves the window for the keyboard even when the field already has
		// focus and no focus change fires.
		if (v == txtNote) {
			activity.onKeyboardOpen();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the final text so the application keeps it after the page is torn down.
		app.setLastNote(txtNote.getText().toString());
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		TaskTabsActivity activity = (TaskTabsActivity) getActivity();
		if (!hasFocus && v == txtNote) {
			app.setLastNote(txtNote.getText().toString());
			activity.onKeyboardClose();
		}else if(hasFocus){
			((EditTextExt)v).showKeyboard();
			activity.onKeyboardOpen();
		}
	}

	private boolean showDialogBoxOk(int msg) {
		String text = getString(msg);
		Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return true;
	}
}
