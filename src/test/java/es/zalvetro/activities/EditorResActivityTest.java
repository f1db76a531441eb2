package es.zalvetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.activities.calendar.HoliListActivity;
import es.zalvetro.activities.calendar.WeekActivity;
import es.zalvetro.activities.project.NewProjectLiteActivity;
import es.zalvetro.activities.resources.ResourceListActivity;
import es.zalvetro.activities.resources.ResourceTabsActivity;
import es.zalvetro.activities.roles.RoleListActivity;
import es.zalvetro.activities.tasks.TaskGridActivity;
import es.zalvetro.activities.tasks.TaskListActivity;
import es.zalvetro.model.Project;
import es.zalvetro.model.Resource;
import es.zalvetro.util.DateUtil;

/** The resource chart, opened from the editor's menu and worked by touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorResActivityTest {

	private View chart;
	private float row;

	/** Opens the chart from the editor's menu, with the project's view starting at the given day. */
	private Activity openChart(String day) throws Exception {
		NewEditorLiteActivity editor = TestSupport.start(NewEditorLiteActivity.class);
		TestSupport.select(editor, R.id.menu_res_gantt);
		assertTrue(editor.isFinishing());
		TestSupport.app().getProject().setStartDate(DateUtil.stringToDate(day));
		Activity a = TestSupport.follow(TestSupport.next(editor));
		chart = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		row = 26 * a.getResources().getDisplayMetrics().density;
		frame();
		return a;
	}

	/** The middle of the chart's row i, below its 32 dp heading. */
	private float rowY(int i) {
		return row * (32f / 26 + i + 0.5f);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
		frame();
	}

	private void tap(float x, float y) {
		drag(x, y, x, y);
	}

	/** Holds a finger on row i for a second; returns the screen that opened, if any. */
	private Intent longPress(int i) {
		touch(MotionEvent.ACTION_DOWN, chart.getWidth() / 4, rowY(i));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, chart.getWidth() / 4, rowY(i));
		return TestSupport.next((Activity) chart.getContext());
	}

	/** Draws the chart as the screen would show it. */
	private Bitmap frame() {
		Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		return b;
	}

	/** Whether row i of the frame shows a load bar of about this colour (a bar over white). */
	private boolean bar(Bitmap frame, int i, int r, int g, int b) {
		int y = (int) rowY(i);
		for (int x = frame.getWidth() / 2; x < frame.getWidth(); x++) {
			int c = frame.getPixel(x, y);
			if (Math.abs(Color.red(c) - r) < 40 && Math.abs(Color.green(c) - g) < 40 && Math.abs(Color.blue(c) - b) < 40) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void chartDrawsLoadsAndIsWorkedByTouch() throws Exception {
		Project p = TestSupport.openSample();
		for (int i = 3; i <= 18; i++) {
			Resource r = new Resource();
			r.setId(i);
			r.setName("R" + i);
			p.getResources().add(r);
		}
		openChart("2014-07-13");
		int zoom = p.getZoomLevel();
		String first = DateUtil.dateToStringStore(p.getStartDate());
		// a drag to the left on the chart side goes ten days on
		drag(300, rowY(3), 300 - 10 * zoom, rowY(3));
		assertEquals(DateUtil.dateToStringStore(DateUtil.dateAddDays(DateUtil.stringToDate(first), 10)),
				DateUtil.dateToStringStore(p.getStartDate()));
		Bitmap frame = frame();
		assertTrue("Ana at 100% in blue", bar(frame, 0, 173, 173, 255));
		assertTrue("Luis at 50% in green", bar(frame, 1, 102, 255, 102));
		assertFalse(bar(frame, 2, 173, 173, 255) || bar(frame, 2, 102, 255, 102));

		// the box left of Ana's name shows her task under her
		tap(row / 2, rowY(0));
		assertNull("a task row opens nothing", longPress(1));
		Intent luis = longPress(2);
		assertEquals(ResourceTabsActivity.class.getName(), luis.getComponent().getClassName());
		assertEquals("Luis", luis.getStringExtra("name"));
		assertEquals(0, luis.getIntExtra("source", -1));
		tap(row / 2, rowY(0));
		assertEquals("Luis", longPress(1).getStringExtra("name"));

		// an upward drag on the chart side scrolls the rows, one per 39 px here
		drag(300, rowY(8), 300, rowY(8) - 80);
		assertEquals("R3", longPress(0).getStringExtra("name"));

		// a downward drag on the list side zooms in, one step per 7 px here
		drag(row * 3, rowY(3), row * 3, rowY(3) + 70);
		frame();
		assertEquals(zoom + 10, p.getZoomLevel());
	}

	@Test
	public void menuOpensTheEditorsScreensAndBackReturnsToEditor() throws Exception {
		TestSupport.openSample();
		Activity a = openChart("2014-07-07");
		Object[][] items = {{R.id.menu_res_new, ResourceTabsActivity.class}, {R.id.menu_res_list, ResourceListActivity.class},
				{R.id.menu_res_user_roles, RoleListActivity.class}, {R.id.menu_tasks_list, TaskListActivity.class},
				{R.id.menu_tasks_grid, TaskGridActivity.class}, {R.id.menu_project, NewProjectLiteActivity.class},
				{R.id.menu_week, WeekActivity.class}, {R.id.menu_holi, HoliListActivity.class}};
		for (Object[] item : items) {
			shadowOf(a).clickMenuItem((Integer) item[0]);
			assertEquals(((Class<?>) item[1]).getName(), TestSupport.next(a).getComponent().getClassName());
		}
		assertFalse(a.isFinishing());

		a.onBackPressed();
		assertTrue(a.isFinishing());
		Activity editor = TestSupport.follow(TestSupport.next(a));
		assertEquals(NewEditorLiteActivity.class, editor.getClass());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void slowDragsZoomAsFarAsQuickOnesAndARebuiltChartShowsTheSameDays() throws Exception {
		Project p = TestSupport.openSample();
		openChart("2014-07-13");
		int zoom = p.getZoomLevel();
		// 24 moves of 3 px on the list side, down and then up, at 7 px a step
		for (int dy : new int[] { 3, -3 }) {
			float y = rowY(3);
			touch(MotionEvent.ACTION_DOWN, row * 3, y);
			for (int i = 0; i < 24; i++)
				touch(MotionEvent.ACTION_MOVE, row * 3, y += dy);
			touch(MotionEvent.ACTION_UP, row * 3, y);
			frame();
			assertEquals(dy > 0 ? zoom + 10 : zoom, p.getZoomLevel());
		}

		// built again on the same project, as after a turn of the screen
		Bitmap before = frame();
		Activity again = TestSupport.start(EditorResActivity.class);
		chart = ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(before.sameAs(frame()));
	}

	@Test
	public void aLongPressAsTheWindowDeliversItOpensTheResourceUnderTheFinger() throws Exception {
		TestSupport.openSample();
		Activity a = openChart("2014-07-07");
		int[] p = new int[2];
		chart.getLocationOnScreen(p);
		// The window hands the events on in its own coordinates and reuses them after dispatch.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(now, now, action, p[0] + chart.getWidth() / 4, p[1] + rowY(1), 0);
			a.dispatchTouchEvent(e);
			e.recycle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("Luis", TestSupport.next(a).getStringExtra("name"));
	}
}
