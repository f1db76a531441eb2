/*
 * Builds the entries shown by both project lists and turns each into a row view. The local flag
 * picks the source: false takes the app's private files ending in .xml or .gan, and true asks
 * LocalFile for the contents of a folder on external storage. Each row puts the entry name in one
 * text view and its path plus "#true" or "#false" in another. The activities split that text to
 * tell folders from files.
 */
package es.zalvetro.activities.project;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.zalvetro.util.LocalFile;
import es.solbetor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalProjectListAdapter extends BaseAdapter{
	private List<ProjectFileInfo> files;
	/**
	 * Row count reported to the list; both branches leave it equal to files.size().
	 */
	private int numFiles;
	private LayoutInflater layoutInflater;
	Context context;
	ProgressDialog openProgress;
	Handler handler;
	
	@SuppressLint("DefaultLocale")
	public LocalProjectListAdapter(Context context, String path, boolean local) {
		
		this.context = context ;
		File dirPath;
        // An empty path means the zalvetro folder at the external storage root.
        if ("".equals(path)){
        	File root = Environment.getExternalStorageDirectory();
        	dirPath = new File(root,  "zalvetro");
        }else{
        	dirPath = new File(path);
        }
        
        files = new ArrayList<ProjectFileInfo>();
        // j counts kept names so that they fill positions 0, 1, 2 and on with no gaps.
        int j = 0;
        if (!local){
        	String[] fList= context.fileList();
        	numFiles = fList.length;
        	for(int i =0; i< numFiles; i++){
			 	 // Matching uses the lowercased name, so Plan.XML and plan.gan pass while
			 	 // notes.txt is skipped.
			 	 if (fList[i].toLowerCase(Locale.getDefault()).endsWith(".xml") || fList[i].toLowerCase(Locale.getDefault()).endsWith(".gan")){
			 	 	// The entry keeps i, its index in the unfiltered fileList, not its row
			 	 	// position.
			 	 	ProjectFileInfo proj= new ProjectFileInfo(i, fList[i]);
			 	 	proj.setDirectory(false);
			 	 	files.add(j, proj);
			 	 	j++;
			 	 }
        	}
		 	
		 	// Example: a fileList of a.xml, b.txt and c.GAN gives two rows and numFiles 2.
		 	numFiles = j;
        }else{
	        LocalFile fileMgr = new LocalFile(context, false, null);
	    	files = fileMgr.getContent(dirPath.getAbsolutePath());
	    	numFiles = files.size();
        }
        layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return numFiles;
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used.
		View v = layoutInflater.inflate(R.layout.projectlocalopenitem, null);
		TextView lblFileName = (TextView) v.findViewById(R.id.txt_prj_open_local_item);
		TextView lblPath = (TextView) v.findViewById(R.id.txt_prj_open_path);
		ImageView imgIcon = (ImageView) v.findViewById(R.id.img_prj_file_folder);
		 
		lblFileName.setText(files.get(pos).getName());
		// Example: an entry with path /x that is a folder shows "/x#true".
		String path = files.get(pos).getPath()+"#";
		if (files.get(pos).isDirectory()){
			path = path+"true";
			imgIcon.setImageResource(R.drawable.folder_lv);
		}else{
			path = path+"false";
			imgIcon.setImageResource(R.drawable.file_lv);
		}
		lblPath.setText(path);
		return v;
	}

}
