/*
 * Supplies ListView rows for a project's roles, with each row showing one role's name. The
 * constructor keeps a reference to the project's list when it is non-empty and records its size
 * once. Because of that, getCount does not follow later additions or removals, and callers create
 * a new adapter after changing the list. getView reuses row views through a ViewHolder stored in
 * each view's tag.
 */
package es.zalvetro.activities.roles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.zalvetro.model.Project;
import es.zalvetro.model.Role;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Controlador de adaptador de roles. 
 * 
 *
 */
public class RoleListAdapter extends BaseAdapter{

	List<Role> roles;
	Context ctx;
	/**
	 * Fixed at construction; for example, if a fourth role is added to a project of 3, this still
	 * reports 3 rows until a new adapter is made.
	 */
	int numRoles = 0;
	private LayoutInflater layoutInflater;
	ViewHolder holder;

	public RoleListAdapter(Project p, Context context) {
		this.ctx = context;
		if (p.getRoles().size() > 0) {
			roles = p.getRoles();
		} else {
			// An empty project gets a separate empty list, and getCount returns 0.
			roles = new ArrayList<Role>();
		}

		numRoles = p.getRoles().size();
		this.layoutInflater = LayoutInflater.from(ctx);
	}

	static class ViewHolder {
		TextView txtRole;
	}

	@Override
	public int getCount() {
		return numRoles;
	}

	@Override
	public Object getItem(int pos) {
		return roles.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// A null entry yields an item id of -1 instead of a role id.
		int id = -1;
		if (roles.get(pos) != null) {
			id = roles.get(pos).getId();
		}

		return id;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {

		// A fresh holder is used only for a newly inflated row; a reused row's holder comes back
		// from its tag.
		holder = new ViewHolder();
		Role r = this.roles.get(pos);

		if (contentView == null) {
			contentView = layoutInflater.inflate(R.layout.rolelistitem, null);
			holder.txtRole = (TextView) contentView
					.findViewById(R.id.btn_role_list_item_text);

			contentView.setTag(holder);

		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		// A null role shows an empty text.
		String strRes = "";

		if (r != null) {
			strRes = r.getName();
		}

		holder.txtRole.setText(strRes);
		return contentView;
	}

}
