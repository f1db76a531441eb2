package es.zalvetro;

import android.app.Application;

import es.zalvetro.model.Project;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Template;
import es.zalvetro.model.Vacation;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que implementa una aplicación. Puede compararse con una clase estática
 * que mantiene los datos del proyecto actual.
 * 
 */
public class ZalvetroApplication extends Application {
	/**
	 * These fields live only as long as the process; nothing here is persisted, so all of it is
	 * lost if Android kills the app.
	 */
	private boolean movedFromApp=false;
	private long installDate;
	private Project  project = new Project();
	private List<Sucesor> auxSucessors;
	private List<Vacation> auxVacations;
	/**
	 * Starts at 0 until set; the same holds for lastResourceId.
	 */
	private int lastTaskId;
	private int lastResourceId;
	private boolean sdCard;
	private String path;
	private boolean dropbox;
	private boolean googledrive;
	private String localPath;
	private String fileName;
	private String lastNote;
	private List<Template> templates;
	private boolean tpts;
	private boolean auxManualCostFlag;
	private double auxManualCost;


	/**
	 * Constructor
	 */
	public ZalvetroApplication(){
		super();
		// Auxiliary lists start empty and non-null; getAuxVacatiosByResource relies on
		// auxVacations never being null.
		setAuxSucessors(new ArrayList<Sucesor>());
		setAuxVacations(new ArrayList<Vacation>());
		// Defaults to SD card storage, with Dropbox and Google Drive off.
		this.sdCard=true;
		this.setDropbox(false);
		this.setGoogledrive(false);
		this.templates=new ArrayList<Template>();
		// Runs after the field initializers, so movedFromApp effectively starts true, not false.
		this.setMovedFromApp(true);
	}
	
	
	public void setProject(Project project) {
		this.project = project;
	}


	public Project getProject() {
		return project;
	}

	/**
	 * Recibe el ultimo id de una tarea.
	 * @param lastTaskId
	 */
	public void setLastTaskId(int lastTaskId) {
		this.lastTaskId = lastTaskId;
	}

	/**
	 * Nos informa con el ultimo Id de Task
	 * @return lastTaskId
	 */
	public int getLastTaskId() {
		return lastTaskId;
	}

	/**
	 * Mantiene una lista de los sucesores para una tarea en concreto.
	 * @param auxSucessors
	 */
	public void setAuxSucessors(List<Sucesor> auxSucessors) {
		this.auxSucessors = auxSucessors;
	}

	
	/**
	 * Nos ofrece la lista de sucesores para una tarea en concreto.
	 * @return auxSucessors
	 */
	public List<Sucesor> getAuxSucessors() {
		// Returns the shared list itself, so changes made by a caller are seen by every other
		// holder of this application.
		return auxSucessors;
	}

	
	/**
	 * Indica si se debe almacenar el projecto general en la memoria del sistema o en la SDCARD
	 * @param sdCard
	 */
	public void setSdCard(boolean sdCard) {
		this.sdCard = sdCard;
	}

	/**
	 * Nos informa si el archivo general del proyecto debe almacenarse en la memoria del
	 * sistema o en la SDCARD
	 * @return sdCard
	 */
	public boolean isSdCard() {
		return sdCard;
	}

	/**
	 * Mantiene el path.
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Nos ofrece el path.
	 * @return path
	 */
	public String getPath() {
		return path;
	}

	
	/**
	 * Indica el último id de Resource utilizado.
	 * @param lastResourceId
	 */
	public void setLastResourceId(int lastResourceId) {
		this.lastResourceId = lastResourceId;
	}

	/**
	 * Nos ofrece el último id de resource utilizado.
	 * @return lastResourceId
	 */
	public int getLastResourceId() {
		return lastResourceId;
	}


	/**
	 * Asignamos la lista auxiliar de vacaciones.
	 * @param auxVacations
	 */
	public void setAuxVacations(List<Vacation> auxVacations) {
		this.auxVacations=auxVacations;
	}


	/**
	 * Nos ofrece la lista auxiliar de vacaciones.
	 * @return auxVacations
	 */
	public List<Vacation> getAuxVacations() {
		return auxVacations;
	}

	/**
	 * Filtra la lista auxiliar de vacaciones por el id de recurso.
	 */
	public List<Vacation> getAuxVacatiosByResource(int resId) {
		// Builds a new list, empty when no vacation matches resId. Throws if auxVacations was set
		// to null.
		List<Vacation> result = new ArrayList<Vacation>();
		
		for (Vacation v : auxVacations){
			if (v.getResource()==resId) {
				result.add(v);
			}
		}
		
		return result;
		
	}

	/**
	 * Indica si la aplicación ha utilizado DropBox como ubicación de los datos.
	 * @param isDropbox
	 */
	public void setDropbox(boolean isDropbox) {
		this.dropbox = isDropbox;
	}

	/**
	 * Nos informa de si DropBox ha sido utilizado como ubicación.
	 * @return dropbox
	 */
	public boolean isDropbox() {
		return dropbox;
	}

	
	/**
	 * Indica si la aplicación ha utilizado GoogleDrive como ubicación de los datos.
	 * @param isGoogledrive
	 */
	public void setGoogledrive(boolean isGoogledrive) {
		this.googledrive = isGoogledrive;
	}

	/**
	 * Nos informa de si GoogleDrive ha sido utilizado como ubicación.
	 * @return googledrive
	 */
	public boolean isGoogledrive() {
		return googledrive;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getLastNote() {
		return lastNote;
	}

	public void setLastNote(String lastNote) {
		this.lastNote = lastNote;
	}
	
	public long getInstallDate() {
		return installDate;
	}

	public void setInstallDate(long installDate) {
		this.installDate = installDate;
	}

	public List<Template> getTemplates() {
		// Same reference as passed to setTemplates; it is not copied.
		return templates;
	}

	public void setTemplates(List<Template> templates) {
		this.templates = templates;
	}


	public boolean isTpts() {
		return tpts;
	}


	public void setTpts(boolean tpts) {
		this.tpts = tpts;
	}


	public boolean isMovedFromApp() {
		return movedFromApp;
	}


	public void setMovedFromApp(boolean movedFromApp) {
		this.movedFromApp = movedFromApp;
	}


	public boolean isAuxManualCostFlag() {
		return auxManualCostFlag;
	}


	public void setAuxManualCostFlag(boolean auxManualCostFlag) {
		this.auxManualCostFlag = auxManualCostFlag;
	}


	public double getAuxManualCost() {
		return auxManualCost;
	}


	public void setAuxManualCost(double auxManualCost) {
		this.auxManualCost = auxManualCost;
	}
}
