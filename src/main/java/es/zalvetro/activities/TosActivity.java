package es.zalvetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import es.solbetor.R;

/**
 * Shows the terms of use again from the editor's help menu. It only displays them: agreement is
 * handled by TermsOfService at start-up, so this screen never writes the "lastVersion" preference.
 */
public class TosActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tos);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menuback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, including the up button, closes the terms.
		finish();
		return true;
	}
}
