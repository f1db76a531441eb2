/*
 * Walks the task editor under Robolectric as a user does: from the task list into
 * TaskTabsActivity, across its ViewPager pages, into child screens and back again. After Done or
 * Cancel it checks the sample project model. The static helpers at the top are shared with
 * OlderTaskScreensTest. They start the screen another screen asked for and return its result with
 * receiveResult. They also run TestSupport.idle after each action, because clicks, dialogs and
 * fragment transactions post work to the main looper. The sample is reopened before every test, so
 * edits do not carry from one test into the next.
 */
package es.zalvetro.activities.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import es.solbetor.R;
import es.zalvetro.ColorPicker;
import es.zalvetro.NumberPicker;
import es.zalvetro.NumberPickerFloat;
import es.zalvetro.TestSupport;
import es.zalvetro.activities.resources.ResourceScreensTest;
import es.zalvetro.activities.roles.RoleListActivity;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.zalvetro.model.Role;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;

/**
 * The task editor (TaskTabsActivity and its four pages) on the sample project, opened as the task
 * list opens it. Sample: 0 Plans {1 Survey, 2 Drawings}, 3 Permit; link 1 -> 2 end-start; Ana on
 * task 1, Luis (rate 30) on task 2.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEditorTest {

	private Project prj;

	@Before
	public void setUp() throws Exception {
		prj = TestSupport.openSample();
	}

	// ---- steps -------------------------------------------------------------------------------

	/** The task list, where a user starts. */
	static TaskListActivity list() {
		return TestSupport.start(TaskListActivity.class);
	}

	/** A tap on the task's row of the list, then the editor that it starts. */
	static ActivityController<TaskTabsActivity> tap(TaskListActivity list, int taskId) {
		ListView lv = (ListView) list.findViewById(R.id.list_view_tasks);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are matched by adapter id, which is the task id, not by position.
			if (lv.getAdapter().getItemId(i) == taskId) {
				lv.performItemClick(null, i, taskId);
			}
		}
		// The row click makes the list start the editor, and next hands over that intent.
		return editor(TestSupport.next(list));
	}

	static ActivityController<TaskTabsActivity> editor(Intent intent) {
		// setup runs create, start, post-create, resume and visible; idle then runs work the
		// editor posted while starting.
		ActivityController<TaskTabsActivity> c = Robolectric.buildActivity(TaskTabsActivity.class, intent).setup();
		TestSupport.idle();
		return c;
	}

	/** Shows a page of the editor and returns its fragment. */
	@SuppressWarnings("unchecked")
	static <F extends Fragment> F page(TaskTabsActivity a, int i) {
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i);
		TestSupport.idle();
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so the page
		// is found once idle has run the transaction.
		return (F) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	/** A tap on an item of the screen's action bar (the current page's items included). */
	static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		TestSupport.idle();
	}

	/** A context menu item chosen on the list row with this id. */
	static RoboMenuItem ctx(int itemId, final long rowId) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only the row id matters here: the view is null and the position 0, so the screen
				// must read the id from the menu info.
				return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
			}
		};
	}

	/** Starts the screen that a asked for. */
	static Activity open(Activity a) throws Exception {
		// next gives the intent a asked to start, and follow starts that screen.
		return TestSupport.follow(TestSupport.next(a));
	}

	/** Hands the finished screen's result back to a, as Android does. */
	static void back(Activity a, Activity done) {
		// The child must have finished before its result is delivered.
		assertTrue(done.isFinishing());
		// The child's own intent is the key Robolectric uses to find the request code a used.
		shadowOf(a).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		TestSupport.idle();
	}

	static void okDialog() {
		// Presses OK on the newest AlertDialog, then runs the work its handler posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	/** Types a whole number into a NumberPicker's field. */
	static void type(View picker, String value) {
		// Child 1 of the picker is taken as its text field, so the value arrives as typed text.
		EditText field = (EditText) ((android.view.ViewGroup) picker).getChildAt(1);
		field.setText(value);
	}

	/** A tap on a date button, then the date picked in the dialog it opens. */
	static void pickDate(TaskTabsActivity a, int button, int year, int month, int day) {
		a.findViewById(button).performClick();
		TestSupport.idle();
		// The date buttons show their dialog in a fragment tagged datePicker.
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker");
		DatePickerDialog dialog = (DatePickerDialog) f.getDialog();
		// DatePickerDialog months count from 0, so July, passed as 7, becomes 6.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---- jobs --------------------------------------------------------------------------------

	@Test
	public void newTaskStartsTodayNeedsNameAndCancelRemovesIt() throws Exception {
		TaskListActivity list = list();
		TestSupport.select(list, R.id.menuaddproject_add);
		TaskTabsActivity a = editor(TestSupport.next(list)).get();
		// The new task gets id 4, the next after the sample's 0 to 3, and starts and ends today
		// with a one-day duration.
		Task t = prj.getTasks().getTaskById(4);
		String today = DateUtil.dateToStringStore(new Date());
		assertEquals(today, t.getStart());
		assertEquals(today, t.getEnd());
		assertEquals(1, t.getDuration());

		// Done without a name shows the no-name alert and leaves the editor open.
		menu(a, R.id.menucanceldone_done);
		assertEquals(a.getString(R.string.ttl_no_task_name),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.task_new_name)).setText("Roof");
		menu(a, R.id.menucanceldone_done);
		assertTrue(a.isFinishing());
		assertEquals("Roof", prj.getTasks().getTaskById(4).getName());
		back(list, a);

		// Cancel in an edit leaves the task; cancel in the next new task removes that one.
		menu(tap(list, 4).get(), R.id.menucanceldone_cancel);
		assertNotNull(prj.getTasks().getTaskById(4));
		TestSupport.select(list, R.id.menuaddproject_add);
		TaskTabsActivity b = editor(TestSupport.next(list)).get();
		assertNotNull(prj.getTasks().getTaskById(5));
		menu(b, R.id.menucanceldone_cancel);
		assertNull(prj.getTasks().getTaskById(5));
		assertEquals(5, prj.getTasks().getTaskList(true).size());
	}

	@Test
	public void editStoresFieldsAndMovesFollowersCancelChangesNothing() throws Exception {
		TaskListActivity list = list();
		TaskTabsActivity a = tap(list, 1).get();
		((EditText) a.findViewById(R.id.task_new_name)).setText("Site survey");
		// Moving the start to Tuesday 07-08 moves the end with it and keeps the duration.
		pickDate(a, R.id.btn_task_new_start, 2014, 7, 8);
		assertEquals("2014-07-09", text(a, R.id.task_new_enddate_lbl));
		type(a.findViewById(R.id.numberPicker1), "3");
		// Typing 3 days gives the 8th, 9th and 10th, so the end becomes 07-10.
		assertEquals("2014-07-10", text(a, R.id.task_new_enddate_lbl));
		pickDate(a, R.id.btn_task_new_end, 2014, 7, 11);
		// Picking Friday 07-11 as the end sets the duration back from the dates: the 8th to the
		// 11th is 4 days.
		assertEquals(4, ((NumberPicker) a.findViewById(R.id.numberPicker1)).getValue());
		((SeekBar) a.findViewById(R.id.task_new_progress_seek)).setProgress(10);
		((Spinner) a.findViewById(R.id.task_new_prior)).setSelection(2);

		a.findViewById(R.id.task_color).performClick();
		ColorPicker picker = (ColorPicker) open(a);
		((SeekBar) picker.findViewById(R.id.color_red)).setProgress(25);
		((SeekBar) picker.findViewById(R.id.color_green)).setProgress(0);
		((SeekBar) picker.findViewById(R.id.color_blue)).setProgress(10);
		menu(picker, R.id.menucanceldone_done);
		back(a, picker);

		menu(a, R.id.menucanceldone_done);
		back(list, a);
		Task t = prj.getTasks().getTaskById(1);
		assertEquals("Site survey", t.getName());
		assertEquals("2014-07-08", t.getStart());
		assertEquals("2014-07-11", t.getEnd());
		assertEquals(4, t.getDuration());
		// The progress bar value 10 was stored as 50 percent, five percent per step.
		assertEquals(50, t.getComplete());
		assertEquals(2, t.getPriority());
		// The colour bars 25, 0 and 10 became fa, 00 and 64 in hex, that is 250, 0 and 100, ten
		// per step.
		assertEquals("#fa0064", t.getColor());
		// The Note page was never shown, yet the existing note is kept.
		assertEquals("Measure the plot.", t.getNotes().get(0));
		Task follower = prj.getTasks().getTaskById(2);
		// Drawings follows Survey end to start; with Survey now ending Friday 07-11, Drawings
		// starts Monday 07-14 and ends 07-16.
		assertEquals("2014-07-14", follower.getStart());
		assertEquals("2014-07-16", follower.getEnd());
		// The parent task 0 grows to end with its last child.
		assertEquals("2014-07-16", prj.getTasks().getTaskById(0).getEnd());

		// Cancel: milestone, start and progress changed on screen are not kept.
		TaskTabsActivity b = tap(list, 1).get();
		((CheckBox) b.findViewById(R.id.task_new_milestone)).setChecked(true);
		// A milestone disables the end button and sets the end label to the start date.
		assertFalse(b.findViewById(R.id.btn_task_new_end).isEnabled());
		assertEquals("2014-07-08", text(b, R.id.task_new_enddate_lbl));
		pickDate(b, R.id.btn_task_new_start, 2014, 7, 21);
		((SeekBar) b.findViewById(R.id.task_new_progress_seek)).setProgress(0);
		menu(b, R.id.menucanceldone_cancel);
		// Cancel keeps every stored field as it was, and the parent's start does not move.
		assertEquals("2014-07-08", t.getStart());
		assertEquals("2014-07-11", t.getEnd());
		assertEquals(4, t.getDuration());
		assertEquals(50, t.getComplete());
		assertFalse(t.isMeeting());
		assertEquals("2014-07-08", prj.getTasks().getTaskById(0).getStart());
		assertTrue(prj.getTasks().getTaskList(true).contains(t));
	}

	@Test
	public void durationFromHoursTypedJustBeforeDone() throws Exception {
		TaskTabsActivity a = tap(list(), 2).get();
		a.findViewById(R.id.task_new_duration_hours).performClick();
		DaysByHours hours = (DaysByHours) open(a);
		((EditText) hours.findViewById(R.id.txtHoursTotal)).setText("."); // no hours yet
		type(hours.findViewById(R.id.numberPickerFloat1), "4");
		// The float picker reads back the 4 typed into its field.
		assertEquals(4f, ((NumberPickerFloat) hours.findViewById(R.id.numberPickerFloat1)).getValue(), 0f);
		((EditText) hours.findViewById(R.id.txtHoursTotal)).setText("18");
		menu(hours, R.id.menucanceldone_done);
		back(a, hours);
		// 18 hours at 4 hours a day is 4.5, which the editor shows as 5 days.
		assertEquals(5, ((NumberPicker) a.findViewById(R.id.numberPicker1)).getValue());
		// Five working days from Wednesday 07-09 are the 9th, 10th, 11th, 14th and 15th.
		assertEquals("2014-07-15", text(a, R.id.task_new_enddate_lbl));

		menu(a, R.id.menucanceldone_done);
		Task t = prj.getTasks().getTaskById(2);
		assertEquals(5, t.getDuration());
		assertEquals("2014-07-15", t.getEnd());
	}

	@Test
	public void predecessorsAddEditDeleteMoveTheTask() throws Exception {
		TaskTabsActivity a = tap(list(), 3).get();
		NewTaskAnteFragment preds = page(a, 1);
		ListView lv = (ListView) preds.getView().findViewById(R.id.list_view_predecessors_add);
		assertEquals(0, lv.getAdapter().getCount());

		menu(a, R.id.menuaddproject_add);
		NewTaskPredActivity add = (NewTaskPredActivity) open(a);
		// A new link's type spinner starts at position 1.
		assertEquals(1, ((Spinner) add.findViewById(R.id.spin_task_new_pred_add_type)).getSelectedItemPosition());
		((Spinner) add.findViewById(R.id.spin_task_new_pred_add_task)).setSelection(2); // 02 - Drawings
		// Child 0 of the link layout is the lag picker, set to 2 days.
		type(((android.view.ViewGroup) add.findViewById(R.id.predLinearLayout)).getChildAt(0), "2");
		menu(add, R.id.menucanceldone_done);
		back(a, add);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Drawings - Permit", ((TextView) row.findViewById(R.id.txt_task_new_pred_text)).getText());
		Sucesor link = prj.getPredecessors(3).get(0);
		assertEquals(2, link.getDifference());
		assertEquals("Strong", link.getHardness());
		Task permit = prj.getTasks().getTaskById(3);
		assertEquals("2014-07-16", permit.getStart()); // ends Fri 07-11, then 2 working days between

		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		assertEquals(1, lv.getAdapter().getCount());
		NewTaskPredActivity edit = (NewTaskPredActivity) open(a);
		((Spinner) edit.findViewById(R.id.spin_task_new_pred_add_type)).setSelection(0); // start - start
		type(((android.view.ViewGroup) edit.findViewById(R.id.predLinearLayout)).getChildAt(0), "1");
		menu(edit, R.id.menucanceldone_done);
		back(a, edit);
		assertEquals(1, prj.getPredecessors(3).size());
		// Spinner position 0, start to start, is stored as type 1, so positions and stored types
		// are not the same numbers.
		assertEquals(1, prj.getPredecessors(3).get(0).getType());
		assertEquals("2014-07-10", permit.getStart()); // Drawings starts Wed 07-09, lag 1

		// The context item goes through onMenuItemSelected with the context-menu feature, the
		// route a page's context menu takes to the activity; the delete waits for OK.
		a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, ctx(2, lv.getAdapter().getItemId(0)));
		TestSupport.idle();
		assertEquals(1, prj.getPredecessors(3).size());
		okDialog();
		assertEquals(0, prj.getPredecessors(3).size());
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void resourcesAllocateEditDeleteAndManualCost() throws Exception {
		// Roles come from the built-in software development set, so role position 3 is stored as
		// SoftwareDevelopment:3.
		prj.setRolesSoftware(true);
		TaskListActivity list = list();
		TaskTabsActivity a = tap(list, 3).get();
		AllocationListFragment res = page(a, 2);
		ListView lv = (ListView) res.getView().findViewById(R.id.list_view_allocations_add);
		assertEquals(0, lv.getAdapter().getCount());

		menu(a, R.id.menuaddproject_add);
		AllocationNewActivity add = (AllocationNewActivity) open(a);
		((Spinner) add.findViewById(R.id.allocation_new_resource)).setSelection(1); // Luis
		TestSupport.idle();
		((Spinner) add.findViewById(R.id.allocation_new_role)).setSelection(3); // doc writer
		((SeekBar) add.findViewById(R.id.allocation_new_unit_seek)).setProgress(10);
		((CheckBox) add.findViewById(R.id.allocation_new_coordinator)).setChecked(true);
		menu(add, R.id.menucanceldone_done);
		back(a, add);
		Allocation al = prj.getAllocationsByTask(3).get(0);
		assertEquals(2, al.getResource());
		assertEquals("SoftwareDevelopment:3", al.getFunction());
		// Unit bar value 10 is stored as a 50 percent load, and 20 later becomes 100.
		assertEquals(50f, al.getLoad(), 0f);
		assertTrue(al.isResponsible());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(a.getString(R.string.role_doc_writer),
				((TextView) row.findViewById(R.id.txt_task_new_allocation_role)).getText());
		Task permit = prj.getTasks().getTaskById(3);
		// With no manual cost, the cost is computed from the allocation.
		assertEquals(30.0, permit.getCost(prj), 0);

		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		AllocationNewActivity edit = (AllocationNewActivity) open(a);
		((SeekBar) edit.findViewById(R.id.allocation_new_unit_seek)).setProgress(20);
		menu(edit, R.id.menucanceldone_done);
		back(a, edit);
		assertEquals(100f, prj.getAllocationsByTask(3).get(0).getLoad(), 0f);
		assertEquals("SoftwareDevelopment:3", prj.getAllocationsByTask(3).get(0).getFunction());

		CheckBox manual = (CheckBox) res.getView().findViewById(R.id.cb_manual_cost);
		EditText cost = (EditText) res.getView().findViewById(R.id.allocationCost);
		manual.setChecked(true);
		// The cost is typed with focus on the field and then left, as a user would, before the
		// manual cost is read on Done.
		cost.requestFocus();
		cost.setText("500");
		cost.clearFocus();
		// Back to the first page before Done.
		page(a, 0);
		menu(a, R.id.menucanceldone_done);
		back(list, a);
		assertTrue(permit.isCostManual());
		assertEquals(500.0, permit.getCost(prj), 0);

		TaskTabsActivity b = tap(list, 3).get();
		res = page(b, 2);
		manual = (CheckBox) res.getView().findViewById(R.id.cb_manual_cost);
		assertTrue(manual.isChecked());
		cost = (EditText) res.getView().findViewById(R.id.allocationCost);
		cost.requestFocus();
		cost.setText(""); // cleared, then left
		cost.clearFocus();
		manual.setChecked(false);
		lv = (ListView) res.getView().findViewById(R.id.list_view_allocations_add);
		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		AllocationNewActivity del = (AllocationNewActivity) open(b);
		menu(del, R.id.menucanceldone_delete);
		okDialog();
		back(b, del);
		assertEquals(0, lv.getAdapter().getCount());
		page(b, 0);
		menu(b, R.id.menucanceldone_done);
		// With the cost cleared, manual unchecked and the allocation deleted, the computed cost is
		// 0.
		assertFalse(permit.isCostManual());
		assertEquals(0.0, permit.getCost(prj), 0);
	}

	@Test
	public void allocationShowsAndStoresAProjectRoleByItsIdAfterAnEarlierRoleIsDeleted() throws Exception {
		for (String name : new String[] {"Millwright", "Carpenter", "Glazier", "Stonemason"}) {
			Role r = new Role();
			// The ids come from the list size; the sample has no roles, so they are 0 to 3.
			r.setId(prj.getRoles().size());
			r.setName(name);
			prj.getRoles().add(r);
		}
		Activity roles = TestSupport.start(RoleListActivity.class);
		// Deleting the role at position 2 leaves ids 0, 1 and 3, so the last role's position and
		// id no longer match.
		roles.onContextItemSelected(ResourceScreensTest.onRow(1, 2)); // Glazier
		ResourceScreensTest.confirm(DialogInterface.BUTTON_POSITIVE);
		// A function of "3" refers to the project role with id 3.
		prj.getResources().get(1).setFunction("3"); // Luis: Stonemason

		TaskTabsActivity a = tap(list(), 3).get();
		page(a, 2);
		menu(a, R.id.menuaddproject_add);
		AllocationNewActivity add = (AllocationNewActivity) open(a);
		((Spinner) add.findViewById(R.id.allocation_new_resource)).setSelection(1); // Luis
		TestSupport.idle();
		// The spinner finds the role by id 3 even though it sits at position 2, and the allocation
		// stores that id.
		assertEquals("Stonemason", ((Spinner) add.findViewById(R.id.allocation_new_role)).getSelectedItem());
		menu(add, R.id.menucanceldone_done);
		assertEquals("3", prj.getAllocationsByTask(3).get(0).getFunction());
	}

	@Test
	public void allocationOfAResourceWithoutRoleReopensAndDeleteTakesTheOpenedOne() throws Exception {
		// An empty function means the first resource has no role; its allocation is then stored as
		// Default:0.
		prj.getResources().get(0).setFunction(""); // Ana
		TaskTabsActivity a = tap(list(), 3).get();
		AllocationListFragment res = page(a, 2);
		ListView lv = (ListView) res.getView().findViewById(R.id.list_view_allocations_add);
		menu(a, R.id.menuaddproject_add);
		AllocationNewActivity add = (AllocationNewActivity) open(a); // Ana, the first resource
		menu(add, R.id.menucanceldone_done);
		back(a, add);
		assertEquals("Default:0", prj.getAllocationsByTask(3).get(0).getFunction());

		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		AllocationNewActivity del = (AllocationNewActivity) open(a);
		((Spinner) del.findViewById(R.id.allocation_new_resource)).setSelection(1); // Luis, then delete
		TestSupport.idle();
		// Changing the resource first must still delete the allocation that was opened, not one of
		// the newly picked resource.
		menu(del, R.id.menucanceldone_delete);
		okDialog();
		assertEquals(0, prj.getAllocationsByTask(3).size());
	}

	@Test
	public void noteWithTimeStampStaysWithItsTask() throws Exception {
		TaskListActivity list = list();
		ActivityController<TaskTabsActivity> c = tap(list, 2);
		TaskTabsActivity a = c.get();
		TaskNoteFragment note = page(a, 3);
		EditText field = (EditText) note.getView().findViewById(R.id.txt_note);
		field.setText("Ask the architect. ");
		// The clock button adds a time stamp, then a newline, after the text.
		note.getView().findViewById(R.id.btn_task_note_colck).performClick();
		String written = field.getText().toString();
		// The text is 19 characters, so a length over 22 shows that a stamp was added.
		assertTrue(written.startsWith("Ask the architect. ") && written.endsWith("\n") && written.length() > 22);
		page(a, 0);
		menu(a, R.id.menucanceldone_done);
		back(list, a);
		c.destroy();
		// Read after the editor is destroyed, so this is what Done stored.
		assertEquals(written, prj.getTasks().getTaskById(2).getNotes().get(0));

		// Other tasks edited without their Note page keep their own notes.
		ActivityController<TaskTabsActivity> permit = tap(list, 3);
		menu(permit.get(), R.id.menucanceldone_done);
		back(list, permit.get());
		permit.destroy();
		// Editing task 3 without visiting its Note page must not give it task 2's note.
		assertEquals(0, prj.getTasks().getTaskById(3).getNotes().size());
		ActivityController<TaskTabsActivity> survey = tap(list, 1);
		menu(survey.get(), R.id.menucanceldone_done);
		// Task 1 keeps its own note in the same way.
		assertEquals("Measure the plot.", prj.getTasks().getTaskById(1).getNotes().get(0));
	}
}
