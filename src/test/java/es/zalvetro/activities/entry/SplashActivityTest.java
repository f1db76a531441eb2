package es.zalvetro.activities.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import es.solbetor.R;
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
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	private SplashActivity start() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class);
		SplashActivity a = c.setup().get();
		idle();
		return a;
	}

	/** The options menu that the screen builds now. */
	private static Menu menu(SplashActivity a) {
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(SplashActivity a, int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	private int versionCode() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		return ctx.getPackageManager().getPackageInfo("es.solbetor", 0).versionCode;
	}

	/** Agrees the terms the way a first start does: news, OK, terms, agree. */
	private SplashActivity startAndAgree() {
		SplashActivity a = start();
		select(a, R.id.menuok_ok);
		select(a, R.id.menuagreement_agree);
		return a;
	}

	@Test
	public void firstStartShowsNewsThenTerms() {
		SplashActivity a = start();
		assertNull(a.findViewById(R.id.btn_exit));
		assertNotNull(menu(a).findItem(R.id.menuok_ok));

		select(a, R.id.menuok_ok);
		assertNotNull(menu(a).findItem(R.id.menuagreement_agree));
		assertNull(a.findViewById(R.id.btn_exit));
	}

	@Test
	public void agreeShowsMainMenuAndStoresVersion() throws Exception {
		SplashActivity a = startAndAgree();
		assertNotNull(a.findViewById(R.id.btn_exit));
		assertEquals(versionCode(), prefs.getInt("lastVersion", -1));

		SplashActivity next = start();
		assertNotNull("the next start goes straight to the main menu", next.findViewById(R.id.btn_exit));
	}

	@Test
	public void disagreeStoresZeroAndCloses() {
		SplashActivity a = start();
		select(a, R.id.menuok_ok);
		select(a, R.id.menuagreement_disagree);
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
		assertFalse(((ZalvetroApplication) a.getApplication()).isTpts());
	}

	@Test
	public void exitAsksAndOkCloses() {
		SplashActivity a = startAndAgree();
		a.findViewById(R.id.btn_exit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(a.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void likeOpensStoreAndDontLikeOpensMail() {
		SplashActivity a = startAndAgree();
		select(a, R.id.menulikes_like);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());

		select(a, R.id.menulikes_dontlike);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
	}

	@Test
	public void mainButtonsOpenTheirScreens() {
		SplashActivity a = startAndAgree();
		a.findViewById(R.id.btn_local_new).performClick();
		assertEquals(NewProjectLiteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		select(a, R.id.menulikes_newproject);
		assertEquals(NewProjectLiteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_local_open).performClick();
		assertEquals(LocalListProjectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_remote).performClick();
		assertEquals(BuyTemplatesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_google_drive).performClick();
		assertEquals(BuyTemplatesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
