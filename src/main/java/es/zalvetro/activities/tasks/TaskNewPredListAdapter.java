/*
 * Lists the dependency links that lead into the task being edited, taken from the project by the
 * application's last task id. When that id is -1 it uses the application's auxiliary successor
 * list instead. Each row shows "start task name - end task name" and a type description built by
 * PredecessorType.
 */
package es.zalvetro.activities.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.PredecessorType;
import es.zalvetro.model.Project;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.solbetor.R;

import java.util.List;

public class TaskNewPredListAdapter extends BaseAdapter {

	private Project pr;
	private List<Sucesor> predecessors;
	private Context context;
	private LayoutInflater layoutInflater;
	
	public TaskNewPredListAdapter(ZalvetroApplication app, Context context){
		
		this.context = context;
		pr = app.getProject();
		// When the last task id is -1 this project lookup is immediately replaced by the auxiliary
		// list on the next lines.
		predecessors = pr.getPredecessors(app.getLastTaskId());
		
		if( app.getLastTaskId() == -1 )
			predecessors = app.getAuxSucessors();
		
		layoutInflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public int getCount() {
		return predecessors.size();
	}

	@Override
	public Object getItem(int pos) {
		return predecessors.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		
		// Combines both task ids into one number; for example, start 3 and end 7 give 3 * 1000 + 7
		// = 3007.
		return predecessors.get(pos).getStartTask() *1000 +  predecessors.get(pos).getEndTask();
	
		
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		Sucesor pred = predecessors.get(pos);
		// A new row is inflated on every call, and contentView is never reused.
		View row = layoutInflater.inflate(R.layout.tasknewpredecessoritem, null);
        TextView tvTitle = (TextView) row.findViewById(R.id.txt_task_new_pred_text);
        
        String description = "";
        
        // Links with a negative start task get an empty description and show only their type.
        if ( pred.getStartTask() >= 0 ) {
        	
        	// Stores the looked-up start name on the Sucesor itself before using it in the
        	// description.
        	pred.setStartTaskName(pr.getTasks().getTaskById(pred.getStartTask()).getName());
        	
        	// Used when the end task is missing or its name is null or empty, for example for a
        	// task that has not been saved yet.
        	String endTaskName = "Actual";
        	Task endTask = pr.getTasks().getTaskById(pred.getEndTask());
        	
        	if( endTask != null && endTask.getName() != null && !endTask.getName().equals("") )
        		endTaskName = endTask.getName();
        	
        	description = pred.getStartTaskName() + " - " + endTaskName;
        }
        
        tvTitle.setText(description);
        
        TextView tvType = (TextView) row.findViewById(R.id.txt_task_new_pred_type);
        
        PredecessorType predType = new PredecessorType(pred.getType(), context);
       
        tvType.setText(predType.getDescription());
                  
        return row;
	}

}
