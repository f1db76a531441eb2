/*
 * Supplies the ListView in TaskListActivity with one text row per task, reached by flat position
 * through Tasks.getTaskByPos. Each row shows the task id followed by the name, indented once for
 * every ancestor found by walking parent ids up to a negative one. The row count is fixed when the
 * adapter is built, which is why callers create a new adapter after tasks are added or deleted.
 */
package es.zalvetro.activities.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.zalvetro.model.Project;
import es.zalvetro.model.Task;
import es.zalvetro.model.Tasks;
import es.solbetor.R;

public class TaskListAdapter extends BaseAdapter {

	private Context ctx;

	private Tasks tasks;

	/**
	 * Taken once in the constructor; getCount reports this value even if the project's tasks
	 * change later.
	 */
	private int numTasks;

	// Para inflar contenido desde XML
	private LayoutInflater layoutInflater;

	public TaskListAdapter(Project p, Context context) {
		this.ctx = context;
		// A project with no tasks gets an empty Tasks, so getTaskByPos is never called on the
		// project's own collection.
		if (p.getNumTasks() > 0)
			this.tasks = p.getTasks();
		else
			tasks = new Tasks();
		this.numTasks = p.getNumTasks();
		layoutInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return numTasks;
	}

	@Override
	public Object getItem(int pos) {
		return tasks.getTaskByPos(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row id is the task id, which TaskListActivity uses to look the task up again.
		return tasks.getTaskByPos(pos).getId();
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {

		// This holder is thrown away when a recycled view already has one in its tag.
		ViewHolder holder = new ViewHolder();

		if (contentView == null) {
			// View levantada desde el xml
			contentView = layoutInflater.inflate(
					R.layout.tasklistitem, null);
			holder.bTask = (TextView) contentView
					.findViewById(R.id.btn_task_list_item_text);
			contentView.setTag(holder);

		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		// Obtenemos la tarea de esta posición.
		Task t = tasks.getTaskByPos(pos);
		String strTask = "";

		if (t != null) {

			strTask = t.getName();
			int parentTask = t.getParentId();
			
			// Indent once per ancestor level
			while (parentTask >= 0){
				strTask = "   " + strTask;
				parentTask = tasks.getTaskById(parentTask).getParentId();
			}

			strTask = t.getId() + "  " + strTask;

		}

		holder.bTask.setText(strTask);

		return contentView;
	}

	// Holds the row's text view so it can be reused
	static class ViewHolder {
		TextView bTask;
	}

}
