/*
 * Shows the project's tasks in a grid with nine columns: id, indented name, duration, start, end,
 * percent complete, predecessors, resources and cost. onCreate first finds, for each column, the
 * longest of its header label and every task's cell text. It measures that text with the header's
 * paint and fixes the header width to the result plus 6 pixels. The widths go into a GridWidths
 * that TaskGridAdapter applies to every row, so cells line up under their headers. Tapping a row
 * opens TaskTabsActivity for that task, and on return onCreate runs again to rebuild the grid from
 * the project.
 */
package es.zalvetro.activities.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

public class TaskGridActivity extends Activity implements AdapterView.OnItemClickListener{

	private GridView gv;
	ListAdapter taskGridAdapter;
	/**
	 * Each Len/Long pair holds the longest text found so far for one column and its length;
	 * onCreate starts both from the header label.
	 */
	int idLen;
	int nameLen;
	int durationLen;
	int stLen;
	int endLen;
	int completeLen;
	int antecLen;
	int resLen;
	int costLen;
	
	TextView tvId;
	TextView tvName;
	TextView tvDuration;
	TextView tvStDate;
	TextView tvEndDate;
	TextView tvComplete;
	TextView tvAntec;
	TextView tvResources;
	TextView tvCost;
	
	String idLong;
	String nameLong;
	String durationLong;
	String startLong;
	String endLong;
	String completeLong;
	String antecLong;
	String resLong;	
	String costLong;
	
