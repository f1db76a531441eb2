/*
 * Lets the user insert a copy of a stored template's task tree into the current project, before or
 * after a chosen task. onCreate fills a template spinner and a task spinner. Each selection or
 * radio change recomputes formDate, the start date of the inserted block, from the chosen task's
 * start or end. On Done, explodeTemplate clones the selected template and gives each copied task a
 * fresh id from the project's next id. It scales each task's start offset and duration by the
 * ratio of the picked weight to the template's own weight, rewires the copied connections to the
 * new ids and inserts the copy beside the chosen task. With no templates the screen only offers
 * going back.
 */
package es.zalvetro.activities.template;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.NumberPickerFloat;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.model.Template;
import es.zalvetro.util.DateUtil;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Activity para aplicar plantillas */

public class ApplyTemplate extends Activity {

	ZalvetroApplication app;

	Spinner spTask;
	Spinner spTemplate;
	String[] tasks;
	String[] items;
	int [] ids;
	Button btnDate;

	RadioButton rbBefore;
	RadioButton rbAfter;
	TextView tvWeiOrig;

	NumberPickerFloat wei;
	/**
	 * Stays true only when at least one template exists. onCreateOptionsMenu offers Done only
	 * then, so explodeTemplate, which reads app.getTemplates().get(templatePos), is reachable only
	 * with templates.
	 */
	boolean enabled = true;

	/**
	 * Id of the reference task. -1 means none was passed, and the copy is then appended to the end
	 * of the top-level task list.
	 */
	int taskId;
	/**
	 * Duration of the selected template's root task, used to move formDate back far enough that
	 * the copy ends before the reference task.
	 */
	int duration;
	Date formDate;			//Objeto seleccionado por el DateTimePicker

	int templatePos;

