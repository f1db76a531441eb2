/*
 * Shows the task-tabs layout; the values returned by getResources and getTabHost are not kept.
 */
package es.zalvetro.activities.tasks;

import android.app.TabActivity;
import android.os.Bundle;

import es.solbetor.R;

public class EditTaskTabActivity extends TabActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tasknewtabs);

	    getResources();
	    getTabHost();
	}

}
