/*
 * Shows the saved templates and lets the user delete one through a long-press context menu. The
 * list view uses a TemplateListAdapter built from the application's template list. Choosing Delete
 * records the row's template in templateToDelete and asks for confirmation. Only the OK handler
 * removes it, rewrites templates.tpt from the remaining templates, and installs a fresh adapter so
 * that the list shows the new count.
 */
package es.zalvetro.activities.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Template;
import es.zalvetro.util.TextUtil;
import es.solbetor.R;

import java.io.FileOutputStream;

public class TemplateListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView lv;
	private ZalvetroApplication app;
	private Context ctx;
	/**
	 * Item id of the only context menu entry, Delete.
	 */
	private final int MENU_1=1;
	/**
	 * Set when Delete is chosen and read by the confirmation dialog's OK handler.
	 */
	Template templateToDelete;
	ListAdapter templateListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.templatelist);
		lv = (ListView)findViewById(R.id.list_view_templates);
		app = ((ZalvetroApplication)getApplication());
		
		templateListAdapter = new TemplateListAdapter(app, this);
		this.lv.setAdapter(templateListAdapter);
		lv.setOnItemClickListener(this);
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
	}

	@Override
	protected void onDestroy() {
		setResult(RESULT_OK);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	public void onClick(View v) {
	}
	
	/*
	 * Context Menu
	 */
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){		
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// The header shows the name text of the row that was long-pressed.
		templateToDelete = null;
		TextView tvName= (TextView)((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.findViewById(R.id.template_list_item_text);
		menu.setHeaderTitle(tvName.getText().toString());
		menu.setHeaderIcon(R.drawable.ic_menu_task);
		
		menu.add(Menu.NONE, MENU_1, Menu.NONE, R.string.msg_delete);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		app = ((ZalvetroApplication)getApplication());
		switch(item.getItemId()){
		case MENU_1:
			/*
			 * Remove Template:
			 *  - Remove it from the list
			 *  - Save the list to xml file
			 *  - update list
			 */
			
			templateToDelete=app.getTemplates().get((int)info.id);			
			// templateToDelete was just taken from the list at info.id, which is the row position
			// because the adapter's getItemId returns the position; the third row gives index 2.
			// Removal waits for OK.
			showDialogBoxOkCancel(R.string.msg_confirmation);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	private void showDialogBoxOkCancel(int resourceId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.msg_delete);
		dialog.setMessage(resourceId);
		
		dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				// Remove template
				app.getTemplates().remove(templateToDelete);
				// Update templates file
				String xmlTemplate = initXmlTemplateString();
				// Same file and format that NewTemplateActivity writes, so the whole file is
				// replaced by the remaining templates. Write errors are ignored.
				String FILENAME = "templates.tpt";
				try (FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
					fos.write(xmlTemplate.getBytes());
				} catch (Exception e) {
				}
				
				// Update list
				templateListAdapter = new TemplateListAdapter(app, ctx);
				TemplateListActivity.this.lv.setAdapter(templateListAdapter);
			}
		});

		dialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling leaves both the list and the file untouched.
						dialog.cancel();
					}
				});
		dialog.show();
	}
	
	/**
	 * Builds the XML declaration and a templates root, with one element per template holding its
	 * escaped name and weight attributes and its task's saveTemplate output.
	 */
	private String initXmlTemplateString() {
		String xmlTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<templates>\n";
		for (Template t : this.app.getTemplates()) {
			xmlTemplate += "\t<template name=\"" + TextUtil.escapeXml(t.getName()) + "\" weight=\"" + t.getWeight() + "\">\n";
			xmlTemplate += t.getTask().saveTemplate(this.app.getProject(), t.getName(), t.getWeight());
			xmlTemplate += "\t</template>\n";
		}
		xmlTemplate += "</templates>";
		return xmlTemplate;
	}
}
