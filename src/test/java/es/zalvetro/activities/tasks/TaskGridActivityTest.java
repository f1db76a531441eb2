/*
 * Checks the task grid screen on the sample project, with one extra finish-to-finish style link
 * added to the project before the screen starts. The first part reads every column of one row
 * through the grid's adapter. The second part taps that row twice: first to cancel the editor,
 * then to rename the task. The rename must also reach the name column's header width and the
 * redrawn row.
 */
package es.zalvetro.activities.tasks;

import static es.zalvetro.activities.tasks.TaskEditorTest.back;
import static es.zalvetro.activities.tasks.TaskEditorTest.editor;
import static es.zalvetro.activities.tasks.TaskEditorTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.model.Project;
import es.zalvetro.model.Sucesor;

/** The task grid: a row of columns per task, and a tap that edits. */
@RunWith(RobolectricTestRunner.class)
public class TaskGridActivityTest {

	/**
	 * Reads the text of one column of a grid row; the view id picks the column.
	 */
	private static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEveryColumnAndTheEditOnReturn() throws Exception {
		Project prj = TestSupport.openSample();
		// Links task 2 to task 3 with type 3, so task 3's predecessor cell should read "2FF"
		// rather than a bare id.
		Sucesor ff = new Sucesor();
		ff.setStartTask(2);
		ff.setEndTask(3);
		ff.setType(3);
		prj.getConnections().add(ff);
		TaskGridActivity grid = TestSupport.start(TaskGridActivity.class);
		GridView gv = (GridView) grid.findViewById(R.id.task_grid);
		// One adapter row per task of the sample, summary task included.
		assertEquals(4, gv.getAdapter().getCount());
		// Building the view straight from the adapter gives row 2 even when the grid has not laid
		// it out.
		View row = gv.getAdapter().getView(2, null, gv);
		String[] expected = {"2", "  Drawings", "3 d.", "2014-07-09", "2014-07-11", "30%", "1", "Luis", "90.0"};
		int[] cells = {R.id.task_grid_id, R.id.task_grid_name, R.id.task_grid_duration, R.id.task_grid_stdate,
				R.id.task_grid_enddate, R.id.task_grid_complete, R.id.task_grid_pred, R.id.task_grid_res,
				R.id.task_grid_cost};
		for (int i = 0; i < cells.length; i++) {
			assertEquals(expected[i], cell(row, cells[i]));
		}
		assertEquals("2FF", cell(gv.getAdapter().getView(3, null, gv), R.id.task_grid_pred));

		// A tap on row 2 opens the task editor; cancelling it must leave task 2 in the project.
		gv.performItemClick(null, 2, 2);
		TaskTabsActivity a = editor(TestSupport.next(grid)).get();
		menu(a, R.id.menucanceldone_cancel);
		back(grid, a);
		assertNotNull(prj.getTasks().getTaskById(2));

		gv.performItemClick(null, 2, 2);
		a = editor(TestSupport.next(grid)).get();
		String name = "Drawings for the extension";
		((EditText) a.findViewById(R.id.task_new_name)).setText(name);
		menu(a, R.id.menucanceldone_done);
		back(grid, a);
		TextView head = (TextView) grid.findViewById(R.id.task_grid_name_head);
		// The name header's minimum width follows the longest name: its measured text, with the
		// same two-space indent, plus 6 pixels.
		assertEquals((int) head.getPaint().measureText("  " + name) + 6, head.getMinWidth());
		// The grid is looked up again after the return, because the row is rebuilt from the
		// adapter.
		gv = (GridView) grid.findViewById(R.id.task_grid);
		assertEquals("  " + name, cell(gv.getAdapter().getView(2, null, gv), R.id.task_grid_name));
	}
}
