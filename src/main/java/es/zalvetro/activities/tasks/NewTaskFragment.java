/*
 * Edits one task of the application's current project. onActivityCreated reads the task from the
 * launching intent's extras, or builds a blank one, and init resolves it against the project; a
 * new task is added to the project's task list straight away. Each control is then filled from the
 * task and wired to a listener. Date pickers, the day picker and the hours screen go through
 * setDisplayIni, setDisplayEnd and updateDisplayDays, which write into the task at once and set
 * dateChanged; the seek bar and milestone box also write at once. The options menu ends the edit:
 * done copies control values and pending application data into the task, while cancel removes a
 * new task or restores an existing one from original.
 */
package es.zalvetro.activities.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.zalvetro.ColorPicker;
import es.zalvetro.ZalvetroApplication;
import es.zalvetro.NumberPicker;
import es.zalvetro.activities.extend.EditTextExt;
import es.zalvetro.activities.tasks.dialogs.DatePickerFragment;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.zalvetro.model.ProjectCalendar;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment to manage the items of the new task activity
 * 
 */
public class NewTaskFragment extends Fragment implements View.OnClickListener,
    android.widget.SeekBar.OnSeekBarChangeListener {

  static final int startDateDialogId = 0;
  static final int endDateDialogId = 1;
  /**
   * Set when the matching date picker is opened, whether or not a date is then chosen, and cleared
   * again in onActivityCreated.
   */
  boolean startDateChanged;
  boolean endDateChanged;
  boolean durationChanged;
  /**
   * Set by setDisplayIni, setDisplayEnd and updateDisplayDays and cleared by init and by done;
   * when it is true, done runs recalcDates on the task list.
   */
  private boolean dateChanged;
  private EditTextExt txtName;
  private Button btnColor;
  private NumberPicker picker;
  private SeekBar sbProgress;
  private TextView txtComplete;
  private TextView txtFini;
  private TextView txtFfin;
  private Button btnHours;
  private Spinner spinner;

  private Button btnFini;
  private Button btnFfin;
  private CheckBox cbMileStone;
  private Task task;

  private String color;
  /** The task as the caller sent it; cancel puts back what the controls changed at once. */
  private Bundle original;

  private Project prj;
  /**
   * Duration and end-date text saved before milestone mode overwrites them, so unchecking the
   * milestone box can put them back.
   */
  int auxDuration;
  String auxEndDate;
  /**
   * Static, so once cleared it stays false for later fragments in the same process; the first
   * focus event only clears it instead of calling onKeyboardOpen.
   */
  public static boolean first = true;
  public static boolean fromGraph = false;

  /*
   * (non-Javadoc)
   * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
   * android.os.Bundle)
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.tasknew, container, false);

    return rootView;
  }

  /*
   * (non-Javadoc)
   * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
   */
  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    // Needed so onCreateOptionsMenu is called and the cancel and done items appear.
    setHasOptionsMenu(true);

    super.onActivityCreated(savedInstanceState);
    final View v = getView();

    Intent initIntent = getActivity().getIntent();
    // fromGraph is static, so it is read afresh for each editor: true keeps the task on cancel.
    fromGraph = initIntent.getExtras() != null && initIntent.getExtras().getBoolean("fromGraph");

    if (initIntent != null) {

      Bundle b = initIntent.getExtras();
      if (b == null) {
        // Id -1 marks the task as new, which init checks to fill in defaults and assign a real id.
        task = new Task(-1, "", false, "", 0, "", 0, 0, false);

      } else {
        task = Task.fromBundle(b);
        color = task.getColor();
        // Only the first bundle is kept, so a later pass cannot replace the snapshot that cancel
        // restores.
        if (original == null) {
          original = b;
        }
      }

    }
    // init runs before the extras are replaced because it may assign a new id and swap task for
    // the project's instance; the replaced extras then carry that id, so a later pass over the
    // same intent looks the task up instead of adding another.
    init();
    initIntent.replaceExtras(task.toBundle());
    // replaceExtras drops every previous extra, so the flag has to be put back.
    initIntent.putExtra("fromGraph", fromGraph);

    startDateChanged = false;
    endDateChanged = false;
    durationChanged = false;
    txtName = (EditTextExt) v.findViewById(R.id.task_new_name);
    txtName.setText(task.getName());

    txtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus && !first) {
          ((TaskTabsActivity) getActivity()).onKeyboardOpen();

        } else {
          first = false;
        }
      }
    });

    txtName.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        if (!TaskTabsActivity.isKeyboardOpen) {
          ((TaskTabsActivity) getActivity()).onKeyboardOpen();
        }
      }
    });

    // With no hardware keyboard the soft keyboard is forced open, and the done key on the name
    // field asks the activity to close it.
    if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

      txtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            ((TaskTabsActivity) getActivity()).onKeyboardClose();

          }
          // Returning false leaves the done action to the default editor handling as well.
          return false;
        }
      });

    }

    // Duration in days
    picker = (NumberPicker) v.findViewById(R.id.numberPicker1);
    // Duration is kept in whole days from 0 to 1000.
    picker.setMinValue(0);
    picker.setMaxValue(1000);
    picker.setmRepeatAccel(10);
    auxDuration = task.getDuration();

    picker.setValue(task.getDuration());
    picker.setOnValueChangeListener(new NumberPicker.ValueChangeListener() {
      @Override
      public void onNumberPickerValueChange(final NumberPicker pickerParam, final int value) {
        if (pickerParam == picker) {
          updateDisplayDays();
        }
      }

    });

    btnHours = (Button) v.findViewById(R.id.task_new_duration_hours);
    btnHours.setOnClickListener(this);

    // progress
    sbProgress = (SeekBar) v.findViewById(R.id.task_new_progress_seek);
    // The bar moves in steps of 5 percent, so a complete of 47 becomes position 9. The listener is
    // attached afterwards, so this call does not reach onProgressChanged and the task keeps 47.
    sbProgress.setProgress(task.getComplete() / 5);

    sbProgress.setOnSeekBarChangeListener(this);

    txtComplete = (TextView) v.findViewById(R.id.task_new_progress_lbl);
    String txtAux = getString(R.string.lbl_progress);
    // The label resource must contain a percent sign followed by at least one character: split
    // drops a trailing empty part, and partes[1] must exist. The value is placed where the sign
    // was.
    String[] partes = txtAux.split("\\%");
    txtAux = partes[0] + String.valueOf(task.getComplete()) + "%" + partes[1];
    txtComplete.setText(txtAux);

    // Spinner
    spinner = (Spinner) v.findViewById(R.id.task_new_prior);

    ArrayAdapter<CharSequence> adapter;
    // Priority chooses between two value arrays, and the same priority is used as the selection
    // index, so the chosen array needs at least priority + 1 entries.
    if (task.getPriority() <= 2) {
      adapter = ArrayAdapter.createFromResource(getActivity(), R.array.arr_prior_values, android.R.layout.simple_spinner_item);

    } else {
      adapter = ArrayAdapter.createFromResource(getActivity(), R.array.arr_prior_values_25, android.R.layout.simple_spinner_item);

    }

    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
    spinner.setSelection(task.getPriority());

    // start Date
    txtFini = (TextView) v.findViewById(R.id.task_new_startdate_lbl);
    txtFini.setText(DateUtil.getDateToShow(task.getStart()));
    // set button and its action
    btnFini = (Button) v.findViewById(R.id.btn_task_new_start);
    btnFini.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v1) {
        // Initialize a new DatePickerFragment with its
        // current date
        Calendar cal = DateUtil.stringToCalendar(task.getStart());

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        DatePickerFragment newFragment = new DatePickerFragment();

        newFragment.setArguments(args);
        newFragment.setCallback(startDateChangedListener);
        newFragment.show(getFragmentManager(), "datePicker");
        // Marked when the dialog is shown, before the user picks or dismisses it.
        startDateChanged = true;
      }
    });

    // end Date
    txtFfin = (TextView) v.findViewById(R.id.task_new_enddate_lbl);
    txtFfin.setText(DateUtil.getDateToShow(task.getEnd()));
    // Holds the displayed text rather than the stored date, matching what checkedMileStone writes
    // back into txtFfin.
    auxEndDate = txtFfin.getText().toString();
    // set button and its action
    btnFfin = (Button) v.findViewById(R.id.btn_task_new_end);
    btnFfin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Initialize a new DatePickerFragment with the
        // task start date
        Calendar cal = DateUtil.stringToCalendar(task.getStart());

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        DatePickerFragment newFragment = new DatePickerFragment();

        newFragment.setArguments(args);
        newFragment.setCallback(endDateChangedListener);
        newFragment.show(getFragmentManager(), "datePicker");
        endDateChanged = true;
      }
    });
    // CheckBox Milestone
    cbMileStone = (CheckBox) v.findViewById(R.id.task_new_milestone);
    cbMileStone.setChecked(task.isMeeting());
    // Called by hand because the box was checked before the listener existed; for a milestone it
    // saves the current duration and end text, then locks the controls.
    checkedMileStone(task.isMeeting());
    cbMileStone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        checkedMileStone(isChecked);
      }
    });

    // A color in the form #rrggbb is split into its hex pairs, so #ff8000 gives 255, 128 and 0;
    // any other length keeps the default 0, 0, 250.
    String strColor = task.getColor();
    red = 0;
    green = 0;
    blue = 250;
    if (strColor.length() == 7) {
      red = Integer.parseInt(strColor.substring(1, 3), 16);
      green = Integer.parseInt(strColor.substring(3, 5), 16);
      blue = Integer.parseInt(strColor.substring(5, 7), 16);
    }
    btnColor = (Button) v.findViewById(R.id.task_color);
    btnColor.setOnClickListener(this);
    btnColor.setBackgroundColor(Color.rgb(red, green, blue));

  }

  /**
   * Switches the duration and end date controls between milestone and normal task
   * @param isChecked whether the task is a milestone
   */
  private void checkedMileStone(final boolean isChecked) {
    if (isChecked) {
      // The current values are saved first, because milestone mode shows end equal to start and a
      // duration of 1.
      auxDuration = picker.getValue();
      auxEndDate = txtFfin.getText().toString();

      txtFfin.setText(txtFini.getText());
      picker.setValue(1);
      picker.setEnabled(false);
      txtFfin.setEnabled(false);
      btnFfin.setEnabled(false);
      task.setMeeting(true);
    } else {
      picker.setEnabled(true);
      picker.setVisibility(View.VISIBLE);
      txtFfin.setEnabled(true);
      btnFfin.setEnabled(true);
      picker.setValue(auxDuration);
      txtFfin.setText(auxEndDate);
      task.setMeeting(false);

    }
  }

  /**
   * Show the initial date of the task
   * @param year The year to show
   * @param month The month to show.
   * @param day The day of the month to show.
   */
  private void setDisplayIni(final int year, final int month, final int day) {
    // DatePicker months start at 0 and the stored format counts from 1, so monthOfYear 0 is stored
    // as month 1.
    String newStart = DateUtil.genDateStore(year, month + 1, day);
    task.setStart(newStart, prj, true, true, true);
    // The task recomputes its other dates from the new start, and the picker and both labels are
    // refreshed from the task rather than from the dialog values.
    picker.setValue(task.getDuration());
    txtFini.setText(DateUtil.getDateToShow(task.getStart()));
    txtFfin.setText(DateUtil.getDateToShow(task.getEnd()));
    dateChanged = true;

  }

  /**
   * Updates the end date based on the start date and the duration in days
   */
  private void updateDisplayDays() {
    int value = picker.getValue();
    // The task derives its end from its start and the new day count, using the project for the
    // calculation.
    task.setDuration(value, prj, true, true);
    txtFini.setText(DateUtil.getDateToShow(task.getStart()));
    txtFfin.setText(DateUtil.getDateToShow(task.getEnd()));
    dateChanged = true;
  }

  /**
   * Updates the task dates and duration from a selected end date
   * @param year The year to show.
   * @param month The month to show.
   * @param day The day of the month to show.
   */
  private void setDisplayEnd(final int year, final int month, final int day) {
    String newEnd = DateUtil.genDateStore(year, month + 1, day);
    // Picking an end date makes the task recompute its duration, which is then shown on the
    // picker.
    task.setEnd(newEnd, prj, true, true, false);
    picker.setValue(task.getDuration());
    txtFini.setText(DateUtil.getDateToShow(task.getStart()));
    txtFfin.setText(DateUtil.getDateToShow(task.getEnd()));
    dateChanged = true;

  }

  @Override
  public void onClick(final View v) {

    if (v == btnColor) {
      Intent iColor = new Intent(getActivity(), ColorPicker.class);

      iColor.putExtra("strColor", task.getColor());
      // Request code 2 means color and 1 means hours; onActivityResult tells the replies apart by
      // these codes.
      startActivityForResult(iColor, 2);
    } else if (v == btnHours) {
      Intent ih = new Intent(getActivity(), DaysByHours.class);
      startActivityForResult(ih, 1);

    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == 1) {
      // The hours screen returns the day count as its result code, and values below 1 are ignored,
      // including RESULT_CANCELED (0); a result of 3 sets the picker to 3 days.
      if (resultCode >= 1) {
        picker.setValue(resultCode);
        updateDisplayDays();
      }
    } else if (requestCode == 2) {

      // The chosen color is only kept in the color field and the button; it reaches the task when
      // done is pressed.
      if (resultCode == 1) {

        String strColor = data.getStringExtra("strColor");
        if (strColor.length() == 7) {
          red = Integer.parseInt(strColor.substring(1, 3), 16);
          green = Integer.parseInt(strColor.substring(3, 5), 16);
          blue = Integer.parseInt(strColor.substring(5, 7), 16);
        }
        btnColor.setBackgroundColor(Color.rgb(red, green, blue));
        color = strColor;

      }
    }
  }

  /**
   * Last parsed color components, shared by onActivityCreated and onActivityResult.
   */
  int red;
  int green;
  int blue;

  /**
   * After init this is the instance held in the project's task list.
   */
  public Task getTask() {

    return task;
  }

  public void setTask(final Task task) {

    this.task = task;
  }

  /**
   * Init fragment properties
   */
  private void init() {
    ZalvetroApplication app = (ZalvetroApplication) getActivity().getApplication();
    prj = app.getProject();

    // A project with no calendars gets a default one, so the task's date computations have a
    // calendar to use.
    if (prj.getNumCalendars() == 0) {
      List<ProjectCalendar> calendars = prj.getProjectCalendars().get_calendars();
      calendars.add(new ProjectCalendar());

    }

    // A new task starts today with duration 1, end equal to start, complete 0 and priority 1. It
    // takes the last id plus one (last id 12 gives 13) and joins the project list now, which is
    // what cancel later removes.
    if (task.getId() == -1) {
      task.setId(-1);
      Date date = new Date();
      String start = DateUtil.dateToStringStore(date);
      task.setStart(start);
      task.setDuration(1);
      task.setEnd(start);
      task.setComplete(0, prj);
      task.setPriority(1);
      task.setExpand(true);
      int id = prj.getTasks().getLastTaskId() + 1;
      task.setId(id);
      prj.getTasks().get_tasks().add(task);
      app.setLastTaskId(id);
      // The task list supplies the default color; anything that is not seven characters falls back
      // to #0000ff.
      color = prj.getTasks().getColor();
      if (color.length() != 7) {
        color = "#0000ff";
      }
      this.task.setColor(color);

    } else {
      // The bundle copy is replaced by the project's task with the same id, so edits land on the
      // object the project holds.
      this.task = app.getProject().getTasks().getTaskById(task.getId());

      app.setLastTaskId(this.task.getId());

    }
    dateChanged = false;

  }

  /*
   * (non-Javadoc)
   * @see
   * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
   */
  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    // Position times 5 is both shown and stored, so position 9 writes 45 into the task.
    String[] partes = getString(R.string.lbl_progress).split("\\%");
    String txt = partes[0] + String.valueOf(progress * 5) + "%" + partes[1];
    txtComplete.setText(txt);
    this.task.setComplete(progress * 5);

  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {

  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

    inflater.inflate(R.menu.menucanceldoneshort, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    String name;

    int id;
    String start;
    int duration;
    String end;
    int progress;
    int complete;
    int priority;
    ZalvetroApplication app;
    boolean expand;

    switch (item.getItemId()) {

      case R.id.menucanceldone_cancel:
        // Cancel removes the task from the project whenever it is still listed, together with
        // every connection that starts or ends at it and every allocation on it. This is skipped
        // for a task that was already in the project (fromGraph).
        if (!fromGraph) {
          // Removal runs only while the task is still listed, so cancelling a task that is not
          // there does nothing.
          if (prj.getTasks().getTaskList(true).contains(task)) {
            // remove connections
            List<Sucesor> connections = prj.getConnections();
            List<Sucesor> connToDelete = new ArrayList<Sucesor>();
            // Matches are collected first and removed afterwards, because removing from the list
            // while the for-each loop walks it would throw ConcurrentModificationException.
            for (Sucesor con : connections) {
              if (con.getStartTask() == task.getId() || con.getEndTask() == task.getId()) {
                connToDelete.add(con);

              }
            }
            connections.removeAll(connToDelete);
            // remove allocations
            List<Allocation> allocations = prj.getAllocations();
            List<Allocation> allocationsToDelete = new ArrayList<Allocation>();
            for (Allocation alloc : allocations) {
              if (alloc.getTask() == task.getId()) {
                allocationsToDelete.add(alloc);

              }

            }
            allocations.removeAll(allocationsToDelete);
            prj.getTasks().deleteTaskById(prj.getTasks().get_tasks(), task.getId());

          }

        } else {
          // An existing task takes back the progress, milestone and dates its controls changed.
          Task o = Task.fromBundle(original);
          task.setComplete(o.getComplete());
          task.setMeeting(o.isMeeting());
          task.setEnd(o.getEnd());
          task.setStart(o.getStart(), prj, true, true, false);
          task.setDuration(o.getDuration());
        }
        // The result carries the intent whose extras onActivityCreated replaced with the task's
        // bundle.
        getActivity().setResult(Activity.RESULT_CANCELED, getActivity().getIntent());
        txtName.hideKeyboard();
        getActivity().finish();
        break;

      case R.id.menucanceldone_done:

        name = txtName.getText().toString();
        // An empty name shows a dialog and breaks out, leaving the screen open without saving
        // anything.
        if (name == null || ("").equals(name)) {

          this.showDialogBoxOk(R.string.ttl_no_task_name, getActivity());
          break;
        }
        app = (ZalvetroApplication) getActivity().getApplication();

        id = task.getId();
        // Start and end are read back from the displayed labels and converted to the stored
        // format, so the labels are what gets saved.
        start = DateUtil.getDateToStore(txtFini.getText().toString());
        duration = picker.getValue();
        end = DateUtil.getDateToStore(txtFfin.getText().toString());

        progress = sbProgress.getProgress();
        // An untouched bar keeps a complete such as 47 that is no step of 5.
        complete = progress == task.getComplete() / 5 ? task.getComplete() : progress * 5;
        priority = spinner.getSelectedItemPosition();
        expand = true;

        task.setName(name);
        task.setStart(start);
        task.setDuration(duration);
        task.setEnd(end);
        task.setComplete(complete, prj);
        task.setMeeting(cbMileStone.isChecked());
        task.setPriority(priority);
        task.setExpand(expand);
        // only tasks without children take the selected color

        if (task.getChildren().size() == 0) {
          task.setColor(color);
        }
        if (id == -1) {
          id = prj.getTasks().getLastTaskId() + 1;
          task.setId(id);
          prj.getTasks().get_tasks().add(task);
          app.setLastTaskId(task.getId());
        }

        // Pending successors from the application get this task as their end, by id and name, and
        // are added to the project's connections; the list is cleared so the next editor does not
        // add them again.
        if (app.getAuxSucessors() != null) {
          for (Sucesor sucesor : app.getAuxSucessors()) {
            sucesor.setEndTask(id);
            sucesor.setEndTaskName(task.getName());

            prj.getConnections().add(sucesor);

          }
          app.getAuxSucessors().clear();
        }

        // The application's last note replaces the task's first note, or becomes it if the task
        // has none; an empty note removes the first note.
        if (!("").equals(app.getLastNote())) {
          if (task.getNotes().size() == 0) {
            task.getNotes().add(app.getLastNote());
          } else {
            task.getNotes().set(0, app.getLastNote());

          }
        } else {
          if (task.getNotes().size() > 0) {
            task.getNotes().remove(0);

          }

        }

        if (app.isAuxManualCostFlag()) {
          task.setCostManual(true);
          task.setCostManualValue(app.getAuxManualCost());

        } else {
          task.setCostManual(false);
          task.setCostManualValue(0.0);

        }

        // The shared note and manual-cost flag are reset so the next task editor starts without
        // them.
        app.setAuxManualCostFlag(false);
        app.setLastNote("");

        if (dateChanged) {
          this.dateChanged = false;
          prj.getTasks().recalcDates(task, prj);

        }

        // When this activity has a parent, the result is set on the parent instead.
        if (getActivity().getParent() == null) {
          getActivity().setResult(Activity.RESULT_FIRST_USER, getActivity().getIntent());

        } else {
          getActivity().getParent().setResult(Activity.RESULT_FIRST_USER, getActivity().getIntent());

        }
        txtName.hideKeyboard();
        getActivity().finish();
        break;

      default:
        break;
    }

    // Every item, including unknown ones, is reported as handled.
    return true;

  }

  /**
   * Shows the message as a short toast centred on the screen.
   */
  private boolean showDialogBoxOk(final int msg) {

    String text = this.getString(msg);
    Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);

    toast.setGravity(Gravity.CENTER, 0, 0);

    toast.show();

    return true;

  }

  /**
   * Shows the message in an alert titled for tasks; its OK button does nothing beyond closing the
   * dialog.
   */
  private void showDialogBoxOk(final int msg, final Context ctx) {

    AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
    dialog.setTitle(R.string.ttl_dialog_task);
    dialog.setMessage(msg);

    dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {

      }
    });

    dialog.show();

  }

  /**
   * Listener for the start date selection of the task
   */
  DatePickerDialog.OnDateSetListener startDateChangedListener = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

      setDisplayIni(year, monthOfYear, dayOfMonth);

    }
  };

  /**
   * Passed to the date picker opened by the end button; the chosen date goes to setDisplayEnd,
   * which recomputes the duration.
   */
  DatePickerDialog.OnDateSetListener endDateChangedListener = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

      setDisplayEnd(year, monthOfYear, dayOfMonth);

    }
  };

}
