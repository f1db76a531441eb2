/*
 * Drives the Gantt editor activity under Robolectric with synthetic touches, menu selections and
 * lifecycle calls, then checks the project model, started intents, toasts and drawn pixels. open()
 * builds the activity and caches the views, the row height and the chart's screen origin. Every
 * helper reads those fields, so open() has to run first in each test. The touch helpers share
 * downTime and eventTime, so all events of one gesture form one timed sequence. row, rowTop and
 * dayEnd turn tasks and dates into screen points, which slide, dragEnd, dragStart, link and button
 * use to aim the finger.
 */
package es.zalvetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.activities.calendar.HoliListActivity;
import es.zalvetro.activities.calendar.WeekActivity;
import es.zalvetro.activities.project.NewProjectLiteActivity;
import es.zalvetro.activities.project.ProjectSaveLiteActivity;
import es.zalvetro.activities.resources.ResourceListActivity;
import es.zalvetro.activities.resources.ResourceTabsActivity;
import es.zalvetro.activities.roles.RoleListActivity;
import es.zalvetro.activities.tasks.TaskGridActivity;
import es.zalvetro.activities.tasks.TaskListActivity;
import es.zalvetro.activities.tasks.TaskTabsActivity;
import es.zalvetro.activities.tasks.help.TaskHelpActivity;
import es.zalvetro.draw.HeadGanttDrawView;
import es.zalvetro.draw.ListDrawView;
import es.zalvetro.draw.NewGanttDrawView;
import es.zalvetro.model.Project;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;

