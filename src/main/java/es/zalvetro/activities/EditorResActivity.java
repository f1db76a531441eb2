/*
 * Draws the resources chart for the project held by the application object and acts as a hub from
 * its options menu to the file, task, resource, role, project, calendar and help screens. The
 * project is read from ZalvetroApplication, the state that every launched screen shares, so
 * nothing comes back here as an activity result. Leaving through the back key or the new Gantt
 * menu item finishes this activity and starts NewEditorLiteActivity, so the two views replace each
 * other instead of stacking.
 */
package es.zalvetro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.calendar.HoliListActivity;
import es.zalvetro.activities.calendar.WeekActivity;
import es.zalvetro.activities.project.NewProjectLiteActivity;
import es.zalvetro.activities.project.ProjectSaveActivity;
import es.zalvetro.activities.resources.ResourceListActivity;
import es.zalvetro.activities.resources.ResourceTabsActivity;
import es.zalvetro.activities.roles.RoleListActivity;
import es.zalvetro.activities.tasks.TaskGridActivity;
import es.zalvetro.activities.tasks.TaskListActivity;
import es.zalvetro.activities.tasks.TaskTabsActivity;
import es.zalvetro.draw.ResourceDrawView;
import es.zalvetro.model.ProjectBasic;
import es.zalvetro.model.Task;
import es.solbetor.R;

/**
 * Show resources names, tasks and allocations
 * 
 *
 */
public class EditorResActivity extends Activity {

	ResourceDrawView view;
	ZalvetroApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the screen metrics to display the chart
		DisplayMetrics metrics = new DisplayMetrics();
		// The real pixel width and height plus the density let the drawing view size its chart to
		// this screen.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Kept in the field because the menu handler reads the project from it later.
		app = (ZalvetroApplication) getApplication();
		ResourceDrawView view = new ResourceDrawView(this, app.getProject(), metrics.widthPixels, metrics.heightPixels, metrics.density);
		setContentView(view);
		
		Toast.makeText(this, R.string.help_resources_gantt, Toast.LENGTH_LONG).show();
	}

	
	/**
	 * Create menu items
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menucreate, menu);
		return true;
	}
	
    /**
     * Event onClick options menu
     */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		Intent iSave, iTask, iTaskList, iTaskGrid, iTaskGanttNew, iProject, iResNew, iResList, iResRoles, iHoli;
		Bundle b;
		
		switch (item.getItemId()) {
		
		// File menu
		case R.id.menu_file_save:
			iSave = new Intent(this, ProjectSaveActivity.class);
			startActivity(iSave);
			break;
		case R.id.menu_file_exit:
			finish();
			break;
			
		// Tasks menu
		case R.id.menu_tasks_new:
			iTask = new Intent(this, TaskTabsActivity.class);
			// A task with id -1 and empty values is bundled, so TaskTabsActivity opens on a blank
			// task.
			b = (new Task(-1, "", false, "", 0, "", 0, 0, false)).toBundle();
			iTask.putExtras(b);
			startActivity(iTask);
			break;
		case R.id.menu_tasks_list:
			iTaskList = new Intent(this, TaskListActivity.class);
			startActivity(iTaskList);
			break;
		case R.id.menu_tasks_gantt_new:
			iTaskGanttNew = new Intent(this, NewEditorLiteActivity.class);
			startActivity(iTaskGanttNew);
			// Finishing after the start makes the Gantt editor take this screen's place rather
			// than sit above it.
			finish();
			break;
		case ( R.id.menu_tasks_grid):
			iTaskGrid = new Intent(this, TaskGridActivity.class);
			startActivity(iTaskGrid);
			break;

		// Resources menu
		case R.id.menu_res_new:
			iResNew = new Intent(this, ResourceTabsActivity.class);
			startActivity(iResNew);
			break;
		case R.id.menu_res_list:
			iResList = new Intent(this, ResourceListActivity.class);
			startActivity(iResList);
			break;
			
		case R.id.menu_res_user_roles:
			iResRoles = new Intent(this, RoleListActivity.class);
			startActivity(iResRoles);
			break;

		// Project menu
		case R.id.menu_project:
			// Show project information
			iProject = new Intent(this, NewProjectLiteActivity.class);

			// Only the name, description, the two role options and the weekend setting are copied
			// into a ProjectBasic bundle; the cloud storage flags travel as separate extras under
			// "dropbox" and "googledrive".
			ProjectBasic pb = new ProjectBasic();
			pb.setName(app.getProject().getName());
			pb.setDescription(app.getProject().getDescription());
			pb.setRolesDefault(app.getProject().isRolesDefault());
			pb.setRolesSoftware(app.getProject().isRolesSoftware());
			pb.setCountWeekends(app.getProject().isCountWeekends());
			Bundle bProject = pb.toBundle();
			iProject.putExtras(bProject);
			iProject.putExtra("dropbox", app.isDropbox());
			iProject.putExtra("googledrive", app.isGoogledrive());
			
			startActivity(iProject);
			
			break; 
			
        case(R.id.menu_week):
			 Intent i = new Intent(this, WeekActivity.class);
			 startActivity(i);
    		break;       

		case(R.id.menu_holi):
			iHoli = new Intent(this, HoliListActivity.class);
			startActivity(iHoli);
			break;
			
		// Opens the help page through ACTION_VIEW, so whichever installed app handles web URIs
		// shows it.
		case R.id.menu_help_help:
			Intent iHelp = new Intent();
			iHelp.setAction(Intent.ACTION_VIEW); 
			iHelp.setData(Uri.parse("http://www.project-help.example"));
			startActivity(iHelp);
		}

		// Every item, handled above or not, is still passed to the superclass, and its answer is
		// returned.
		return super.onMenuItemSelected(featureId, item);
	}
	

    @Override
    public void onBackPressed() {  
        // Back does not simply close this screen: it is finished and NewEditorLiteActivity is
        // started in its place.
        finish();
		Intent iTaskGantt = new Intent(this, NewEditorLiteActivity.class);
		startActivity(iTaskGantt);
	}

}
