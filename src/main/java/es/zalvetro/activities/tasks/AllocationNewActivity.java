/*
 * Edits one allocation of the application's last selected task, creating a new one when the intent
 * has no extras and editing the one rebuilt from the bundle otherwise. The resource spinner, the
 * load seek bar in 5% steps, the coordinator checkbox and the role spinner all write into the
 * working allocation. Done turns the role spinner's position into a function string, then adds the
 * allocation to the project or copies its fields onto the stored allocations found by task and
 * original resource, and returns result 1, or reopens the list with result 100 when started from
 * the graph. Delete asks for confirmation before removing the stored allocation.
 */
package es.zalvetro.activities.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.Project;
import es.zalvetro.model.Resource;
import es.zalvetro.model.Role;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.List;

public class AllocationNewActivity extends Activity implements SeekBar.OnSeekBarChangeListener  {

	boolean hideDelete = false;
	
	private boolean isNew;
	private SeekBar sbUnit;
	private CheckBox cbCoordinator;
	private Allocation allocation;
	Allocation allocationToDelete;
	private ZalvetroApplication app;	

	private Spinner spResource;
	private Spinner spRole;
	ArrayAdapter<CharSequence> adapterFunction;
	
	List<CharSequence> resources;
	/**
	 * Parallel to resources: the resource id at each spinner position, used to turn a position
	 * into an id and back.
	 */
	List<Integer> resIds;
	
	float density;
	/**
	 * The resource at start, kept because the spinner listener overwrites the allocation's
	 * resource; save and delete find the stored entry by it.
	 */
	private int originalResource;
	
