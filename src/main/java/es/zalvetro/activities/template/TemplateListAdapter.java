/*
 * Supplies the template list view with one row per template, showing the name, weight and task
 * duration. The constructor keeps the application's own list when it is nonempty and uses an empty
 * list otherwise. It records the size once, so templates added or removed later only appear
 * through a new adapter, which is what TemplateListActivity builds after a delete. Row views are
 * reused through a ViewHolder stored in each view's tag.
 */
package es.zalvetro.activities.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Template;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateListAdapter extends BaseAdapter {

	/**
	 * Caches a row's three text views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView bName, bWei, bDur;
	}

	// Templates information
	private List<Template> templates;
	/**
	 * Fixed at construction and returned by getCount.
	 */
	private int numTemplates; 

	// Context of the adapter
	private Context ctx;

	// Visual layout
	private LayoutInflater layoutInflater;

	public TemplateListAdapter(ZalvetroApplication app, Context context) {
		this.ctx = context;
		// Get templates
		if (app.getTemplates().size() > 0)
			templates = app.getTemplates();
		else
			templates = new ArrayList<Template>();
		numTemplates = templates.size();
		layoutInflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public int getCount() {
		return numTemplates;
	}

	@Override
	public Object getItem(int position) {
		return templates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself; TemplateListActivity uses it as an index into the
		// template list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = new ViewHolder();
		
		// A new row is inflated and tagged with its holder; a recycled row brings its holder back
		// through the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.templatelistitem, null);
			holder.bName = (TextView) convertView.findViewById(R.id.template_list_item_text);
			holder.bWei = (TextView) convertView.findViewById(R.id.template_list_item_wei);
			holder.bDur = (TextView) convertView.findViewById(R.id.template_list_item_dur);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Template t = templates.get(position);
		String strTask = "";
		if (t != null) {
			strTask = t.getName();
		}
		holder.bName.setText(strTask);
		// Weight and duration are shown through string concatenation, so a weight of 1.5 appears
		// as "1.5".
		holder.bWei.setText("" + t.getWeight());
		holder.bDur.setText("" + t.getTask().getDuration());
		
		return convertView;
	}
}
