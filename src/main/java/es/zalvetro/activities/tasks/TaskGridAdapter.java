/*
 * Supplies one row view per task for the grid, filling the same nine cells that TaskGridActivity
 * measures, with each cell's width taken from the GridWidths the activity passed in. The count is
 * read once from the project's task total at construction. Rows are looked up by position in the
 * project's Tasks, and item ids are task ids, which the activity's click handler relies on. Row
 * views are recycled through a ViewHolder stored as each view's tag.
 */
package es.zalvetro.activities.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.model.Tasks;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

public class TaskGridAdapter extends BaseAdapter {

	int idLen;
	int nameLen;
	int durationLen;
	int stLen;
	int endLen;
	int antecLen;
	int resLen;
	int costLen;
	
	String idLong;
	String nameLong;
	String durationLong;
	String startLong;
	String endLong;
	String completeLong;
	String antecLong;
	String resLong;
	String costLong;
	
	
	GridWidths gw;
	private Context ctx;
	private LayoutInflater layoutInflater;
	private Project p;
	private Tasks tasks;
	private int numTasks;
	
	
	public TaskGridAdapter(Project p, GridWidths gw, Context context) {
		ctx=context;
		this.p = p;
		// With no tasks an empty Tasks is used, and getCount returns 0.
		if (p.getNumTasks() > 0) {
			tasks = p.getTasks();
		} else { 
			tasks = new Tasks(); 
		}
		this.gw = gw;
		// Fixed at construction: tasks added later are only counted once a new adapter is built,
		// which the activity does when it rebuilds itself.
		numTasks = p.getNumTasks();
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
		// Returns the task id rather than the position; onItemClick in the activity passes this id
		// to getTaskById.
		return tasks.getTaskByPos(pos).getId();
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {

		Task t;
		
		// A fresh holder is used only for a newly inflated view; a recycled view replaces it with
		// the holder kept in its tag.
		ViewHolder holder = new ViewHolder();

		// Check if an existing view is being reused, otherwise inflate the view
		if (v == null) {
			// Link it to the layout (for each view)
			v = layoutInflater.inflate(R.layout.tasklistgridrow, null);

			// Store references to the children views and size them like the headers
			holder.tvId = (TextView) v.findViewById(R.id.task_grid_id);
			// Widths are set only when a row is inflated; recycled rows keep the widths they
			// already have.
			holder.tvId.setWidth(gw.idWidth);
			holder.tvName = (TextView) v.findViewById(R.id.task_grid_name);
			holder.tvName.setWidth(gw.nameWidth);
			holder.tvDuration = (TextView) v.findViewById(R.id.task_grid_duration);
			holder.tvDuration.setWidth(gw.durationWidth);
			holder.tvStDate =(TextView) v.findViewById(R.id.task_grid_stdate);
			holder.tvStDate.setWidth(gw.startWidth);
			holder.tvEndDate =(TextView) v.findViewById(R.id.task_grid_enddate);
			holder.tvEndDate.setWidth(gw.endWidth);
			holder.tvComplete = (TextView) v.findViewById(R.id.task_grid_complete);
			holder.tvComplete.setWidth(gw.completeWidth);
			holder.tvAntec = (TextView) v.findViewById(R.id.task_grid_pred);
			holder.tvAntec.setWidth(gw.antecWidth);
			holder.tvResources = (TextView) v.findViewById(R.id.task_grid_res);
			holder.tvResources.setWidth(gw.resourcesWidth);
			holder.tvCost = (TextView) v.findViewById(R.id.task_grid_cost);
			holder.tvCost.setWidth(gw.costWidth);
			// Stores the holder so later calls reuse the child views without findViewById.
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}
		
		// Bind the data efficiently with the holder.
		
		t = tasks.getTaskByPos(pos);
		holder.tvId.setText(String.valueOf(t.getId()));
		String taskName = t.getName();
		int level = t.getLevel();
		// Same two-spaces-per-level indentation that the activity measured.
		for (int i=0;i<level;i++) {
			taskName = "  " + taskName;
		}
		holder.tvName.setText(taskName);
		holder.tvDuration.setText(String.valueOf(t.getDuration()) + " d.");
		holder.tvStDate.setText(DateUtil.getDateToShow(t.getStart()));
		holder.tvEndDate.setText(DateUtil.getDateToShow(t.getEnd()));
		holder.tvComplete.setText(t.getComplete() + "%");
		String strAntec = "";
		boolean first = true;
		// Same predecessor format as the activity's measuring loop; if it changes in one place,
		// the column width stops matching the cell text.
		for (Sucesor pred : p.getPredecessors(t.getId())) {
			if (!first) strAntec += ";";
			strAntec += pred.getStartTask();
			if (pred.getType() != 2) {
				switch (pred.getType()) {
					case 1: 
						strAntec += ctx.getString(R.string.txt_pred_ss_short);
						break;
					case 4: 
						strAntec += ctx.getString(R.string.txt_pred_se_short);
						break;
					case 3: 
						strAntec += ctx.getString(R.string.txt_pred_ee_short);
						break;
				}
			}
			first = false;
		}
		holder.tvAntec.setText(strAntec);
		String res = "";
		first = true;
		for (Allocation alloc : p.getAllocationsByTask(t.getId())) {
			if (!first) res+=";";
			first = false;
			res+=alloc.getResourceName(p.getResources());	
		}
		holder.tvResources.setText(res);
		holder.tvCost.setText(String.valueOf(t.getCost(p)));
		
		
		return v;
	}

	/**
	 * Holds the nine cell views of one row so they are looked up only once per inflated view.
	 */
	static class ViewHolder {
		TextView tvId;
		TextView tvName;
		TextView tvDuration;
		TextView tvStDate;
		TextView tvEndDate;
		TextView tvComplete;
		TextView tvAntec;
		TextView tvResources;
		TextView tvCost;
		
	}
	
	
}
