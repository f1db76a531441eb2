/*
 * Walks the resource screens reached from the editor's menu: the resource list, the tabbed
 * new/edit screen with its details and days-off pages, the days-off add and edit screens, and the
 * older tab-host screen. Static helpers do what Robolectric won't do on its own. They click rows
 * and context items by position, confirm alert and date dialogs, look up pager pages by tag, and
 * hand results of finished screens back by hand. Each test opens the sample through TestSupport
 * and checks the same Project object that the screens changed.
 */
package es.zalvetro.activities.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.XML.ExportXmlGanttproject;
import es.zalvetro.activities.NewEditorLiteActivity;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.zalvetro.model.Resource;
import es.zalvetro.model.Role;
import es.zalvetro.model.Vacation;
import es.zalvetro.util.DateUtil;

/** Resources and their days off, from the editor's menu as a user goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceScreensTest {

	/** Starts the editor on the open project and follows the screen that its menu item starts. */
	public static Activity fromEditor(int item) throws Exception {
		// The editor works on the application's open project, so each test opens one first with
		// openSample.
		NewEditorLiteActivity editor = TestSupport.start(NewEditorLiteActivity.class);
		TestSupport.select(editor, item);
		return TestSupport.follow(TestSupport.next(editor));
	}

	public static String row(ListView lv, int pos) {
		// Each row view of these lists is a TextView, so its text is the shown label.
		return ((TextView) lv.getAdapter().getView(pos, null, lv)).getText().toString();
	}

	public static void tap(ListView lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		TestSupport.idle();
	}

	/** A context-menu item chosen on a list row. */
	public static RoboMenuItem onRow(int id, final int pos) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only the row position and id are set; the target view stays null.
				return new AdapterView.AdapterContextMenuInfo(null, pos, pos);
			}
		};
	}

	public static void confirm(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		TestSupport.idle();
	}

	/** A page of the resource screen, as its pager names it. */
	static Fragment page(FragmentActivity tabs, int i) {
		// FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and position;
		// page 1 holds the days-off list.
		return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	/** Taps a tab, then an item of the menu that the tab shows. */
	static void tabMenu(FragmentActivity tabs, int tab, int item) {
		// The options menu depends on the selected tab, so the tab is chosen and the looper idled
		// before the item is clicked.
		tabs.getActionBar().setSelectedNavigationItem(tab);
		TestSupport.idle();
		shadowOf(tabs).clickMenuItem(item);
		TestSupport.idle();
	}

	/** Picks a date of 2014 with the button's date picker. */
	static void pick(Activity a, int button, int month, int day) {
		((Button) a.findViewById(button)).performClick();
		TestSupport.idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 8 becomes 7, which is August.
		dialog.updateDate(2014, month - 1, day);
		confirm(DialogInterface.BUTTON_POSITIVE);
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void result(Activity caller, Intent started, Activity done) {
		ShadowActivity shadow = shadowOf(done);
		// Robolectric doesn't pass results between activities on its own, so the caller's
		// onActivityResult gets the finished screen's result code and data here.
		shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
		TestSupport.idle();
	}

	static String period(String start, String end) {
		// Joins both dates as the list rows show them, so the expected text follows DateUtil's
		// format.
		return DateUtil.getDateToShow(start) + " ... " + DateUtil.getDateToShow(end);
	}

	@Test
	public void listEditsAddsAndDeletesWithAllocationsAndDaysOff() throws Exception {
		Project p = TestSupport.openSample();
		Vacation v = new Vacation();
		// A period for resource id 2, the sample's second resource, so the test can check that
		// deleting that resource removes it.
		v.setResource(2);
		p.getVacations().add(v);
		Activity list = fromEditor(R.id.menu_res_list);
		ListView lv = (ListView) list.findViewById(R.id.list_view_resources);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Ana", row(lv, 0));
		assertEquals("Luis", row(lv, 1));

		tap(lv, 1);
		Intent edit = TestSupport.next(list);
		assertEquals(ResourceTabsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Luis", edit.getStringExtra("name"));
		// An edit from the list carries the name and a source of 1, and the list closes behind it.
		assertEquals(1, edit.getIntExtra("source", 0));
		assertTrue(list.isFinishing());

		list = TestSupport.start(ResourceListActivity.class);
		TestSupport.select(list, R.id.menuaddproject_add);
		// The add item opens the same screen with -1 as the id extra.
		assertEquals(-1, TestSupport.next(list).getLongExtra("id", 0));

		// Context item 1 on row 1, once confirmed, removes the second resource with its
		// allocations and its period, and the list is rebuilt with one row.
		list.onContextItemSelected(onRow(1, 1));
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, p.getResources().size());
		assertEquals("Ana", p.getResources().get(0).getName());
		for (Allocation a : p.getAllocations()) {
			assertEquals(1, a.getResource());
		}
		assertEquals("its days off go too", 0, p.getVacations().size());
		lv = (ListView) list.findViewById(R.id.list_view_resources);
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void newResourceOffersEveryRoleAndDoneStoresIt() throws Exception {
		Project p = TestSupport.openSample();
		p.setRolesSoftware(true);
		Role surveyor = new Role();
		surveyor.setName("Surveyor");
		p.getRoles().add(surveyor);
		FragmentActivity tabs = (FragmentActivity) fromEditor(R.id.menu_res_new);
		((EditText) tabs.findViewById(R.id.res_new_name)).setText("Eva");
		((EditText) tabs.findViewById(R.id.res_new_phone)).setText("555-0103");
		((EditText) tabs.findViewById(R.id.res_new_mail)).setText("eva@example.com");
		Spinner role = (Spinner) tabs.findViewById(R.id.res_new_role);
		// The expected count is written as a sum that gives twelve, with software roles on and one
		// role added; index 11 is the last entry.
		assertEquals(2 + 9 + 1, role.getCount());
		assertEquals(tabs.getString(R.string.role_manager), role.getItemAtPosition(1));
		assertEquals(tabs.getString(R.string.role_tester), role.getItemAtPosition(4));
		role.setSelection(11);
		((EditText) tabs.findViewById(R.id.et_resourcecost)).setText("");
		tabMenu(tabs, 0, R.id.menucanceldone_done);

		Resource eva = p.getResources().get(2);
		// The new resource takes id 3, after the sample's two, and is appended at index 2.
		assertEquals(3, eva.getId());
		assertEquals("Eva", eva.getName());
		assertEquals("555-0103", eva.getPhone());
		assertEquals("eva@example.com", eva.getMail());
		// Picking the last entry, the role added here with no id set, stores the function as "0".
		assertEquals("0", eva.getFunction());
		assertEquals(0.0, eva.getRate(), 0);
		assertTrue(tabs.isFinishing());
		// Done on a new resource starts no other screen, unlike cancel on an edit, which returns
		// to the list.
		assertNull(TestSupport.next(tabs));
	}

	@Test
	public void editShowsTheResourceCancelLeavesItDoneKeepsIt() throws Exception {
		Project p = TestSupport.openSample();
		p.setRolesDefault(false);
		p.setRolesSoftware(true);
		for (String name : new String[] {"Architect", "Surveyor"}) {
			Role r = new Role();
			// Each id is the project's last role id plus 3, read at the time of that add.
			r.setId(p.getLastRoleId() + 3);
			r.setName(name);
			p.getRoles().add(r);
		}
		Resource ana = p.getResources().get(0);
		// The test expects function "5" to show as the second added role in the spinner.
		ana.setFunction("5");
		Activity list = fromEditor(R.id.menu_res_list);
		tap((ListView) list.findViewById(R.id.list_view_resources), 0);
		FragmentActivity tabs = (FragmentActivity) TestSupport.follow(TestSupport.next(list));
		assertEquals("Ana", ((EditText) tabs.findViewById(R.id.res_new_name)).getText().toString());
		assertEquals("Surveyor", ((Spinner) tabs.findViewById(R.id.res_new_role)).getSelectedItem());
		assertEquals("0.0", ((EditText) tabs.findViewById(R.id.et_resourcecost)).getText().toString());
		((EditText) tabs.findViewById(R.id.res_new_name)).setText("Anna");
		// Cancel leaves the model's name unchanged even though the field was edited.
		tabMenu(tabs, 0, R.id.menucanceldone_cancel);
		assertEquals("Ana", ana.getName());
		assertEquals(ResourceListActivity.class.getName(), TestSupport.next(tabs).getComponent().getClassName());
		assertTrue(tabs.isFinishing());

		list = TestSupport.start(ResourceListActivity.class);
		tap((ListView) list.findViewById(R.id.list_view_resources), 1);
		tabs = (FragmentActivity) TestSupport.follow(TestSupport.next(list));
		assertEquals(tabs.getString(R.string.role_developer),
				((Spinner) tabs.findViewById(R.id.res_new_role)).getSelectedItem());
		assertEquals("30.0", ((EditText) tabs.findViewById(R.id.et_resourcecost)).getText().toString());
		((EditText) tabs.findViewById(R.id.et_resourcecost)).setText("45");
		tabMenu(tabs, 0, R.id.menucanceldone_done);
		Resource luis = p.getResources().get(1);
		assertEquals(45.0, luis.getRate(), 0);
		// Done stores the typed 45 as the rate and the role as "SoftwareDevelopment:2", and no
		// resource is added.
		assertEquals("SoftwareDevelopment:2", luis.getFunction());
		assertEquals(2, p.getResources().size());
	}

	/** Adds a period on the days-off page, through DaysOffNewActivity. */
	static void addPeriod(FragmentActivity tabs, int startMonth, int startDay, int endMonth, int endDay) throws Exception {
		// Tab 1 is the days-off page; its add item starts the new-period screen, whose result must
		// be handed back by hand.
		tabMenu(tabs, 1, R.id.menuaddproject_add);
		Intent add = TestSupport.next(tabs);
		Activity days = TestSupport.follow(add);
		pick(days, R.id.days_off_new_start_btn, startMonth, startDay);
		pick(days, R.id.days_off_new_end_btn, endMonth, endDay);
		// Done on the new-period screen sets its result and finishes; the result call then updates
		// the tabs' list.
		TestSupport.select(days, R.id.menucanceldone_done);
		result(tabs, add, days);
	}

	@Test
	public void daysOffAddEditDeleteAreKeptBySavedProject() throws Exception {
		Project p = TestSupport.openSample();
		Activity list = fromEditor(R.id.menu_res_list);
		tap((ListView) list.findViewById(R.id.list_view_resources), 0);
		FragmentActivity tabs = (FragmentActivity) TestSupport.follow(TestSupport.next(list));
		addPeriod(tabs, 8, 4, 8, 8);
		addPeriod(tabs, 9, 1, 9, 2);
		ListView lv = (ListView) page(tabs, 1).getView().findViewById(R.id.list_view_daysoff);
		assertEquals(2, lv.getAdapter().getCount());
		// Rows keep the order of adding, so row 0 is the August period.
		assertEquals(period("2014-08-04", "2014-08-08"), row(lv, 0));

		tap(lv, 0);
		Intent editIntent = TestSupport.next(tabs);
		Activity edit = TestSupport.follow(editIntent);
		// Only the end is picked again, moving it from the 8th to the 11th of August.
		pick(edit, R.id.days_off_edit_end_btn, 8, 11);
		TestSupport.select(edit, R.id.menucanceldone_done);
		result(tabs, editIntent, edit);
		lv = (ListView) page(tabs, 1).getView().findViewById(R.id.list_view_daysoff);
		assertEquals(period("2014-08-04", "2014-08-11"), row(lv, 0));

		tap(lv, 1);
		editIntent = TestSupport.next(tabs);
		edit = TestSupport.follow(editIntent);
		// The delete item asks first; the positive button removes the period before the result
		// goes back.
		TestSupport.select(edit, R.id.menucanceldone_delete);
		confirm(DialogInterface.BUTTON_POSITIVE);
		result(tabs, editIntent, edit);
		lv = (ListView) page(tabs, 1).getView().findViewById(R.id.list_view_daysoff);
		assertEquals(1, lv.getAdapter().getCount());

		// Done on tab 0 commits the periods to the project; exporting to XML and parsing it back
		// checks that they survive a save.
		tabMenu(tabs, 0, R.id.menucanceldone_done);
		Project again = TestSupport.parse(new ByteArrayInputStream(ExportXmlGanttproject.projectToXml(p).getBytes("UTF-8")));
		assertEquals(1, again.getVacations().size());
		Vacation kept = again.getVacations().get(0);
		// The kept period belongs to resource id 1, the row that was tapped.
		assertEquals(1, kept.getResource());
		assertEquals("2014-08-04", kept.getStart());
		assertEquals("2014-08-11", kept.getEnd());
	}

	@Test
	public void daysOffEditWithNoPeriodToMatchFinishesOnDone() throws Exception {
		TestSupport.openSample();
		// Started without extras, the screen has no period to match, yet done still closes it.
		Activity edit = TestSupport.start(DaysOffEditActivity.class);
		TestSupport.select(edit, R.id.menucanceldone_done);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void legacyTabScreenListsDaysOffAndTapOpensEditor() throws Exception {
		Project p = TestSupport.openSample();
		Vacation v = new Vacation();
		v.setResource(1);
		v.setStart("2014-08-04");
		v.setEnd("2014-08-08");
		p.getVacations().add(v);
		TestSupport.app().setLastResourceId(1);
		// The old tab screen reads the resource id and its days off from the application, so both
		// are set before it starts.
		TestSupport.app().setAuxVacations(p.getVacationsByResource(1));

		NewResourceTabsActivity tabs = TestSupport.start(NewResourceTabsActivity.class);
		TabHost.TabSpec tab = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
		assertEquals(tabs.getString(R.string.lbl_resource_days_off), shadowOf(tab).getIndicatorLabel());
		// The days-off tab holds an intent rather than a view, so its activity is started by
		// following that intent.
		Activity days = TestSupport.follow(shadowOf(tab).getContentAsIntent());
		ListView lv = (ListView) days.findViewById(R.id.list_view_daysoff);
		assertEquals(period("2014-08-04", "2014-08-08"), row(lv, 0));
		tap(lv, 0);
		Activity edit = TestSupport.follow(TestSupport.next(days));
		assertEquals(DaysOffEditActivity.class, edit.getClass());
		// The edit screen opens on the tapped period, with its end button showing the formatted
		// end date.
		assertEquals(DateUtil.getDateToShow("2014-08-08"),
				((Button) edit.findViewById(R.id.days_off_edit_end_btn)).getText().toString());
	}
}
