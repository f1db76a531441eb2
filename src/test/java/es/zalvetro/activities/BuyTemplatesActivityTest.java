/*
 * Runs the templates purchase without it completing. The first test reaches BuyTemplatesActivity
 * from the main menu's remote button and taps buy. It checks that a cannot-connect dialog appears,
 * that the application's isTpts stays false and that OK finishes the screen. The second test, with
 * the sample open in the editor, checks that the templates menu item and the context items after a
 * long press each start BuyTemplatesActivity.
 */
package es.zalvetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.activities.entry.SplashActivity;
import es.zalvetro.draw.ListDrawView;

/**
 * The templates purchase with the billing stand-in as it ships (unpaid): these tests apply no
 * shadow to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyTemplatesActivityTest {

	/** A start after the terms were agreed: the main menu, with its purchase check. */
	private static SplashActivity mainMenu() {
		// Writes lastVersion 1 first so SplashActivity starts past the terms; commit stores it
		// before the start.
		TestSupport.app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("lastVersion", 1).commit();
		return TestSupport.start(SplashActivity.class);
	}

	@Test
	public void buyFromMainMenuDoesNotCompleteAndTemplatesStayLocked() throws Exception {
		SplashActivity menu = mainMenu();
		menu.findViewById(R.id.btn_remote).performClick();
		BuyTemplatesActivity buy = (BuyTemplatesActivity) TestSupport.follow(TestSupport.next(menu));
		assertTrue(buy.findViewById(R.id.btn_buy_templates).isEnabled());

		buy.findViewById(R.id.btn_buy_templates).performClick();
		// The dialog that the buy tap showed is the latest one.
		AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(buy.getString(R.string.cannot_connect_title), shadowOf(said).getTitle().toString());
		assertEquals(buy.getString(R.string.cannot_connect_message), shadowOf(said).getMessage().toString());
		assertFalse(TestSupport.app().isTpts());
		said.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the OK handler's work run before finishing is checked.
		TestSupport.idle();
		assertTrue(buy.isFinishing());
		assertFalse(TestSupport.app().isTpts());
	}

	@Test
	public void withoutThePurchaseEveryTemplateEntryOpensTheBuyScreen() throws Exception {
		mainMenu();
		assertFalse(TestSupport.app().isTpts());
		TestSupport.openSample();
		NewEditorLiteActivity editor = TestSupport.start(NewEditorLiteActivity.class);

		TestSupport.select(editor, R.id.menu_file_templates);
		assertOpensBuy(editor);
		ListDrawView list = (ListDrawView) editor.findViewById(R.id.ganttListView);
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		int h = list.getRowHeight();
		for (int row : new int[] {0, 5}) {
			// On the first task, then past the last row (no task).
			editor.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2 * h, at[1] + h * row + h / 2f, 0));
			TestSupport.idle();
			// On a task both context items 7 and 8 are tried; where no task is, only 8.
			for (int item : row == 0 ? new int[] {7, 8} : new int[] {8}) {
				editor.onContextItemSelected(new RoboMenuItem(item));
				assertOpensBuy(editor);
			}
		}
		assertFalse(TestSupport.app().isTpts());
	}

	private static void assertOpensBuy(NewEditorLiteActivity editor) {
		// Each call takes one started intent, so every entry is checked on its own.
		assertEquals(BuyTemplatesActivity.class.getName(), TestSupport.next(editor).getComponent().getClassName());
	}
}
