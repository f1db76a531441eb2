/*
 * Feeds the overdue list with a snapshot of the project's tasks that are below 100 percent
 * complete and whose end date lies before the moment of construction. Each row shows the task id
 * and name with a checkbox. The checkbox state is kept in a per-task TaskItem, which the activity
 * reads back through getItem.
 */
package es.zalvetro.activities.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import es.zalvetro.model.Project;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskOverdueListAdapter extends BaseAdapter {
	
	private Context ctx;
	private List<TaskItem> taskItems;
	private int numTasks;
	private LayoutInflater layoutInflater;

	/**
	 * Static and always true here; passed to getTaskList by every instance.
	 */
	private static boolean expandAll = true;
	
	/**
	 * Prepare task list for adapter
	 * 
	 * @param p
	 */
	public TaskOverdueListAdapter(Project p, Context context) {
		this.ctx = context;
		this.taskItems = new ArrayList<TaskItem>();
		for (Task t : p.getTasks().getTaskList(expandAll)) {
			// Example: a task at 80 percent that ended yesterday is listed; one at 100 percent, or
			// one that ends later than now, is not.
			Date today = new Date();
			if(t.getComplete() < 100 && DateUtil.stringToDate(t.getEnd()).before(today)){
				TaskItem ti = new TaskItem();
				ti.id = t.getId();
				ti.name = t.getName();
				ti.selected = false;
				this.taskItems.add(ti);
			}
		}
		// The count is fixed here and the list never changes afterwards, so a new adapter is
		// needed to show task changes.
		this.numTasks = this.taskItems.size();
		this.layoutInflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public int getCount() {
		return numTasks;
	}

	@Override
	public Object getItem(int pos) {
		return taskItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Returns the task id, not the row position.
		return taskItems.get(pos).id;
	}

	@Override
	public View getView(final int pos, View contentView, ViewGroup parent) {

		final ViewHolder holder = new ViewHolder();
		View view;

		// A fresh row is inflated on every call and contentView is ignored, so the final pos
		// captured by the listener always belongs to this row.
		view = this.layoutInflater.inflate(R.layout.taskoverduelistitem, null);
		holder.bTask = (TextView) view.findViewById(R.id.btn_task_overdue_list_item_text);
		holder.bComplete = (CheckBox) view.findViewById(R.id.btn_task_overdue_complete);
		holder.bComplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TaskItem t = taskItems.get(pos);
				t.selected = holder.bComplete.isChecked();
			}
		});

		view.setTag(holder);
		// enganchar la lista con el adapter en la vista
		TaskItem t = this.taskItems.get(pos);
		String strTask = "";
		if (t != null) {
			// Example: id 7 and name Pour slab give the text 7  Pour slab, with two spaces
			// between.
			strTask =  t.id + "  " + t.name;
		}
		holder.bTask.setText(strTask);
		// Runs after the listener is attached; for a ticked item it fires the listener, which
		// writes the same true value back.
		holder.bComplete.setChecked(t.selected);

		return view;
	}

	
	static class ViewHolder {
		TextView bTask;
		CheckBox bComplete;
	}

	class TaskItem{
		int id;
		String name; 
		boolean selected;
	}
}
