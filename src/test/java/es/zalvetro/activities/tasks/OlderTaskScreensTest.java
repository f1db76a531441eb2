/*
 * Starts the older standalone task screens directly with intents against the sample project, which
 * is reloaded before each test, and checks what each screen leaves in the model. The edit screen
 * takes a task's bundle as extras. The predecessor, allocation and note screens read their task
 * from the application's last task id, so each test sets that id before starting them. The
 * predecessor screen is also tried with id -1 and with a one-task project. Opening child screens,
 * delivering their results and confirming dialogs reuse TaskEditorTest's static helpers.
 */
package es.zalvetro.activities.tasks;

import static es.zalvetro.activities.tasks.TaskEditorTest.ctx;
import static es.zalvetro.activities.tasks.TaskEditorTest.okDialog;
import static es.zalvetro.activities.tasks.TaskEditorTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.model.Project;
import es.zalvetro.model.Task;

/** The older task screens that nothing starts, each started by its intent on the open sample. */
@RunWith(RobolectricTestRunner.class)
public class OlderTaskScreensTest {

	private Project prj;

	@Before
	public void setUp() throws Exception {
		prj = TestSupport.openSample();
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(TestSupport.app(), screen);
	}

	@Test
	public void newTaskActivityKeepsTheEditUnderItsIdAndCancelKeepsIt() throws Exception {
		// The extras are task 2's own bundle, so the screen edits that task instead of creating
		// one.
		NewTaskActivity a = TestSupport.start(NewTaskActivity.class,
				intent(NewTaskActivity.class).putExtras(prj.getTasks().getTaskById(2).toBundle()));
		((EditText) a.findViewById(R.id.task_new_name)).setText("Final drawings");
		// A duration of 4 days, typed into the picker's text field.
		type(a.findViewById(R.id.numberPicker1), "4");
		a.findViewById(R.id.task_new_duration_hours).performClick(); // then back out of the hours
		DaysByHours hours = (DaysByHours) TaskEditorTest.open(a);
		// Backing out of the hours screen must keep the typed duration; back still expects the
		// screen to be finishing.
		hours.onBackPressed();
		TaskEditorTest.back(a, hours);
		TestSupport.select(a, R.id.menucanceldone_done);
		assertTrue(a.isFinishing());
		Task t = prj.getTasks().getTaskById(2);
		assertEquals("Final drawings", t.getName());
		// Four working days from Wednesday 07-09 (the 9th, 10th, 11th and Monday the 14th) end on
		// 07-14, so the typed duration survived.
		assertEquals("2014-07-14", t.getEnd());
		// Editing adds no task, so the list still holds the sample's four tasks.
		assertEquals(4, prj.getTasks().getTaskList(true).size());

		a = TestSupport.start(NewTaskActivity.class,
				intent(NewTaskActivity.class).putExtras(prj.getTasks().getTaskById(3).toBundle()));
		TestSupport.select(a, R.id.menucanceldone_cancel);
		assertNotNull(prj.getTasks().getTaskById(3));

		// Without extras the screen creates task 4 as soon as it starts, and Cancel removes it
		// again.
		a = TestSupport.start(NewTaskActivity.class, intent(NewTaskActivity.class));
		assertNotNull(prj.getTasks().getTaskById(4));
		TestSupport.select(a, R.id.menucanceldone_cancel);
		assertNull(prj.getTasks().getTaskById(4));
	}

	@Test
	public void predecessorAllocationAndNoteScreensOfTheEditedTask() throws Exception {
		// These screens take their task from the application's last task id, not from the intent.
		TestSupport.app().setLastTaskId(2);
		NewTaskAnteActivity preds = TestSupport.start(NewTaskAnteActivity.class, intent(NewTaskAnteActivity.class));
		ListView lv = (ListView) preds.findViewById(R.id.list_view_predecessors_add);
		// Task 2 starts with one predecessor row, the link from task 1.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Survey - Drawings", ((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.txt_task_new_pred_text)).getText());
		// Called directly with a null view to start the add-predecessor screen.
		preds.onClick(null); // add a predecessor
		NewTaskPredActivity add = (NewTaskPredActivity) TaskEditorTest.open(preds);
		((Spinner) add.findViewById(R.id.spin_task_new_pred_add_task)).setSelection(2); // Permit
		TestSupport.select(add, R.id.menucanceldone_done);
		TaskEditorTest.back(preds, add);
		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		assertEquals(2, lv.getAdapter().getCount());

		AllocationListActivity res = TestSupport.start(AllocationListActivity.class,
				intent(AllocationListActivity.class));
		lv = (ListView) res.findViewById(R.id.list_view_allocations_add);
		assertEquals(1, lv.getAdapter().getCount());
		// Context item 1 on the only allocation row; nothing is removed until the dialog's OK.
		res.onContextItemSelected(ctx(1, lv.getAdapter().getItemId(0)));
		TestSupport.idle();
		assertEquals(1, prj.getAllocationsByTask(2).size());
		okDialog();
		assertEquals(0, prj.getAllocationsByTask(2).size());
		assertEquals(0, lv.getAdapter().getCount());

		TestSupport.app().setLastTaskId(1);
		TaskNoteActivity note = TestSupport.start(TaskNoteActivity.class,
				intent(TaskNoteActivity.class).putExtra("fromGraph", true));
		EditText field = (EditText) note.findViewById(R.id.txt_note);
		assertEquals("Measure the plot.", field.getText().toString());
		field.append(" Twice.");
		note.onBackPressed();
		// With fromGraph set, Back ends the note screen with result code 100 and writes the text
		// into the task's first note.
		assertEquals(100, shadowOf(note).getResultCode());
		assertEquals("Measure the plot. Twice.", prj.getTasks().getTaskById(1).getNotes().get(0));
	}

	@Test
	public void predecessorOfATaskNotYetSavedKeepsItsTaskAndNoOtherTaskStoresNothing() {
		// Id -1 stands for a task not yet saved, so the link goes to the application's auxiliary
		// successor list and not into the project.
		TestSupport.app().setLastTaskId(-1);
		NewTaskPredActivity add = TestSupport.start(NewTaskPredActivity.class, intent(NewTaskPredActivity.class));
		((Spinner) add.findViewById(R.id.spin_task_new_pred_add_task)).setSelection(2); // Drawings
		TestSupport.select(add, R.id.menucanceldone_done);
		// Spinner position 2 becomes task 2, stored as the link's start task.
		assertEquals(2, TestSupport.app().getAuxSucessors().get(0).getStartTask());

		// A project that holds only task 3, so Done on the predecessor screen must store no
		// connection.
		Project one = new Project();
		one.getTasks().get_tasks().add(prj.getTasks().getTaskById(3));
		TestSupport.app().setProject(one);
		TestSupport.app().setLastTaskId(3);
		add = TestSupport.start(NewTaskPredActivity.class, intent(NewTaskPredActivity.class));
		TestSupport.select(add, R.id.menucanceldone_done);
		assertEquals(0, one.getConnections().size());
	}

	@Test
	public void editTaskTabActivityOpensAsATabScreen() {
		// Only the layout is checked, by the three standard TabHost ids.
		EditTaskTabActivity a = TestSupport.start(EditTaskTabActivity.class);
		assertNotNull(a.findViewById(android.R.id.tabhost));
		assertNotNull(a.findViewById(android.R.id.tabs));
		assertNotNull(a.findViewById(android.R.id.tabcontent));
	}
}
