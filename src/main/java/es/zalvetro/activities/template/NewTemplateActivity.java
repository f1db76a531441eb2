/*
 * Lets the user turn a project task, or the whole project, into a named and weighted template and
 * store it. onCreate reads the "taskId" extra, fills the name field with that task's name and sets
 * the weight picker to 1.0. The two save menu items call saveTemplate, which either clones that
 * single task or wraps clones of every task in the project's task list in a new parent task
 * together with their connections. The template is added to the application-wide list, and then
 * the whole list is written as XML to the private file templates.tpt, replacing what the file held
 * before.
 */
package es.zalvetro.activities.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.NumberPickerFloat;
import es.zalvetro.activities.dlgUtil;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.model.Template;
import es.zalvetro.util.DateUtil;
import es.zalvetro.util.ScreenUtil;
import es.zalvetro.util.TextUtil;
import es.solbetor.R;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class NewTemplateActivity extends Activity {
	
	EditText txtName;
	/**
	 * Id of the task from the launching intent, used both to fill in the name and for the
	 * single-task save.
	 */
	int taskId;
	/**
	 * Display scale factor, used to turn the window size in dp into pixels.
	 */
	float density;
	NumberPickerFloat weightPicker;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		// On large or bigger screens the activity is a dimmed floating window of 615x400 dp; with
		// density 2.0 that is 1230x800 px. The window feature has to be requested before
		// setContentView below.
		if (ScreenUtil.getScreenSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			lp.dimAmount = 0.1f;
			getWindow().setAttributes(lp);
			
		    getWindow().setLayout((int)(615f * density), (int)(400f * density));
		}
		
		setContentView(R.layout.newtemplate);
		txtName = (EditText) findViewById(R.id.textTemplateName);
        weightPicker = (NumberPickerFloat)findViewById(R.id.templateWeight);
        weightPicker.setValue(1.0f);
        
        Intent intent = this.getIntent();
        if (intent != null){
        	Bundle extras = intent.getExtras();
			// getInt yields 0 when the key is absent, so the task lookup would then use id 0.
			taskId = extras.getInt("taskId");
        }
        
        ZalvetroApplication app = ((ZalvetroApplication) getApplication());
        Task task = app.getProject().getTasks().getTaskById(taskId);
        String name = task.getName();
        
        txtName.setText(name);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.n_templates);
        getActionBar().setTitle(R.string.msg_create_template);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menunewtemplate, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.menunewtemplate_save:
            saveTemplate(false);
            break;
        case R.id.menunewtemplate_saveall:
            saveTemplate(true);
            break;
        // Every other item, the action bar's up arrow included, closes the activity without
        // saving.
        default:
            finish();
        }
        return true;
	}
	
	private void saveTemplate(boolean saveAll) {
		String name = txtName.getText().toString();
		// An empty name is ignored without a message, and a name already used under any letter
		// case, such as "Build" against "build", is refused with a dialog.
		if (name.equals(""))
			return;
        ZalvetroApplication app = ((ZalvetroApplication) getApplication());
		for (Template t : app.getTemplates()) {
			if (t.getName().equalsIgnoreCase(name)) {
				dlgUtil.showDialogBoxOk(R.string.msg_template_exist, this);
				return;
			}
		}
		Template template = new Template();
		template.setName(name);
		template.setWeight(weightPicker.getValue());
		// Starts empty and is filled only in the save-all branch.
		template.setConnections(new ArrayList<Sucesor>());
		Task task;
		if (saveAll) {
			Task parentTask = new Task();
			// The project's first task supplies the parent's colour and priority.
			Task firstTask = app.getProject().getTasks().get_tasks().get(0);
			
			if (firstTask == null) return;
			else parentTask.setName(name);
			
			parentTask.setColor(firstTask.getColor());
			parentTask.setChildren(new ArrayList<Task>());
			// Each task is cloned in as a child. Each connection that touches the task at either
			// end is cloned into the template, and the contains check guards against adding one
			// that is already present.
			for(Task t: app.getProject().getTasks().get_tasks())
			{
				parentTask.getChildren().add((Task)t.clone());
				
				for(Sucesor s: app.getProject().getConnections())
					if(s.getStartTask() == t.getId() || s.getEndTask() == t.getId())
					{
						if (!template.getConnections().contains(s))
							template.getConnections().add((Sucesor) s.clone());
					}
			}
			
			// The parent spans the project's first to last date, has the fixed id -5 and is shown
			// expanded.
			parentTask.setComplete(0);
			parentTask.setDuration(0);
			parentTask.setStart(DateUtil.dateToStringStore(app.getProject().getFirstDate()));
			parentTask.setEnd(DateUtil.dateToStringStore(app.getProject().getLastDate()), app.getProject(), true, true, false);
			parentTask.setId(-5);
			parentTask.setExpand(true);
			parentTask.setPriority(firstTask.getPriority());

			task = parentTask;		
		} else {
			task = (Task) app.getProject().getTasks().getTaskById(taskId).clone();
		}
		
		template.setTask(task);
		// The template goes into the shared list before the write, so the file includes it. If
		// writing fails, the exception is swallowed and the template stays only in memory.
		app.getTemplates().add(template);
		// --GUARDAR TEMPLATES A FICHERO--
		String xmlTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<templates>\n";
		for (Template t : app.getTemplates()) {
			// Each template becomes an element whose name and weight are attributes and whose body
			// comes from its task's saveTemplate.
			xmlTemplate += "\t<template name=\"" + TextUtil.escapeXml(t.getName()) + "\" weight=\""
					+ t.getWeight() + "\">\n";
			xmlTemplate += t.getTask().saveTemplate(app.getProject(), t.getName(),
					t.getWeight());
			xmlTemplate += "\t</template>\n";
		}
		xmlTemplate += "</templates>";

		String FILENAME = "templates.tpt";
		try (FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
			fos.write(xmlTemplate.getBytes());
		} catch (Exception e) {
			return;
		}
	}
}
