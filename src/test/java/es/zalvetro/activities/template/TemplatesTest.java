/*
 * Tests saving, listing, deleting, reloading and applying task templates while the templates
 * purchase is owned. Ownership is set through the ShadowIabHelper paid SKU, and the program
 * discovers it through the main menu's check or the purchase screen. Templates are saved from the
 * editor's context menu on a row of its drawn list, using item 7 and the new-template form. They
 * are stored in templates.tpt in private storage, which the tests read back as text or write
 * directly. Applying a template uses item 8 and the ApplyTemplate form; its result is handed back
 * to the editor by hand. Reloads imitate a new run by clearing the application's templates and
 * project first.
 */
package es.zalvetro.activities.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import es.solbetor.R;
import es.zalvetro.NumberPickerFloat;
import es.zalvetro.TestSupport;
import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.BuyTemplatesActivity;
import es.zalvetro.activities.NewEditorLiteActivity;
import es.zalvetro.activities.entry.SplashActivity;
import es.zalvetro.draw.ListDrawView;
import es.zalvetro.model.Project;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.model.Template;
import es.zalvetro.vending.billing.util.ShadowIabHelper;

/**
 * The template jobs, behind the purchase: the tests own it through a shadow of the billing
 * stand-in that lies among the tests alone, and the program finds it as it does (the main menu's
 * check, or a purchase). The sample project: Plans (0) {Survey (1) -> Drawings (2), two working
 * days later}, Permit (3).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowIabHelper.class, instrumentedPackages = "es.zalvetro.vending.billing.util")
public class TemplatesTest {

	/**
	 * Set by ownedAndEditing or by the test itself, and used by longPressRow and saveTemplate.
	 */
	private NewEditorLiteActivity editor;

	@After
	public void tearDown() {
		// The paid SKU is static in the shadow, so it is cleared so that no test inherits another
		// test's purchase.
		ShadowIabHelper.setPaidSku(null);
	}

	private static ZalvetroApplication app() {
		return TestSupport.app();
	}

	/** A start after the terms were agreed: the main menu, with its purchase check. */
	private static SplashActivity mainMenu() {
		app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("lastVersion", 1).commit();
		return TestSupport.start(SplashActivity.class);
	}

	/** Templates owned: the main menu finds the purchase; then the sample opens in the editor. */
	private void ownedAndEditing() throws Exception {
		// The purchase must be set before the main menu starts, because its check is what sets
		// isTpts.
		ShadowIabHelper.setPaidSku("templates");
		mainMenu();
		assertTrue(app().isTpts());
		TestSupport.openSample();
		editor = TestSupport.start(NewEditorLiteActivity.class);
	}

	/** Long-presses the editor's list on a row (past the last one: no task). */
	private void longPressRow(int row) {
		ListDrawView list = (ListDrawView) editor.findViewById(R.id.ganttListView);
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		int h = list.getRowHeight();
		// The press is aimed at the middle of the given row: for example, with rows 40 high and
		// the list's top at 100, row 3 gives y = 100 + 120 + 20 = 240. The x is two row heights in
		// from the left.
		editor.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2 * h, at[1] + h * row + h / 2f, 0));
		TestSupport.idle();
	}

	/** Create template (7) on a row, and the form's save or save-all. */
	private NewTemplateActivity saveTemplate(int row, String name, int item) throws Exception {
		longPressRow(row);
		editor.onContextItemSelected(new RoboMenuItem(7));
		NewTemplateActivity form = (NewTemplateActivity) TestSupport.follow(TestSupport.next(editor));
		// A null name keeps the name the form proposes, which is the pressed task's name.
		if (name != null) {
			((EditText) form.findViewById(R.id.textTemplateName)).setText(name);
		}
		TestSupport.select(form, item);
		return form;
	}

	private static String file() throws Exception {
		File f = new File(app().getFilesDir(), "templates.tpt");
		// Null when the file does not exist, so a save that writes nothing can be told apart from
		// an empty file.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
	}

	/** The next run: nothing in memory; the main menu opens the sample, which loads templates.tpt. */
	private static void nextRunOpensSample() throws Exception {
		// Clearing the in-memory templates and project makes the main menu load both again, as on
		// a new run.
		app().getTemplates().clear();
		app().setProject(null);
		SplashActivity menu = mainMenu();
		menu.findViewById(R.id.btn_open_last).performClick();
		// Opening runs off the main thread, so the test idles every 10 ms, up to 500 times, until
		// some activity is started.
		for (int i = 0; i < 500 && shadowOf(menu).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
			TestSupport.idle();
		}
		assertTrue("the opened project goes on to the next screen", TestSupport.next(menu) != null);
	}

	@Test
	public void saveTaskAsTemplateThenWholeProjectAndNameInUseIsRefused() throws Exception {
		ownedAndEditing();
		NewTemplateActivity form = saveTemplate(0, null, R.id.menunewtemplate_save);
		assertEquals("Plans", ((EditText) form.findViewById(R.id.textTemplateName)).getText().toString());
		String xml = file();
		// Row 0 is Plans; its children are stored with start offsets measured from Plans, so
		// Drawings, two working days after Survey, gets start="2".
		assertTrue(xml, xml.contains("<template name=\"Plans\" weight=\"1.0\">"));
		assertTrue(xml, xml.contains("name=\"Drawings\" color=\"#ff9900\" meeting=\"false\" start=\"2\" duration=\"3\""));
		assertTrue(xml, xml.contains("<depend id=\"2\" type=\"2\""));
		assertFalse("Permit is not under Plans", xml.contains("Permit"));

		// A second save under the same name is refused with a dialog, and neither the list nor the
		// file changes.
		TestSupport.select(form, R.id.menunewtemplate_save);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.msg_template_exist), shadowOf(refused).getMessage().toString());
		assertEquals(1, app().getTemplates().size());
		assertEquals(xml, file());

		// Save-all on Survey's row stores the whole project, so the template's root has both
		// top-level tasks as children.
		saveTemplate(1, "Everything", R.id.menunewtemplate_saveall);
		Template all = app().getTemplates().get(1);
		assertEquals("Everything", all.getName());
		assertEquals(2, all.getTask().getChildren().size());
		assertTrue(file().contains("<template name=\"Everything\" weight=\"1.0\">"));
		assertTrue(file().contains("name=\"Permit\""));
	}

	@Test
	public void emptyNameSavesNothing() throws Exception {
		ownedAndEditing();
		saveTemplate(0, "", R.id.menunewtemplate_save);
		assertEquals(0, app().getTemplates().size());
		assertEquals(null, file());
	}

	@Test
	public void templatesSavedAgainKeepTheirStartOffsets() throws Exception {
		ownedAndEditing();
		saveTemplate(0, null, R.id.menunewtemplate_save);
		String first = file();
		// Saving a second template rewrites the file; the first template's block must come back
		// unchanged, with the same offsets.
		saveTemplate(3, null, R.id.menunewtemplate_save);
		assertTrue("Plans is written again as it was", file().contains(first.substring(first.indexOf("\t<template"),
				first.indexOf("</templates>"))));
	}

	@Test
	public void templateListShowsTemplatesAndDeletesTheOnePressed() throws Exception {
		// Bought from the editor's template list entry, before any template exists.
		ShadowIabHelper.setPaidSku("templates");
		TestSupport.openSample();
		editor = TestSupport.start(NewEditorLiteActivity.class);
		// Without the purchase, the template list entry leads to the purchase screen, where buying
		// sets isTpts and closes that screen.
		TestSupport.select(editor, R.id.menu_file_templates);
		BuyTemplatesActivity buy = (BuyTemplatesActivity) TestSupport.follow(TestSupport.next(editor));
		buy.findViewById(R.id.btn_buy_templates).performClick();
		assertTrue(app().isTpts());
		assertTrue(buy.isFinishing());

		saveTemplate(0, "Plans & permits", R.id.menunewtemplate_save);
		saveTemplate(3, null, R.id.menunewtemplate_save);
		// The ampersand is escaped in the XML but shown plainly in the list.
		assertTrue(file().contains("<template name=\"Plans &amp; permits\""));
		TestSupport.select(editor, R.id.menu_file_templates);
		TemplateListActivity list = (TemplateListActivity) TestSupport.follow(TestSupport.next(editor));
		ListView lv = (ListView) list.findViewById(R.id.list_view_templates);
		assertEquals(2, lv.getChildCount());
		// Columns are name, weight and duration: Plans spans 5 days, and Permit alone spans 1.
		assertRow(lv, 0, "Plans & permits", "1.0", "5");
		assertRow(lv, 1, "Permit", "1.0", "1");

		lv.getChildAt(1).performLongClick();
		TestSupport.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Permit", shadowOf(menu).getTitle().toString());
		// Item 0 of the long-press menu deletes; the deletion still waits for the confirmation
		// dialog.
		shadowOf(menu).clickOnItem(0);
		TestSupport.idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();

		assertEquals(1, app().getTemplates().size());
		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(file().contains("Permit"));
		assertTrue(file().contains("<template name=\"Plans &amp; permits\""));
	}

	private static void assertRow(ListView lv, int row, String name, String weight, String duration) {
		assertEquals(name, ((TextView) lv.getChildAt(row).findViewById(R.id.template_list_item_text)).getText().toString());
		assertEquals(weight, ((TextView) lv.getChildAt(row).findViewById(R.id.template_list_item_wei)).getText().toString());
		assertEquals(duration, ((TextView) lv.getChildAt(row).findViewById(R.id.template_list_item_dur)).getText().toString());
	}

	/** templates.tpt as an earlier run left it: Phase {Study -> Design}. */
	private static final String PHASE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<templates>\n<template name=\"Phase\" weight=\"1.0\">\n"
			+ "<task id=\"0\" name=\"Phase\" meeting=\"false\" start=\"0\" duration=\"5\" complete=\"0\" priority=\"1\" expand=\"true\">\n"
			+ "<task id=\"1\" name=\"Study\" meeting=\"false\" start=\"0\" duration=\"2\" complete=\"0\" priority=\"1\" expand=\"false\">\n"
			+ "<depend id=\"2\" type=\"2\" difference=\"0\" hardness=\"Strong\" />\n</task>\n"
			+ "<task id=\"2\" name=\"Design\" meeting=\"false\" start=\"2\" duration=\"3\" complete=\"0\" priority=\"1\" expand=\"false\">\n</task>\n"
			+ "</task>\n</template>\n</templates>";

	private static void writeTemplates(String xml) throws Exception {
		// Opened in private mode, so each write replaces the whole file.
		try (OutputStream out = app().openFileOutput("templates.tpt", Context.MODE_PRIVATE)) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Templates owned and the sample as old.gan in private storage (absent without it). The editor,
	 * brought back after its process was killed, reads old.gan and templates.tpt, each on a
	 * thread; the main looper runs half a second later, when both are read.
	 */
	private static NewEditorLiteActivity reopened(boolean withProject) throws Exception {
		if (withProject) {
			// Copies the bundled sample into private storage as old.gan, so the editor can read it
			// again after the restart.
			try (InputStream in = app().getResources().openRawResource(R.raw.ganttdroidsample);
					OutputStream out = app().openFileOutput("old.gan", Context.MODE_PRIVATE)) {
				in.transferTo(out);
			}
		}
		ShadowIabHelper.setPaidSku("templates");
		// An empty path with the name old.gan points the editor at the file in private storage.
		mainMenu().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("lastfilepath", "")
				.putString("lastfilename", "old.gan").commit();
		app().getTemplates().clear();
		// An empty project and an empty restored state bring up the editor as it is after its
		// process was killed.
		app().setProject(new Project());
		Bundle state = new Bundle();
		NewEditorLiteActivity e = Robolectric.buildActivity(NewEditorLiteActivity.class).create(state).start()
				.restoreInstanceState(state).get();
		Thread.sleep(500);
		TestSupport.idle();
		return e;
	}

	@Test
	public void reopeningWithTemplatesGoesOnOnceAndNotAfterAFailedRead() throws Exception {
		writeTemplates(PHASE);
		// Without old.gan the read fails: an error toast appears, no next screen starts, and the
		// editor stays open.
		NewEditorLiteActivity failed = reopened(false);
		assertEquals(app().getString(R.string.msg_open_error), ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.next(failed));
		assertFalse(failed.isFinishing());

		final NewEditorLiteActivity again = reopened(true);
		// With the file present, the editor moves on once both reads have ended; the project then
		// has two top-level tasks.
		TestSupport.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(2, app().getProject().getTasks().get_tasks().size());
		TestSupport.next(again);
		TestSupport.idle();
		// Only one start is allowed, even though two reads finished.
		assertNull("the next screen starts once", TestSupport.next(again));
	}

	@Test
	public void aTemplateTaskWithoutItsDurationIsAnErrorNotAChangedTemplate() throws Exception {
		// Removing Study's duration must make the read fail with the open error, leaving no
		// template loaded.
		writeTemplates(PHASE.replace(" duration=\"2\"", ""));
		reopened(true);
		TestSupport.waitUntil(() -> app().getString(R.string.msg_open_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, app().getTemplates().size());
	}

	@Test
	public void applyInsertsScaledCopyWithItsLinkAfterTheChosenTask() throws Exception {
		writeTemplates(PHASE);
		ShadowIabHelper.setPaidSku("templates");
		nextRunOpensSample();
		editor = TestSupport.start(NewEditorLiteActivity.class);

		// Past the last row (no task): the reference task is then chosen on the form.
		longPressRow(5);
		editor.onContextItemSelected(new RoboMenuItem(8));
		Intent toApply = TestSupport.next(editor);
		ApplyTemplate apply = (ApplyTemplate) TestSupport.follow(toApply);
		Spinner reference = (Spinner) apply.findViewById(R.id.tpt_insert_task);
		// The reference list holds every task in row order, so Permit is at position 3.
		assertEquals("Permit", reference.getItemAtPosition(3));
		reference.setSelection(3);
		TestSupport.idle();
		assertTrue(((RadioButton) apply.findViewById(R.id.tpt_insert_after)).isChecked());
		((NumberPickerFloat) apply.findViewById(R.id.tpt_insert_wei)).setValue(2f);
		TestSupport.select(apply, R.id.menucanceldone_done);
		assertEquals(100, shadowOf(apply).getResultCode());
		// The editor only inserts when the form's result is handed back to it; the form returns
		// 100.
		shadowOf(editor).receiveResult(toApply, 100, null);
		TestSupport.idle();

		Project p = app().getProject();
		assertEquals(3, p.getTasks().get_tasks().size());
		Task phase = p.getTasks().get_tasks().get(2);
		Task study = phase.getChildren().get(0);
		Task design = phase.getChildren().get(1);
		assertEquals("Phase", phase.getName());
		// The copy takes the next free ids, 4 to 6, and is placed after Permit as the third
		// top-level task.
		assertEquals(4, phase.getId());
		assertEquals(5, study.getId());
		assertEquals(6, design.getId());
		// Permit is on Monday 2014-07-14; after it and twice the weight: Tuesday, 4 days, then
		// 4 working days on.
		assertEquals("2014-07-15", study.getStart());
		assertEquals(4, study.getDuration());
		// With weight 2, durations 2 and 3 become 4 and 6, and Design's offset of 2 becomes 4
		// working days. From Tuesday the 15th, those are Tuesday to Friday, so Design starts
		// Monday the 21st.
		assertEquals("2014-07-21", design.getStart());
		assertEquals(6, design.getDuration());
		// The link added last is the template's own link, renumbered from 1 and 2 to the copies'
		// ids, 5 and 6.
		Sucesor link = p.getConnections().get(p.getConnections().size() - 1);
		assertEquals(5, link.getStartTask());
		assertEquals(6, link.getEndTask());
	}

	@Test
	public void insertTemplateFromATaskRowShowsThatTaskAndInsertsTheCopyAfterIt() throws Exception {
		ownedAndEditing();
		saveTemplate(0, null, R.id.menunewtemplate_save);
		// Row 3 is Permit, so the form opens with Permit already chosen.
		longPressRow(3);
		editor.onContextItemSelected(new RoboMenuItem(8));
		Intent toApply = TestSupport.next(editor);
		ApplyTemplate apply = (ApplyTemplate) TestSupport.follow(toApply);
		assertEquals("Permit", ((Spinner) apply.findViewById(R.id.tpt_insert_task)).getSelectedItem());
		TestSupport.select(apply, R.id.menucanceldone_done);
		shadowOf(editor).receiveResult(toApply, shadowOf(apply).getResultCode(), null);
		TestSupport.idle();

		Task copy = app().getProject().getTasks().get_tasks().get(2);
		assertEquals("Plans", copy.getName());
		// The day after Permit (Monday 2014-07-14).
		assertEquals("2014-07-15", copy.getChildren().get(0).getStart());
	}

	@Test
	public void templatesSavedInOneRunAreLoadedWithTheNextProject() throws Exception {
		ownedAndEditing();
		saveTemplate(0, null, R.id.menunewtemplate_save);

		// Not while the purchase is not owned.
		ShadowIabHelper.setPaidSku(null);
		nextRunOpensSample();
		assertFalse(app().isTpts());
		assertEquals(0, app().getTemplates().size());

		ShadowIabHelper.setPaidSku("templates");
		nextRunOpensSample();
		assertEquals(1, app().getTemplates().size());
		Template t = app().getTemplates().get(0);
		assertEquals("Plans", t.getName());
		assertEquals(1.0f, t.getWeight(), 0f);
		Task survey = t.getTask().getChildren().get(0);
		Task drawings = t.getTask().getChildren().get(1);
		// A template keeps its starts as day offsets from its root task, not as dates.
		assertEquals("0", survey.getStart());
		assertEquals("2", drawings.getStart());
		assertEquals(3, drawings.getDuration());
		Sucesor link = t.getConnections().get(0);
		assertEquals(1, link.getStartTask());
		assertEquals(2, link.getEndTask());
	}
}