/**
 * The Gantt editor on the sample project (Plans {Survey, Drawings}, Permit; Survey -FS-> Drawings),
 * worked by touches as a user makes them. Screen 640x400 dp at density 1: rows are 29 px, the
 * handle size ("side") 21 px, the sample's zoom 8 px a day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class NewEditorLiteActivityTest {

	/**
	 * Width in px of a resize handle's square; dragEnd and dragStart use it to offset the finger
	 * from the bar.
	 */
	private static final int SIDE = 21;

	/**
	 * Kept so tests can drive the lifecycle (pause, stop, rotation) after open() has built the
	 * activity.
	 */
	private ActivityController<NewEditorLiteActivity> ctl;
	private NewEditorLiteActivity a;
	/**
	 * The project given to open(); row() and connection() read it, while task() looks names up in
	 * the app's current project.
	 */
	private Project prj;
	private ListDrawView list;
	private NewGanttDrawView gantt;
	/** Row height, and the chart's left and top on the screen. */
	private int rh, gx, gy;
	/**
	 * downTime is reset on each ACTION_DOWN, and eventTime moves forward with every later event;
	 * touch, lift and twoFingers all share the pair.
	 */
	private long downTime, eventTime;

	private void open() throws Exception {
		open(TestSupport.openSample());
	}

	private void open(Project opened) {
		prj = opened;
		// setup() takes the activity through create, start and resume; the idle that follows comes
		// before any size or position is read.
		ctl = Robolectric.buildActivity(NewEditorLiteActivity.class).setup();
		TestSupport.idle();
		a = ctl.get();
		list = (ListDrawView) a.findViewById(R.id.ganttListView);
		gantt = (NewGanttDrawView) a.findViewById(R.id.newGanttView);
		// The chart rows use the list's row height too: rowTop adds multiples of rh to the chart's
		// top.
		rh = list.getRowHeight();
		int[] p = new int[2];
		// Fills p with the view's screen x and y; gx and gy are added to every chart-relative
		// coordinate the helpers compute.
		gantt.getLocationOnScreen(p);
		gx = p[0];
		gy = p[1];
	}

	/** Events come 50 ms apart, without waiting for them (which would also draw frames). */
	private void touch(int action, float x, float y) {
		// A DOWN starts a new gesture at the current uptime. Each later event comes 50 ms after
		// the one before it, so a drag of four moves spans 200 ms of event time.
		if (action == MotionEvent.ACTION_DOWN)
			eventTime = downTime = SystemClock.uptimeMillis();
		else
			eventTime += 50;
		// Sent through the activity, so normal hit-testing picks the view that receives it.
		MotionEvent e = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
		// Only an UP is followed by idling, so the outcome of the whole gesture is in place before
		// the test's next check.
		if (action == MotionEvent.ACTION_UP)
			TestSupport.idle();
	}

	private void tap(float x, float y) {
		// The UP comes 50 ms after the DOWN at the same point.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A slow finger drag. */
	private void drag(float x0, float y0, float x1, float y1, int steps) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		// Linear steps: drag(100, y, 200, y, 4) moves to 125, 150, 175 and 200 before lifting at
		// 200.
		for (int i = 1; i <= steps; i++)
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
		lift(x1, y1);
	}

	/** The finger rests 250 ms before it lifts, so nothing flings. */
	private void lift(float x, float y) {
		// Combined with the 50 ms that touch adds, the final MOVE comes 250 ms after the last
		// step, at the same point.
		eventTime += 200;
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void longPress(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Advances the main looper's clock past the long-press timeout, plus 200 ms, while the
		// finger is still down, so the pending long-press fires before the UP. The UP's own
		// timestamp is still only 50 ms after the DOWN.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Draws the whole screen, as the next frame does. */
	private Bitmap draw() {
		View root = a.getWindow().getDecorView();
		// The bitmap has the decor view's size, so its pixel coordinates line up with the gx and
		// gy offsets that chartHas reads.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		return b;
	}

	/**
	 * Drags the slider button down and lets it go. The button hangs below the finger, and the code
	 * takes the row under it: the finger is released over the middle of the row above.
	 */
	private void slide(int row) {
		// The draggable button is the slider layout's second child.
		View btn = ((LinearLayout) a.findViewById(R.id.newEditorLiteSlider)).getChildAt(1);
		int[] p = new int[2];
		btn.getLocationOnScreen(p);
		// Screen y where the first list row begins: the action bar, the list header and the first
		// child of the banner layout, stacked.
		int top = a.getActionBar().getHeight() + a.findViewById(R.id.headGanttListView).getHeight()
				+ ((LinearLayout) a.findViewById(R.id.newEditorLinearLayout)).getChildAt(0).getHeight();
		// Using row - 1 puts the finger half a row above the wanted row. For row 1 with rh 29 this
		// is top + 14.5 plus the list's offset.
		float y = top + (row - 1) * rh + rh / 2f + list.getOffsetY();
		// One MOVE goes straight from the button's centre to the target height, then the UP
		// follows at the same point.
		touch(MotionEvent.ACTION_DOWN, p[0] + btn.getWidth() / 2f, p[1] + btn.getHeight() / 2f);
		touch(MotionEvent.ACTION_MOVE, p[0] + btn.getWidth() / 2f, y);
		touch(MotionEvent.ACTION_UP, p[0] + btn.getWidth() / 2f, y);
	}

	private Task task(String name) {
		// Returns the first task with that exact name, or null when none matches.
		for (Task t : TestSupport.app().getProject().getTasks().getTaskList(true))
			if (name.equals(t.getName()))
				return t;
		return null;
	}

	/** Row of the task in the list's current block. */
	private int row(Task t) {
		// getTaskList(false) shrinks when a summary folds, as the folding test shows. A task
		// hidden inside a folded summary gives indexOf -1, so its row comes out negative.
		return prj.getTasks().getTaskList(false).indexOf(t) - list.getFirstTask();
	}

	/** Screen y of the top of a row in the list and the chart. */
	private int rowTop(int row) {
		// The list's vertical offset shifts the rows on both the list and the chart.
		return gy + row * rh + list.getOffsetY();
	}

	/** Screen x where the day ends on the chart; a bar spans [dayEnd(start) - zoom, dayEnd(end)]. */
	private int dayEnd(String date) {
		// Whole days from the block's first date, times the zoom, plus the chart's horizontal
		// offset. At zoom 8, a date 5 days after the block's start with offset 0 ends at gx + 40.
		return gx + DateUtil.daysBetween(gantt.getFirstDateInBlock(), DateUtil.stringToDate(date)) * gantt.getZoomLevel()
				+ gantt.getOffsetX();
	}

	/** The end handle is a side-wide square one day after the bar, over the lower half of its row. */
	private void dragEnd(Task t, int days) {
		// The finger starts at the end handle's middle: one day past the bar's end plus half a
		// side. With the bar ending at gx + 100 and zoom 8, that is gx + 118.5. It then moves days
		// * zoom, one MOVE per day.
		float x = dayEnd(t.getEnd()) + gantt.getZoomLevel() + SIDE / 2f, y = rowTop(row(t)) + rh / 2f;
		drag(x, y, x + days * gantt.getZoomLevel(), y, Math.abs(days));
	}

	/**
	 * The code puts the start handle's square four days after the start's day, less a side; the
	 * finger goes 6 px before it, clear of the end handle's.
	 */
	private void dragStart(Task t, int days) {
		// With zoom 8 this is the start's day end plus 32 - 21 - 6, that is 5 px after the end of
		// the start day.
		float x = dayEnd(t.getStart()) + 4 * gantt.getZoomLevel() - SIDE - 6, y = rowTop(row(t)) + rh / 2f;
		drag(x, y, x + days * gantt.getZoomLevel(), y, Math.abs(days));
	}

	/**
	 * Drags a pin of the selected task onto the start or end of the bar in another row. The pins
	 * stand 50 dp above the row: the end pin from the bar's end, the start pin a side before the
	 * day before its start. The line is drawn 58 dp below the finger, and the finger is held
	 * 15 px inside the pin, which the line's end doubles.
	 */
	private Bitmap link(Task from, boolean fromEnd, Task to, boolean toEnd) {
		// The finger comes down 17 px above the top of the selected row.
		float y = rowTop(row(from)) + 13 - 30;
		// From the end, 15 px right of the bar's end. From the start, 15 px left of the bar's left
		// edge, which lies one zoom before the start day's end.
		float x = fromEnd ? dayEnd(from.getEnd()) + 15 : dayEnd(from.getStart()) - gantt.getZoomLevel() - 15;
		// The target point is the target bar's end or left edge, moved 30 px right. Its height is
		// the target row's middle less 56 px.
		float tx = (toEnd ? dayEnd(to.getEnd()) : dayEnd(to.getStart()) - gantt.getZoomLevel()) + 30;
		float ty = rowTop(row(to)) + rh / 2f - 56;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A single MOVE. The chart is drawn while the finger is still down, so the drag's marks
		// show in the returned bitmap.
		touch(MotionEvent.ACTION_MOVE, tx, ty);
		// The chart, drawn under the finger, marks the nearer end of the target bar.
		Bitmap chart = Bitmap.createBitmap(gantt.getWidth(), gantt.getHeight(), Bitmap.Config.ARGB_8888);
		gantt.draw(new Canvas(chart));
		lift(tx, ty);
		return chart;
	}

	private Sucesor connection(Task from, Task to, int type) {
		// Matches on start task id, end task id and type. The tests label type 1 start-to-start, 2
		// finish-to-start, 3 finish-to-finish and 4 start-to-finish. Returns the first match, or
		// null.
		for (Sucesor s : prj.getConnections())
			if (s.getStartTask() == from.getId() && s.getEndTask() == to.getId() && s.getType() == type)
				return s;
		return null;
	}

	/** The buttons of the selected row lie along its lower half, 36 dp apart from the left edge. */
	private void button(Task t, int x) {
		// x is in px from the screen's left edge. rowTop + 20 falls in the lower part of a 29 px
		// row.
		tap(x, rowTop(row(t)) + 20);
	}

	/** The labels of the menu on the screen. */
	private ListAdapter menuItems() {
		// The latest dialog is cast to AlertDialog, so these helpers only work while a list menu
		// is the last dialog shown.
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
	}

	private boolean offers(int label) {
		// Compares each item's text with the resource string, so a label missing from this menu
		// gives false.
		for (int i = 0; i < menuItems().getCount(); i++)
			if (a.getString(label).equals(menuItems().getItem(i).toString()))
				return true;
		return false;
	}

	/** Taps an item of the menu on the screen. */
	private void pick(int label) {
		for (int i = 0; i < menuItems().getCount(); i++)
			if (a.getString(label).equals(menuItems().getItem(i).toString())) {
				// Clicks by adapter position, then idles so the item's action completes before the
				// caller checks anything.
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
				TestSupport.idle();
				return;
			}
		// A missing label fails the test with the label's text in the message.
		throw new AssertionError("no item " + a.getString(label));
	}

	private void longPress(Task t, int label) {
		// x 100 falls on the task's row in the list, at its vertical middle.
		longPress(100, rowTop(row(t)) + rh / 2f);
		pick(label);
	}

	/** The task that the task editor was opened on. */
	private Task opened() {
		Intent i = TestSupport.next(a);
		// Fails unless the next started activity is the task editor. An id extra that is absent
		// becomes -1 and is then looked up as a task.
		assertEquals(TaskTabsActivity.class.getName(), i.getComponent().getClassName());
		return prj.getTasks().getTaskById(i.getIntExtra("id", -1));
	}

	private String dates(Task t) {
		// For example "2014-07-07..2014-07-10".
		return t.getStart() + ".." + t.getEnd();
	}

	/** Whether the chart's rows show a pixel of that colour. */
	private boolean chartHas(Bitmap b, int color) {
		// Scans the chart's full width but only its first four rows, and stops at the first pixel
		// whose ARGB value matches exactly.
		for (int x = gx; x < gx + gantt.getWidth(); x++)
			for (int y = gy; y < gy + 4 * rh; y++)
				if (b.getPixel(x, y) == color)
					return true;
		return false;
	}

	/** A second finger, moving along the line of the first. */
	private void twoFingers(int action, float x0, float x1, float y) {
		// Moves the clock 50 ms like touch, but keeps the downTime of the first finger's DOWN.
		eventTime += 50;
		// Pointer ids are 0 and 1. Pointer 0 stays at x0 and pointer 1 sits at x1; both share y.
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i].x = i == 0 ? x0 : x1;
			c[i].y = y;
			c[i].pressure = 1;
			c[i].size = 1;
		}
		// Two pointers, no meta or button state, precision 1 on both axes, device 0, no edge
		// flags, touchscreen source, no flags.
		MotionEvent e = MotionEvent.obtain(downTime, eventTime, action, 2, p, c, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Spreads two fingers from x0..x1 to x0..x2. */
	private void pinch(float x0, float x1, float x2, float y) {
		// Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
		// second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, x0, y);
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, x0, x1, y);
		// pinch(100, 300, 500, y) moves the second finger to 350, 400, 450 and 500, widening the
		// gap from 200 px to 400 px.
		for (int i = 1; i <= 4; i++)
			twoFingers(MotionEvent.ACTION_MOVE, x0, x1 + (x2 - x1) * i / 4, y);
		twoFingers(MotionEvent.ACTION_POINTER_UP | second, x0, x2, y);
		// The second finger lifts first. Only the first finger's UP goes through touch, which then
		// idles.
		touch(MotionEvent.ACTION_UP, x0, y);
	}

	/** Leaving the screen for a moment, as Android does when another screen or app covers it. */
	private void pauseAndResume() {
		// The state is saved between pause and stop, in the order Android uses. The back-press
		// test shows the same calls finishing the editor once the app has been left.
		ctl.pause().saveInstanceState(new Bundle()).stop();
		assertFalse(a.isFinishing());
		ctl.restart().start().resume();
		TestSupport.idle();
	}

	/**
	 * Checks a single banner, the slide hint toast, four rows and the blue link on the chart.
	 * After a turn to portrait it checks them again, then that pausing does not close the editor.
	 */
	@Test
	public void opensOnTheProjectAndKeepsItDrawnOnRotation() throws Exception {
		open();
		assertFalse(a.isFinishing());
		LinearLayout ads = (LinearLayout) a.findViewById(R.id.newEditorLinearLayout);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertEquals(a.getString(R.string.msg_slide), ShadowToast.getTextOfLatestToast());
		assertEquals(4, list.getNumTasks());
		assertTrue("the link is drawn", chartHas(draw(), 0xff0000ff));

		View ad = ads.getChildAt(0);
		Configuration turned = new Configuration(a.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_PORTRAIT;
		ctl.configurationChange(turned);
		assertEquals(1, ads.getChildCount());
		// The layout found before the change must hold a different banner object afterwards.
		assertNotSame("a new banner", ad, ads.getChildAt(0));
		assertTrue(chartHas(draw(), 0xff0000ff));
		pauseAndResume();
	}

	/**
	 * slide(1) reaches Survey and slide(2) reaches Drawings. Slide(4) goes past the last of the
	 * four rows (0 to 3) and opens the task editor with no task id.
	 */
	@Test
	public void sliderSelectsATaskAndPastTheLastRowOpensANewTask() throws Exception {
		open();
		slide(1);
		assertTrue(task("Survey").isSelected());
		assertFalse(task("Plans").isSelected());
		// Selecting Survey also moves the chart's block to start on this date.
		assertEquals(DateUtil.stringToDate("2014-07-03"), gantt.getFirstDateInBlock());

		slide(2);
		assertTrue(task("Drawings").isSelected());
		assertFalse(task("Survey").isSelected());

		slide(4);
		Intent i = TestSupport.next(a);
		assertEquals(TaskTabsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(-1, i.getIntExtra("id", 0));
		pauseAndResume();
	}

	/**
	 * Survey ends Tue 07-08. Two days on its end handle give Thu 07-10, four working days.
	 * Drawings, its finish-to-start follower, then starts Fri 07-11 and skips the weekend: Fri,
	 * Mon, Tue, ending 07-15. Plans spans both.
	 */
	@Test
	public void handlesMoveDatesAndFollowersAndAreLockedByLinksAndSummaries() throws Exception {
		open();
		Task survey = task("Survey"), drawings = task("Drawings"), plans = task("Plans");
		slide(1);
		dragEnd(survey, 2);
		assertEquals("2014-07-07..2014-07-10", dates(survey));
		assertEquals(4, survey.getDuration());
		assertEquals("its finish-to-start follower starts the next working day", "2014-07-11..2014-07-15", dates(drawings));
		assertEquals("2014-07-07..2014-07-15", dates(plans));

		// Moving the start one day back lands on Sunday 07-06, which adds no working day, so the
		// duration stays 4.
		dragStart(survey, -1);
		assertEquals("2014-07-06..2014-07-10", dates(survey));
		assertEquals("a Sunday is no working day", 4, survey.getDuration());
		assertEquals("2014-07-06", plans.getStart());
		assertEquals("2014-07-11..2014-07-15", dates(drawings));

		slide(2);
		// Drawings keeps its dates while a finish-to-start link holds its start.
		dragStart(drawings, -2);
		assertEquals("a finish-to-start link locks the start", "2014-07-11..2014-07-15", dates(drawings));
		// Row 0 is the summary Plans. Dragging at its end handle's place changes nothing and
		// starts no end resize.
		slide(0);
		dragEnd(plans, 2);
		assertEquals("a summary has no handles", "2014-07-06..2014-07-15", dates(plans));
		assertFalse(gantt.isResizingEnd());
	}

	/**
	 * Also checks the dates each link gives Drawings. Finish-to-finish ends it with Survey on Tue
	 * 07-08, so three working days start Fri 07-04. Start-to-finish ends it on Fri 07-04, the
	 * working day before Survey's start on Mon 07-07.
	 */
	@Test
	public void pinsLinkTasksByAllFourTypesAndTheSameDragRemovesTheLink() throws Exception {
		open();
		Task survey = task("Survey"), drawings = task("Drawings");
		slide(2);
		link(drawings, true, survey, true);
		assertNull("a direct reverse link is refused", connection(drawings, survey, 3));

		slide(1);
		// The sample already has this finish-to-start link, so this drag removes it and the next
		// one adds it again.
		link(survey, true, drawings, false);
		assertNull("the same drag removes the link", connection(survey, drawings, 2));
		link(survey, true, drawings, false);
		Sucesor fs = connection(survey, drawings, 2);
		assertEquals("Strong", fs.getHardness());
		assertNotNull(fs.clone());
		assertEquals("2014-07-09..2014-07-11", dates(drawings));

		link(survey, true, drawings, true);
		assertNotNull(connection(survey, drawings, 3));
		assertEquals("finish-to-finish", "2014-07-04..2014-07-08", dates(drawings));
		link(survey, true, drawings, true);
		assertNull(connection(survey, drawings, 3));
		assertEquals("2014-07-09..2014-07-11", dates(drawings));

		link(survey, false, drawings, false);
		assertNotNull("start-to-start", connection(survey, drawings, 1));
		link(survey, false, drawings, true);
		assertNotNull(connection(survey, drawings, 4));
		assertEquals("start-to-finish ends the working day before", "2014-07-02..2014-07-04", dates(drawings));
	}

	/**
	 * The selected row's buttons at x 126, 162, 10, 90, 198 and 54 move the task up, move it down,
	 * edit it, outdent it, indent it and unselect it. Indenting Drawings under Permit makes Permit
	 * a folded summary, which leaves three visible rows.
	 */
	@Test
	public void rowButtonsMoveEditAndUnselectAndTheLeftEdgeFoldsASummary() throws Exception {
		open();
		Task plans = task("Plans"), drawings = task("Drawings"), permit = task("Permit");
		slide(2);
		button(drawings, 126);
		assertEquals("up", 0, plans.getChildren().indexOf(drawings));
		button(drawings, 162);
		assertEquals("down", 1, plans.getChildren().indexOf(drawings));
		button(drawings, 10);
		Intent edit = TestSupport.next(a);
		assertEquals(TaskTabsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(drawings.getId(), edit.getIntExtra("id", -1));
		assertTrue(edit.getBooleanExtra("fromGraph", false));
		button(drawings, 90);
		// Outdented, Drawings becomes the third entry of get_tasks.
		assertEquals("outdent", 2, prj.getTasks().get_tasks().indexOf(drawings));
		button(drawings, 198);
		assertEquals("indent", permit.getId(), drawings.getParentId());
		assertEquals("the new summary spans its child", dates(drawings), dates(permit));
		assertEquals("and is folded", 3, prj.getTasks().getTaskList(false).size());

		// A tap at x 10 toggles a summary: Permit unfolds and Plans folds. The visible rows are
		// Plans, Permit and Drawings, still three.
		tap(10, rowTop(row(permit)) + rh / 2f);
		assertTrue(permit.isExpand());
		tap(10, rowTop(row(plans)) + rh / 2f);
		assertFalse(plans.isExpand());
		assertEquals(3, prj.getTasks().getTaskList(false).size());

		// Drawings is selected again before tapping its unselect button.
		slide(row(drawings));
		button(drawings, 54);
		assertFalse("unselect", drawings.isSelected());
	}

	/**
	 * New tasks from Survey's long-press menu. After gets id 4 and starts Wed 07-09, the working
	 * day after Survey's end. Before starts with Survey. A child copies Survey's dates. A
	 * successor, id 7 after the three made before it, gets a strong finish-to-start link.
	 */
	@Test
	public void contextMenuInsertsNewTasksAroundTheOnePressed() throws Exception {
		open();
		Task plans = task("Plans"), survey = task("Survey");
		longPress(survey, R.string.mnu_tasks_new);
		pick(R.string.mnu_tasks_add_after);
		Task after = opened();
		assertEquals(4, after.getId());
		assertEquals(plans.getChildren().indexOf(survey) + 1, plans.getChildren().indexOf(after));
		assertEquals("the next working day", "2014-07-09", after.getStart());

		longPress(survey, R.string.mnu_tasks_new);
		pick(R.string.mnu_tasks_add_before);
		Task before = opened();
		assertEquals(plans.getChildren().indexOf(survey) - 1, plans.getChildren().indexOf(before));
		assertEquals(survey.getStart(), before.getStart());

		longPress(survey, R.string.mnu_tasks_new);
		pick(R.string.mnu_tasks_add_children);
		Task child = opened();
		assertEquals(child, survey.getChildren().get(0));
		assertEquals(dates(survey), dates(child));

		longPress(survey, R.string.mnu_tasks_new);
		pick(R.string.mnu_tasks_add_sucesor);
		Task next = opened();
		assertEquals(7, next.getId());
		assertEquals("Strong", connection(survey, next, 2).getHardness());

		// rowTop of the row count is the first row below the last task, where the menu has only
		// two items.
		longPress(100, rowTop(prj.getTasks().getTaskList(false).size()) + rh / 2f);
		assertEquals("past the rows: new task and insert template", 2, menuItems().getCount());
		pick(R.string.mnu_tasks_new);
		Task last = opened();
		assertEquals(last, prj.getTasks().get_tasks().get(prj.getTasks().get_tasks().size() - 1));
		// A task added from below the rows starts today.
		assertEquals(DateUtil.dateToStringStore(new java.util.Date()), last.getStart());
		pauseAndResume();
	}

	/**
	 * Drawings, last of its level, offers no down and moves up. Deleting Plans is refused with a
	 * toast because it has children. Deleting Survey, once confirmed, removes its link and
	 * allocation and shrinks Plans to Drawings. Both template items open BuyTemplatesActivity.
	 */
	@Test
	public void contextMenuMovesEditsDeletesAndSendsTemplatesToTheShop() throws Exception {
		open();
		Task plans = task("Plans"), survey = task("Survey"), drawings = task("Drawings");
		longPress(100, rowTop(row(drawings)) + rh / 2f);
		assertFalse("the last of its level cannot go down", offers(R.string.mnu_task_actions_down));
		pick(R.string.mnu_task_actions_up);
		assertEquals(0, plans.getChildren().indexOf(drawings));

		longPress(drawings, R.string.msg_edit);
		assertEquals(drawings, opened());

		longPress(plans, R.string.msg_delete);
		assertEquals(a.getString(R.string.msg_task_has_children), ShadowToast.getTextOfLatestToast());
		longPress(survey, R.string.msg_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertNull(prj.getTasks().getTaskById(survey.getId()));
		assertTrue("its link goes", prj.getConnections().isEmpty());
		assertTrue("its allocation goes", prj.getAllocationsByTask(survey.getId()).isEmpty());
		assertEquals("the summary starts with its first child now", dates(drawings), dates(plans));

		longPress(drawings, R.string.msg_create_template);
		assertEquals(BuyTemplatesActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());
		longPress(drawings, R.string.lbl_template_insert);
		assertEquals(BuyTemplatesActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());
		pauseAndResume();
	}

	/**
	 * A slow 100 px drag to the right raises the offset by exactly 100, and the header follows. A
	 * fast drag lifted without a rest keeps the chart moving over the next 200 ms. Spreading two
	 * fingers raises the zoom above the sample's 8, and dragging from mid-screen to x 200 sizes
	 * the left pane.
	 */
	@Test
	public void scrollFlingPinchAndTheDividerMoveTheViews() throws Exception {
		open();
		HeadGanttDrawView head = (HeadGanttDrawView) a.findViewById(R.id.headGanttView);
		int x = gantt.getOffsetX();
		drag(gx + 100, gy + 100, gx + 200, gy + 100, 4);
		assertEquals("back in time", x + 100, gantt.getOffsetX());
		assertEquals(gantt.getOffsetX(), head.getOffsetX());

		// Two 50 px moves 50 ms apart, then an UP with no rest, so the fling has speed to carry
		// on.
		touch(MotionEvent.ACTION_DOWN, gx + 50, gy + 100);
		touch(MotionEvent.ACTION_MOVE, gx + 100, gy + 100);
		touch(MotionEvent.ACTION_MOVE, gx + 150, gy + 100);
		touch(MotionEvent.ACTION_UP, gx + 150, gy + 100);
		x = gantt.getOffsetX();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		draw();
		assertTrue("the chart flies on", gantt.getOffsetX() > x);

		pinch(100, 300, 500, gy + 100);
		draw();
		assertTrue("wider days", prj.getZoomLevel() > 8);
		assertEquals(prj.getZoomLevel(), gantt.getZoomLevel());

		drag(a.getResources().getDisplayMetrics().widthPixels / 2, gy + 100, 200, gy + 100, 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Allows 2 px either way.
		assertEquals(200, a.findViewById(R.id.ganttLeftPane).getWidth(), 2);
	}

	@Test
	public void menuItemsOpenTheirScreensWithoutClosingTheEditor() throws Exception {
		open();
		// Each pair is a menu item id and the activity it must start. After each selection the
		// editor is paused and resumed without finishing.
		Object[][] items = { { R.id.menu_tasks_new_main, TaskTabsActivity.class }, { R.id.menu_tasks_new, TaskTabsActivity.class },
				{ R.id.menu_file_save, ProjectSaveLiteActivity.class }, { R.id.menu_file_templates, BuyTemplatesActivity.class },
				{ R.id.menu_tasks_list, TaskListActivity.class }, { R.id.menu_tasks_grid, TaskGridActivity.class },
				{ R.id.menu_res_new, ResourceTabsActivity.class }, { R.id.menu_res_list, ResourceListActivity.class },
				{ R.id.menu_res_user_roles, RoleListActivity.class }, { R.id.menu_project, NewProjectLiteActivity.class },
				{ R.id.menu_week, WeekActivity.class }, { R.id.menu_holi, HoliListActivity.class },
				{ R.id.menu_help_help, TaskHelpActivity.class }, { R.id.menu_help_terms, TosActivity.class } };
		for (Object[] item : items) {
			TestSupport.select(a, (Integer) item[0]);
			Intent i = TestSupport.next(a);
			assertEquals(((Class<?>) item[1]).getName(), i.getComponent().getClassName());
			if (item[1] == TaskTabsActivity.class)
				assertEquals("a new task", -1, i.getIntExtra("id", 0));
			if (item[1] == NewProjectLiteActivity.class)
				assertEquals("Sample project", i.getStringExtra("name"));
			pauseAndResume();
		}
	}

	@Test
	public void saveAndCloseExitExportAndTheResourceChartLeaveTheEditor() throws Exception {
		// Save and close writes plan.gan to the mounted card and finishes; the file reads back
		// with four tasks. Exporting an image writes a JPEG under the card's zalvetro folder,
		// finishes and views it. The resource chart finishes the editor. Exit leaves the app with
		// no project.
		TestSupport.mountCard();
		File card = Environment.getExternalStorageDirectory();
		open();
		TestSupport.app().setPath(card.getPath());
		TestSupport.app().setFileName("plan.gan");
		TestSupport.select(a, R.id.menu_file_save_close);
		assertTrue(a.isFinishing());
		assertEquals(4, TestSupport.parse(new FileInputStream(new File(card, "plan.gan"))).getTasks().getTaskList(true).size());

		open();
		// The gallery takes the image as its first one.
		shadowOf(a.getContentResolver()).registerOutputStream(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new ByteArrayOutputStream());
		TestSupport.select(a, R.id.menu_file_export_image);
		assertTrue(a.isFinishing());
		File jpeg = new File(card, "zalvetro/Sample project.jpg");
		assertTrue("a JPEG in the card's zalvetro folder", jpeg.length() > 0);
		Intent view = TestSupport.next(a);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());

		open();
		TestSupport.select(a, R.id.menu_res_gantt);
		assertEquals(EditorResActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());

		open();
		TestSupport.select(a, R.id.menu_file_exit);
		assertTrue(a.isFinishing());
		assertNull("closed without saving", TestSupport.app().getProject());
	}

	/**
	 * The export folder's name is taken by a file, so writing fails and the editor finishes with
	 * an "Error" toast.
	 */
	@Test
	public void exportSaysSoWhenTheImageCannotBeWritten() throws Exception {
		TestSupport.mountCard();
		// A file on the card where the export folder would go.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "zalvetro").createNewFile());
		open();
		TestSupport.select(a, R.id.menu_file_export_image);
		assertTrue(a.isFinishing());
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The help screen loads its first page, and seven menu items load one more page each, for
	 * eight distinct URLs. Back closes it. Closing the terms screen with home leaves the stored
	 * lastVersion at 3.
	 */
	@Test
	public void helpLoadsEachPageAndTermsCloseWithoutTouchingTheAgreement() throws Exception {
		open();
		TestSupport.select(a, R.id.menu_help_help);
		Activity help = TestSupport.follow(TestSupport.next(a));
		WebView web = (WebView) help.findViewById(R.id.videoViewHelp);
		Set<String> pages = new HashSet<String>();
		pages.add(shadowOf(web).getLastLoadedUrl());
		for (int id : new int[] { R.id.menu_help_zoom, R.id.menu_help_select, R.id.menu_help_resize, R.id.menu_help_connect,
				R.id.menu_help_buttons, R.id.menu_help_context, R.id.menu_help_all }) {
			help.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
			pages.add(shadowOf(web).getLastLoadedUrl());
		}
		assertEquals(8, pages.size());
		assertFalse(help.isFinishing());
		help.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_help_back));
		assertTrue(help.isFinishing());

		SharedPreferences prefs = a.getSharedPreferences("preferences", 0);
		prefs.edit().putInt("lastVersion", 3).commit();
		TestSupport.select(a, R.id.menu_help_terms);
		Activity terms = TestSupport.follow(TestSupport.next(a));
		TestSupport.select(terms, android.R.id.home);
		assertTrue(terms.isFinishing());
		assertEquals(3, prefs.getInt("lastVersion", -1));
	}

	/**
	 * Back only shows a toast. While the app's own week screen covers the editor, stopping does
	 * not finish it. After an edit that moves Survey's end to 07-09, stopping does finish it,
	 * saves the file and clears closedfromapp. A fresh editor then finishes at once and sets the
	 * flag. One built with the state saved earlier re-reads the project from the file.
	 */
	@Test
	public void backStaysLeavingTheAppSavesAndComingBackReopens() throws Exception {
		TestSupport.mountCard();
		File card = Environment.getExternalStorageDirectory();
		open();
		TestSupport.app().setPath(card.getPath());
		TestSupport.app().setFileName("plan.gan");
		a.onBackPressed();
		assertEquals(a.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		TestSupport.select(a, R.id.menu_week);
		Bundle covered = new Bundle();
		ctl.pause().saveInstanceState(covered).stop();
		assertFalse("a screen of the app covers it", a.isFinishing());
		ctl.restart().start().resume();
		slide(1);
		dragEnd(task("Survey"), 1);
		ctl.pause().saveInstanceState(new Bundle()).stop();
		assertTrue("the app was left: saved and closed", a.isFinishing());
		assertEquals("2014-07-09", TestSupport.parse(new FileInputStream(new File(card, "plan.gan"))).getTasks().getTaskById(1).getEnd());
		SharedPreferences prefs = a.getSharedPreferences("preferences", 0);
		assertFalse(prefs.getBoolean("closedfromapp", true));
		// Only create is run here, and the editor finishes right away.
		assertTrue("started again after that, it closes", Robolectric.buildActivity(NewEditorLiteActivity.class).create().get().isFinishing());
		assertTrue(prefs.getBoolean("closedfromapp", false));

		Project before = TestSupport.app().getProject();
		NewEditorLiteActivity back = Robolectric.buildActivity(NewEditorLiteActivity.class).setup(covered).get();
		TestSupport.idle();
		assertNotSame("re-read from its file", before, TestSupport.app().getProject());
		assertEquals("2014-07-09", TestSupport.app().getProject().getTasks().getTaskById(1).getEnd());
		// The restored editor starts another NewEditorLiteActivity.
		assertEquals(NewEditorLiteActivity.class.getName(), TestSupport.next(back).getComponent().getClassName());
	}

	/** Whether the list draws the outdent arrow (the third icon, 72 dp in) on the selected row. */
	private boolean showsOutdent(Task t) {
		slide(row(t));
		draw();
		// Samples the buffer at x 88 and at 8 px below the row's top; row 1 gives y 37. Each
		// channel must lie within 8 of the expected value.
		int c = list.getBufferBitmap().getPixel(72 + 16, row(t) * rh - 8 + 16);
		return Math.abs(Color.red(c) - 0x5a) < 9 && Math.abs(Color.green(c) - 0x78) < 9 && Math.abs(Color.blue(c) - 0xb4) < 9;
	}

	/**
	 * A long press on the header line opens the two-item menu without a task. Survey, a child of
	 * Plans, shows the outdent arrow, while the top-level Permit does not.
	 */
	@Test
	public void outdentArrowOnlyForChildrenAndALongPressAboveTheRowsIsOnNoTask() throws Exception {
		open();
		// The top line of the chart's header, above the slider button.
		longPress(gx + 100, a.getActionBar().getHeight());
		assertEquals("the menu without a task", 2, menuItems().getCount());

		assertTrue(showsOutdent(task("Survey")));
		assertFalse(showsOutdent(task("Permit")));
	}

	private static boolean redIn(Bitmap chart, int top) {
		// Scans 29 px of rows from top, clamped at 0, across the whole width for a pixel with red
		// above 240 and green and blue below 120.
		for (int y = Math.max(0, top); y < top + 29; y++)
			for (int x = 0; x < chart.getWidth(); x++) {
				int c = chart.getPixel(x, y);
				if (Color.red(c) > 240 && Color.green(c) < 120 && Color.blue(c) < 120)
					return true;
			}
		return false;
	}

	/**
	 * Eighty one-day tasks, T0 to T79 with ids 10 to 89, run one day apart from 2014-07-14 so the
	 * list needs a second block. Dragging up pages the list until its first task is no longer 0.
	 * On that block the tree line, the slider and the link drag still have to hit the right rows.
	 */
	@Test
	public void afterPagingToALaterBlockRowsAndLinksStillFollowTheFinger() throws Exception {
		Project p = TestSupport.openSample();
		for (int i = 0; i < 80; i++) {
			String start = DateUtil.dateToStringStore(DateUtil.dateAddDays(DateUtil.stringToDate("2014-07-14"), i));
			Task t = new Task();
			t.setId(10 + i);
			t.setName("T" + i);
			t.setStart(start);
			t.setDuration(1);
			t.setEnd(start);
			p.getTasks().get_tasks().add(t);
		}
		open(p);
		// Each pass drags 280 px upward in seven moves until the list moves on from its first
		// block.
		while (list.getFirstTask() == 0)
			drag(100, gy + 300, 100, gy + 20, 7);
		draw();
		List<Task> rows = prj.getTasks().getTaskList(false);
		int last = rows.size() - 1 - list.getFirstTask();
		Bitmap b = list.getBufferBitmap();
		// From 3 px below the last row's middle down to its bottom, the pixel at x rh/2 must have
		// a red channel above 128.
		for (int y = last * rh + rh / 2 + 3; y < (last + 1) * rh; y++)
			assertTrue("the last row's tree line ends at its middle", Color.red(b.getPixel(rh / 2, y)) > 128);

		// The number of rows hidden above the top, rounded up. With offsetY -40 and rh 29 this
		// gives (40 + 28) / 29 = 2, so from and to are the second and fourth rows after those.
		int shown = (-list.getOffsetY() + rh - 1) / rh;
		Task from = rows.get(list.getFirstTask() + shown + 2), to = rows.get(list.getFirstTask() + shown + 4);
		slide(row(from));
		assertTrue(from.isSelected());
		Bitmap chart = link(from, true, to, false);
		// Subtracting gy turns the target row's screen top into the chart bitmap's coordinates.
		assertTrue("the red mark is on the target's row", redIn(chart, rowTop(row(to)) - gy));
		assertNotNull(connection(from, to, 2));
		// Each added task is one day long and the next day follows it, so the linked task starts
		// exactly one day after the source's end.
		assertEquals("the next working day", DateUtil.dateToStringStore(DateUtil.dateAddDays(DateUtil.stringToDate(from.getEnd()), 1)),
				to.getStart());
	}
}
