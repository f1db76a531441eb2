/*
 * Checks the Drive account screen, started directly by its class. The screen shows the account
 * stored under the "email" preference. Its button opens the platform account chooser, with that
 * account preselected and only Google accounts allowed. When an account comes back from the
 * chooser, the screen stores it and shows it. The chooser's result is delivered by hand with
 * receiveResult, and the AsyncTask executor is made synchronous so that the background work has
 * finished before the checks run.
 */
package es.zalvetro.activities.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import es.solbetor.R;
import es.zalvetro.TestSupport;

/** The Drive account screen, which nothing in the app starts, started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAcctivityTest {

	@Test
	public void showsStoredAccountAndStoresAndShowsTheOneChosen() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
		// commit writes at once, so the screen finds the account when it starts.
		prefs.edit().putString("email", "ana@example.com").commit();
		TestSupport.openSample();
		SettingsAcctivity screen = TestSupport.start(SettingsAcctivity.class);
		TextView status = (TextView) screen.findViewById(R.id.tv_drive_status);
		assertEquals("Current account: ana@example.com", status.getText().toString());

		screen.findViewById(R.id.btn_settings_drive_connection).performClick();
		Intent chooser = TestSupport.next(screen);
		assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.getComponent().getClassName());
		// The stored account is passed as the preselected one, under the Google account type.
		assertEquals(new Account("ana@example.com", "com.google"), chooser.getParcelableExtra("selectedAccount"));
		assertArrayEquals(new String[] { "com.google" }, chooser.getStringArrayExtra("allowableAccountTypes"));

		// The background step runs at once here; the connection report then arrives on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The chosen name comes back under the AccountManager key, as the real chooser returns it.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "luis@example.com"));
		// Runs the queued main-thread work, including the task's completion step, before the
		// preference and label are read.
		TestSupport.idle();
		assertEquals("luis@example.com", prefs.getString("email", null));
		assertEquals("Current account: luis@example.com", status.getText().toString());
	}
}
