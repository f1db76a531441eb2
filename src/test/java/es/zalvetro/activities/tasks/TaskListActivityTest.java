/*
 * Drives the task list's context menu directly, without real long presses. Each menu call is
 * followed by an idle so the list shows the change before it is read. Insertions go through the
 * "New" submenu and the task editor, and are confirmed with its done item. Moves and deletions are
 * then checked both in the project model and in the rows drawn on screen. A fresh sample project
 * and list are opened before each test.
 */
package es.zalvetro.activities.tasks;

import static es.zalvetro.activities.tasks.TaskEditorTest.back;
import static es.zalvetro.activities.tasks.TaskEditorTest.ctx;
import static es.zalvetro.activities.tasks.TaskEditorTest.editor;
import static es.zalvetro.activities.tasks.TaskEditorTest.menu;
import static es.zalvetro.activities.tasks.TaskEditorTest.okDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.activities.BuyTemplatesActivity;
import es.zalvetro.model.Project;
import es.zalvetro.model.Task;

/** The task list: inserting, moving, editing and deleting tasks from its context menu. */
@RunWith(RobolectricTestRunner.class)
public class TaskListActivityTest {

	/**
	 * Set again in setUp, so each test starts from the unchanged sample.
	 */
	private Project prj;
	private TaskListActivity list;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		prj = TestSupport.openSample();
		list = TaskEditorTest.list();
		lv = (ListView) list.findViewById(R.id.list_view_tasks);
	}

	/** A long press on the task's row and a tap on the item. */
	private void ctxItem(int item, int taskId) {
		// Hands the activity the context item built for that task, then lets queued work run so
		// the list is redrawn.
		list.onContextItemSelected(ctx(item, taskId));
		TestSupport.idle();
	}

	/** The same, for an item of the "New" submenu: Android gives those no row. */
	private TaskTabsActivity insert(int item, int taskId) {
		// Item 0 on the row first marks which task the submenu acts on, since the submenu item
		// carries no row of its own.
		ctxItem(0, taskId);
		list.onContextItemSelected(new RoboMenuItem(item));
		return editor(TestSupport.next(list)).get();
	}

	private void done(TaskTabsActivity a) {
		menu(a, R.id.menucanceldone_done);
		back(list, a);
	}

	/** The rows the list shows now. */
	private List<String> shown() {
		// Only the child views on screen are read, so rows scrolled out of view are not counted;
		// idling first lets a pending redraw happen.
		TestSupport.idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			rows.add(((TextView) lv.getChildAt(i).findViewById(R.id.btn_task_list_item_text)).getText().toString());
		}
		return rows;
	}

	@Test
	public void insertAfterBeforeAsChildAndAsSuccessor() {
		// Items 10, 9, 11 and 12 insert after, before, as child and as successor. The new tasks
		// take ids 4 to 7 in order.
		done(insert(10, 3));
		Task after = prj.getTasks().getTaskById(4);
		// Permit (task 3) is on Monday 2014-07-14, so a task inserted after it starts and ends the
		// next day.
		assertEquals("2014-07-15", after.getStart());
		assertEquals("2014-07-15", after.getEnd());

		done(insert(9, 2));
		Task before = prj.getTasks().getTaskById(5);
		// Before Drawings (task 2), the new task takes Drawings' start date of 2014-07-09.
		assertEquals("2014-07-09", before.getStart());
		assertEquals("2014-07-09", before.getEnd());

		done(insert(11, 3));
		assertEquals(3, prj.getTasks().getTaskById(6).getParentId());

		done(insert(12, 2));
		Task succ = prj.getTasks().getTaskById(7);
		assertEquals(2, prj.getPredecessors(7).get(0).getStartTask());
		// The successor of Drawings, which ends Friday 2014-07-11, starts on the next working day,
		// Monday 2014-07-14.
		assertEquals("2014-07-14", succ.getStart());

		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ids.add(lv.getAdapter().getItemId(i));
		}
		// Adapter order: 5 before 2, 7 right after 2, then 6 under 3 ahead of 4, which was
		// inserted after 3.
		assertEquals(Arrays.asList(0L, 1L, 5L, 2L, 7L, 3L, 6L, 4L), ids);
		// A new task saved without a typed name shows the default name label.
		assertEquals("5     " + list.getString(R.string.lbl_name), shown().get(2));
	}

	@Test
	public void indentOutdentUpDownShowAtOnce() {
		// Items 1 to 4 are indent, outdent, up and down; each row's leading spaces show its depth.
		ctxItem(1, 3);
		assertEquals(Arrays.asList("0  Plans", "1     Survey", "2     Drawings", "3     Permit"), shown());
		ctxItem(2, 3);
		assertEquals(Arrays.asList("0  Plans", "1     Survey", "2     Drawings", "3  Permit"), shown());
		ctxItem(3, 2);
		assertEquals(Arrays.asList("0  Plans", "2     Drawings", "1     Survey", "3  Permit"), shown());
		ctxItem(4, 2);
		assertEquals(Arrays.asList("0  Plans", "1     Survey", "2     Drawings", "3  Permit"), shown());
	}

	@Test
	public void editFromMenuCancelKeepsTaskDeleteAsksAndRefusesSummary() {
		ctxItem(13, 2);
		TaskTabsActivity a = editor(TestSupport.next(list)).get();
		menu(a, R.id.menucanceldone_cancel);
		back(list, a);
		assertNotNull(prj.getTasks().getTaskById(2));

		// Item 6 is delete. On the summary task it is refused with a toast, and no confirmation
		// dialog appears.
		ctxItem(6, 0);
		assertEquals(list.getString(R.string.msg_task_has_children), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ctxItem(6, 2);
		// The task stays until the confirmation dialog is accepted.
		assertNotNull(prj.getTasks().getTaskById(2));
		okDialog();
		assertNull(prj.getTasks().getTaskById(2));
		// Deleting also drops Drawings' link from Survey and its resource allocations.
		assertTrue(prj.getPredecessors(2).isEmpty() && prj.getSucesors(1).isEmpty());
		assertTrue(prj.getAllocationsByTask(2).isEmpty());
		assertEquals(Arrays.asList("0  Plans", "1     Survey", "3  Permit"), shown());
	}

	@Test
	public void templatesNeedThePurchase() {
		// Without the purchase, both template items (7 and 8) lead to the purchase screen.
		ctxItem(7, 2);
		assertEquals(BuyTemplatesActivity.class.getName(), TestSupport.next(list).getComponent().getClassName());
		ctxItem(8, 2);
		assertEquals(BuyTemplatesActivity.class.getName(), TestSupport.next(list).getComponent().getClassName());
	}
}
