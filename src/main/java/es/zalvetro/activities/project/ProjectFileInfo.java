package es.zalvetro.activities.project;

/**
 * One row of the project file lists: a file or folder name, where it is and whether it is a
 * folder. path is the parent folder for a file and the full path for a folder; private files
 * have no path ("").
 */
public class ProjectFileInfo {

	private int id;
	private String name;
	private String path = "";
	private boolean directory;

	public ProjectFileInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public boolean isDirectory() {
		return directory;
	}
}
