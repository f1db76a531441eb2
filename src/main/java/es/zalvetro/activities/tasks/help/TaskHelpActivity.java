package es.zalvetro.activities.tasks.help;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import es.solbetor.R;

/**
 * Hosts the help videos. The PlaceholderFragment holds the WebView and the video menu, and it
 * uses this activity's action bar for the icon and title.
 */
public class TaskHelpActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_help_activity);

		// After a restart the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
}
