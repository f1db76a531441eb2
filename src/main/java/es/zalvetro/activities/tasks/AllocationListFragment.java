/*
 * Shows the current task's allocations in a tab and edits the task's manual cost. The checkbox
 * switches the cost field between a manual value taken from the intent's "costmanualvalue" and the
 * cost the task computes from the project, recording the choice in the application through
 * setAuxManualCostFlag and setAuxManualCost; leaving the field stores its parsed value. Row taps
 * and the add menu open AllocationNewActivity, and the adapter is rebuilt when that editor returns
 * result 1 or when the tab becomes visible.
 */
package es.zalvetro.activities.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.tasks.adapter.AllocationListAdapter;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.zalvetro.model.Task;
import es.solbetor.R;

import java.util.List;

public class AllocationListFragment extends ListFragment implements AdapterView.OnItemClickListener {

	ZalvetroApplication app;

	ListAdapter allocationAdapter;
	private ListView lv;
	Allocation allocationToDelete;
	boolean fromGraph;
	/**
	 * The "costmanual" extra: whether the task started with a manual cost.
	 */
	boolean origManual;
	private EditText etCost;
	private CheckBox cbManual;
	
	private final int MENU_1 = Menu.FIRST;
	/**
	 * Manual cost from the intent; each switch back to manual restores this value, not what was
	 * typed before.
	 */
	double costManualOrig;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.allocationslist, container,
				false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		
		app = (ZalvetroApplication) getActivity().getApplication();
		View v = getView();
		lv = (ListView) v.findViewById(R.id.list_view_allocations_add);
		
		cbManual = (CheckBox) v.findViewById(R.id.cb_manual_cost);
		etCost = (EditText) v.findViewById(R.id.allocationCost);
		cbManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The field is editable only in manual mode. setChecked inside processManualChange
				// with the state the box already has does not fire this listener again, so the two
				// calls do not loop.
				etCost.setEnabled(isChecked);
				processManualChange(isChecked);				
			}
		});
		
		etCost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Empty or partial text, such as a lone ".", counts as a cost of 0.
					double value;
					try {
						value = Double.valueOf(etCost.getText().toString());
					} catch (NumberFormatException e) {
						value = 0;
					}
					// Stored only when the field loses focus; typing "12.5" and leaving the field
					// stores 12.5.
					app.setAuxManualCost(value);
				}
			}
		});
		
		fromGraph = false;		
		if (getActivity().getIntent().getExtras() != null) {
			fromGraph = getActivity().getIntent().getExtras().getBoolean("fromGraph");
			// Applies the starting cost mode; a true value checks the box, and that change also
			// enables the field through the listener above.
			origManual = getActivity().getIntent().getExtras().getBoolean("costmanual");
			processManualChange(origManual);
		} else {
			// Without extras the field stays read-only and processManualChange does nothing.
			etCost.setEnabled(false);
		}
		
		allocationAdapter = new AllocationListAdapter(app, getActivity());
        lv.setAdapter(allocationAdapter);
        lv.setOnItemClickListener(this);
        
        registerForContextMenu(lv);
        
        this.allocationToDelete = null;
	}
	
	/**
	 * Does nothing without intent extras. Manual mode restores the intent's original value and
	 * sets the aux flag and cost. Otherwise it clears the aux flag and shows the cost computed for
	 * the task with the intent's "id".
	 */
	private void processManualChange(boolean manual) {
		if (getActivity().getIntent().getExtras() != null) {
			if (manual) {
				cbManual.setChecked(true);					
				costManualOrig = getActivity().getIntent().getExtras().getDouble("costmanualvalue");
				etCost.setText(String.valueOf(costManualOrig));
				app.setAuxManualCostFlag(true);				
				app.setAuxManualCost(costManualOrig);				
			} else {
				cbManual.setChecked(false);
				app.setAuxManualCostFlag(false);
				int taskId = getActivity().getIntent().getExtras().getInt("id");
				Task task = app.getProject().getTasks().getTaskById(taskId);
				// The calculated cost is only shown; setAuxManualCost is not called on this path,
				// only the flag is cleared.
				double costCalculated = task.getCost(app.getProject());
				etCost.setText(String.valueOf(costCalculated));				
			}
		} 
	}
	
	/* Refreshes the allocation list when the tab becomes visible */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // This hint can arrive before onActivityCreated has set app and lv, so the refresh waits
	    // until both exist.
	    if (isVisibleToUser && app != null && lv != null) {
	        allocationAdapter = new AllocationListAdapter(app, getActivity());
	        lv.setAdapter(allocationAdapter);
	    }
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menuadd, menu);        
        super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuaddproject_add:
			// No extras are passed, so the editor opens a new allocation.
			Intent i = new Intent(getActivity(), AllocationNewActivity.class);
			startActivityForResult(i, 1);
			break;
		}

		// Returns true for every item, not only the add action.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {				
		Allocation selected = null;
		// We get all the allocations by task
		List<Allocation> allocations = app.getProject().getAllocationsByTask(
				app.getLastTaskId());
		// We get the allocation selected by the user
		for (Allocation a : allocations) {
			// Same lookup as in the list activity: the row id is matched against resource ids, and
			// no match opens a blank new allocation.
			if (a.getResource() == id) {
				selected = a;
				break;
			}
		}

		// We start a new activity
		Intent i = new Intent(getActivity(), AllocationNewActivity.class);
		if (selected != null) {
			// We pass the selected allocation information in a bundle
			Bundle b = selected.toBundle();
			i.putExtras(b);
		}
		startActivityForResult(i, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1, sent by the editor after a save or delete, rebuilds the list.
		if (resultCode == 1) {
			allocationAdapter = new AllocationListAdapter(app, getActivity());
			lv.setAdapter(allocationAdapter);
	    }
    }	
	
	private boolean showDialogBoxOk(int msg) {
    	String text = getString(msg);
		Toast toast = Toast.makeText(getActivity().getApplicationContext(), text,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return true;
    }
	
	private void showDialogBoxOkCancel(int msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.msg_delete);
		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						Project proj = app.getProject();
						proj.getAllocations().remove(allocationToDelete);
						allocationAdapter = new AllocationListAdapter(app, getActivity());
						lv.setAdapter(allocationAdapter);
					}
				});
		dialog.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
	}

}
