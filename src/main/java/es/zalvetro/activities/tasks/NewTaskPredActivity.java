/*
 * Lets the user add, edit or delete one predecessor link (a Sucesor) whose end task is the
 * application's last task id. onCreate reads the link to edit from the launching intent's extras,
 * or starts a blank one when there are none. It then fills one spinner with the project's other
 * tasks and another with four link types, and adds a NumberPicker that writes the lag straight
 * into sucesorOrig. The menu either stores the link in the project's connections, parks it in the
 * application's auxiliary successor list when no task id is set, removes it, or just closes. Each
 * path that closes the screen sets result code 100, and with fromGraph set, cancel and done also
 * reopen NewTaskAnteActivity.
 */
package es.zalvetro.activities.tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Iterator;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.NumberPicker;
import es.zalvetro.model.PredecessorType;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

public class NewTaskPredActivity extends Activity {
	
	
	ZalvetroApplication app;
	NumberPicker picker;

	/**
	 * Parallel arrays: a spinner position indexes both the shown task text in items and its task
	 * id in ids.
	 */
	String[] items;
	int[] ids;
	String[] types;
	

	/**
	 * Start task of the link being edited, or -1 for a new link; -1 later decides that no spinner
	 * selection is restored.
	 */
	int originalId;
	int originalParentId;
	
	private Spinner spinTask;
	private Spinner spinType;
	
	/**
	 * Spinner position of originalId's task; it stays -1 when that task is not among the listed
	 * tasks.
	 */
	int originalTaskPos=-1;
	int originalTypePos=-1;
	/**
	 * Static, so every instance shares it; it is set again on each onCreate before the window size
	 * is derived from it.
	 */
	static float density;
	
	/**
	 * The link as received; the picker changes its lag, and done searches the project's
	 * connections for it with contains and indexOf.
	 */
	Sucesor sucesorOrig;
	
	/**
	 * True only when the intent carries no extras, so a link that does not exist yet gets the menu
	 * without delete.
	 */
	boolean hideDelete = false;
	
	boolean fromGraph;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density ;
		
		// requestWindowFeature has to run before setContentView. The window is then sized like a
		// dialog: with density 2.0 it becomes 1030 by 600 pixels.
		if (ScreenUtil.getScreenSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE) { 
	    	requestWindowFeature(Window.FEATURE_ACTION_BAR );
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = getWindow().getAttributes(); 
			params.alpha = 1.0f; 
			params.dimAmount = 0.1f; 
			getWindow().setAttributes(params); 	
			getWindow().setLayout((int)(515*density), (int)(300*density)); 
		}
		
		setContentView(R.layout.predecessornew);
		
		fromGraph = false;
		
		//Obtenemos los datos de la tarea desde el Intent que hemos lanzado
		Intent initIntent = getIntent();
		if (initIntent != null) {	
			Bundle b = initIntent.getExtras();
			// No extras means a new link: lag 0, empty hardness and start task -1.
			if (b==null) {
				sucesorOrig = new Sucesor();
				sucesorOrig.setDifference(0);
				sucesorOrig.setHardness("");
				sucesorOrig.setStartTask(-1);
				originalId = -1;
				originalParentId = -1;
				hideDelete = true;
			} else {
				sucesorOrig = Sucesor.fromBundle(b);
				fromGraph = b.getBoolean("fromGraph");
				originalId = sucesorOrig.getStartTask();
				originalParentId = sucesorOrig.getEndTask();
			}
		}
		app = (ZalvetroApplication) getApplication();
		
		spinTask = (Spinner) findViewById(R.id.spin_task_new_pred_add_task);
		spinType = (Spinner) findViewById(R.id.spin_task_new_pred_add_type);
		

		// Obtain handles to UI objects
		picker = new NumberPicker(this, false, 50, 70, 80, 70);
		LinearLayout lN = (LinearLayout) findViewById(R.id.predLinearLayout);
		lN.addView(picker);

		picker.setMinValue(0);
		picker.setMaxValue(1000);
		picker.setmRepeatAccel(10);
		picker.setValue(sucesorOrig.getDifference());


	    picker.setOnValueChangeListener(new NumberPicker.ValueChangeListener() {

			@Override
			public void onNumberPickerValueChange(NumberPicker picker, int value) {

				if (picker == NewTaskPredActivity.this.picker) {
					sucesorOrig.setDifference(value);
				}
			};
		});
		
		int numTasks = app.getProject().getTasks().getTaskList(true).size();
		if (numTasks >= 1) {
			if (numTasks == 1) {
				app.getLastTaskId();
			}
		}
		