	/**
	 * Lets the first selection callback for an existing allocation keep its stored function.
	 */
	boolean firstLoad;
	boolean fromGraph;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ActionBar customization
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);			
		this.density = metrics.density;
					
		// On large screens or bigger the editor is a small window over a dimmed background. The
		// feature request must come before setContentView. Sizes are dp scaled by density, so
		// density 2.0 gives 1030 by 600 pixels.
		if (ScreenUtil.getScreenSize(this) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			params.dimAmount = 0.1f;
			getWindow().setAttributes(params);
			getWindow().setLayout((int)(515 * density), (int)(300 * density));
		}
		
		setContentView(R.layout.allocationnew);
		
		this.firstLoad = true;
		fromGraph = false;		
		
		// We get the ZalvetroApplication object
		this.app = (ZalvetroApplication) this.getApplication();		
        		
		Intent initIntent = this.getIntent();
		// We check if an allocation was passed
		if (initIntent != null) {
			Bundle b = initIntent.getExtras();
			if (b != null) {
				// We get the allocation passed in the bundle
				this.allocation = Allocation.fromBundle(b);
				fromGraph = b.getBoolean("fromGraph");
				this.originalResource = this.allocation.getResource();
				this.isNew = false;
				this.hideDelete = false;								
			} else {
				// A new allocation starts with no task or resource (-1), an empty function, full
				// load and no coordinator flag; its task is set only on Done.
				this.allocation = new Allocation();				
				this.allocation.setTask(-1);
				this.allocation.setResource(-1);
				this.allocation.setFunction("");
				this.allocation.setLoad(100.0f);
				this.allocation.setResponsible(false);
				this.isNew = true;
				this.hideDelete = true;					
			}
		}

		this.spResource = (Spinner) this.findViewById(R.id.allocation_new_resource);
		this.resources = new ArrayList<CharSequence>();
		this.resIds = new ArrayList<Integer>();		
		int idx = 0;
		for (Resource r : app.getProject().getResources()) { 
			this.resources.add(idx, r.getName());
			this.resIds.add(idx, (int) r.getId());
			idx++;
		}		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, resources);
		this.spResource.setAdapter(adapter);
		// A new allocation's resource is -1, which is not in resIds, so indexOf gives -1 here.
		this.spResource.setSelection(resIds.indexOf(this.allocation.getResource()));
		this.spResource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long row) {
				Resource selected = app.getProject().getResourceById((int)resIds.get(pos));
				allocation.setResource((int)resIds.get(pos));
				
				// The first callback for an existing allocation keeps its stored function and only
				// clears firstLoad; later picks, and every pick for a new allocation, take the
				// chosen resource's function.
				if (!firstLoad || isNew) {
					// We set the function of the new allocation depending on the resource
					allocation.setFunction(selected.getFunction());	
				} else {
					firstLoad = false;
				}
				// Refills the role list and selects the row matching the function now in the
				// allocation.
				fillSpinnerRole(true);
			}

			public void onNothingSelected(AdapterView<?> parent) {				
			}
			
		});		
				
		this.sbUnit = (SeekBar) findViewById(R.id.allocation_new_unit_seek);
		// The load maps to 5% steps, truncated: a load of 100 gives progress 20, a load of 37.5
		// gives 7, shown as 35%.
		this.sbUnit.setProgress((int) (allocation.getLoad() / 5));
		this.sbUnit.setOnSeekBarChangeListener(this);		
		
		TextView tvLabel = (TextView) findViewById(R.id.allocation_new_unit_lbl);
		String txtOriginal = this.getString(R.string.lbl_unit);
		txtOriginal = txtOriginal + " (" + this.sbUnit.getProgress()*5 + "%)";
		tvLabel.setText(txtOriginal);
		
		this.cbCoordinator = (CheckBox) findViewById(R.id.allocation_new_coordinator);
		this.cbCoordinator.setChecked(allocation.isResponsible());
		this.cbCoordinator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				allocation.setResponsible(isChecked);				
			}
		});
		
		this.spRole = (Spinner) findViewById(R.id.allocation_new_role);
		// False fills the roles without applying a selection.
		this.fillSpinnerRole(false);
	}	
	
	private void fillSpinnerRole(boolean setDefault) {
		List<CharSequence> data = new ArrayList<CharSequence>();
		
		ArrayAdapter<CharSequence> defaultRoles = ArrayAdapter.createFromResource(this,
	            R.array.arr_role_list_default, android.R.layout.simple_spinner_item);
		
		ArrayAdapter<CharSequence> softwareRoles = ArrayAdapter.createFromResource(this,
	            R.array.arr_role_list_software, android.R.layout.simple_spinner_item);
		
		int position = -1;
		adapterFunction = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, data);
		int counter = 0;
		int found = 0;
		// If a function is assigned to the allocation
		if (!"".equals(allocation.getFunction())) {
			// A function of the form "Set:n" gives n as search, an index across all predefined
			// roles in order; a plain number leaves search at -1.
			String[] functionParts = allocation.getFunction().split(":");
			int search = -1;
			if (functionParts.length > 1) {
				search = Integer.parseInt(functionParts[1]);
			}
			
			for (int i = 0; i < defaultRoles.getCount(); i++) {
				// counter walks every predefined role, enabled or not, while found counts only the
				// rows added, so position becomes the shown row of entry search. With the default
				// set off, entry 5 lands on row 5 minus the number of default entries.
				if (counter == search) {
	        		position = found;
	        	}
	        	if (app.getProject().isRolesDefault()) {
	        		adapterFunction.add(defaultRoles.getItem(i));
	        		found++;
	        	}
	        	counter++;
			}
			
			for (int i = 0; i < softwareRoles.getCount(); i++) {
				if (counter == search) {
	        		position = found;
	        	}
	        	if (app.getProject().isRolesSoftware()) {
	        		adapterFunction.add(softwareRoles.getItem(i));
	        		found++;
	        	}
	        	counter++;
			}
			
			// Project roles always come after the predefined rows.
			for (Role role : app.getProject().getRoles()) {
				adapterFunction.add(role.getName());				
			}
			
			// A plain number is a project role id; its row is the role's place in the project's
			// roles, shifted past the predefined entries. With both sets enabled, the role in place
			// 1 gives position 1 + 2 + 9 = 12.
			if (search == -1) {
				search = app.getProject().getRoles().indexOf(app.getProject().getRoleById(Integer.parseInt(allocation.getFunction())));
				if (app.getProject().isRolesDefault()) {
					search += 2;
				}
				if (app.getProject().isRolesSoftware()) {
					search += 9;
				}
				position = search;
			}
						
			spRole.setAdapter(adapterFunction);
			// The selection is applied only on a refill from the resource listener, and only when
			// a row was found.
			if (position >= 0 && setDefault) {
				spRole.setSelection(position);				
			}
		}		
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == sbUnit) {
			TextView tvLabel = (TextView) findViewById(R.id.allocation_new_unit_lbl);
			String txtOriginal = this.getString(R.string.lbl_unit);
			txtOriginal = txtOriginal + " (" + progress*5 + "%)";
			tvLabel.setText(txtOriginal);
			
			// Load is stored as progress times 5, so progress 7 saves 35.
			this.allocation.setLoad(progress * 5);
		}		
	}

	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {		
	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// hideDelete is true only for a new allocation, which has nothing stored to delete yet.
		if (!this.hideDelete) {
			inflater.inflate(R.menu.menucanceldonedelete, menu);
		} else{
			inflater.inflate(R.menu.menucanceldoneshort, menu);
		}
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menucanceldone_cancel:			
				// We return RESULT_CANCELED
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.menucanceldone_done:
				// This decodes the spinner position into the stored function. With both sets
				// enabled, position 1 gives "Default:1", 5 gives "SoftwareDevelopment:5", and 14
				// gives the id of the project role in place 3.
				int position = 0;
				position = this.spRole.getSelectedItemPosition();
				boolean isSet = false;
				// With no role list (the resource has no function) nothing is selected: the role
				// is the undefined one.
				if (position < 0) {
					this.allocation.setFunction("Default:0");
					isSet = true;
				}
				
				// We check if one of the default roles are selected
				if (app.getProject().isRolesDefault()) {
					if (!isSet && position < 2) {
						this.allocation.setFunction("Default:" + position);
						isSet = true;
					}
					// The shift runs even when a default role was already chosen, so later checks
					// read the position relative to the next group while isSet keeps the chosen
					// function.
					position = position - 2;
				}			
				
				// We check if one of the software roles are selected
				if (app.getProject().isRolesSoftware()) {
					if (!isSet && position < 9) {
						// Adding 2 continues the numbering after the default roles, so with the
						// default set off, row 4 stores "SoftwareDevelopment:6".
						this.allocation.setFunction("SoftwareDevelopment:" + (position + 2));
						isSet = true;
					}
					position = position - 9;
				}			
				
				// If no predefined role is selected, we store the id of the project role
				if (!isSet) {
					// After the shifts the position indexes the project's roles directly; with
					// both sets off, row 0 is the first project role.
					this.allocation.setFunction("" + app.getProject().getRoles().get(position).getId());
				}			
				
				if (this.isNew) {
					// A new allocation joins the last selected task only now, then is appended to
					// the project's list.
					this.allocation.setTask(this.app.getLastTaskId());
					this.app.getProject().getAllocations().add(allocation);				
				} else {
					// We get all the allocations by task
					List<Allocation> allocations = app.getProject().getAllocationsByTask(app.getLastTaskId());
					for (Allocation all : allocations) {
						// Every allocation of the task with the original resource gets the edited
						// resource, load, coordinator flag and function.
						if (all.getResource() == this.originalResource) {
							all.setResource(this.allocation.getResource());
							all.setLoad(this.allocation.getLoad());
							all.setResponsible(this.allocation.isResponsible());
							all.setFunction(this.allocation.getFunction());
						}				
					}
				}
				
				// From the graph, the list is started with the flag so its back key closes it, and
				// result 100 does not trigger the refresh that result 1 causes in a list.
				if (fromGraph) {
					Intent itList = new Intent(this, AllocationListActivity.class);
					itList.putExtra("fromGraph", fromGraph);
					startActivity(itList);
					setResult(100);
					finish();
				} else {
					// We tell the list to refresh its allocations
					setResult(1);
					finish();
				}
				break;
			case R.id.menucanceldone_delete:
				// The lookup uses the task and originalResource, since the spinner may have changed
				// the resource.
				for (Allocation a : app.getProject().getAllocations()) {
					if (a.getTask() == this.allocation.getTask() && a.getResource() == this.originalResource) {
						this.allocationToDelete = a;
						break;
					}
				}
				showDialogBoxOkCancel(R.string.msg_confirmation);
				break;		    
		}
		return true;
	}
	
	private void showDialogBoxOkCancel(int msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.msg_delete);
		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						Project proj = app.getProject();
						proj.getAllocations().remove(allocationToDelete);
						// Result 1 makes the calling list rebuild its adapter.
						AllocationNewActivity.this.setResult(1);
						AllocationNewActivity.this.finish();						
					}
				});
		dialog.setNegativeButton(R.string.msg_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling the confirmation also closes the editor with no result set,
						// so the caller receives RESULT_CANCELED.
						dialog.cancel();
						AllocationNewActivity.this.finish();
					}
				});
		dialog.show();
	}
}
