/*
 * Builds the task editor around one Task object that lives in the application's project. init
 * makes sure the project has a calendar, resolves or creates the task, and stores its id on the
 * application; onDestroy resets that id to -1. The duration picker, date dialogs and milestone
 * checkbox keep the start, end and duration in step through the Task setters that take the
 * project. The hours converter (request 1) and the color picker (request 2) report back through
 * onActivityResult. Done copies the widgets into the task, attaches pending successors and the
 * pending note held by the application, and recalculates dates if any date or duration changed.
 */
package es.zalvetro.activities.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.zalvetro.ColorPicker;
import es.zalvetro.ZalvetroApplication;
import es.zalvetro.NumberPicker;
import es.zalvetro.model.Project;
import es.zalvetro.model.ProjectCalendar;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Edits one task. An intent without extras means a new task; otherwise the project's task with the
 * bundle's id is edited. Done writes the fields back into the project. Cancel removes a new task
 * from the list.
 */
public class NewTaskActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private Button btnFini;
	private Button btnFfin;
	private EditText txtName;
	private TextView txtFini;
	private TextView txtFfin;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int startDateDialogId = 0;
	static final int endDateDialogId = 1;
	private Task task;
	boolean durationChanged;
	private NumberPicker picker;
	private CheckBox cbMileStone;
	private Spinner spinner;
	/**
	 * auxDuration and auxEndDate hold the duration and end date from before the milestone box was
	 * checked, so unchecking it can restore them.
	 */
	int auxDuration;
	String auxEndDate;
	private SeekBar sbProgress;
	private TextView txtComplete;
	boolean startDateChanged;
	boolean endDateChanged;
	private Button btnColor;
	private Button btnHours;
	/**
	 * Written to the task on Done, and only for a task without children. It comes from the
	 * existing task, from the project's tasks for a new one, or from the color picker.
	 */
	private String color;
	int red;
	int green;
	int blue;	
    private Project prj;
    /**
     * Set by any start, end or duration change; Done recalculates dates only when it is true.
     */
    private boolean dateChanged;

    private void init(Task pTask) {

    	task=pTask;
    	
		ZalvetroApplication app=(ZalvetroApplication)getApplication();
		this.prj=app.getProject();

    	
		// Makes sure there is at least one calendar, because the Task setters that take the
		// project are used later.
		if (this.prj.getNumCalendars()==0) {
			this.prj.getProjectCalendars().add(new ProjectCalendar());
		}
    	
	    // A new task starts today with a duration of 1 and end equal to start. It joins the list
	    // at once with the next id, so a last id of 7 gives 8.
	    if (task.getId()==-1) {
			task = new Task();
				
			task.setId(-1);
			
			Date date = new Date();
			String start=DateUtil.dateToStringStore(date);
			task.setStart(start);
			task.setDuration(1);
			task.setEnd(start);
			
			task.setComplete(0,this.prj);
			task.setPriority(1);
			task.setExpand(true);
			
			int id=this.prj.getTasks().getLastTaskId()+1;
			task.setId(id);
			(this.prj.getTasks().get_tasks()).add(task);
			
			color = this.prj.getTasks().getColor();
			
		} else {
			// Edits go to the project's own task, which Done keeps under its id.
			task = this.prj.getTasks().getTaskById(task.getId());
		}
		//store reference to this task id
		app.setLastTaskId(task.getId());
		dateChanged=false;

	}

	/**
	 * Pairs with init: while the editor lives, the application holds this task's id, and
	 * afterwards it holds -1.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//restore id of last task id
		ZalvetroApplication app=(ZalvetroApplication)getApplication();
		app.setLastTaskId(-1);
		
		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasknew);
        Intent iIntent = getIntent();
        if (iIntent!= null) {        
        	Bundle b = iIntent.getExtras();
        	// A placeholder with id -1 that init replaces with a fresh task.
        	if (b == null) {
        		//new task
        		task = new Task(-1,"",false,"",0,"",0,0,false);
        	} else {
        		task=Task.fromBundle(b); 
        		color=task.getColor();
        	}
        }

        init(task);
        
    	startDateChanged=false;
    	endDateChanged=false;
    	durationChanged=false;

    	txtName=(EditText) findViewById(R.id.task_new_name);
    	txtName.setText(task.getName());

    	picker=(NumberPicker) findViewById(R.id.numberPicker1);
    	picker.setMinValue(0);
    	picker.setMaxValue(1000);
    	picker.setmRepeatAccel(10);
    	auxDuration=task.getDuration();
    	picker.setValue(task.getDuration());
    	
    	picker.setOnValueChangeListener(new NumberPicker.ValueChangeListener() {
    		public void onNumberPickerValueChange(NumberPicker picker, int newVal) {
    			if (picker==NewTaskActivity.this.picker) {
    				updateDisplayDays();
    			}
    		}
    	});
    	
    	btnHours=(Button) findViewById(R.id.task_new_duration_hours);
    	btnHours.setOnClickListener(this);
    	
		sbProgress=(SeekBar) findViewById(R.id.task_new_progress_seek);
    	// The bar moves in steps of 5%: 45% complete shows as position 9, and Done multiplies back
    	// by 5.
    	sbProgress.setProgress(task.getComplete()/5);
    	sbProgress.setOnSeekBarChangeListener(this);

		txtComplete=(TextView)findViewById(R.id.task_new_progress_lbl);
		String txtAux=getString(R.string.lbl_progress);
		// The percent value goes where the label's first '%' stands, so "Progress % done" with 40
		// gives "Progress 40% done".
		String[] partes=txtAux.split("\\%");
		txtAux=partes[0] + String.valueOf(task.getComplete())+"%" + partes[1];
		txtComplete.setText(txtAux);    	
		
		spinner = (Spinner)findViewById(R.id.task_new_prior);
		ArrayAdapter adapter;
		// Priorities up to 2 use one value list and higher ones use the other. The priority itself
		// is the selected index, and Done stores the selected index back as the priority.
		if (task.getPriority()<=2) {
		    adapter = ArrayAdapter.createFromResource(
		    			this, R.array.arr_prior_values, android.R.layout.simple_spinner_item);
		} else {
		    adapter = ArrayAdapter.createFromResource(
	    			this, R.array.arr_prior_values_25, android.R.layout.simple_spinner_item);		
		}
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    spinner.setSelection(task.getPriority());
		
    	txtFini=(TextView)findViewById(R.id.task_new_startdate_lbl);
    	txtFini.setText(DateUtil.getDateToShow(task.getStart()));
    	btnFini=(Button) findViewById(R.id.btn_task_new_start);
    	btnFini.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(startDateDialogId);
				startDateChanged=true;
			}
		});
    	
    	txtFfin=(TextView)findViewById(R.id.task_new_enddate_lbl);
    	txtFfin.setText(DateUtil.getDateToShow(task.getEnd()));
    	// Seeds the saved end date so that unchecking the milestone restores the original end.
    	auxEndDate=txtFfin.getText().toString();
    	btnFfin=(Button) findViewById(R.id.btn_task_new_end);
    	btnFfin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(endDateDialogId);
				endDateChanged=true;
			}
		});    	
    	
    	cbMileStone = (CheckBox) findViewById(R.id.task_new_milestone);
    	cbMileStone.setChecked(task.isMeeting());
    	// Run once at start so the end controls match the stored milestone flag before any change.
    	checkedMileStone(task.isMeeting());
    	
    	cbMileStone.setOnCheckedChangeListener (new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedMileStone(isChecked);
			}
		});

    	//COLOR
		String strColor = task.getColor();
		red=0; green=0; blue=250;
		// Only a seven-character "#RRGGBB" string is parsed: "#FF8000" gives 255, 128, 0. Any
		// other string keeps the default 0, 0, 250.
		if (strColor.length()==7) {
			red=Integer.parseInt(strColor.substring(1, 3), 16);
			green=Integer.parseInt(strColor.substring(3, 5), 16);
			blue=Integer.parseInt(strColor.substring(5, 7), 16);
		}  	
    	
    	btnColor=(Button) findViewById(R.id.task_color);
    	btnColor.setOnClickListener(this);
    	btnColor.setBackgroundColor(Color.rgb(red,green,blue));
    	
    	task.getId();
    	// Opens the Cancel/Done menu right away.
    	openOptionsMenu();
    	
    }    
    
	/**
	 * Checking the box saves the current duration and end, sets end to start and duration to 1,
	 * and locks the end controls. Unchecking it unlocks them and restores the saved values.
	 */
	private void checkedMileStone(boolean isChecked) {
		if (isChecked) {
			//RETRIEVE CURRENT VALUE FOR DURATION AND END DATE
			auxDuration=picker.getValue();
			auxEndDate=txtFfin.getText().toString();			
			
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
	 * DatePicker months are zero-based, so March arrives as 2 and is stored as 3. The task works
	 * out the new dates with the project, and the picker and both labels are then refreshed from
	 * it.
	 */
	private void setDisplayIni(int year, int month, int day) {
		String newStart=DateUtil.genDateStore(year, month+1, day);	
		task.setStart(newStart,prj,true,true,true);
		picker.setValue(task.getDuration());

		txtFini.setText(DateUtil.getDateToShow(task.getStart()));
		txtFfin.setText(DateUtil.getDateToShow(task.getEnd()));
		
		dateChanged=true;
	}

	/**
	 * Sets the duration on the task, which moves its dates through the project, then shows the
	 * resulting start and end.
	 */
	private void updateDisplayDays() {
		int duration = picker.getValue();
		task.setDuration(duration,prj,true,true);
		txtFini.setText(DateUtil.getDateToShow(task.getStart()));
		txtFfin.setText(DateUtil.getDateToShow(task.getEnd()));
		
		dateChanged=true;
	}	
	
	/**
	 * Same flow as setDisplayIni, but the end date is set and the duration is then read back from
	 * the task.
	 */
	private void setDisplayEnd(int year, int month, int day) {
		String newEnd=DateUtil.genDateStore(year, month+1, day);	
		task.setEnd(newEnd,prj,true,true,false);
		picker.setValue(task.getDuration());

		txtFini.setText(DateUtil.getDateToShow(task.getStart()));
		txtFfin.setText(DateUtil.getDateToShow(task.getEnd()));
		
		dateChanged=true;
	}	
    
	private DatePickerDialog.OnDateSetListener mIniDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int pYear, int monthOfYear, int dayOfMonth) {
			setDisplayIni(pYear, monthOfYear, dayOfMonth);
		}
	};	
    
	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int pYear, int monthOfYear, int dayOfMonth) {
			setDisplayEnd(pYear, monthOfYear, dayOfMonth);
		}
	};	
	
	/**
	 * Managed dialogs are created only on the first showDialog for each id. The date shown when a
	 * dialog first opens is the task's start or end at that moment. Calendar months and
	 * DatePickerDialog months are both zero-based, so no shift is needed here.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dpd= null;
        int year;
        int month;
        int day;
        Calendar cal;
        switch (id) {
        case startDateDialogId:
        	cal=DateUtil.stringToCalendar(task.getStart());
        	year = cal.get(Calendar.YEAR);
        	month = cal.get(Calendar.MONTH);
        	day = cal.get(Calendar.DAY_OF_MONTH);        	
        	dpd = new DatePickerDialog(this, mIniDateSetListener, year, month, day);
        	break;
        case endDateDialogId:
        	cal=DateUtil.stringToCalendar(task.getEnd());
        	year = cal.get(Calendar.YEAR);
        	month = cal.get(Calendar.MONTH);
        	day = cal.get(Calendar.DAY_OF_MONTH);        	
        	dpd = new DatePickerDialog(this, mEndDateSetListener, year, month, day);
        	break;
        }
        return dpd;
    }

	/**
	 * Request codes 1 and 2 are matched in onActivityResult. Any click here also replaces the task
	 * id stored on the application with 0.
	 */
	public void onClick(View v) {
		if (v==btnColor) {
			Intent iColor = new Intent(this, ColorPicker.class);
			iColor.putExtra("strColor", task.getColor());
			startActivityForResult(iColor,2);
		} else if (v==btnHours) {
			Intent ih = new Intent(this, DaysByHours.class);
	    	startActivityForResult(ih,1);			
		}
		ZalvetroApplication app = (ZalvetroApplication)getApplication();
        app.setLastTaskId(0);    			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menucanceldoneshort, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menucanceldone_cancel:
			// A new task (the intent gave no id, or -1) is already in the list from init, so Cancel
			// takes it out again. An existing task stays.
			if (getIntent().getIntExtra("id", -1) == -1) {
				this.prj.getTasks().deleteTaskById(this.prj.getTasks().get_tasks(),task.getId());
			}
			this.setResult(Activity.RESULT_CANCELED, this.getIntent());
			finish();
			break;			
		case R.id.menucanceldone_done:
			//recoger campos de tarea
		    String name=txtName.getText().toString();

		    // An empty name keeps the editor open and shows a dialog instead of saving.
		    if ((name!=null) && (!"".equals(name))) {
				ZalvetroApplication app=(ZalvetroApplication)getApplication();
				int id=task.getId();
				
				String start=txtFini.getText().toString();
				start=DateUtil.getDateToStore(start);
				int duration = picker.getValue() ; 
				String end=txtFfin.getText().toString();
				end=DateUtil.getDateToStore(end);
				// Turns the 0–20 bar position back into a percentage from 0 to 100.
				int complete=sbProgress.getProgress()*5;
				int priority=spinner.getSelectedItemPosition();
				boolean expand=true;
				
				task.setName(name);
				task.setStart(start);
				task.setDuration(duration);
				task.setEnd(end);
				task.setComplete(complete,app.getProject());
				task.setMeeting(cbMileStone.isChecked());
				task.setPriority(priority);
				task.setExpand(expand);
				
				// Tasks with children keep their existing color.
				if (task.getChildren().size()==0) {
					task.setColor(color);
				}
				
				if (id==-1) {
					//new task is added to the end of the list of tasks
					id=app.getProject().getTasks().getLastTaskId()+1;
					task.setId(id);
					(app.getProject().getTasks().get_tasks()).add(task);						
					//updates last task id
					app.setLastTaskId(task.getId());
				}
				
				//connect sucessors defined on the auxSucessors vector in app to this one, as Sucessors are attached to a task by Task Id
				if (app.getAuxSucessors()!=null) {
					for (Sucesor s:app.getAuxSucessors()) {
						s.setEndTask(id);
						s.setEndTaskName(task.getName());
						app.getProject().getConnections().add(s);
					}
					//vacía la estructura auxiliar de sucessors
					app.getAuxSucessors().clear();
				}				
								
				// A pending note in the application becomes the task's first note, replacing any
				// existing one. An empty pending note removes the first note. Either way the
				// pending note is then cleared.
				if (!("").equals(app.getLastNote())) {
					//hay una nota asociada
					if (task.getNotes().size()==0) {
						task.getNotes().add(app.getLastNote());
					} else {
						task.getNotes().set(0, app.getLastNote());
					}
				} else {
					if (task.getNotes().size()>0) {
						task.getNotes().remove(0);
					}
				}
				app.setLastNote("");

				
				//recalcular fechas en lugar de fijar la fecha fin
		        if (dateChanged) {
		        	dateChanged=false;
			    	app.getProject().getTasks().recalcDates(task,app.getProject());
		        }
		        
		    	if (getParent()==null) {
					//sets result for this tab
			    	this.setResult(Activity.RESULT_FIRST_USER, this.getIntent());
		    	} else {
		    		//sets result for the parent of this tab
		    		this.getParent().setResult(Activity.RESULT_FIRST_USER, this.getIntent());
		    	}
		    	
				finish();
		    } else {
		    	//show dialog msg
		    	showDialogBoxOk(R.string.ttl_no_task_name,NewTaskActivity.this);
		    }

			break;			
		}		
		return true;
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==1) {
			//duration in days returned; below 1 (back, 0, or cancel, -1) the duration stays
			if (resultCode>=1) {
				picker.setValue(resultCode);
				updateDisplayDays();
			}
		} else if (requestCode==2) {
			//color selected
			if (resultCode==1) {
				String strColor = data.getStringExtra("strColor");
				if (strColor.length()==7) {
					red=Integer.parseInt(strColor.substring(1, 3), 16);
					green=Integer.parseInt(strColor.substring(3, 5), 16);
					blue=Integer.parseInt(strColor.substring(5, 7), 16);
				}
				btnColor.setBackgroundColor(Color.rgb(red,green,blue));
				color=strColor;
			}
		}
	}

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * Modal message with a single OK button that only closes it.
     */
    private void showDialogBoxOk(int msg, Context ctx) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(R.string.ttl_dialog_task);
		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog.show();		
    }
    
	/**
	 * Each move updates the label and writes the percentage to the task at once; Done writes it
	 * again, this time with the project.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		String[] partes=getString(R.string.lbl_progress).split("\\%");
		String txt=partes[0] + String.valueOf(progress*5)+"%" + partes[1];
		txtComplete.setText(txt);
		task.setComplete(progress*5);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Back does not close the editor; it only shows a centered toast, and leaving goes through the
	 * Cancel or Done menu.
	 */
	@Override
	public void onBackPressed() {
		showDialogBoxOk(R.string.msg_close_on_main_tab);
		return;
	}
	
	/**
	 * Toast form of the message, used by onBackPressed; it always returns true.
	 */
	private boolean showDialogBoxOk(int msg) {
		String text = getString(msg);
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return true;
	}	
	
}
