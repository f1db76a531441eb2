/*
 * Runs each project job from the screen a user would start it on: create, browse and open from the
 * card, open from private storage, export, delete, save, edit and restore. Screens are chained by
 * taking the next started intent and following it with TestSupport, so each step reaches only the
 * activity the previous one launched. setUp mounts an emulated card and roots every card path at
 * its "zalvetro" folder. Project files are seeded there, or in app-private storage, by copying the
 * shipped sample. Results are checked both in the application's current project and by parsing the
 * written file back.
 */
package es.zalvetro.activities.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.AdsActivity;
import es.zalvetro.activities.NewEditorLiteActivity;
import es.zalvetro.activities.entry.SplashActivity;
import es.zalvetro.activities.tasks.TaskOverdueListActivity;
import es.zalvetro.model.Project;

/** The project jobs, each from the screen where a user starts it. The editor draws its chart, so natively. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectJobsTest {

	/**
	 * The application holds the open project, its folder and its file name; most tests assert on
	 * these after a screen finishes.
	 */
	private ZalvetroApplication app;
	private SharedPreferences prefs;
	private File root;

	@Before
	public void setUp() {
		app = TestSupport.app();
		prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		TestSupport.mountCard();
		// Every card file these tests write or expect lives under this folder.
		root = new File(Environment.getExternalStorageDirectory(), "zalvetro");
	}

	/** The main menu, with the terms of this version already agreed. */
	private SplashActivity mainMenu() {
		// Stores an agreed version so the splash start skips the news and terms and opens on the
		// main menu; commit writes synchronously before the start reads it.
		prefs.edit().putInt("lastVersion", 1).commit();
		return TestSupport.start(SplashActivity.class);
	}

	private static void copySample(File to) throws Exception {
		// The parent may not exist yet, as for sub/b.gan, and FileOutputStream fails on a missing
		// folder.
		to.getParentFile().mkdirs();
		try (InputStream in = TestSupport.app().getResources().openRawResource(R.raw.ganttdroidsample);
				OutputStream out = new FileOutputStream(to)) {
			in.transferTo(out);
		}
	}

	private static Project read(File f) throws Exception {
		try (InputStream in = new FileInputStream(f)) {
			return TestSupport.parse(in);
		}
	}

	private static void tap(ListView lv, int pos) {
		ListAdapter a = lv.getAdapter();
		// The row is clicked with the adapter's own row view, using pos as both position and id;
		// idle then runs whatever the click posted.
		lv.performItemClick(a.getView(pos, null, lv), pos, pos);
		TestSupport.idle();
	}

	private static String nameAt(ListView lv, int pos) {
		return ((ProjectFileInfo) lv.getAdapter().getItem(pos)).getName();
	}

	/** A long press on a row, then the context menu item. */
	private static void longPress(Activity a, final int pos, int item) {
		a.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// No target view is given; only the position and id are set from pos.
				return new AdapterContextMenuInfo(null, pos, pos);
			}
		});
		TestSupport.idle();
	}

	/** The project list of the card, as the main menu's open button shows it. */
	private LocalListProjectActivity cardList() throws Exception {
		SplashActivity menu = mainMenu();
		menu.findViewById(R.id.btn_local_open).performClick();
		// The main menu's open button launches the card list, which is built by following the
		// captured intent.
		return (LocalListProjectActivity) TestSupport.follow(TestSupport.next(menu));
	}

	/** Opens zalvetro/plan.gan from the card list. */
	private void openFromCard() throws Exception {
		copySample(new File(root, "plan.gan"));
		LocalListProjectActivity list = cardList();
		ListView lv = (ListView) list.findViewById(R.id.list_view_projects);
		// Row 0 is the ".." entry for the parent folder, so the only project file is row 1.
		tap(lv, 1);
	}

	private static void menuItem(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		TestSupport.idle();
	}

	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void createProjectWritesFileAndGoesToEditor() throws Exception {
		SplashActivity menu = mainMenu();
		TestSupport.select(menu, R.id.menulikes_newproject);
		Activity fromItem = TestSupport.follow(TestSupport.next(menu));
		// The menu's new-project item opens the same form with an empty name; cancel just closes
		// it.
		assertEquals("", ((EditText) fromItem.findViewById(R.id.txt_project_name)).getText().toString());
		menuItem(fromItem, R.id.menucanceldone_cancel);
		assertTrue(fromItem.isFinishing());

		menu.findViewById(R.id.btn_local_new).performClick();
		Activity form = TestSupport.follow(TestSupport.next(menu));
		assertTrue(form instanceof NewProjectLiteActivity);
		menuItem(form, R.id.menucanceldone_done);
		// Done with no name shows this toast and stays on the form without writing a file.
		assertEquals(app.getString(R.string.msg_empty_project_name), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		type(form, R.id.txt_project_name, "Barn");
		type(form, R.id.txt_project_desc, "New barn");
		((CheckBox) form.findViewById(R.id.cb_project_weekend)).setChecked(true);
		menuItem(form, R.id.menucanceldone_done);
		assertTrue(form.isFinishing());

		// The file is named after the project with a .gan suffix, directly under the card folder.
		File file = new File(root, "Barn.gan");
		Project saved = read(file);
		assertEquals("Barn", saved.getName());
		assertEquals("New barn", saved.getDescription());
		assertTrue(saved.isRolesDefault());
		assertTrue(saved.isCountWeekends());
		assertEquals("Barn", app.getProject().getName());
		assertEquals(root.getAbsolutePath(), app.getPath());
		assertEquals("Barn.gan", app.getFileName());
		// The last file name is stored so that a restored editor can reload it.
		assertEquals("Barn.gan", prefs.getString("lastfilename", ""));

		// No task is overdue: the list hands over to the editor, which opens on the project.
		Activity overdue = TestSupport.follow(TestSupport.next(form));
		assertTrue(overdue instanceof TaskOverdueListActivity);
		assertTrue(overdue.isFinishing());
		Activity editor = TestSupport.follow(TestSupport.next(overdue));
		assertTrue(editor instanceof NewEditorLiteActivity);
		assertFalse(editor.isFinishing());
	}

	@Test
	public void openFromCardBrowsesFoldersAndLoadsTheFile() throws Exception {
		new File(root, "old/deeper").mkdirs();
		copySample(new File(root, "plan.gan"));
		LocalListProjectActivity list = cardList();
		ListView lv = (ListView) list.findViewById(R.id.list_view_projects);
		// ".." comes first, then folders, then files.
		assertEquals("..", nameAt(lv, 0));
		assertEquals("old", nameAt(lv, 1));
		assertEquals("plan.gan", nameAt(lv, 2));

		tap(lv, 1);
		// Tapping a folder lists its contents in place, again led by ".."; tapping ".." goes back
		// up to the card folder.
		assertEquals("deeper", nameAt(lv, 1));
		tap(lv, 0);
		assertEquals("plan.gan", nameAt(lv, 2));

		tap(lv, 2);
		// Tapping a file loads it, closes the list and starts the overdue list.
		assertTrue(list.isFinishing());
		assertEquals(TaskOverdueListActivity.class.getName(), TestSupport.next(list).getComponent().getClassName());
		Project p = app.getProject();
		assertEquals("Sample project", p.getName());
		// These counts are those of the shipped sample: task 0 has two children, and there is one
		// connection, two resources and two allocations.
		assertEquals(2, p.getTasks().getTaskById(0).getChildren().size());
		assertEquals(1, p.getConnections().size());
		assertEquals(2, p.getResources().size());
		assertEquals(2, p.getAllocations().size());
		assertEquals(root.getAbsolutePath(), app.getPath());
		assertEquals("plan.gan", app.getFileName());
		// For a card file, the stored last path is the card folder.
		assertEquals(root.getAbsolutePath(), prefs.getString("lastfilepath", ""));
	}

	@Test
	public void openingAFileThatIsNoProjectShowsTheErrorAndStays() throws Exception {
		root.mkdirs();
		// A file of malformed XML, which the loader can't parse.
		Files.write(new File(root, "notes.xml").toPath(), "<notes>unclosed".getBytes(StandardCharsets.UTF_8));
		LocalListProjectActivity list = cardList();
		tap((ListView) list.findViewById(R.id.list_view_projects), 1);
		assertEquals(app.getString(R.string.msg_open_error), ShadowToast.getTextOfLatestToast());
		Dialog progress = ShadowDialog.getLatestDialog();
		// The load runs behind a progress dialog, which has to be dismissed when it fails too.
		assertFalse("the progress dialog is closed", progress.isShowing());
		assertFalse(list.isFinishing());
		// No next intent: the failed load starts nothing.
		assertNull(TestSupport.next(list));
	}

	@Test
	public void deleteInSubFolderDeletesThePressedFile() throws Exception {
		copySample(new File(root, "a.gan"));
		copySample(new File(root, "sub/b.gan"));
		LocalListProjectActivity list = cardList();
		ListView lv = (ListView) list.findViewById(R.id.list_view_projects);
		tap(lv, 1);
		// "sub" sits at row 1 ahead of "a.gan", so folders come before files; inside it, row 1 is
		// b.gan.
		assertEquals("b.gan", nameAt(lv, 1));
		// Context item 1 deletes; it must take the file from the folder being shown, not from the
		// card folder.
		longPress(list, 1, 1);
		assertFalse(new File(root, "sub/b.gan").exists());
		assertTrue(new File(root, "a.gan").exists());
	}

	@Test
	public void oldPrivateProjectsListOpenExportAndDelete() throws Exception {
		try (InputStream in = app.getResources().openRawResource(R.raw.ganttdroidsample);
				OutputStream out = app.openFileOutput("old.gan", Context.MODE_PRIVATE)) {
			in.transferTo(out);
		}
		// A non-project file in private storage, which the private list must leave out.
		app.openFileOutput("notes.txt", Context.MODE_PRIVATE).close();
		LocalListProjectActivity card = cardList();
		LinearLayout ll = (LinearLayout) card.findViewById(R.id.ll_localopen);
		// The second child of this layout opens the list of projects kept in app-private storage.
		ll.getChildAt(1).performClick();
		final Activity lite = TestSupport.follow(TestSupport.next(card));
		ListView lv = (ListView) lite.findViewById(R.id.list_view_projects);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("old.gan", nameAt(lv, 0));

		// Export to the card.
		longPress(lite, 0, 2);
		// Context item 2 opens an export form; done copies the file into the card's export folder.
		Activity export = TestSupport.follow(TestSupport.next(lite));
		menuItem(export, R.id.menucanceldone_done);
		File exported = new File(root, "export/old.gan");
		assertEquals("Sample project", read(exported).getName());
		assertEquals(exported.getAbsolutePath() + " - OK", ShadowToast.getTextOfLatestToast());
		assertTrue(export.isFinishing());

		// Open: read on a thread, then the overdue list.
		tap(lv, 0);
		// Opening from private storage reads on another thread, so the test polls until the list
		// has finished and get_tasks reports the sample's size of 2.
		TestSupport.waitUntil(() -> lite.isFinishing() && app.getProject().getTasks().get_tasks().size() == 2);
		assertEquals(TaskOverdueListActivity.class.getName(), TestSupport.next(lite).getComponent().getClassName());
		assertEquals("old.gan", app.getFileName());
		// A private file is recorded with an empty last path; the restore test below seeds the
		// same pair to reach private storage.
		assertEquals("", prefs.getString("lastfilepath", null));
		assertEquals("old.gan", prefs.getString("lastfilename", null));

		longPress(lite, 0, 1);
		// Context item 1 on the private list deletes the file from app storage.
		assertFalse(app.getFileStreamPath("old.gan").exists());
	}

	@Test
	public void demoButtonOpensTheShippedSample() throws Exception {
		SplashActivity menu = mainMenu();
		// Here the open-last button loads the sample shipped in the app's resources.
		menu.findViewById(R.id.btn_open_last).performClick();
		// The opener must outlive a collection before its end message is handled.
		System.gc();
		TestSupport.idle();
		assertEquals(TaskOverdueListActivity.class.getName(), TestSupport.next(menu).getComponent().getClassName());
		assertEquals("Sample project", app.getProject().getName());
		assertEquals("ganttdroidsample.gan", app.getFileName());
		// The project comes from resources, so it isn't marked as a card file.
		assertFalse(app.isSdCard());
		assertFalse(menu.isFinishing());
	}

	/** The editor on the project opened from zalvetro/plan.gan. */
	private NewEditorLiteActivity editorOnCardFile() throws Exception {
		openFromCard();
		// The editor is started directly and works on the project and path left by opening from
		// the card.
		return TestSupport.start(NewEditorLiteActivity.class);
	}

	@Test
	public void saveItemsRewriteTheOpenFile() throws Exception {
		NewEditorLiteActivity editor = editorOnCardFile();
		File file = new File(root, "plan.gan");
		TestSupport.select(editor, R.id.menu_file_save);
		Activity save = TestSupport.follow(TestSupport.next(editor));
		assertTrue(save instanceof ProjectSaveLiteActivity);
		// The name changes after the save screen opens, and the file still gets it, so the save
		// writes the project as it is at the click.
		app.getProject().setName("Renamed once");
		save.findViewById(R.id.btn_prj_save_local).performClick();
		assertEquals("Renamed once", read(file).getName());
		assertEquals(app.getString(R.string.msg_file_save_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());

		// The remote and connect buttons don't write; each sends to the ads screen and closes.
		for (int button : new int[] {R.id.btn_prj_save_remote, R.id.btn_prj_save_connect}) {
			Activity s = TestSupport.start(ProjectSaveLiteActivity.class);
			s.findViewById(button).performClick();
			assertEquals(AdsActivity.class.getName(), TestSupport.next(s).getComponent().getClassName());
			assertTrue(s.isFinishing());
		}

		// The resource chart's save item sends no extras.
		app.getProject().setName("Renamed twice");
		// Without extras, the local button still writes to the open file's path.
		Activity resSave = TestSupport.start(ProjectSaveActivity.class);
		resSave.findViewById(R.id.btn_prj_save_local).performClick();
		assertEquals("Renamed twice", read(file).getName());
		assertTrue(resSave.isFinishing());
	}

	@Test
	public void saveAndCloseAndLeavingTheEditorSaveTheFile() throws Exception {
		NewEditorLiteActivity editor = editorOnCardFile();
		File file = new File(root, "plan.gan");
		// Task 3 is one of the sample's tasks; its new name must reach the file.
		app.getProject().getTasks().getTaskById(3).setName("Permit granted");
		TestSupport.select(editor, R.id.menu_file_save_close);
		assertEquals("Permit granted", read(file).getTasks().getTaskById(3).getName());
		assertTrue(editor.isFinishing());

		// Leaving the app from the editor (not to another of its screens) saves and closes it.
		ActivityController<NewEditorLiteActivity> c = Robolectric.buildActivity(NewEditorLiteActivity.class).setup();
		app.getProject().getTasks().getTaskById(3).setName("Permit filed");
		// With the flag cleared, saving the instance state counts as leaving the app: it writes
		// the file, finishes the editor and stores closedfromapp as false.
		app.setMovedFromApp(false);
		c.saveInstanceState(new Bundle());
		assertEquals("Permit filed", read(file).getTasks().getTaskById(3).getName());
		assertTrue(c.get().isFinishing());
		assertFalse(prefs.getBoolean("closedfromapp", true));
	}

	@Test
	public void projectItemEditsTheOpenProject() throws Exception {
		NewEditorLiteActivity editor = editorOnCardFile();
		app.getProject().setRolesDefault(false);
		TestSupport.select(editor, R.id.menu_project);
		Activity form = TestSupport.follow(TestSupport.next(editor));
		assertEquals("Sample project", ((EditText) form.findViewById(R.id.txt_project_name)).getText().toString());
		// The checkbox mirrors the roles-default flag cleared just before the form opened.
		assertFalse("software roles alone", ((CheckBox) form.findViewById(R.id.cb_proj_roles_default)).isChecked());
		CheckBox weekend = (CheckBox) form.findViewById(R.id.cb_project_weekend);
		assertFalse(weekend.isChecked());

		type(form, R.id.txt_project_name, "Extension");
		type(form, R.id.txt_project_desc, "Rear extension");
		((CheckBox) form.findViewById(R.id.cb_proj_roles_software)).setChecked(true);
		weekend.setChecked(true);
		menuItem(form, R.id.menucanceldone_done);
		assertTrue(form.isFinishing());
		Project p = app.getProject();
		assertEquals("Extension", p.getName());
		assertEquals("Rear extension", p.getDescription());
		assertTrue(p.isRolesSoftware());
		assertFalse(p.isRolesDefault());
		assertTrue(p.isCountWeekends());
		// Editing the project settings leaves its four tasks as they were.
		assertEquals(4, p.getTasks().getTaskList(true).size());
	}

	/** The editor brought back after the process was killed: it reloads the last file. */
	private NewEditorLiteActivity restoredEditor() {
		// An empty project replaces the open one, so only the stored last path and name can bring
		// the data back.
		app.setProject(new Project());
		Bundle state = new Bundle();
		// Creating with a non-null state bundle makes the start a restore.
		return Robolectric.buildActivity(NewEditorLiteActivity.class).create(state).start()
				.restoreInstanceState(state).get();
	}

	@Test
	public void restoredEditorReloadsTheLastFile() throws Exception {
		openFromCard();
		NewEditorLiteActivity editor = restoredEditor();
		TestSupport.idle();
		assertEquals(4, app.getProject().getTasks().getTaskList(true).size());
		// After reloading, the editor starts a fresh instance of itself and closes this one.
		assertEquals(NewEditorLiteActivity.class.getName(), TestSupport.next(editor).getComponent().getClassName());
		assertTrue(editor.isFinishing());

		// A project last opened from private storage.
		try (InputStream in = app.getResources().openRawResource(R.raw.ganttdroidsample);
				OutputStream out = app.openFileOutput("old.gan", Context.MODE_PRIVATE)) {
			in.transferTo(out);
		}
		// An empty last path with a file name points the restore at private storage.
		prefs.edit().putString("lastfilepath", "").putString("lastfilename", "old.gan").commit();
		final NewEditorLiteActivity again = restoredEditor();
		// This load runs on another thread, so the test polls instead of idling once.
		TestSupport.waitUntil(() -> again.isFinishing() && app.getProject().getTasks().get_tasks().size() == 2);
		assertEquals(NewEditorLiteActivity.class.getName(), TestSupport.next(again).getComponent().getClassName());
	}
}
