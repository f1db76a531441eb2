package es.zalvetro.activities.resources;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.extend.EditTextExt;
import es.zalvetro.model.Resource;
import es.zalvetro.model.Role;
import es.zalvetro.model.Vacation;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor for one resource's general data. It must be hosted by ResourceTabsActivity, because the
 * keyboard callbacks cast the activity to that type.
 */
public class NewResourceFragment extends Fragment implements
View.OnClickListener, View.OnFocusChangeListener,
TextView.OnEditorActionListener {

	/**
	 * This flag is static, so it is shared by every instance in the process. Only the first focus
	 * event after start-up goes to the close branch; after that, gaining focus opens.
	 */
	private static boolean first = true;

	Resource resource;
	private EditText etCost;
	private Spinner spRole;
	private EditTextExt txtName;	
	private EditTextExt txtPhone;
	private EditTextExt txtMail;
	/**
	 * Set from the "source" extra. When it is 1, cancel and done relaunch ResourceListActivity,
	 * because that list finished itself when it opened this editor.
	 */
	int procedence = 0; //0 = tabs activity, 1 = list
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.resourcenew, container, false);
		return rootView;	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		View v = getView();
		
	    /* Capturar el intent y los extras para mostrar el Recurso seleccionado en la vista */
	    Intent initIntent = getActivity().getIntent();
		
		if (initIntent != null){
	    	Bundle b = initIntent.getExtras();
		    if (b==null){
		    	//Estamos creando un nuevo recurso
		    	resource = new Resource();
		    	// Id -1 marks an unsaved resource. The rest of this class branches on that value.
		    	resource.setId(-1);
		    }
		    else{
		    	resource = Resource.fromBundle(b);
		    	this.procedence = b.getInt("source");
		    }
	    }
		
		
		txtName = (EditTextExt)v.findViewById(R.id.res_new_name);
		txtPhone = (EditTextExt)v.findViewById(R.id.res_new_phone);
		txtMail = (EditTextExt)v.findViewById(R.id.res_new_mail);
		spRole = (Spinner)v.findViewById(R.id.res_new_role);
		etCost = (EditText)v.findViewById(R.id.et_resourcecost);
		
		List<CharSequence> data = new ArrayList<CharSequence>();
		ZalvetroApplication app = (ZalvetroApplication)getActivity().getApplication();
		// This is recorded before the edit/new branch, so it holds -1 while a new resource is
		// being created.
		app.setLastResourceId((int)resource.getId());
        
        if (resource.getId() != -1){
	        /* Estamos editando un recurso existente luego cargamos sus vacaciones */
			app.setAuxVacations(app.getProject().getVacationsByResource((int)resource.getId()));
	    }
		else{
			// A new resource starts with an empty working copy of its vacations. Done copies the
			// working copy back into the project.
			app.setAuxVacations(new ArrayList<Vacation>());
		}
		
		/*Configurar Roles*/
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.arr_role_list_default, android.R.layout.simple_spinner_item); //Roles default
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.arr_role_list_software, android.R.layout.simple_spinner_item); //Roles software
        // Spinner order is built here: default roles, then software roles, then user roles. The
        // position arithmetic below relies on this order.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(),
        		android.R.layout.simple_spinner_item, data);
        
        //Roles por defecto
        if (app.getProject().isRolesDefault()){
        	for (int i=0; i<adapter1.getCount(); i++){
        		adapter.add(adapter1.getItem(i));
        	}
        }
        //Roles en proyectos de software
        if (app.getProject().isRolesSoftware()){
        	for (int i=0; i<adapter2.getCount(); i++){
        		adapter.add(adapter2.getItem(i));
        	}
        }
        //Roles definidos por el usuario
        for (Role role: app.getProject().getRoles()){
        		adapter.add(role.getName());
        }
        
        spRole.setAdapter(adapter);
        
        if (resource.getId() != -1){
        	txtName.setText(resource.getName());
        	txtName.setOnClickListener(this);
    		txtName.setOnFocusChangeListener(this);
    		txtName.setOnEditorActionListener(this);
    		txtPhone.setText(resource.getPhone());
    		txtPhone.setOnClickListener(this);
    		txtPhone.setOnFocusChangeListener(this);
    		txtPhone.setOnEditorActionListener(this);
    		txtMail.setText(resource.getMail());
    		txtMail.setOnClickListener(this);
    		txtMail.setOnFocusChangeListener(this);
    		txtMail.setOnEditorActionListener(this);
    		// A function of the form "x:n" is a built-in role with index n. A bare number is a
    		// user-defined role id.
    		String[] parts = resource.getFunction().split(":");
    		/*Seleccionar posicion Rol*/
    		int roleSpinerPosition = 0;
    		boolean userDefined = true;
    		int roleId;
    		// Si tiene formato id:value no es un rol definido por el usuario
	        if (parts.length > 1){
	        	//Rol
	        	roleId = Integer.parseInt(parts[1]);
	        	userDefined = false;
	        }
	        else{
	        	// A user role's place in the spinner is its index in the project's roles, not its id.
	        	roleId = app.getProject().getRoles().indexOf(app.getProject().getRoleById(Integer.parseInt(resource.getFunction())));
	        }
	        
	        //El indice de los roles definidos por el usuario siempre va al final.
	        
	        //Si no tenemos roles default actualizamos la posicion para que la primera posicion sea 0
        	roleSpinerPosition = roleId;
        	boolean isRoleDefault = app.getProject().isRolesDefault();
        	if (!isRoleDefault && !userDefined) roleSpinerPosition = roleSpinerPosition - 2;
        	//Si se ha seleccionado un role software. Si tiene roles de todo sumar nueve mas los roles default que ya hemos sumado.
        	boolean isRoleSoftware = app.getProject().isRolesSoftware();
        	if (userDefined){
        		//El rol se ha definido por el usuario y estaríamos en la lista del final.
        		//Sumar la longitud de los roles default y el numero de roles de software
        		if (isRoleDefault) roleSpinerPosition = roleSpinerPosition+2;
        		if (isRoleSoftware) roleSpinerPosition = roleSpinerPosition+9;
        	}
        	
	        spRole.setSelection(roleSpinerPosition, true);
	        //Coste/rate
	        if (resource.getRate() > -1){
				etCost.setText(String.valueOf(resource.getRate()));
			}
			else{
				etCost.setText("0.0");
			}
        }
        
		txtName.setOnClickListener(this);
		txtName.setOnFocusChangeListener(this);
		txtName.setOnEditorActionListener(this);
		txtPhone.setOnClickListener(this);
		txtPhone.setOnFocusChangeListener(this);
		txtPhone.setOnEditorActionListener(this);
		txtMail.setOnClickListener(this);
		txtMail.setOnFocusChangeListener(this);
		txtMail.setOnEditorActionListener(this);
	}
	
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menucanceldoneshort, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		// Response to menu item selection
		switch(item.getItemId()) {
			case R.id.menucanceldone_cancel:
				
				if (procedence == 1){
	        		//Procedencia del listado de recursos
	    			Intent i = null;
	    		    i = new Intent(getActivity(), ResourceListActivity.class);    		
	    		    startActivity(i);
	    		
	        	}
				
				getActivity().finish();
				break;
				
			case R.id.menucanceldone_done:

				// Actualizar el recurso
				ZalvetroApplication app = (ZalvetroApplication)getActivity().getApplication();

				// Every field is copied into the working resource first. The existing project
				// entry is then updated from it, or the working resource itself is added when new.
				resource.setName(txtName.getText().toString());
				resource.setPhone(txtPhone.getText().toString());
				resource.setMail(txtMail.getText().toString());
				resource.setFunctionByName(spRole.getSelectedItem().toString(), getActivity(), app.getProject());
				// An empty or unreadable cost (the field takes a lone ".") counts as 0, as it starts.
				try {
					resource.setRate(Double.valueOf(etCost.getText().toString()));
				} catch (NumberFormatException e) {
					resource.setRate(0);
				}
				
				if (resource.getId() != -1) {
					// Actualizar recurso, busco el recurso y actualizar datos
					for (Resource res: app.getProject().getResources()) {
						if (res.getId() == resource.getId()){
							//lo encuentro
							res.setName(resource.getName());
							res.setPhone(resource.getPhone());
							res.setMail(resource.getMail());
							res.setFunction(resource.getFunction());
							res.setRate(resource.getRate());
							break;
						}		
					}
				}
				else {
					// Nuevo recurso.
					resource.setId(app.getProject().getNewResourceId());
					app.getProject().getResources().add(resource);	
				}
				//Borrar todas las vacaciones definidas para el recurso.
				//Cargarlas desde AUXVAC.
				//Eliminar en dos tiempos por un problema que podriamos tener al actualizar la iteración directamente.
				List<Vacation> vacationsToDelete = new ArrayList<Vacation>();
				for (Vacation vac: app.getProject().getVacations()){
					if (vac.getResource() == resource.getId()) vacationsToDelete.add(vac);
				}
				app.getProject().getVacations().removeAll(vacationsToDelete);
				//Cargarlas desde auxiliar si no están duplicadas.
				if (app.getAuxVacations().size() > 0) {
					for (Vacation av: app.getAuxVacations()){
						Vacation newVac = new Vacation(); 
						newVac.setStart(av.getStart());
						newVac.setEnd(av.getEnd());
						newVac.setResource((int)resource.getId());
						// contains() relies on Vacation's equals. Copies that equal an existing
						// entry are skipped.
						if (!app.getProject().getVacations().contains(newVac)){
							app.getProject().getVacations().add(newVac);	
						}
					}
					// The working copy is cleared only when it had entries. An empty list needs no
					// clearing.
					app.getAuxVacations().clear();
				}				
        		
				if (procedence == 1){
	        		//Procedencia del listado de recursos
	    			Intent i = null;
	    		    i = new Intent(getActivity(), ResourceListActivity.class);    		
	    		    startActivity(i);
	    		
	        	}
				
				getActivity().finish();
				break;
				
	    	default:
	    		  break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == txtName || v == txtPhone || v == txtMail) {
			((ResourceTabsActivity)getActivity()).onKeyboardOpen();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == txtName || v == txtPhone || v == txtMail) {
			// Gaining focus opens. Losing focus, and the very first focus event, close and reset
			// the window layout.
			if (hasFocus && !first) {
				((ResourceTabsActivity)getActivity()).onKeyboardOpen();
			}
			else {
				((ResourceTabsActivity)getActivity()).onKeyboardClose();
				first = false;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (v == txtName || v == txtPhone || v == txtMail) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				((ResourceTabsActivity)getActivity()).onKeyboardClose();
			}
		}
		// Returning false lets the IME's default handling of the action still run.
		return false;
	}
}
