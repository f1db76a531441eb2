/*
 * Drives the entry activity through Robolectric as a user would. A first start shows a news
 * screen, then the terms, and only agreeing reaches the main menu; the tests detect the main menu
 * by its exit button. The agreed version is kept under "lastVersion" in the "preferences" file,
 * which setUp opens so the tests can read what the activity stored. Once the stored value equals
 * the package version code, a later start skips both screens. Most tests go through startAndAgree
 * first and then check the menu's buttons, ad, exit dialog and the intents its items fire.
 */
package es.zalvetro.activities.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import es.solbetor.R;
import es.zalvetro.TestSupport;
import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.BuyTemplatesActivity;
import es.zalvetro.activities.project.LocalListProjectActivity;
import es.zalvetro.activities.project.NewProjectLiteActivity;

/** The entry screens: news, terms, main menu, reached from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Robolectric resets application state between tests, so these preferences start empty and
		// every test begins as a first start.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	private SplashActivity start() {
		return TestSupport.start(SplashActivity.class);
	}

	private int versionCode() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The version code of the installed package; agreeing must store exactly this number.
		return ctx.getPackageManager().getPackageInfo("es.solbetor", 0).versionCode;
	}

	/** Agrees the terms the way a first start does: news, OK, terms, agree. */
	private SplashActivity startAndAgree() {
		SplashActivity a = start();
		// The news screen's OK item leads to the terms, whose agree item then shows the main menu.
		TestSupport.select(a, R.id.menuok_ok);
		TestSupport.select(a, R.id.menuagreement_agree);
		return a;
	}

	@Test
	public void firstStartShowsNewsThenTerms() {
		SplashActivity a = start();
		// No exit button means the main menu isn't showing yet.
		assertNull(a.findViewById(R.id.btn_exit));
		assertNotNull(TestSupport.menu(a).findItem(R.id.menuok_ok));

		TestSupport.select(a, R.id.menuok_ok);
		assertNotNull(TestSupport.menu(a).findItem(R.id.menuagreement_agree));
		assertNull(a.findViewById(R.id.btn_exit));
	}

	@Test
	public void agreeShowsMainMenuAndStoresVersion() throws Exception {
		SplashActivity a = startAndAgree();
		assertNotNull(a.findViewById(R.id.btn_exit));
		// -1 is only the default for a missing key, so the check passes only when the stored value
		// equals the package's version code.
		assertEquals(versionCode(), prefs.getInt("lastVersion", -1));

		SplashActivity next = start();
		assertNotNull("the next start goes straight to the main menu", next.findViewById(R.id.btn_exit));
	}

	@Test
	public void disagreeStoresZeroAndCloses() {
		SplashActivity a = start();
		TestSupport.select(a, R.id.menuok_ok);
		TestSupport.select(a, R.id.menuagreement_disagree);
		// Disagreeing stores 0 instead of leaving the key absent, so the -1 default still tells
		// the two cases apart.
		assertEquals(0, prefs.getInt("lastVersion", -1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void mainMenuHasButtonsAdAndLockedTemplates() {
		SplashActivity a = startAndAgree();
		int[] buttons = {R.id.btn_open_last, R.id.btn_local_new, R.id.btn_local_open, R.id.btn_remote,
				R.id.btn_google_drive, R.id.btn_exit};
		for (int id : buttons) {
			assertTrue(a.findViewById(id).isEnabled());
		}
		LinearLayout ads = (LinearLayout) a.findViewById(R.id.main_ad_container);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// Agreeing doesn't unlock the templates; the flag stays false.
		assertFalse(((ZalvetroApplication) a.getApplication()).isTpts());
	}

	@Test
	public void exitAsksAndOkCloses() {
		SplashActivity a = startAndAgree();
		a.findViewById(R.id.btn_exit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The exit button only opens a confirmation; the activity keeps running until the positive
		// button is pressed and the looper has run.
		assertFalse(a.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void likeOpensStoreAndDontLikeOpensMail() {
		SplashActivity a = startAndAgree();
		TestSupport.select(a, R.id.menulikes_like);
		Intent store = TestSupport.next(a);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());

		TestSupport.select(a, R.id.menulikes_dontlike);
		Intent chooser = TestSupport.next(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is wrapped in a chooser, so its action is read from the chooser's extra,
		// not from the started intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
	}

	@Test
	public void mainButtonsOpenTheirScreens() {
		SplashActivity a = startAndAgree();
		a.findViewById(R.id.btn_local_new).performClick();
		assertEquals(NewProjectLiteActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());
		TestSupport.select(a, R.id.menulikes_newproject);
		assertEquals(NewProjectLiteActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());
		a.findViewById(R.id.btn_local_open).performClick();
		assertEquals(LocalListProjectActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());
		a.findViewById(R.id.btn_remote).performClick();
		// The remote and drive buttons both lead to the templates purchase screen rather than to a
		// screen of their own.
		assertEquals(BuyTemplatesActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());
		a.findViewById(R.id.btn_google_drive).performClick();
		assertEquals(BuyTemplatesActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());
	}
}