	private Project proj;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tasklistgrid);
		
		gv = (GridView) this.findViewById(R.id.task_grid);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		// Seeding each column with its header label keeps a column from becoming narrower than its
		// header.
		idLong = this.getString(R.string.head_id);
		idLen=idLong.length();
		nameLong = this.getString(R.string.lbl_name);
		nameLen=nameLong.length();
		durationLong = this.getString(R.string.head_duration);
		durationLen=durationLong.length();
		startLong = this.getString(R.string.head_stdate);
		stLen=startLong.length();
		endLong = this.getString(R.string.head_enddate);
		endLen=endLong.length();
		completeLong = this.getString(R.string.head_complete);
		completeLen=completeLong.length();
		antecLong = this.getString(R.string.lbl_task_new_tab_predecessors);
		antecLen=antecLong.length();
		resLong = this.getString(R.string.head_res);
		resLen=resLong.length();
		costLong = this.getString(R.string.lbl_cost);
		costLen=costLong.length();
		ZalvetroApplication app = (ZalvetroApplication)this.getApplication();
		String strId;
		String strDuration;
		String strStart;
		String strEnd;
		String strComplete;
		String strCost;
		
		// Find the longest text of each column to size the headers
		proj = app.getProject();
		for (Task t : proj.getTasks().getTaskList(true)) {
			strId = String.valueOf(t.getId());
			// Uses >= where the other columns use >, so an id as long as the current text replaces
			// it.
			if (strId.length() >= idLen) {
				idLong = strId;
				idLen = strId.length();
			}
			String strName = t.getName();
			int level = t.getLevel();
			// Two spaces per level: a level 2 task named Design becomes 10 characters.
			// TaskGridAdapter indents the same way, so the measured text matches the shown text.
			for (int i=0;i<level;i++) {
				strName = "  " + strName;
			}
			if (strName.length() > nameLen) {
				nameLong = strName;
				nameLen = strName.length();
			}
			// The " d." suffix and the "%" below match what the adapter shows, so the measured
			// text is the real cell text.
			strDuration = String.valueOf(t.getDuration()) + " d.";
			if (strDuration.length() > durationLen) {
				durationLong = strDuration;
				durationLen = strDuration.length();
			}
			strStart = DateUtil.getDateToShow(t.getStart());
			if (strStart.length() > stLen) {
				startLong = strStart;
				stLen = strStart.length();
			}
			strEnd = DateUtil.getDateToShow(t.getEnd());
			if (strEnd.length() > endLen) {
				endLong = strEnd;
				endLen = strEnd.length();
			}
			strComplete =String.valueOf(t.getComplete()) + "%";
			if (strComplete.length() > completeLen) {
				completeLong = strComplete;
				completeLen = completeLong.length();
			}
			strCost = String.valueOf(t.getCost(proj));
			if (strCost.length() > costLen) {
				costLong = strCost;
				costLen = costLong.length();
			}
			String strAntec = "";
			boolean first = true;
			// Builds the same predecessor text as the adapter: start task ids joined by ";", each
			// followed by a short suffix for types 1, 3 and 4 and none for type 2. Predecessors 4
			// (type 2) and 7 (type 1) give "4;7" followed by the txt_pred_ss_short text.
			for (Sucesor pred : proj.getPredecessors(t.getId())) {
				if (!first) strAntec += ";";
				strAntec += pred.getStartTask();
				if (pred.getType() != 2) {
					switch (pred.getType()) {
						case 1: 
							strAntec += this.getString(R.string.txt_pred_ss_short);
							break;
						case 4: 
							strAntec += this.getString(R.string.txt_pred_se_short);
							break;
						case 3: 
							strAntec += this.getString(R.string.txt_pred_ee_short);
							break;
					}
				}
				first = false;
			}
			if (strAntec.length() > antecLen) {
				antecLong = strAntec;
				antecLen = strAntec.length(); 
			}
			String res = "";
			first = true;
			// Resource names of the task's allocations joined by ";", as the adapter shows them.
			for (Allocation alloc : proj.getAllocationsByTask(t.getId())) {
				if (!first) res+=";";
				first = false;
				res+=alloc.getResourceName(proj.getResources());	
			}
			if (res.length()>resLen) {
				resLong = res;
				resLen = res.length();
			}
		}
		GridWidths gw = new GridWidths();

		tvId = (TextView)this.findViewById(R.id.task_grid_id_head);
		// Width is the measured pixel length of the longest text plus 6 pixels; the same width
		// goes into GridWidths for the row cells.
		int pixelWidth = (int) tvId.getPaint().measureText(idLong) + 6;
		tvId.setWidth(pixelWidth);
		gw.idWidth = pixelWidth;
		tvName = (TextView)this.findViewById(R.id.task_grid_name_head);
		pixelWidth = (int) tvName.getPaint().measureText(nameLong) + 6;
		tvName.setWidth(pixelWidth);
		gw.nameWidth = pixelWidth;
		tvDuration  = (TextView)this.findViewById(R.id.task_grid_duration_head);
		pixelWidth = (int) tvDuration.getPaint().measureText(durationLong) + 6;
		tvDuration.setWidth(pixelWidth);
		gw.durationWidth = pixelWidth;
		tvStDate  = (TextView)this.findViewById(R.id.task_grid_stdate_head);
		pixelWidth = (int) tvStDate.getPaint().measureText(startLong) + 6;
		tvStDate.setWidth(pixelWidth);
		gw.startWidth = pixelWidth;
		tvEndDate  = (TextView)this.findViewById(R.id.task_grid_enddate_head);
		pixelWidth = (int) tvEndDate.getPaint().measureText(endLong) + 6;
		tvEndDate.setWidth(pixelWidth);
		gw.endWidth = pixelWidth;
		tvComplete  = (TextView)this.findViewById(R.id.task_grid_complete_head);
		pixelWidth = (int) tvComplete.getPaint().measureText(completeLong) + 6;
		tvComplete.setWidth(pixelWidth);
		gw.completeWidth = pixelWidth;
		tvAntec  = (TextView)this.findViewById(R.id.task_grid_pred_head);
		pixelWidth = (int) tvAntec.getPaint().measureText(antecLong) + 6;
		tvAntec.setWidth(pixelWidth);
		gw.antecWidth = pixelWidth;
		tvResources  = (TextView)this.findViewById(R.id.task_grid_res_head);
		pixelWidth = (int) tvResources.getPaint().measureText(resLong) + 6;
		tvResources.setWidth(pixelWidth);
		gw.resourcesWidth = pixelWidth;
		tvCost  = (TextView)this.findViewById(R.id.task_grid_cost_head);
		pixelWidth = (int) tvCost.getPaint().measureText(costLong) + 6;
		tvCost.setWidth(pixelWidth);
		gw.costWidth = pixelWidth;
		
		
		//App data binding
        taskGridAdapter = new TaskGridAdapter(proj, gw, this);
		gv.setAdapter(taskGridAdapter);
	     
        gv.setOnItemClickListener(this);
		    	
		
		
		this.getActionBar().setTitle(R.string.lbl_task_list);
		this.getActionBar().setIcon(R.drawable.ic_menu_selectall_holo_light);
		
	}
	
	
	//Se crea el menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuback, menu);
		return true;
	}

	
	//Al seleccionar el menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Any menu item, including the home-up arrow, closes the grid.
		this.finish();
		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		Intent i  = new Intent(this, TaskTabsActivity.class);
		// The adapter's item id is the task id, so id looks the task up directly instead of going
		// through the position.
		Task t = proj.getTasks().getTaskById((int)id);
		
		//Creamos un bundle con los datos de la tarea y lo pasamos a la actividad de edicion de la tarea
		Bundle b = t.toBundle();			
		  i.putExtras(b);
		  // The task is already in the project, so the editor's cancel keeps it.
		  i.putExtra("fromGraph", true);
		  // Request code 1; onActivityResult does not check it.
		  startActivityForResult(i, 1);
			
	}

	/** The editor has returned: the grid is built again with the changed tasks. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs whatever the request or result code, setting the content view again and measuring
		// every column anew.
		this.onCreate(null);
	}
	
	
}
