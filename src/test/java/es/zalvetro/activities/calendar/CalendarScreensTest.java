package es.zalvetro.activities.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.XML.ExportXmlGanttproject;
import es.zalvetro.activities.NewEditorLiteActivity;
import es.zalvetro.draw.ListDrawView;
import es.zalvetro.model.Project;
import es.zalvetro.model.ProjectCalendar;

/**
 * The working week and the holidays, reached from the editor's menu as a user would. In the sample,
 * Survey (Mon 2014-07-07, 2 days) is followed by Drawings (Wed 2014-07-09, 3 days), both in Plans.
 * The editor draws its chart as it starts, which needs the native canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarScreensTest {

	private static final int SURVEY = 1, DRAWINGS = 2, PLANS = 0;

	private NewEditorLiteActivity openEditor() throws Exception {
		TestSupport.openSample();
		return TestSupport.start(NewEditorLiteActivity.class);
	}

	/** Drags the editor's slider down to the second row (Survey) and lets go, selecting it. */
	private void selectSurvey(NewEditorLiteActivity editor) {
		LinearLayout slider = (LinearLayout) editor.findViewById(R.id.newEditorLiteSlider);
		View button = slider.getChildAt(1);
		View ad = ((LinearLayout) editor.findViewById(R.id.newEditorLinearLayout)).getChildAt(0);
		ListDrawView list = (ListDrawView) editor.findViewById(R.id.ganttListView);
		int top = editor.findViewById(R.id.headGanttListView).getHeight() + ad.getHeight()
				+ editor.getActionBar().getHeight() - Math.abs(list.getOffsetY());
		float y = top + list.getRowHeight() / 2f;
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		TestSupport.idle();
		assertTrue(TestSupport.app().getProject().getTasks().getTaskById(SURVEY).isSelected());
	}

	private static ProjectCalendar calendar() {
		return (ProjectCalendar) TestSupport.app().getProject().getProjectCalendars().get_calendars().get(0);
	}

	private static String end(int taskId) {
		return TestSupport.app().getProject().getTasks().getTaskById(taskId).getEnd();
	}

	/** Opens the working week from the editor, sets the boxes (checked = not working), ends with the item given. */
	private void week(NewEditorLiteActivity editor, int[] check, int[] uncheck, int item) throws Exception {
		TestSupport.select(editor, R.id.menu_week);
		Intent intent = TestSupport.next(editor);
		Activity week = TestSupport.follow(intent);
		for (int id : check) {
			((CheckBox) week.findViewById(id)).setChecked(true);
		}
		for (int id : uncheck) {
			((CheckBox) week.findViewById(id)).setChecked(false);
		}
		TestSupport.select(week, item);
		assertTrue(week.isFinishing());
		shadowOf(editor).receiveResult(intent, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
	}

	private static List<String> rows(Activity list) {
		ListAdapter adapter = ((ListView) list.findViewById(R.id.list_view_holi)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	/** Hands a finished screen's result back to the screen that started it, as Android does. */
	private static void back(Activity from, Intent started, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The holiday list's Add, a date (month 1-12), "every year" if asked, Done. */
	private void addHoliday(Activity list, int year, int month, int day, boolean everyYear) throws Exception {
		TestSupport.select(list, R.id.menuaddproject_add);
		Intent intent = TestSupport.next(list);
		Activity add = TestSupport.follow(intent);
		((DatePicker) add.findViewById(R.id.cal_new_holi_date)).updateDate(year, month - 1, day);
		((CheckBox) add.findViewById(R.id.cb_holiday_add_generic)).setChecked(everyYear);
		TestSupport.select(add, R.id.menucanceldone_done);
		back(add, intent, list);
	}

	/** Taps a row of the holiday list and returns the edit screen it opens. */
	private Activity tapHoliday(Activity list, int row, Intent[] started) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.list_view_holi);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		started[0] = TestSupport.next(list);
		return TestSupport.follow(started[0]);
	}

	private Activity openHolidays(NewEditorLiteActivity editor) throws Exception {
		TestSupport.select(editor, R.id.menu_holi);
		return TestSupport.follow(TestSupport.next(editor));
	}

	@Test
	public void workingWeekMovesEndDatesAndCancelChangesNothing() throws Exception {
		NewEditorLiteActivity editor = openEditor();
		selectSurvey(editor);

		TestSupport.select(editor, R.id.menu_week);
		Activity shown = TestSupport.follow(TestSupport.next(editor));
		int[] days = { R.id.CheckBoxSun, R.id.CheckBoxMon, R.id.CheckBoxTue, R.id.CheckBoxWed, R.id.CheckBoxThu,
				R.id.CheckBoxFri, R.id.CheckBoxSat };
		boolean[] checked = new boolean[7];
		for (int i = 0; i < 7; i++) {
			checked[i] = ((CheckBox) shown.findViewById(days[i])).isChecked();
		}
		assertTrue("Sunday and Saturday show as not working", Arrays.equals(
				new boolean[] { true, false, false, false, false, false, true }, checked));

		week(editor, new int[] { R.id.CheckBoxFri }, new int[] { R.id.CheckBoxSat }, R.id.menucanceldone_cancel);
		assertTrue(calendar().isHabileDaoOfWeek(5));
		assertFalse(calendar().isHabileDaoOfWeek(6));
		assertEquals("2014-07-11", end(DRAWINGS));

		// Friday off and Saturday working: Drawings runs Wed, Thu, Sat.
		week(editor, new int[] { R.id.CheckBoxFri }, new int[] { R.id.CheckBoxSat }, R.id.menucanceldone_done);
		assertFalse(calendar().isHabileDaoOfWeek(5));
		assertTrue(calendar().isHabileDaoOfWeek(6));
		assertEquals("2014-07-12", end(DRAWINGS));
		assertEquals("2014-07-12", end(PLANS));
		assertEquals("2014-07-08", end(SURVEY));
	}

	@Test
	public void holidaysAreListedAddedEditedAndDeleted() throws Exception {
		NewEditorLiteActivity editor = openEditor();
		Activity list = openHolidays(editor);
		assertEquals(Arrays.asList("0000-12-25"), rows(list));

		addHoliday(list, 2014, 7, 10, false);
		addHoliday(list, 2014, 1, 6, true);
		assertEquals(Arrays.asList("0000-01-06", "0000-12-25", "2014-07-10"), rows(list));
		assertFalse(calendar().isHabile("2014-07-10", false));
		assertFalse(calendar().isHabile("2015-01-06", false));

		// Edit the dated one to the 9th.
		Intent[] started = new Intent[1];
		Activity edit = tapHoliday(list, 2, started);
		DatePicker picker = (DatePicker) edit.findViewById(R.id.cal_edit_holi_date);
		assertEquals(10, picker.getDayOfMonth());
		assertFalse(((CheckBox) edit.findViewById(R.id.cb_holiday_edit_generic)).isChecked());
		picker.updateDate(2014, 6, 9);
		TestSupport.select(edit, R.id.menucanceldone_done);
		back(edit, started[0], list);
		assertEquals(Arrays.asList("0000-01-06", "0000-12-25", "2014-07-09"), rows(list));

		// Delete the yearly one, confirmed.
		edit = tapHoliday(list, 0, started);
		assertTrue(((CheckBox) edit.findViewById(R.id.cb_holiday_edit_generic)).isChecked());
		TestSupport.select(edit, R.id.menucanceldone_delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		back(edit, started[0], list);
		assertEquals(Arrays.asList("0000-12-25", "2014-07-09"), rows(list));
		assertTrue(calendar().isHabile("2015-01-06", false));
	}

	/** A new project has no calendar yet: the week screen shows the default week, and Done or a new holiday adds it. */
	@Test
	public void projectWithoutCalendarGetsOneFromWeekOrHoliday() throws Exception {
		TestSupport.app().setProject(new Project());
		NewEditorLiteActivity editor = TestSupport.start(NewEditorLiteActivity.class);
		week(editor, new int[0], new int[0], R.id.menucanceldone_done);
		assertTrue(Arrays.equals(new boolean[] { false, true, true, true, true, true, false }, calendar().getDaysOfWeek()));

		TestSupport.app().setProject(new Project());
		addHoliday(openHolidays(editor), 2014, 7, 10, false);
		assertEquals(Arrays.asList("2014-07-10"), calendar().getDays());
		assertFalse(calendar().isHabile("2014-07-12", false));
	}

	/**
	 * Task ends are worked out from the calendar when a project is read, so a task spanning a new
	 * holiday ends a working day later once the project is saved and opened again.
	 */
	@Test
	public void weekAndHolidaysSurviveSavingAndReopening() throws Exception {
		NewEditorLiteActivity editor = openEditor();
		week(editor, new int[0], new int[] { R.id.CheckBoxSat }, R.id.menucanceldone_done);
		Activity list = openHolidays(editor);
		addHoliday(list, 2014, 7, 10, false);
		addHoliday(list, 2014, 1, 6, true);
		assertEquals("2014-07-11", end(DRAWINGS));

		String xml = ExportXmlGanttproject.projectToXml(TestSupport.app().getProject());
		Project reopened = TestSupport.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

		ProjectCalendar cal = (ProjectCalendar) reopened.getProjectCalendars().get_calendars().get(0);
		assertTrue(Arrays.equals(new boolean[] { false, true, true, true, true, true, true }, cal.getDaysOfWeek()));
		assertEquals(Arrays.asList("0000-01-06", "0000-12-25", "2014-07-10"), cal.getDays());
		// Drawings: Wed 9, (Thu 10 off), Fri 11, Sat 12.
		assertEquals("2014-07-12", reopened.getTasks().getTaskById(DRAWINGS).getEnd());
	}
}
