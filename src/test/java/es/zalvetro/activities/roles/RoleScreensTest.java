/*
 * Drives the role list and role edit screens under Robolectric against the opened sample project.
 * It checks that two adds, a rename and a delete reach both the list and the project model, and
 * that the resource screen's role spinner then offers the result. Each round trip opens the edit
 * screen from the intent the list started, fills in the name, taps Done and hands the result back
 * to the list with receiveResult, because Robolectric does not deliver activity results by itself.
 * A second test checks that a Back press on the name field runs the editor-action listener once
 * and is not consumed.
 */
package es.zalvetro.activities.roles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.activities.resources.ResourceScreensTest;
import es.zalvetro.activities.resources.ResourceTabsActivity;
import es.zalvetro.model.Project;

/** The project's roles, from the editor's menu as a user goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoleScreensTest {

	/** Types a name into the role screen that the intent opens, saves it and hands the result back. */
	private static void save(Activity list, Intent intent, String name) throws Exception {
		// The same intent is passed to receiveResult below, since Robolectric finds the list's
		// request code by that intent.
		Activity role = TestSupport.follow(intent);
		((EditText) role.findViewById(R.id.txt_role_new_name)).setText(name);
		// Done sets the role screen's result; the list only sees it once the next line delivers
		// it.
		TestSupport.select(role, R.id.menucanceldone_done);
		shadowOf(list).receiveResult(intent, shadowOf(role).getResultCode(), shadowOf(role).getResultIntent());
	}

	private static ListView roles(Activity list) {
		return (ListView) list.findViewById(R.id.list_view_roles);
	}

	@Test
	public void listAddRenameDeleteAndResourceScreenOffersThem() throws Exception {
		Project p = TestSupport.openSample();
		Activity list = ResourceScreensTest.fromEditor(R.id.menu_res_user_roles);
		// The sample project starts with no roles.
		assertEquals(0, roles(list).getAdapter().getCount());
		for (String name : new String[] {"Surveyor", "Painter"}) {
			TestSupport.select(list, R.id.menuaddproject_add);
			// next returns the intent the list has just started, which save then follows and
			// answers.
			save(list, TestSupport.next(list), name);
		}
		assertEquals(2, roles(list).getAdapter().getCount());
		assertEquals("Painter", ResourceScreensTest.row(roles(list), 1));
		// Ids follow the order of adding, so the second role added, Painter, has id 1.
		assertEquals(1, p.getRoles().get(1).getId());

		// A tap on a row starts the same edit screen, filled in with that row's name.
		ResourceScreensTest.tap(roles(list), 0);
		Intent rename = TestSupport.next(list);
		Activity role = TestSupport.follow(rename);
		assertEquals("Surveyor", ((EditText) role.findViewById(R.id.txt_role_new_name)).getText().toString());
		save(list, rename, "Land surveyor");
		assertEquals("Land surveyor", p.getRoleById(0).getName());
		assertEquals("Land surveyor", ResourceScreensTest.row(roles(list), 0));

		// A context item on the second row; the role is only removed once the confirm dialog's
		// positive button is pressed.
		list.onContextItemSelected(ResourceScreensTest.onRow(1, 1));
		ResourceScreensTest.confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, p.getRoles().size());
		assertEquals(1, roles(list).getAdapter().getCount());

		Activity resource = TestSupport.start(ResourceTabsActivity.class);
		Spinner spinner = (Spinner) resource.findViewById(R.id.res_new_role);
		// The spinner's last entry is the one role left, under its new name.
		assertEquals("Land surveyor", spinner.getItemAtPosition(spinner.getCount() - 1));
	}

	/** Back on the name field (no hardware keyboard): the edit is done once, and Back goes on to the screen. */
	@Test
	public void backOnTheNameFieldIsDoneOnceAndGoesOn() throws Exception {
		TestSupport.openSample();
		EditText name = (EditText) TestSupport.start(NewRoleActivity.class).findViewById(R.id.txt_role_new_name);
		// A one-element array lets the lambda count, because a lambda may only capture effectively
		// final locals.
		final int[] done = {0};
		name.setOnEditorActionListener((v, action, event) -> {
			done[0]++;
			return false;
		});
		// A full down and up pair of Back; neither event may be consumed before the IME, so Back
		// still reaches the screen.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			assertFalse(name.dispatchKeyEventPreIme(new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
		}
		// The listener ran for one of the two events, not for both.
		assertEquals(1, done[0]);
	}
}
