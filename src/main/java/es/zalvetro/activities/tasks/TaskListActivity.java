/*
 * Lists the project's tasks as an indented tree and lets the user add, edit, move, indent, delete
 * and template tasks from the options menu and from each row's context menu. Each context action
 * finds the pressed task through the row id, which TaskListAdapter sets to the task id, and stores
 * it in taskSel. Every insert option places a new Task into the tree, clears the application's
 * last note and opens TaskTabsActivity for a result. onActivityResult then recalculates dates
 * starting from taskSel and rebuilds the adapter. taskToDelete carries the chosen task from the
 * context menu to the confirmation dialog that removes it with its links and allocations.
 */
package es.zalvetro.activities.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.BuyTemplatesActivity;
import es.zalvetro.activities.template.ApplyTemplate;
import es.zalvetro.activities.template.NewTemplateActivity;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.List;

public class TaskListActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView lv;

	private Project proj;
	/**
	 * Replaced with a new instance whenever the number of tasks may have changed, because the
	 * adapter fixes its row count when it is constructed.
	 */
	ListAdapter taskListAdapter;

	/**
	 * Item ids for the context menu built in onCreateContextMenu and dispatched by the switch in
	 * onContextItemSelected.
	 */
	private final int MENU_1 = 1;
	private final int MENU_2 = 2;
	private final int MENU_3 = 3;
	private final int MENU_4 = 4;
 
	private final int MENU_6 = 6;
	private final int MENU_7 = 7;
	private final int MENU_8 = 8;

	private final int MENU_ADD_BEFORE = 9;
	private final int MENU_ADD_AFTER = 10;
	private final int MENU_ADD_CHILDREN = 11;
	private final int MENU_ADD_SUCESOR = 12;
	private final int MENU_EDIT_GENERAL = 13;
	
	private final int MENU_EDIT_PRED = 14;
	
	private final int MENU_EDIT_RES = 15; 
	
	private final int MENU_EDIT_NOTE = 16;
	
	private final int MENU_CALL_RES = 17;

	/**
	 * Task the latest context action applies to. onActivityResult recalculates dates starting from
	 * it, and onItemClick leaves it unchanged.
	 */
	Task taskSel;
