package es.zalvetro.activities.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.zalvetro.model.Project;
import es.zalvetro.model.Resource;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a ListView with one text row per project resource, showing its name. The constructor keeps
 * the project's own resource list, or an empty list when there are none, and records the count
 * once. getCount therefore stays fixed until a new adapter is built. Recycled row views carry a
 * ViewHolder in their tag.
 */
public class ResourceListAdapter extends BaseAdapter {
	
	List<Resource> resources;
	Context ctx;
	int numResources=0;
	private LayoutInflater layoutInflater;
	ViewHolder holder;

	public ResourceListAdapter(Project p, Context context){
		ctx = context;
		if (p.getResources().size() > 0)
			resources = p.getResources();
		else
			resources = new ArrayList<Resource>();
		numResources = p.getResources().size();
		layoutInflater = LayoutInflater.from(ctx);
	}
	@Override
	public int getCount() {
		return numResources;
	}

	@Override
	public Object getItem(int pos) {
		return resources.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// A null entry gets id -1. Otherwise the resource's id is narrowed to int.
		int id = -1;
		if (resources.get(pos) != null)
			id = (int)resources.get(pos).getId();
		return id;
	}
	
	static class ViewHolder {
		TextView txtResource;
	}
	
	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		holder = new ViewHolder();
		Resource r = resources.get(pos);
		// Only a freshly inflated row looks up its TextView. A recycled row already holds its
		// ViewHolder in the tag.
		if (contentView == null){
			contentView = layoutInflater.inflate(R.layout.resourcelistitem, null);	
			holder.txtResource = (TextView)contentView.findViewById(R.id.btn_resource_list_item_text);
	        contentView.setTag(holder);
		}
		else{
			holder= (ViewHolder) contentView.getTag();
		}
		// A null resource shows as an empty row instead of failing on getName.
		String strRes ="";
		if (r != null){
			strRes = r.getName();
		}
		holder.txtResource.setText(strRes);
		return contentView;
	}

}