		// The task being edited is not offered as its own predecessor
		if (numTasks <= 0 || app.getLastTaskId() == -1) {
		} else {
			numTasks--;
		}
		// Sized without the current task: with 5 tasks and last task id 3, both arrays get 4 slots
		// and task 3 is skipped, so i ends at 4.
		items = new String[numTasks];
		ids = new int[numTasks];
		Iterator<Task> it = app.getProject().getTasks().getTaskList(true).iterator();
		int i=0;
		Task t;
		while (it.hasNext()) {
			t = it.next();
			if (t.getId() != app.getLastTaskId()) {
				items[i] = t.toString();
				ids[i] = t.getId();
				if (originalId != -1 && originalId == t.getId()) {
					originalTaskPos = i;
				}
				i++;
			}
		}

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item, items);
		spinTask.setAdapter(adapter);		
		
		// PredecessorType codes run 1 to 4, so spinner position j holds type j+1 and a stored type
		// maps back to position type-1.
		types = new String[4];
		for (int j=0;j<4;j++) {
			PredecessorType pt = new PredecessorType(j+1,this);
			types[j] = pt.getDescription();
		}
		
		ArrayAdapter<CharSequence> adapterType = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item, types);
		spinType.setAdapter(adapterType);
		if (originalId != -1) {
			spinTask.setSelection(originalTaskPos, true);
			spinType.setSelection(sucesorOrig.getType()-1, true);
		} else {
			// A new link defaults to position 1, which is type 2, the type the task grid shows
			// without a suffix.
			spinType.setSelection(1);
		}
	}

//Creamos el menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        if (!hideDelete) inflater.inflate(R.menu.menucanceldonedelete, menu);
        else inflater.inflate(R.menu.menucanceldoneshort, menu);
		return true;
	}

		
	//Acciones a realizar en función del menu seleccionado
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Sucesor newLink = new Sucesor();
		Task tEnd;
		int pos;
		// The launching intent is handed back as the result data.
		Intent i = getIntent();
		
		switch (item.getItemId()) {
		
		//Cancelar
			case R.id.menucanceldone_cancel:
				
				if (this.fromGraph) {
					Intent it = new Intent(this, NewTaskAnteActivity.class);
					it.putExtra("fromGraph", fromGraph);
					startActivity(it);
					setResult(100, i);
					this.finish();
				} else {
					setResult(100, i);
		       		this.finish();
				}
        		break;
				
		//Aceptar
			case R.id.menucanceldone_done:
					
					pos = spinTask.getSelectedItemPosition();
					// With no other task to choose, nothing is stored and the dialog stays open.
					if (pos < 0) return true;
					// Maps the spinner position back to a task id through the parallel arrays.
					newLink.setStartTask(ids[pos]);
					newLink.setStartTaskName(items[pos]);
					newLink.setType(spinType.getSelectedItemPosition()+1);
					// The picker keeps the lag in sucesorOrig; every link is "Strong", as elsewhere.
					newLink.setDifference(sucesorOrig.getDifference());
					newLink.setHardness("Strong");

					if (app.getLastTaskId() >=0) {
						newLink.setEndTask(app.getLastTaskId());
						tEnd = app.getProject().getTasks().getTaskById(app.getLastTaskId());
						// If the end task cannot be found, nothing is stored and the screen stays
						// open.
						if (tEnd == null) return true;
						String name = "Actual";
						if (tEnd.getName() != null && !tEnd.getName().equals("")) name = tEnd.getName();
						newLink.setEndTaskName(name);
						
						// An existing link is updated field by field on the stored object, so any
						// other reference to it sees the change.
						if (!app.getProject().getConnections().contains(sucesorOrig)) {	
							app.getProject().getConnections().add(newLink);
						} else {
							pos = app.getProject().getConnections().indexOf(sucesorOrig);
							Sucesor storedLink = app.getProject().getConnections().get(pos);
							storedLink.setDifference(newLink.getDifference());
							storedLink.setEndTask(newLink.getEndTask());
							storedLink.setEndTaskName(newLink.getEndTaskName());
							storedLink.setHardness(newLink.getHardness());
							storedLink.setStartTask(newLink.getStartTask());
							storedLink.setStartTaskName(newLink.getStartTaskName());
							storedLink.setType(newLink.getType());
						}
						setResult(100);
						// Dates are recalculated after the connection list changes, so the end
						// task's dates reflect the new link.
						app.getProject().getTasks().recalcDates(tEnd, app.getProject());
						this.finish();
					} else {
						// With no current task id the link has no end task yet, so it is kept in
						// the auxiliary list.
						app.getAuxSucessors().add(newLink);
			       		setResult(100);
			       		this.finish();
					}
					
					if (this.fromGraph) {
						Intent it = new Intent(this, NewTaskAnteActivity.class);
						it.putExtra("fromGraph", fromGraph);
						startActivity(it);
						setResult(100, i);
						this.finish();
					} else {
						setResult(100, i);
			       		this.finish();
					}
					break;

		//Borrar
			case R.id.menucanceldone_delete:
				
				// Removes the link found in the project's connections through the list's remove;
				// nothing is recalculated here.
				app.getProject().getConnections().remove(sucesorOrig);
				setResult(100, i);
				this.finish();
				break;
		}		
		
		return true;
	}
}