/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		
		setContentView(R.layout.tasklist);

		lv = (ListView) findViewById(R.id.list_view_tasks);

		ZalvetroApplication app = (ZalvetroApplication) getApplication();
		proj = app.getProject();

		taskListAdapter = new TaskListAdapter(proj, this);
		lv.setAdapter(taskListAdapter);

		// A plain tap edits the task; a long press opens the context menu registered on the next
		// line.
		lv.setOnItemClickListener(this);
		registerForContextMenu(lv);

		// The home-up button produces an options item that is not the add item, so the default
		// branch of onOptionsItemSelected finishes the activity.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setTitle(R.string.lbl_task_list);
		getActionBar().setIcon(R.drawable.ic_menu_agenda);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuaddback, menu);
		return true;					
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		switch (id){
		
		case R.id.menuaddproject_add:
				{
					((ZalvetroApplication)getApplication()).setLastNote("");
					
					// This blank task, with id -1, goes to the editor only as a bundle; it is not
					// added to the project here.
					Task t = new Task(-1, "", false, "", 0, "", 0, 0, false);
	
					Bundle b = t.toBundle();
		
					Intent it = new Intent(this, TaskTabsActivity.class);
					it.putExtras(b);
	
					startActivityForResult(it, 1);
	
					break;
				}
		// Every other item, including the action-bar home button, closes the list.
		default:
			
			finish();
			
			break;
		}
		
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Clears any earlier pending deletion; the delete item sets it again for the pressed row.
		taskToDelete = null;
		
		menu.setHeaderTitle(getString(R.string.mnu_task_actions_title));
		
		menu.setHeaderIcon(R.drawable.ic_menu_task);
		
		// The four insert choices sit in one submenu; their ids are handled with the other items
		// in onContextItemSelected.
		SubMenu addMenu = menu.addSubMenu(R.string.mnu_tasks_new);
		
		addMenu.add(Menu.NONE, MENU_ADD_AFTER, Menu.NONE,
				R.string.mnu_tasks_add_after);
		addMenu.add(Menu.NONE, MENU_ADD_BEFORE, Menu.NONE,
				R.string.mnu_tasks_add_before);
		addMenu.add(Menu.NONE, MENU_ADD_CHILDREN, Menu.NONE,
				R.string.mnu_tasks_add_children);
		addMenu.add(Menu.NONE, MENU_ADD_SUCESOR, Menu.NONE,
				R.string.mnu_tasks_add_sucesor);

		menu.add(Menu.NONE, MENU_1, Menu.NONE,
				R.string.mnu_task_actions_indent);
		menu.add(Menu.NONE, MENU_2, Menu.NONE,
				R.string.mnu_task_actions_outdent);
		menu.add(Menu.NONE, MENU_3, Menu.NONE, R.string.mnu_task_actions_up);
		menu.add(Menu.NONE, MENU_4, Menu.NONE, R.string.mnu_task_actions_down);
		menu.add(Menu.NONE, MENU_EDIT_GENERAL, Menu.NONE,
				R.string.msg_edit);
		
		menu.add(Menu.NONE, MENU_6, Menu.NONE, R.string.msg_delete);
		menu.add(Menu.NONE, MENU_7, Menu.NONE, R.string.msg_create_template);
		menu.add(Menu.NONE, MENU_8, Menu.NONE, R.string.lbl_template_insert);
		
	}

	/**
	 * Task waiting for confirmation in the delete dialog; its OK handler reads the id from here.
	 */
	Task taskToDelete;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		ZalvetroApplication app = (ZalvetroApplication) getApplication();
		// menuInfo.id is the row id, which is the task id, so it looks up the pressed task. When
		// the item carries no adapter info, taskSel keeps the task chosen earlier.
		if (menuInfo != null)
			taskSel = app.getProject().getTasks()
					.getTaskById((int) menuInfo.id);

		String name = getString(R.string.lbl_name);
		Intent it;
		Bundle b;
		
		int id = item.getItemId();
		
		switch (id){
		
		case MENU_1:
			
			proj.getTasks().indentTask((int) menuInfo.id, app.getProject());

			// Setting the same adapter again makes the list redraw its rows from the changed task
			// order; its row count stays the one taken when it was built.
			lv.setAdapter(taskListAdapter);

			break;

		case MENU_2:

			app.getProject().getTasks().outdentTask(taskSel.getId(), app.getProject());
			lv.setAdapter(taskListAdapter);

			break;

		case MENU_3:

			app.getProject().getTasks().up(taskSel.getId());
			lv.setAdapter(taskListAdapter);
			break;

		case MENU_4:

			app.getProject().getTasks().down(taskSel.getId());
			lv.setAdapter(taskListAdapter);
			break;
			
		case MENU_6:
			
			taskToDelete = taskSel;

			// A task that still has children is never deleted: only a short notice is shown and no
			// dialog opens.
			if (taskToDelete.getChildren().size() > 0) {
				showDialogBoxOk(R.string.msg_task_has_children);
				break;
			}

			showDialogBoxOkCancel(R.string.msg_confirmation);

			break;
		case MENU_7:

			// Templates are used only when app.isTpts() is true; otherwise the user is sent to
			// BuyTemplatesActivity.
			if (app.isTpts()) {

				Intent i = new Intent(this, NewTemplateActivity.class);
				i.putExtra("taskId", taskSel.getId());
				startActivity(i);
	 
			} else {
				
				Intent itBuyTemplates = new Intent(this, BuyTemplatesActivity.class);
				startActivity(itBuyTemplates);
			}
			
			break;
			
		case MENU_8:

			if (app.isTpts()) {

				Intent iInsTemplate = new Intent(this, ApplyTemplate.class);

				if (taskSel != null )
					iInsTemplate.putExtra("taskId", taskSel.getId());
				
				// Started for a result so that onActivityResult recalculates dates and rebuilds
				// the list after the template is applied.
				startActivityForResult(iInsTemplate, 1);
				
			} else {

				Intent itBuyTemplates = new Intent(this, BuyTemplatesActivity.class);
				startActivity(itBuyTemplates);
				
			}
			
			break;
		case MENU_ADD_BEFORE:

			Task newTaskBefore = new Task();
			newTaskBefore.setId(app.getProject().getNewTaskId());
			newTaskBefore.setName(name);
			newTaskBefore.setComplete(0, app.getProject());

			// The new task starts on the selected task's start and also ends there, with a
			// duration of 1.
			newTaskBefore.setStart(taskSel.getStart());
			newTaskBefore.setDuration(1);
			newTaskBefore.setEnd(taskSel.getStart());

			newTaskBefore.setParentId(-1);
			newTaskBefore.setExpand(true);
			
			newTaskBefore.setPriority(taskSel.getPriority());
			
			// A top-level task is inserted at the selected task's own index, so the selected task
			// moves down one place; for example, a selected task at index 2 ends at 3. A nested
			// task is inserted the same way into its parent's children and takes that parent id.
			if (taskSel.getParentId() == -1) {
				int pos = app.getProject().getTasks().get_tasks()
						.indexOf(taskSel);
				app.getProject().getTasks().get_tasks().add(pos, newTaskBefore);
			} else {
				Task parent = app.getProject().getTasks()
						.getTaskById(taskSel.getParentId());
				newTaskBefore.setParentId(taskSel.getParentId());

				int pos = parent.getChildren().indexOf(taskSel);

				parent.getChildren().add(pos, newTaskBefore);

			}	
			app.setLastNote("");
			
			it = new Intent(this, TaskTabsActivity.class);
			b = newTaskBefore.toBundle();
			it.putExtras(b);
			startActivityForResult(it, 1);
			
			break;
			
		case MENU_ADD_AFTER:

			Task newTask = new Task();
			newTask.setId(app.getProject().getNewTaskId());
			newTask.setName(name);
			newTask.setComplete(0, app.getProject());
			newTask.setDuration(1);

			// The start is one working day after the selected task's end on the project's default
			// calendar, and weekends count only if the project says so.
			newTask.setStart(
					app.getProject()
							.getDefaultCalendar()
							.addHabileDays(taskSel.getEnd(), 1, app.getProject().isCountWeekends()),
					app.getProject(), true, true, true);

			newTask.setParentId(-1);
			newTask.setExpand(true);
			
			newTask.setPriority(taskSel.getPriority());
			// Inserting at index plus one puts the new task right after the selected one; for
			// example, a selected task at index 2 puts the new task at 3.
			if (taskSel.getParentId() == -1) {
				int pos = app.getProject().getTasks().get_tasks()
						.indexOf(taskSel) + 1;
				app.getProject().getTasks().get_tasks().add(pos, newTask);
			} else {
				Task parent = app.getProject().getTasks()
						.getTaskById(taskSel.getParentId());
				newTask.setParentId(taskSel.getParentId());

				int pos = parent.getChildren().indexOf(taskSel) + 1;

				parent.getChildren().add(pos, newTask);

			}			
			
			app.setLastNote("");

			it = new Intent(this, TaskTabsActivity.class);
			b = newTask.toBundle();
			it.putExtras(b);
			startActivityForResult(it, 1);

			break;
		case MENU_ADD_CHILDREN:

			Task newTaskChildren = new Task();
			newTaskChildren.setId(app.getProject().getNewTaskId());
			newTaskChildren.setName(name);
			newTaskChildren.setComplete(0, app.getProject());

			// A new child copies its parent's start, duration and end, and is appended as the last
			// child.
			newTaskChildren.setStart(taskSel.getStart());
			newTaskChildren.setDuration(taskSel.getDuration());
			newTaskChildren.setEnd(taskSel.getEnd());
			newTaskChildren.setParentId(taskSel.getId());
			newTaskChildren.setExpand(true);
			
			newTaskChildren.setPriority(taskSel.getPriority());
			
			taskSel.getChildren().add(newTaskChildren);

			app.setLastNote("");
			
			it = new Intent(this, TaskTabsActivity.class);
			b = newTaskChildren.toBundle();
			it.putExtras(b);
			startActivityForResult(it, 1);

			break;
			
		case MENU_ADD_SUCESOR:

			Task newTaskSuc = new Task();
			newTaskSuc.setId(app.getProject().getNewTaskId());
			newTaskSuc.setName(name);
			newTaskSuc.setComplete(0, app.getProject());
			newTaskSuc.setDuration(1);

			// Scheduled and placed exactly like a task added after the selected one, and then
			// linked to it below.
			newTaskSuc.setStart(
					app.getProject()
							.getDefaultCalendar()
							.addHabileDays(taskSel.getEnd(), 1, app.getProject().isCountWeekends()),
					app.getProject(), true, true, true);
			
			newTaskSuc.setParentId(-1);
			newTaskSuc.setExpand(true);
			
			newTaskSuc.setPriority(taskSel.getPriority());
			
			if (taskSel.getParentId() == -1) {
				int pos = app.getProject().getTasks().get_tasks()
						.indexOf(taskSel) + 1;
				app.getProject().getTasks().get_tasks().add(pos, newTaskSuc);
			} else {
				Task parent = app.getProject().getTasks()
						.getTaskById(taskSel.getParentId());
				newTaskSuc.setParentId(taskSel.getParentId());

				int pos = parent.getChildren().indexOf(taskSel) + 1;

				parent.getChildren().add(pos, newTaskSuc);

			}			
			
			app.setLastNote("");
			
			// Links the selected task as the start and the new task as the end, with a difference
			// of 0, type 2 and hardness "Strong".
			Sucesor con = new Sucesor();
			con.setDifference(0);
			con.setStartTask(taskSel.getId());
			con.setEndTask(newTaskSuc.getId());
			con.setType(2);
			con.setHardness("Strong");
			
			app.getProject().getConnections().add(con);
			
			it = new Intent(this, TaskTabsActivity.class);
			b = newTaskSuc.toBundle();
			it.putExtras(b);
			startActivityForResult(it, 1);

			break;		

		case MENU_EDIT_GENERAL:

			it = new Intent(this, TaskTabsActivity.class);
			b = taskSel.toBundle();
			it.putExtras(b);
			// The task is already in the project, so the editor's cancel keeps it.
			it.putExtra("fromGraph", true);
			startActivityForResult(it, 1);

			break;

		}

		// Each case returns the default result from the superclass rather than claiming the event.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent it;
		Bundle b;

		it = new Intent(this, TaskTabsActivity.class);

		// The row id passed here is the task id set by TaskListAdapter.getItemId.
		Task t = proj.getTasks().getTaskById((int) id);
		b = t.toBundle();

		it.putExtras(b);
		it.putExtra("fromGraph", true);

		startActivityForResult(it, 1);
	}

	//Return from TASKSTABS
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs for every request code and every result code, including a cancelled editor.
		ZalvetroApplication app = (ZalvetroApplication) getApplication();

		// Recalculo todo el proyecto para que se actualicen las fechas debido a
		// algún cambio realizado
		app.getProject().getTasks().recalcDates(taskSel, app.getProject());

		// A new adapter picks up the current task count, for example after a task was inserted
		// before the editor opened.
		taskListAdapter = new TaskListAdapter(proj, this);
		lv.setAdapter(taskListAdapter);
	}

	private void showDialogBoxOkCancel(int msg) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(R.string.msg_delete);

		dialog.setMessage(msg);

		dialog.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						int taskId = taskToDelete.getId();

						// borro sucesores
						List<Sucesor> sucesorsToDelete = new ArrayList<Sucesor>();
						// Matches are collected first and removed afterwards, because removing
						// elements from a standard java.util list inside a for-each loop over it
						// throws ConcurrentModificationException.
						for (Sucesor s : proj.getConnections()) {
							if (s.getStartTask() == taskId
									|| s.getEndTask() == taskId)
								sucesorsToDelete.add(s);
						}

						if (sucesorsToDelete.size() > 0) {
							proj.getConnections().removeAll(sucesorsToDelete);
						}

						// borro asignaciones
						List<Allocation> allocationsToDelete = new ArrayList<Allocation>();
						// Resource allocations that point at the deleted task are dropped in the
						// same way.
						for (Allocation a : proj.getAllocations()) {
							if (a.getTask() == taskId)
								allocationsToDelete.add(a);
						}
						if (allocationsToDelete.size() > 0) {
							proj.getAllocations().removeAll(allocationsToDelete);
						}

						// The search starts from the top-level task list.
						proj.getTasks().deleteTaskById(proj.getTasks().get_tasks(), taskId);

						// The task count has dropped, so a fresh adapter is needed for the list to
						// show the right number of rows.
						taskListAdapter = new TaskListAdapter(proj,
								TaskListActivity.this);
						lv.setAdapter(taskListAdapter);

					}
				});

		dialog.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog; taskToDelete stays set until the next
						// context menu clears it.
						dialog.cancel();
					}
				});
		dialog.show();
	}

	/**
	 * Despite its name, this shows a short centered toast rather than a dialog. It always returns
	 * true.
	 */
	private boolean showDialogBoxOk(int msg) {

		String text = getString(msg);
	    
	    Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
	    
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();

		return true;
	}
}
