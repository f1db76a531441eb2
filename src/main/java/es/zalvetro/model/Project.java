package es.zalvetro.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.util.DateUtil;
import es.zalvetro.util.FileOpenUtil;
import es.zalvetro.util.LocalFile;
import es.zalvetro.util.ProjectFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The constructor creates every list empty, so a new project has no null collections.
 */
public class Project 
{
	private String name;
	private String description;
	private boolean rolesDefault;
	private boolean rolesSoftware;
	private boolean countWeekends;
	private String webLink;
	private ProjectCalendars projectCalendars;
	private Tasks tasks;
	private List<Sucesor> connections;
	private Date startDate;
	private int zoomLevel;
	private List<TaskProperty> taskProperties;
	private List<Resource> resources;
	private List<Allocation> allocations;
	private List<Vacation> vacations;
	private List<TaskDisplayColumn> taskdisplaycolumns;
	private List<Field> resourceFields;
	private List<CustomPropertyDefinition> customPropertyDefinitions;
	private List<Role> roles;
	
	public Project()
	{
		this.projectCalendars = new ProjectCalendars();
		this.tasks = new Tasks();
		this.connections = new ArrayList<Sucesor>();
		setTaskProperties(new ArrayList<TaskProperty>());
		setStartDate(new Date());
		setZoomLevel(8);
		this.resources = new ArrayList<Resource>();
		this.allocations = new ArrayList<Allocation>();
		this.vacations = new ArrayList<Vacation>();
		this.taskdisplaycolumns = new ArrayList<TaskDisplayColumn>();
		setRoles(new ArrayList<Role>());
		this.rolesDefault = false;
		this.rolesSoftware = false;
		setCountWeekends(false);
		setResourceFields(new ArrayList<Field>());
		setCustomPropertyDefinitions(new ArrayList<CustomPropertyDefinition>());
	}
	
	/**
	 * Obtiene el numero de calendarios cargados
	 * @return El numero de calendarios cargados
	 */
	public int getNumCalendars()
	{
		return projectCalendars.get_calendars().size();
	}
	
	/**
	 * Obtiene el id del último recurso de la lista
	 * @return El id del último recurso 
	 */
	public int getLastResourceId()
	{
		// Starts at 0, so with no resources this returns 0 and getNewResourceId returns 1.
		int max = 0;
		for (Resource res : resources)
			max = (int) Math.max(max, res.getId());
		return max;
	}
	