	/**
	 * Next id to hand out while the copied tree is renumbered. It is seeded from getNewTaskId when
	 * Done is pressed and increased after each task.
	 */
	int lastId;			//Last ID de tarea
	float density;
	/**
	 * Maps each task id inside the template to the new id it got in explode, so updateSucIds can
	 * rewrite the copied connections.
	 */
	Map<Integer, Integer> assoc = new HashMap<Integer, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metrics); 
        density = metrics.density;  

        // On large or bigger screens the activity floats as a dimmed window of 550 by 350 dp. With
        // density 2.0 that is 1100 by 700 pixels.
        if (ScreenUtil.getScreenSize(this)>=Configuration.SCREENLAYOUT_SIZE_LARGE) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            params.dimAmount = 0.1f; // dim amount range 0.0f to 1.0f
            getWindow().setAttributes(params);

            getWindow().setLayout((int) (550 * density), (int) (350 * density)); 
        }

        setContentView(R.layout.templateapply);

        taskId = -1;
        templatePos = 0;	//Esta variable guarda la plantilla de seleccionada en el spinner
        formDate = new Date();

        Intent prev = getIntent();
        if (prev != null){
        	Bundle b = prev.getExtras();
        	if (null != b) {
        		// getInt gives 0 when the key is absent, so extras without taskId select task id 0
        		// instead of keeping -1.
        		taskId = b.getInt("taskId");
        	}
        }

        app = ((ZalvetroApplication)this.getApplication());
        if (app.getTemplates().size()>0) {
            // Seeds duration from template 0 because templatePos starts at 0, which matches the
            // spinner's first row before any selection callback arrives.
            duration = app.getTemplates().get(0).getTask().getDuration();

            int numTemplates = app.getTemplates().size();

            // The arrays are sized by getTaskNames() but filled from getTaskList(true), so both
            // must report the same number of tasks. Row i of the task spinner maps to ids[i].
            int numTasks = app.getProject().getTaskNames().size();
            tasks = new String[numTasks];
            ids = new int[numTasks];

            int idx = 0;
            for (Task t : app.getProject().getTasks().getTaskList(true)) {
                tasks[idx] = t.getName();
                ids[idx] = t.getId();
                idx++;
            }

            spTemplate = (Spinner) findViewById(R.id.tpt_insert_template);         		
            items = new String[numTemplates];

            int i;
            for (i=0; i<numTemplates; i++) {
                items[i] = app.getTemplates().get(i).getName();
            }

            ArrayAdapter<CharSequence> tptAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, items);
            spTemplate.setAdapter(tptAdapter);        	
            spTemplate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // This listener and the ones below read rbBefore, btnDate and tvWeiOrig, which are
                // assigned further down in onCreate. They depend on the spinner callbacks arriving
                // after onCreate has set those fields.
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long row) {

                    // Obtenemos la duracion
                    duration = app.getTemplates().get(pos).getTask().getDuration();

                    // Obtenemos el peso de la tarea creada con el template
                    float weig = app.getTemplates().get(pos).getWeight();
                    String strWei = getString(R.string.lbl_tpt_wei);
                    // Shows the template's stored weight so the user can pick the new weight in
                    // wei relative to it. explode scales by wei divided by this value.
                    strWei += ". Original: " + weig;
                    tvWeiOrig.setText(strWei);

                    templatePos = pos;

                    if (taskId>=0) {
                        Task t = app.getProject().getTasks().getTaskById(taskId);
                        // Before places the block so it ends the day before the reference task:
                        // start minus duration minus 1. A task starting on day 10 with duration 5
                        // gives day 4. After starts the block the day after the reference task's
                        // end, so an end on day 20 gives day 21.
                        if (rbBefore.isChecked()) {
                            formDate = DateUtil.stringToDate(t.getStart());
                            formDate = DateUtil.dateAddDays(formDate,0-duration-1);
                        } else {
                            formDate = DateUtil.stringToDate(t.getEnd());
                            formDate = DateUtil.dateAddDays(formDate,1);
                        }
                    }
                    btnDate.setText(DateUtil.dateToStringShow(formDate));
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            rbBefore = (RadioButton) findViewById(R.id.tpt_insert_before);
            rbBefore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Task t = app.getProject().getTasks().getTaskById(taskId);
                    // Both radio listeners fire when the choice flips, one with true and one with
                    // false. Each maps its flag to the same before/after rule, so the date comes
                    // out the same whichever runs last. If getTaskById returns null, the date is
                    // left unchanged.
                    if (t!=null) {
                        //Recalculamos la fecha
                        if (isChecked) {
                            //El evento indica que el usuario marca 'antes'
                            //Pone la fecha al comienzo de la tarea
                            formDate = DateUtil.stringToDate(t.getStart());
                            formDate = DateUtil.dateAddDays(formDate,0-duration-1);
                        } else {
                            //El evento indica que el usuario marca 'despues'
                            //Pone la fecha al fin de la tarea
                            formDate = DateUtil.stringToDate(t.getEnd());
                            formDate = DateUtil.dateAddDays(formDate,1);
                        }
                        btnDate.setText(DateUtil.dateToStringShow(formDate));
                    }
                }
            });
            rbAfter = (RadioButton) findViewById(R.id.tpt_insert_after);
            rbAfter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Task t = app.getProject().getTasks().getTaskById(taskId);
                    if (t!=null) {
                        //Recalculamos la fecha
                        if (!isChecked) {
                            //El evento indica que el usuario marca 'antes'
                            //Pone la fecha al comienzo de la tarea
                            formDate = DateUtil.stringToDate(t.getStart());
                            formDate = DateUtil.dateAddDays(formDate,0-duration-1);
                        } else {
                            //El evento indica que el usuario marca 'despues'
                            //Pone la fecha al fin de la tarea
                            formDate = DateUtil.stringToDate(t.getEnd());
                            formDate = DateUtil.dateAddDays(formDate,1);
                        }
                        btnDate.setText(DateUtil.dateToStringShow(formDate));
                    }
                }
            });

            spTask = (Spinner) findViewById(R.id.tpt_insert_task);
            ArrayAdapter<CharSequence> taskAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, tasks);
            spTask.setAdapter(taskAdapter);        	
            spTask.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long row) {
                    // Obtenemos el id
                    taskId = ids[pos];
                    // Obtenemos la tarea sobre la que se aplica la plantilla
                    Task t = app.getProject().getTasks().getTaskById(taskId);
                    if (rbBefore.isChecked()) {
                        formDate = DateUtil.stringToDate(t.getStart());
                        formDate = DateUtil.dateAddDays(formDate,0-duration-1);
                    } else {
                        formDate = DateUtil.stringToDate(t.getEnd());
                        formDate = DateUtil.dateAddDays(formDate,1);
                    }
                    btnDate.setText(DateUtil.dateToStringShow(formDate));
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            if (taskId>=0) {
                int position = 0;
                Task t = app.getProject().getTasks().getTaskById(taskId);
                for (i=0; i<numTasks; i++) {
                    // Finds the spinner row by a case-insensitive name match, and the first match
                    // wins. setSelection then fires the task listener, which sets taskId to that
                    // row's id. With duplicate names the reference can therefore move to an
                    // earlier task with the same name.
                    if (tasks[i].equalsIgnoreCase(t.getName())) {
                        position = i;
                        if (rbBefore.isChecked()) {
                            formDate = DateUtil.stringToDate(t.getStart());
                            formDate = DateUtil.dateAddDays(formDate,0-duration-1);

                        } else {
                            formDate = DateUtil.stringToDate(t.getEnd());
                            formDate = DateUtil.dateAddDays(formDate,1);
                        }
                        break;

                    }
                }
                spTask.setSelection(position);
            }

            btnDate = (Button) findViewById(R.id.tpt_insert_date);
            btnDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// showDialog(0) calls onCreateDialog only the first time for this id and
                	// reuses that dialog afterwards, so the picker opens on the formDate from the
                	// first opening.
                	showDialog(0);
                }
            });        	                        
            btnDate.setText(DateUtil.dateToStringShow(formDate));

            tvWeiOrig = (TextView) findViewById(R.id.tpt_insert_wei_orig);
            String strWei = getString(R.string.lbl_tpt_wei);
            strWei += ". Original: " + app.getTemplates().get(templatePos).getWeight();
            tvWeiOrig.setText(strWei);

            wei = (NumberPickerFloat) findViewById(R.id.tpt_insert_wei);  
            wei.setValue(1.0f);

            getActionBar().setDisplayHomeAsUpEnabled(true);  
            getActionBar().setIcon(R.drawable.n_templates);
            getActionBar().setTitle(R.string.lbl_template_insert);

        } else {
            enabled = false;
        }


    }

    private DatePickerDialog.OnDateSetListener mIniDateSetListener = 
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int pYear, 
                        int monthOfYear, int dayOfMonth) {
                    // getInstance starts from the current moment, so only year, month and day are
                    // replaced and the time of day stays as now.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.YEAR, pYear);
                                        		
                    formDate = cal.getTime();
                	btnDate.setText(DateUtil.dateToStringShow(formDate));
            }
        };

        @Override
        protected Dialog onCreateDialog(int id) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(formDate);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);			
            Dialog dlg = new DatePickerDialog(this, mIniDateSetListener, year, month, day);
            return dlg;
        }

        public boolean onCreateOptionsMenu(Menu menu) {
            MenuInflater inflater = getMenuInflater();
            if (enabled) {
                inflater.inflate(R.menu.menucanceldone, menu);
            } else {
                inflater.inflate(R.menu.menuback, menu);
            }
            return true;
        }

        public boolean onOptionsItemSelected(MenuItem item) {

            switch (item.getItemId()) {
            case R.id.menucanceldone_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;     
            case R.id.menucanceldone_done:  
                // The copied root gets the first fresh id, then ids follow depth-first. If 50 is
                // returned, the root gets 50, its first child 51, that child's first child 52 and
                // the next sibling 53.
                lastId = app.getProject().getNewTaskId(); 
                explodeTemplate(); 
                // Result code 100 tells the caller that tasks were inserted. Cancel reports
                // RESULT_CANCELED instead.
                setResult(100);
                finish();
                break;     
            // Any other item, including the action-bar up button, closes without setting a result.
            default:
                finish();
                break;
            }

            return true;
        }

        private void explodeTemplate() {
            Template tpt = app.getTemplates().get(templatePos);
            // Works on a clone so the stored template keeps its own ids, offsets and durations for
            // later use.
            Template dest = templateClone(tpt);

            explode(dest.getTask());
            lastId++; 
            for (Task ch : dest.getTask().getChildren()) {
                explodeChildren(ch, dest.getTask());
            }
            // Must run after every explode call, when assoc holds every old-to-new id pair.
            updateSucIds(dest);	

            for (Sucesor s : dest.getConnections()) {
                app.getProject().getConnections().add(s);
            } 

            // With no reference task the copy goes to the end of the top-level list. Otherwise it
            // takes the reference task's parent and is placed next to it.
            if (taskId==-1) {
                app.getProject().getTasks().get_tasks().add(dest.getTask());
            } else {
                Task tAux = app.getProject().getTasks().getTaskById(taskId);

                dest.getTask().setParentId(tAux.getParentId());

                int position;
                // parentId -1 marks a top-level task held in get_tasks(). Other tasks sit in their
                // parent's children list. After inserts at position+1 and Before at position, so a
                // reference at index 2 of 5 puts the copy at 3 or 2. When the reference is last,
                // After appends instead.
                if (tAux.getParentId()== - 1) {
                    position = app.getProject().getTasks().get_tasks().indexOf(tAux);
                    if (position==app.getProject().getTasks().get_tasks().size()-1) {
                        if (rbAfter.isChecked()) {
                            app.getProject().getTasks().get_tasks().add(dest.getTask());
                        } else {
                            app.getProject().getTasks().get_tasks().add(position, dest.getTask());
                        }
                    } else {
                        if (rbAfter.isChecked()) {
                            position++;
                        }
                        app.getProject().getTasks().get_tasks().add(position, dest.getTask());
                    }
                } else {
                    Task parent = app.getProject().getTasks().getTaskById(tAux.getParentId());
                    position = parent.getChildren().indexOf(tAux);

                    if (position==parent.getChildren().size()-1) {
                        if (rbAfter.isChecked()) {
                            parent.getChildren().add(dest.getTask());
                        } else {
                            parent.getChildren().add(position, dest.getTask());
                        }
                    } else {
                        if (rbAfter.isChecked()) {
                            position++;
                        }
                        parent.getChildren().add(position, dest.getTask());
                    }
                }
            }    
        }

        private void explodeChildren(Task ch, Task parent) {
            explode(ch);
            lastId++; 
            ch.setParentId(parent.getId());

            for (Task children : ch.getChildren()) {
                explodeChildren(children, ch);
            }
            // Stores the next unused id after each subtree. This runs only through
            // explodeChildren, so a template whose root has no children never updates it here.
            app.setLastTaskId(lastId);
        }

        private void explode(Task tpt) {
            // Records the template id before setId overwrites it, so connections can be remapped
            // later.
            assoc.put(tpt.getId(), lastId);

            tpt.setId(lastId);

            //Recalculamos las fechas
            String startInit = DateUtil.dateToStringStore(formDate);

            // Inside a template the start field holds a whole-number day offset from the block
            // start, not a date. The offset is scaled by chosen weight over template weight and
            // truncated: offset 4, wei 1.5 and template weight 2 give 3. addHabileDays then counts
            // 3 working days from formDate, and counts weekends only if the project says so.
            int init = Integer.parseInt(tpt.getStart());
            // Ahora hay que multiplicar la posicion inicial en relación al nuevo peso de la tarea
            float finalInit = init * wei.getValue()/app.getTemplates().get(templatePos).getWeight();
            int initFinal = (int) finalInit;

            String start = app.getProject().getDefaultCalendar().addHabileDays(startInit, initFinal, app.getProject().isCountWeekends());
            tpt.setStart(start);

            //Recalculamos la Duracion con la duracion original de la tarea que contiene el template
            int durationInit = tpt.getDuration();
            // Duration is scaled the same way and truncated toward zero: 5 with wei 1.5 and weight
            // 2 gives 3.75, so 3.
            float duration = durationInit * wei.getValue()/app.getTemplates().get(templatePos).getWeight();
            int finalDuration = (int) duration;
            tpt.setDuration(finalDuration, app.getProject(), true, false);

            // The inserted tasks start with no progress recorded.
            tpt.setComplete(0);
        }

        private void updateSucIds(Template t) {
            for (Sucesor s : t.getConnections()) {
                // Each connection endpoint is replaced by the new id that assoc holds for it.
                s.setStartTask(assoc.get(s.getStartTask()));
                s.setEndTask(assoc.get(s.getEndTask()));
            }
        }

        private Template templateClone(Template o) {
            Template d = new Template();

            d.setName(o.getName());
            d.setWeight(o.getWeight());

            //Clonamos las conexiones
            for (Sucesor so : o.getConnections()) {
                // The connections are cloned so that updateSucIds rewrites the copies and not the
                // template's own connection objects.
                d.getConnections().add((Sucesor) so.clone());
            }

            //Clonamos el task
            Task td = (Task)o.getTask().clone();
            d.setTask(td);

            return d;
        }

        private void childrenClone(Task t, Task parentO, Task parentD) {

            Task clon = taskClone(t);
            clon.setParentId(parentO.getId());
            parentD.getChildren().add(clon);

            for (Task ch : t.getChildren()) {
                childrenClone(ch, t, clon);
            }
        }

        private Task taskClone(Task t) {
            Task dest = new Task();

            dest.setId(t.getId());
            dest.setName(t.getName());
            dest.setColor(t.getColor());
            dest.setMeeting(t.isMeeting());                 //Es una tarea tipo hito?

            dest.setStart(t.getStart());
            dest.setDuration(t.getDuration());
            dest.setEnd(t.getEnd());
            dest.setComplete(t.getComplete());
            dest.setPriority(t.getPriority());

            dest.setExpand(t.isExpand());                   //Para las que tienen hijos, están expandidas o no

            for (String n : t.getNotes()) {
                dest.getNotes().add(n);
            }
            return dest;
        }        
    }
