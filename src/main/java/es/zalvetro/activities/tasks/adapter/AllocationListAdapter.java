package es.zalvetro.activities.tasks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Allocation;
import es.solbetor.R;

import java.util.List;

/**
 * Lists the allocations of the task whose id is app.getLastTaskId(). The list and its size are
 * read once here, so later changes to the project do not change what getCount reports.
 */
public class AllocationListAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater layoutInflater;
	private ZalvetroApplication app;
	List<Allocation> allocations;
	int numAlloc;
	
	public AllocationListAdapter(ZalvetroApplication app, Context context) {
		//Recibe la app y el contexto
		this.app = app;
		this.ctx = context;
		layoutInflater = LayoutInflater.from(context);
		//Obtiene las allocations
		allocations = app.getProject().getAllocationsByTask(app.getLastTaskId());
		// getCount returns this stored value, not the current size of the list.
		numAlloc = allocations.size();
	}
	
	//Metodo para saber cuantos elementos tiene
    public int getCount() {
        return numAlloc;
    }
    
    //Objetos que representa cada fila(elemento)
    public Object getItem(int position) {
        return allocations.get(position);
    }
    
    //Identificador del elemento seleccionado
    public long getItemId(int position) {
        // The row id is the allocation's resource id, so two allocations of the same resource
        // report the same id.
        return allocations.get(position).getResource();
    }
    
  //Metodo que crea el elemento de la vista
    public View getView(int position, View convertView, ViewGroup parent) {
    	//Obtenemos la allocation para coger los datos
    	Allocation alloc = allocations.get(position);
   	
    	//Inflamos el layout
		View row = layoutInflater.inflate(R.layout.allocationslistitem, null);

		TextView tvResource = (TextView) row.findViewById(R.id.txt_task_new_allocation_resource);
		// The resource name is looked up in the project's resource list every time a row is built.
		tvResource.setText(alloc.getResourceName(app.getProject().getResources()));
		
		TextView tvRole = (TextView) row.findViewById(R.id.txt_task_new_allocation_role);
		tvRole.setText(alloc.getFunctionName(ctx, app.getProject()));
		
        return row;
    }

}