	/**
	 * Obtiene el recurso a partir de su id
	 * @param resourceId El id del recurso a buscar
	 * @return El recurso con el id proporcionado o null si no se encuentra
	 */
	public Resource getResourceById(int resourceId)
	{
		Resource res = null;
		for (Resource item : resources)
		{
			if (item.getId() == resourceId)
			{
				res = item;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Obtiene el recurso a partir de su nombre
	 * @param resourceName El nombre del recurso a buscar
	 * @return El recurso con el nombre proporcionado o null si no se encuentra
	 */
	public Resource getResourceByName(String resourceName)
	{
		Resource res = null;
		for (Resource item : resources)
		{
			if (resourceName.equals(item.getName()))
			{
				res = item;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Obtiene el id del último rol de la lista
	 * @return El id del último rol 
	 */
	public int getLastRoleId()
	{
		// Starts at -1, so with no roles the result is -1.
		int max = -1;
		for (Role role : roles)
			max = Math.max(max, role.getId());
		return max;
	}
	
	/**
	 * Obtiene el rol a partir de su id
	 * @param roleId El id del rol a buscar
	 * @return El rol con el id proporcionado o null si no se encuentra
	 */
	public Role getRoleById(int roleId)
	{
		Role role = null;
		for (Role item : roles)
		{
			if (item.getId() == roleId)
			{
				role = item;
				break;
			}
		}
		return role;
	}
	
	/**
	 * Obtiene el rol a partir de su nombre
	 * @param roleName El nombre del rol a buscar
	 * @return El rol con el nombre proporcionado o null si no se encuentra
	 */
	public Role getRoleByName(String roleName)
	{
		Role role = null;
		for (Role item : roles)
		{
			if (item.getName().equals(roleName))
			{
				role = item;
				break;
			}
		}
		return role;
	}
	
	/**
	 * Builds one collapsed-or-expanded resource row per resource. Task lists and parts are
	 * computed from this project only when isFirst is true.
	 */
	public List<ResourceToDraw> getResourceList(boolean isFirst)
	{
		List<ResourceToDraw> result = new ArrayList<ResourceToDraw>();
		for (Resource res : resources)
		{
			ResourceToDraw rtd = new ResourceToDraw();
			rtd.setId((int)res.getId());
			rtd.setName(res.getName());
			rtd.setExpand(res.isExpand());
			rtd.setTask(false);
			if (isFirst)
			{
				rtd.createTasks(this);
				rtd.createParts(this);

			}
			result.add(rtd);
		}
		return result;
	}
	
	/**
	 * Rebuilds the flat row list. Old task rows are dropped. Resource rows keep their parts and
	 * tasks, and each expanded resource is followed by fresh task rows.
	 */
	public List<ResourceToDraw> updateResourceList(List<ResourceToDraw> resList)
	{
		List<ResourceToDraw> result = new ArrayList<ResourceToDraw>();
		for (ResourceToDraw res : resList)
		{
			if (!res.isTask())
			{
				ResourceToDraw rtd = new ResourceToDraw();
				rtd.setId(res.getId());
				rtd.setName(res.getName());
				rtd.setExpand(res.isExpand());
				rtd.setTask(false);
				rtd.setParts(res.getParts());
				rtd.setTasks(res.getTasks());
				result.add(rtd);
				if (rtd.isExpand()) expandResource(rtd, res, result);
			}
		}
		return result;
	}
	
	/**
	 * Each task row reuses the resource id and holds one part spanning the task's start and end.
	 * Only the first allocation matching both resource and task sets the load, and it stays 0 when
	 * none matches.
	 */
	private void expandResource(ResourceToDraw rtd, ResourceToDraw res, List<ResourceToDraw> result)
	{
		for (Task t : rtd.getTasks())
		{
			ResourceToDraw taskRes = new ResourceToDraw();
			taskRes.setId(res.getId());
			taskRes.setName(t.getName());
			taskRes.setExpand(false);
			taskRes.setTask(true);
			ResourcePart taskPart = new ResourcePart();
			taskPart.setStart(DateUtil.stringToDate(t.getStart()));
			taskPart.setEnd(DateUtil.stringToDate(t.getEnd()));
			int load = 0;
			for (Allocation alloc : allocations)
			{
				if (alloc.getResource() == res.getId() && alloc.getTask() == t.getId())
				{
					load += alloc.getLoad();
					break;
				}
			}
			taskPart.setLoad(load);
			taskRes.getParts().add(taskPart);
			result.add(taskRes);
		}
	}
	
	public List<Vacation> getVacationsByResource(int resourceId)
	{
		List<Vacation> vac = new ArrayList<Vacation>();
		for (Vacation v : vacations)
		{
			if (v.getResource() == resourceId)
				vac.add(v);
		}
		return vac;
	}
	
	/**
	 * Obtiene la fecha de inicio más temprana
	 * @return La menor fecha de inicio de todas las tareas
	 */
	public Date getFirstDate()
	{
		Date min = new Date();
		boolean first = true;
		for (Task t : tasks.get_tasks())
		{
			if (first)
			{
				min.setTime(DateUtil.stringToDate(t.getStart()).getTime());
				first = false;
			}
			if (DateUtil.stringToDate(t.getStart()).before(min))
				min.setTime(DateUtil.stringToDate(t.getStart()).getTime());
		}
		return min;
	}
	
	/**
	 * Obtiene la fecha de inicio más temprana de una tarea y sus subtareas
	 * @return La menor fecha de inicio de la tarea y sus subtareas
	 */
	public Date getFirstDate(Task task)
	{
		String stDate = task.getStart();
		if (!stDate.contains("-") && !stDate.contains("/"))
		{
			stDate = DateUtil.dateToStringStore(new Date());
			task.setStart(stDate);
		}
		Date min = DateUtil.stringToDate(stDate);
		boolean first = true;
		for (Task t : task.getChildren())
		{
			stDate = t.getStart();
			if (!stDate.contains("-") && !stDate.contains("/"))
			{
				stDate = DateUtil.dateToStringStore(new Date());
				t.setStart(stDate);
			}
			if (first)
			{
				min.setTime(DateUtil.stringToDate(stDate).getTime());
				first = false;
			}
			if (DateUtil.stringToDate(stDate).before(min))
				min.setTime(DateUtil.stringToDate(stDate).getTime());
		}
		return min;
	}
	
	/**
	 * Obtiene la fecha de fin más tardía
	 * @return La mayor fecha de fin de todas las tareas
	 */
	public Date getLastDate()
	{
		Date max = new Date();
		max.setTime(1);
		for (Task t : tasks.get_tasks())
		{
			if (DateUtil.stringToDate(t.getEnd()).after(max))
				max.setTime(DateUtil.stringToDate(t.getEnd()).getTime());
		}
		if (max.getTime() == 1) max = new Date();
		return max;
	}
	
	/**
	 * Obtiene la fecha de fin más tardía de una tarea y sus subtareas
	 * @return La mayor fecha de fin de la tarea y sus subtareas
	 */
	public Date getLastDate(Task task)
	{
		Date max = DateUtil.stringToDate(task.getEnd());
		boolean first = true;
		for (Task t : task.getChildren())
		{
			if (first)
			{
				max.setTime(DateUtil.stringToDate(t.getEnd()).getTime());
				first = false;
			}
			if (DateUtil.stringToDate(t.getEnd()).after(max))
				max.setTime(DateUtil.stringToDate(t.getEnd()).getTime());
		}
		return max;
	}
	
	/**
	 * Obtiene un id nuevo y libre
	 * @return El id libre para recurso
	 */
	public int getNewResourceId()
	{
		return getLastResourceId() + 1;
	}
	
	/**
	 * Obtiene un id nuevo para tarea
	 * @return El id de la tarea
	 */
	public int getNewTaskId()
	{
		int max = 0;
		for (Task task : tasks.get_tasks())
		{
			if (task.getId() > max) max = task.getId();
			// Comprobar los hijos
			max = getLastIdChildren(max, task);
		}
		return ++max;
	}
	
	/**
	 * Obtiene el id máximo de una tarea y sus hijos
	 * @param max El id actualmente máximo
	 * @param task La tarea a analizar
	 * @return El id máximo contando los hijos
	 */
	private int getLastIdChildren(int max, Task task)
	{
		int subMax = max;
		if (task.getId() > subMax) subMax = task.getId();
		if (task.hasChildren())
		{
			for (Task subTask : task.getChildren())
			{
				subMax = getLastIdChildren(subMax, subTask);
			}
			return subMax;
		}
		else
			return subMax;
	}
	
	/**
	 * Counts every task at every depth, top level included.
	 */
	public int getNumTasks()
	{
		int num = 0;
		for (Task task : tasks.get_tasks())
		{
			num++;
			num += getNumInChildren(task);
		}
		return num;
	}
	
	private int getNumInChildren(Task task)
	{
		int num = 0;
		for (Task subTask : task.getChildren())
		{
			num++;
			num += getNumInChildren(subTask);
		}
		return num;
	}
	
	/**
	 * Lists parents before their children. Dash prefixes build up across levels: a direct child
	 * has none, a grandchild "-", a great-grandchild "---".
	 */
	public List<String> getTaskNames()
	{
		List<String> taskList = new ArrayList<String>();
		for (Task task : tasks.get_tasks())
		{
			taskList.add(task.toString());
			List<String> children = getChildrenNames(task, 1);
			for (String child : children)
				taskList.add(child);
		}
		return taskList;
	}
	
	private List<String> getChildrenNames(Task task, int depth)
	{
		List<String> subTasks = new ArrayList<String>();
		for (Task subTask : task.getChildren())
		{
			subTasks.add(subTask.toString());
			List<String> children = getChildrenNames(subTask, depth+1);
			for (String child : children)
			{
				String pre = "";
				for (int i = 0; i < depth; i++) pre += "-";
				subTasks.add(pre + child);
			}
		}
		return subTasks;
	}

	/**
	 * Obtiene los predecesores de una tarea
	 * @param taskId El id de la tarea a consultar
	 * @return Los predecesores de la tarea
	 */
	public List<Sucesor> getPredecessors(int taskId)
	{
		List<Sucesor> suc = new ArrayList<Sucesor>();
		for (Sucesor s : connections)
		{
			if (s.getEndTask() == taskId)
				suc.add(s);
		}
		return suc;
	}

	/**
	 * Obtiene los sucesores de una tarea
	 * @param taskId El id de la tarea a consultar
	 * @return Los sucesores de la tarea
	 */
	public List<Sucesor> getSucesors(int taskId)
	{
		List<Sucesor> suc = new ArrayList<Sucesor>();
		for (Sucesor s : connections)
		{
			if (s.getStartTask() == taskId)
				suc.add(s);
		}
		return suc;
	}
	
	/**
	 * Opens the file named by "lastfilepath", the separator and "lastfilename" from the
	 * "preferences" store; an empty "lastfilepath" names a file in private storage.
	 */
	public void reload(Activity ctx, Class<?> nextIntent)
	{
		SharedPreferences
			settings = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String lastFileName = settings.getString("lastfilename", "");
		String lastFilePath = settings.getString("lastfilepath", ""); 
		if ("".equals(lastFilePath))
		{
			// An empty path is a file in private storage (LocalListProjectLiteActivity), read the
			// same way as there.
			ZalvetroApplication app = (ZalvetroApplication) ctx.getApplication();
			app.setFileName(lastFileName);
			new FileOpenUtil("", lastFileName, ctx, app, true, nextIntent).openLite();
		}
		else
		{
			ProjectFile fileMgr = new LocalFile(ctx, true, nextIntent);
			fileMgr.open(lastFilePath + File.separator + lastFileName);
		}
	}
	
	/**
	 * With no calendars, this returns a new empty calendar that is not added to the project.
	 */
	public ProjectCalendar getDefaultCalendar()
	{
		ProjectCalendar cal;
		if (this.projectCalendars.get_calendars().size() > 0)
			cal = this.projectCalendars.get_calendars().get(0);
		else
			cal = new ProjectCalendar(); 
		return cal;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setRolesDefault(boolean rolesDefault) {
		this.rolesDefault = rolesDefault;
	}
	public boolean isRolesDefault() {
		return rolesDefault;
	}
	public void setRolesSoftware(boolean rolesSoftware) {
		this.rolesSoftware = rolesSoftware;
	}
	public boolean isRolesSoftware() {
		return rolesSoftware;
	}
	public boolean isCountWeekends() {
		return countWeekends;
	}
	public void setCountWeekends(boolean countWeekends) {
		this.countWeekends = countWeekends;
	}
	public void setProjectCalendars(ProjectCalendars projectCalendars) {
		this.projectCalendars = projectCalendars;
	}
	public ProjectCalendars getProjectCalendars() {
		return projectCalendars;
	}
	public void setTasks(Tasks tasks) {
		this.tasks = tasks;
	}
	public Tasks getTasks() {
		return tasks;
	}
	public void setConnections(List<Sucesor> connections) {
		this.connections = connections;
	}
	public List<Sucesor> getConnections() {
		return connections;
	}

	/**
	 * The date is formatted for display and parsed back, so only what dateToStringShow writes is
	 * kept.
	 */
	public void setStartDate(Date startDate) {
		String strDate = DateUtil.dateToStringShow(startDate);
		this.startDate = DateUtil.stringToDate(strDate);
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setTaskProperties(List<TaskProperty> taskProperties) {
		this.taskProperties = taskProperties;
	}

	public List<TaskProperty> getTaskProperties() {
		return taskProperties;
	}

	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}

	public List<Resource> getResources() {
		return resources;
	}

	public void setAllocations(List<Allocation> allocations) {
		this.allocations = allocations;
	}

	public List<Allocation> getAllocations() {
		return allocations;
	}

	/**
	 * Returns an empty list when no allocation refers to the task.
	 */
	public List<Allocation> getAllocationsByTask(int taskId)
	{
		List<Allocation> all = new ArrayList<Allocation>();
		for (Allocation a : allocations)
		{
			if (a.getTask() == taskId)
				all.add(a);
		}
		return all;
	}

	public void setVacations(List<Vacation> vacations) {
		this.vacations = vacations;
	}

	public List<Vacation> getVacations() {
		return vacations;
	}

	public void setTaskdisplaycolumns(List<TaskDisplayColumn> taskdisplaycolumns) {
		this.taskdisplaycolumns = taskdisplaycolumns;
	}

	public List<TaskDisplayColumn> getTaskdisplaycolumns() {
		return taskdisplaycolumns;
	}

	public void setRoles(List<Role> roles) {
		this.roles = roles;
	}

	public List<Role> getRoles() {
		return roles;
	}

	public String getWebLink() {
		return webLink;
	}

	public void setWebLink(String webLink) {
		this.webLink = webLink;
	}

	public List<Field> getResourceFields() {
		return resourceFields;
	}

	public List<CustomPropertyDefinition> getCustomPropertyDefinitions() {
		return customPropertyDefinitions;
	}

	public void setCustomPropertyDefinitions(
			List<CustomPropertyDefinition> customPropertyDefinitions) {
		this.customPropertyDefinitions = customPropertyDefinitions;
	}

	public void setResourceFields(List<Field> resourceFields) {
		this.resourceFields = resourceFields;
	}
}
