/*
 * Opens the demo project from the main menu to reach the overdue task list that follows it. The
 * test ticks rows, scrolls some of them away, and then uses the fill item. Only the ticked tasks
 * must reach 100% complete. Both fill and back must start the editor exactly once and finish the
 * list. The helpers reset no state, so the second opening works on the project as the first pass
 * left it.
 */
package es.zalvetro.activities.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.activities.NewEditorLiteActivity;
import es.zalvetro.activities.entry.SplashActivity;
import es.zalvetro.model.Project;

/** The overdue list that follows the opening of a project, here the demo from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class TaskOverdueListActivityTest {

	private static Activity overdueListOfDemo() throws Exception {
		// A stored last version of 1 makes the splash act as the main menu after the terms were
		// agreed, as TemplatesTest's mainMenu does.
		TestSupport.app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("lastVersion", 1).commit();
		SplashActivity menu = TestSupport.start(SplashActivity.class);
		menu.findViewById(R.id.btn_open_last).performClick();
		// Opening the project can post work to the main looper; idling lets it start the next
		// screen.
		TestSupport.idle();
		// Starts the activity the main menu asked for, which should be the overdue list.
		return TestSupport.follow(TestSupport.next(menu));
	}

	private static void assertEditorStartedOnce(Activity list) {
		// Pops the one started activity, then expects none left, so a second start of the editor
		// would fail here.
		assertEquals(NewEditorLiteActivity.class.getName(), TestSupport.next(list).getComponent().getClassName());
		assertNull("the editor is started once", TestSupport.next(list));
		assertTrue(list.isFinishing());
	}

	@Test
	public void fillCompletesTheTickedTasksThenOpensTheEditorOnce() throws Exception {
		Activity list = overdueListOfDemo();
		ListView lv = (ListView) list.findViewById(R.id.list_view_tasks_overdue);
		// Plans, Drawings and Permit end in 2014 unfinished; Survey is done.
		assertEquals(3, lv.getAdapter().getCount());
		// Row 1 is Drawings; row 0 is Plans.
		assertEquals("2  Drawings", ((TextView) lv.getChildAt(1).findViewById(R.id.btn_task_overdue_list_item_text)).getText().toString());
		((CheckBox) lv.getChildAt(0).findViewById(R.id.btn_task_overdue_complete)).setChecked(true);
		((CheckBox) lv.getChildAt(1).findViewById(R.id.btn_task_overdue_complete)).setChecked(true);
		// On a short screen the first ticked row scrolls away before fill.
		lv.getLayoutParams().height = lv.getChildAt(0).getHeight();
		lv.setSelection(2);
		TestSupport.idle();

		TestSupport.select(list, R.id.menutaskoverdue_fill);
		Project p = TestSupport.app().getProject();
		assertEquals(100, p.getTasks().getTaskById(0).getComplete());
		assertEquals(100, p.getTasks().getTaskById(2).getComplete());
		// Permit was not ticked, so fill leaves it at 0.
		assertEquals(0, p.getTasks().getTaskById(3).getComplete());
		assertEditorStartedOnce(list);

		Activity again = overdueListOfDemo();
		// Back must change nothing: Permit is still at 0 after the second opening.
		TestSupport.select(again, R.id.menutaskoverdue_back);
		assertEquals(0, TestSupport.app().getProject().getTasks().getTaskById(3).getComplete());
		assertEditorStartedOnce(again);
	}
}
