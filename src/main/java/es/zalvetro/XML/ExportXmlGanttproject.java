/*
 * Builds a project-planning XML document as a string from a Project model, using StringBuilders,
 * TextUtil escaping and tab indentation. projectToXml writes the header and views, then appends
 * calendars, tasks, resources, allocations, vacations, display columns and roles in that fixed
 * order. Two static fields carry state between calls: proj is set by projectToXml and read by
 * CustomPropertyDefinitionsToXML, while allTasks is filled and cleared by TaskToXML in template
 * mode and read by SucesorToXML. TaskToXML also writes each exported start back into its Task, so
 * it changes the model it reads.
 */
package es.zalvetro.XML;

import es.zalvetro.model.Allocation;
import es.zalvetro.model.CustomProperty;
import es.zalvetro.model.CustomPropertyDefinition;
import es.zalvetro.model.Field;
import es.zalvetro.model.Project;
import es.zalvetro.model.ProjectCalendar;
import es.zalvetro.model.ProjectCalendars;
import es.zalvetro.model.Resource;
import es.zalvetro.model.ResourceRate;
import es.zalvetro.model.Role;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.model.TaskProperty;
import es.zalvetro.model.Tasks;
import es.zalvetro.model.Vacation;
import es.zalvetro.util.DateUtil;
import es.zalvetro.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExportXmlGanttproject {

	/**
	 * Holds the tasks of the subtree being exported in template mode. It is set only while a
	 * top-level template call to TaskToXML runs, and is null otherwise.
	 */
	private static List<Task> allTasks;
	/**
	 * Set by projectToXml before any section is written. CustomPropertyDefinitionsToXML reads it
	 * instead of taking a parameter, so that method depends on this assignment having happened
	 * first.
	 */
	private static Project proj;
	
	public static String projectToXml(Project project)
	{
		StringBuilder sb = new StringBuilder();
		proj = project;
		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n");
		sb.append("<project name=\"" + TextUtil.escapeXml(project.getName()) + "\" ");
		// view-date is the time of export, not a value stored in the project, so two exports of
		// the same project differ in this attribute.
		sb.append("company=\"\" webLink=\"" + TextUtil.escapeXml(project.getWebLink()) + "\" view-date=\"" + DateUtil.dateToStringStore(new Date()) + "\" view-index=\"0\" ");
		sb.append("gantt-divider-location=\"408\" resource-divider-location=\"301\" version=\"2.0\">" + "\n");
		
		sb.append(tab(1)+"<description>"+TextUtil.escapeXml(project.getDescription())+"</description>\n");
		sb.append(tab(1)+"<view zooming-state=\"default:3\" id=\"gantt-chart\" />\n");
		
		// With no resource fields, two fixed columns (ids 0 and 1) are written so the
		// resource-table view is never empty.
		if (project.getResourceFields().size() > 0)
		{
			sb.append(tab(1)+"<view id=\"resource-table\">\n");
			for (Field field : project.getResourceFields()) 
			{
				sb.append(tab(2)+"<field id=\""+field.getId()+"\" name=\""+TextUtil.escapeXml(field.getName())+"\" width=\""+field.getWidth()+"\" order=\""+field.getOrder()+"\"/>\n");
			}
			sb.append(tab(1)+"</view>\n");
		}
		else
		{
			sb.append(tab(1)+"<view id=\"resource-table\">\n");
			sb.append(tab(2)+"<field id=\"0\" name=\"Name\" width=\"54\" order=\"0\"/>\n");
			sb.append(tab(2)+"<field id=\"1\" name=\"Default role\" width=\"45\" order=\"1\"/>\n");
			sb.append(tab(1)+"</view>\n");
		}
    	
    	sb.append(CalendarsToXML(1, project.getProjectCalendars(), proj.isCountWeekends()));
    	sb.append(TasksToXML(1, project));
    	sb.append(ResourcesToXML(1, project.getResources()));
    	// Allocations and vacations are left out entirely when empty; the empty-element branches
    	// in their writers are not reached from here.
    	if (proj.getAllocations().size() > 0)
    	{
    		sb.append(AllocationsToXML(1, project.getAllocations()));
    	}
    	if (project.getVacations().size() > 0)
    	{
    		sb.append(VacationsXML(1, project.getVacations()));
    	}
    	sb.append(TaskDisplayColumnsXML(1, proj));
    	// The two roleset flags are checked independently, so both roleset elements can be
    	// written, followed by the project's own roles.
    	if (proj.isRolesDefault())
    	{
    		sb.append(tab(1)+"<roles roleset-name=\"Default\"/>\n");
    	}
    	if (proj.isRolesSoftware())
    	{
    		sb.append(tab(1)+"<roles roleset-name=\"SoftwareDevelopment\"/>\n");
    	}
    	if (proj.getRoles().size() > 0)
    	{
    		sb.append(RolesXML(1, proj.getRoles()));
    	}
		
		sb.append("</project>");
		
		return sb.toString();
	}
	
	/**
	 * Writes a single calendar with a fixed id of 1 and the name default. Each daysOfWeek entry,
	 * Sunday at index 0 through Saturday at index 6, is inverted: false becomes "1" and true
	 * becomes "0". For example, flags true for Monday to Friday and false for the weekend give
	 * sun="1" sat="1" and "0" for the rest.
	 */
	public static String CalendarToXML(int numTab, ProjectCalendar cal, boolean onlyShowWeekend)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(tab(numTab)+"<calendar id=\"1\" name=\"default\">\n");
    	
    	String habileS = "0", habileM = "0", habileT = "0", habileW = "0", habileTH = "0", habileF = "0", habileSA = "0";
    	if (cal.getDaysOfWeek()[0] == false) habileS = "1";
    	if (cal.getDaysOfWeek()[1] == false) habileM = "1";
    	if (cal.getDaysOfWeek()[2] == false) habileT = "1";
    	if (cal.getDaysOfWeek()[3] == false) habileW = "1";
    	if (cal.getDaysOfWeek()[4] == false) habileTH = "1";
    	if (cal.getDaysOfWeek()[5] == false) habileF = "1";
    	if (cal.getDaysOfWeek()[6] == false) habileSA = "1";
    	
    	sb.append(tab(numTab+1)+"<default-week sun=\""+habileS+"\"");
    	sb.append(" mon=\""+habileM+"\"");
    	sb.append(" tue=\""+habileT+"\"");
    	sb.append(" wed=\""+habileW+"\"");
    	sb.append(" thu=\""+habileTH+"\"");
    	sb.append(" fri=\""+habileF+"\"");
    	sb.append(" sat=\""+habileSA+"\"/>\n");
    	sb.append("<only-show-weekends value=\"");
    	if (onlyShowWeekend) sb.append("true");
    	else sb.append("false");
    	sb.append("\"/>");
    	sb.append(tab(numTab+1)+"<overriden-day-types/>\n");    	
    	sb.append(tab(numTab+1)+"<days/>\n");
    	
		sb.append(tab(numTab)+"</calendar>\n");
		
		return sb.toString();
	}
	
	public static String CalendarsToXML(int numTab, ProjectCalendars calendars, boolean onlyShowWeekends)
    {
		StringBuilder sb = new StringBuilder();
		
		sb.append(tab(numTab)+"<calendars>\n");
		sb.append(tab(numTab+1)+"<day-types>\n");
		sb.append(tab(numTab+2)+"<day-type id=\"0\"/>\n");
		sb.append(tab(numTab+2)+"<day-type id=\"1\"/>\n");
		
		// Only the first calendar is exported, or a default one (Monday to Friday, as
		// Project.getDefaultCalendar gives) when there is none, so that the weekends flag written
		// inside it is kept. Its element goes inside day-types.
		sb.append(CalendarToXML(numTab+2, calendars.get_calendars().size() > 0 ? calendars.get_calendars().get(0) : new ProjectCalendar(), onlyShowWeekends));
		
		sb.append(tab(numTab+1)+"</day-types>\n");
		
		// Only the days of the first calendar become date elements. Each entry is split on "-",
		// and "0000" in the year part is written as an empty year attribute. Month and day go
		// through Integer.parseInt, which drops leading zeros ("07" becomes "7") and throws
		// NumberFormatException on non-numeric parts.
		if(calendars.get_calendars().size() > 0)
		{
			List<String> days = calendars.get_calendars().get(0).getDays();
		
			for (String s : days) 
			{
				String[] parts = s.split("-");
				if (parts.length >= 3)
				{
					String year = parts[0], month = parts[1], day = parts[2];
					
					if ("0000".equals(year)) year = "";					
					month = ""+Integer.parseInt(month);
					day = ""+Integer.parseInt(day);
							
					sb.append(tab(numTab+1)+"<date year=\"");
					sb.append(year+"\" month=\"");
					sb.append(month+"\" date=\"");
					sb.append(day+"\"/>\n");
				}
				else
				{
					// The first entry with fewer than three parts ends the loop, so any entries
					// after it are not written even if they are well formed.
					break;
				}
			}
		}
		
		sb.append(tab(numTab)+"</calendars>\n");
		
		return sb.toString();
    }
	
	/**
	 * Writes the ten built-in task properties tpd0 to tpd9, then the custom ones, then each
	 * top-level task. Every task is passed template false, so starts and completion are written as
	 * stored and the date and name arguments have no effect on the output.
	 */
	private static String TasksToXML(int numTab, Project prj)
    {
		Tasks tasks = prj.getTasks();
		StringBuilder sb = new StringBuilder();
		
		sb.append(tab(numTab)+"<tasks color=\""+tasks.getColor()+"\">\n");
		
		sb.append(tab(numTab+1)+"<taskproperties>\n");
		sb.append(tab(numTab+2)+"<taskproperty id=\"tpd0\" name=\"type\" type=\"default\" valuetype=\"icon\"/>\n");
		sb.append(tab(numTab+2)+"<taskproperty id=\"tpd1\" name=\"priority\" type=\"default\" valuetype=\"icon\"/>\n");
		sb.append(tab(numTab+2)+"<taskproperty id=\"tpd2\" name=\"info\" type=\"default\" valuetype=\"icon\"/>\n");
		sb.append(tab(numTab+2)+"<taskproperty id=\"tpd3\" name=\"name\" type=\"default\" valuetype=\"text\"/>\n");
		sb.append(tab(numTab+2)+"<taskproperty id=\"tpd4\" name=\"begindate\" type=\"default\" valuetype=\"date\"/>\n");
		sb.append(tab(numTab+2)+"<taskproperty id=\"tpd5\" name=\"enddate\" type=\"default\" valuetype=\"date\"/>\n");
		sb.append(tab(numTab+2)+"<taskproperty id=\"tpd6\" name=\"duration\" type=\"default\" valuetype=\"int\"/>\n");
		sb.append(tab(numTab+2)+"<taskproperty id=\"tpd7\" name=\"completion\" type=\"default\" valuetype=\"int\"/>\n");
		sb.append(tab(numTab+2)+"<taskproperty id=\"tpd8\" name=\"coordinator\" type=\"default\" valuetype=\"text\"/>\n");
		sb.append(tab(numTab+2)+"<taskproperty id=\"tpd9\" name=\"predecessorsr\" type=\"default\" valuetype=\"text\"/>\n");
		
		sb.append(customTaskPropertiesToXML(numTab+2, prj.getTaskProperties()));
		sb.append(tab(numTab+1)+"</taskproperties>\n");
		
		boolean noTemplate = false;
		
		for (Task task : tasks.get_tasks()) 
		{
			boolean notFirst = false;
			sb.append(TaskToXML(numTab+1, task, tasks, noTemplate, notFirst, prj, new Date(), "", 0));
		}
		
		sb.append(tab(numTab)+"</tasks>\n");
		
		return sb.toString();
    }
	
	/**
	 * Only properties whose type is exactly "custom" are written; the built-in ones come from the
	 * fixed list in TasksToXML.
	 */
	private static String customTaskPropertiesToXML(int numTabs, List<TaskProperty> properties) 
	{
		StringBuilder sb = new StringBuilder();
		
		for (TaskProperty tp : properties) 
		{
			if ("custom".equals(tp.getType()))
			{
				sb.append(tab(numTabs)+"<taskproperty id=\""+tp.getId()+"\" name=\"");
				sb.append(TextUtil.escapeXml(tp.getName())+"\" type=\""+tp.getType()+"\" valuetype=\"");
				sb.append(tp.getValueType()+"\" defaultvalue=\""+TextUtil.escapeXml(tp.getDefaultValue())+"\"/>\n");
			}
		}
		
		return sb.toString();
	}

	/**
	 * Writes one task element and recurses into its children. In template mode, starts become
	 * working-day offsets from the first date and completion is forced to "0". Only the outermost
	 * call should pass first true: that call collects the subtree into allTasks before any
	 * successor is checked, and clears it after all children are written.
	 */
	public static String TaskToXML(int numTab, Task task, Tasks tasks, boolean template, boolean first, Project prj, Date firstDate, String name, float weight)
	{
		StringBuilder sb = new StringBuilder();
		
		String strName = new String("");
		String strStart = new String(task.getStart());
		String strComplete = new String("0");	
		
		String strTaskId  = "" + task.getId();
		String strRealEnd = "0";
		if ("0".equals(task.getStart()))
		{
			strRealEnd = task.getStart();
		}	
		
		String strFirstDate = DateUtil.dateToStringStore(firstDate);
		
		if (!template)
		{				
			strStart = new String(task.getStart());
			strComplete = "" + task.getComplete();
		}
		else
		{
			// fillAllTasks runs before setStart below. Because of that, getFirstDate still sees
			// the original start string rather than an offset already written back.
			if (first) 
			{
				allTasks = new ArrayList<Task>();
				firstDate = fillAllTasks(task, prj);
				strFirstDate = DateUtil.dateToStringStore(firstDate);
			}			
			// A start on or before the first date is written as offset 0. A start that is already
			// an offset (below) is not a date: it is not compared.
			if (task.getStart().length() >= 8 && !DateUtil.stringToDate(task.getStart()).after(firstDate))
			{
				strStart = "0";
			}
			else
			{
				// A start shorter than eight characters, such as "12", is taken as a day offset
				// and kept as is. Longer values are converted to working days from the first date
				// (numHabileDays counts both ends, so the first date itself is taken off).
				if (task.getStart().length() < 8)
					strStart = task.getStart();
				else
					strStart = ""+(prj.getDefaultCalendar().numHabileDays(strFirstDate, task.getStart(), prj.isCountWeekends()) - 1);
			}
		}
		
		//Me guardo la fecha de inicio en formato ("dias desde la primera fecha")
		task.setStart(new String(strStart));

		sb.append(tab(numTab)+"<task id=\""+strTaskId+"\" name=\"");		
		sb.append(TextUtil.escapeXml(task.getName())+"\" ");
		// The color attribute appears only when it differs from the tasks' default color, so tasks
		// that match the default inherit it.
		if (!task.getColor().equals(tasks.getColor()))sb.append("color=\""+task.getColor()+"\" ");
		sb.append("meeting=\"");
		if (task.isMeeting()) sb.append("true");
		else sb.append("false");
		sb.append("\" start=\""+strStart+"\" duration=\""+task.getDuration());
		sb.append("\" complete=\""+strComplete+"\" priority=\""+task.getPriority());
		sb.append("\" expand=\"");
		if (task.isExpand()) sb.append("true");
		else sb.append("false");
		sb.append("\"");
		// Cost attributes are written only for manually costed tasks, and cost-calculated is then
		// always false.
		if (task.isCostManual()) {
			sb.append(" cost-manual-value=\"");
			sb.append(String.valueOf(task.getCostManualValue()));
			sb.append("\" cost-calculated=\"false\"");
		}
		sb.append(">\n");
		
		sb.append(notesToXML(numTab+1, task.getNotes()));			
		sb.append(SucesorsToXML(prj, numTab+1, task.getId(), template));
		
		for (CustomProperty item : task.getCustomItems())
		{
			sb.append(customToXML(numTab+1, item));
		}
		
		for (Task subTask : task.getChildren()) 
		{
			// Children always get first false, so only the outermost template call fills and
			// clears allTasks. Children also share its firstDate so their offsets use the same
			// base.
			boolean notFirst = false;
			sb.append(TaskToXML(numTab+1, subTask, tasks, template, notFirst, prj, firstDate, "" , 0));
		}
		
		sb.append(tab(numTab)+"</task>"+"\n");
		
		if (template && first)
		{
			allTasks.clear();
			allTasks = null;
		}
			
		return sb.toString();
	}
	
	/**
	 * Adds the task and all its descendants to allTasks in pre-order. The recursive results are
	 * ignored: only the date computed for the task passed in by TaskToXML is used.
	 */
	private static Date fillAllTasks(Task task, Project proj) 
	{
		allTasks.add(task);
		for (Task subTask : task.getChildren()) 
		{
			fillAllTasks(subTask, proj);
		}
		// getFirstDate would turn day offsets into today's date, so it is only asked about dates.
		return task.getStart().length() < 8 ? new Date() : proj.getFirstDate(task);
	}

	/**
	 * Custom property definitions are written inside the resources element only when there is at
	 * least one resource. An empty list gives a bare resources element and no definitions.
	 */
	private static String ResourcesToXML(int numTab, List<Resource> resources)
    {
		StringBuilder sb = new StringBuilder();
		if (resources.size() > 0)
		{
			sb.append(tab(numTab)+"<resources>\n");
			sb.append(CustomPropertyDefinitionsToXML(numTab+1));
			for (Resource res : resources) 
			{
				sb.append(tab(numTab+1)+"<resource id=\"");
				sb.append(res.getId()+"\" name=\""+TextUtil.escapeXml(res.getName())+"\" function=\""+TextUtil.escapeXml(res.getFunction()));		
				sb.append("\" contacts=\""+TextUtil.escapeXml(res.getMail())+"\" phone=\""+TextUtil.escapeXml(res.getPhone())+"\" ");
				// A resource with custom properties or rates becomes an open element with
				// children, both kinds written. Otherwise the tag is closed at once.
				if (res.getCustomProperties().size() > 0 || res.getRates().size() > 0)
				{
					sb.append(">\n"); 
					for (CustomProperty cp : res.getCustomProperties())
					{
						sb.append(tab(numTab+2)+"<custom-property definition-id=\"");
						sb.append(cp.getTaskPropertyId()+"\" value=\""+TextUtil.escapeXml(cp.getValue())+"\" />\n");
					}
					for (ResourceRate rate : res.getRates())
					{
						sb.append(tab(numTab+1)+"<rate name=\""+rate.getName()+ "\" value=\"");
						sb.append(rate.getValue()+"\"/>\n");
					}
					sb.append(tab(numTab+1)+"</resource>\n");
				}
				else
				{
					sb.append("/>\n");
				}
			}
			sb.append(tab(numTab)+"</resources>\n");			
		}
		else
		{
			sb.append(tab(numTab)+"<resources/>\n");	
		}
		
		return sb.toString();
    }
		
	/**
	 * Reads the static proj field, so it gives correct output only after projectToXml has set it.
	 * An empty default value leaves out the default-value attribute.
	 */
	private static String CustomPropertyDefinitionsToXML(int numTab)
	{
		StringBuilder sb = new StringBuilder();
		
		for (CustomPropertyDefinition cpd : proj.getCustomPropertyDefinitions())
		{
			sb.append(tab(numTab)+"<custom-property-definition id=\"");
			sb.append(cpd.getId()+"\" name=\""+TextUtil.escapeXml(cpd.getName())+"\" type=\"");
			sb.append(cpd.getType());
			sb.append("\" ");
			if (!"".equals(cpd.getDefaultValue()))
			{
				sb.append("default-value=\""+TextUtil.escapeXml(cpd.getDefaultValue())+"\" ");
			}
			sb.append("/>\n");
		}
		return sb.toString();
	}
	
	private static String AllocationsToXML(int numTab, List<Allocation> allocations)
    {
		StringBuilder sb = new StringBuilder();
		
		if (allocations.size() > 0)
		{
			sb.append(tab(numTab)+"<allocations>\n");
			
			for (Allocation a : allocations) 
			{
				// Task id, resource id, function and load are written as the Allocation returns
				// them, without escaping. responsible is written as the literal true or false.
				sb.append(tab(numTab+1)+"<allocation task-id=\""+a.getTask());
				sb.append("\" resource-id=\""+a.getResource());
				sb.append("\" function=\""+a.getFunction());
				String resp = "false";
				if (a.isResponsible())
				{
					resp = "true";
				}
				sb.append("\" responsible=\""+resp);
				sb.append("\" load=\""+a.getLoad());
				sb.append("\" />\n");
			}
			
			sb.append(tab(numTab)+"</allocations>\n");
		}
		else
		{
			sb.append(tab(numTab)+"<allocations />\n");	
		}
		
		return sb.toString();		
    }

	/**
	 * Writes one depend element for each successor that the project lists for this task id, in the
	 * order the project returns them.
	 */
	private static String SucesorsToXML(Project prj, int numTab, int taskId, boolean template)
    {
		StringBuilder sb = new StringBuilder();
		
		for (Sucesor s : prj.getSucesors(taskId)) 
		{
			sb.append(SucesorToXML(numTab, s, template));
		}
		
		return sb.toString();
    }

	/**
	 * In template mode a dependency is kept only when its end task is in allTasks, so the exported
	 * subtree never points to tasks outside it. Outside template mode every successor is written,
	 * always with hardness Strong.
	 */
	private static String SucesorToXML(int numTab, Sucesor sucesor, boolean template)
    {
		StringBuilder sb = new StringBuilder();
		
		boolean isInTemplate = false;
		
		if (template)
		{
			for (Task task : allTasks) 
			{
				if (task.getId() == sucesor.getEndTask()) 
				{
					isInTemplate = true; 
					break;
				}
			}
		}
		
		if (!template || isInTemplate)
		{		
			sb.append(tab(numTab)+"<depend id=\""+ sucesor.getEndTask() +"\" type=\""+sucesor.getType());
			sb.append("\" difference=\""+ sucesor.getDifference() +"\" hardness=\"Strong\" />"+"\n");			
		}
		else
		{
			sb.append(""); 
		}
		
		return sb.toString();
    }
			
	/**
	 * Null notes are skipped. Each other note becomes its own notes element, with the text in a
	 * CDATA section and not escaped.
	 */
	private static String notesToXML(int numTab, List<String> notes)
	{
		StringBuilder sb = new StringBuilder();
		
		for (String note : notes) 
		{
			if (note != null)
			{
				sb.append(tab(numTab)+"<notes"+"><![CDATA["+note+"]]></notes>"+"\n");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Writes one custom property value of a task; taskproperty-id links it to a custom
	 * taskproperty written by customTaskPropertiesToXML.
	 */
	private static String customToXML(int numTab, CustomProperty item) 
	{
		String res = "";
		
		res = tab(numTab)+"<customproperty taskproperty-id=\"";		
		res += item.getTaskPropertyId()+"\" value=\""+TextUtil.escapeXml(item.getValue())+"\"/>\n";
		
		return res;
	}

	/**
	 * Start, end and resource id are copied as the Vacation returns them, with no date conversion.
	 */
	private static String VacationsXML(int numTab, List<Vacation> vacations)
    {
		StringBuilder sb = new StringBuilder();
		
		if (vacations.size() > 0)
		{
			sb.append(tab(numTab)+"<vacations>\n");
			
			for (Vacation v : vacations)
			{
				sb.append(tab(numTab+1)+"<vacation start=\"");
				sb.append(v.getStart()+"\" end=\"");
				sb.append(v.getEnd()+"\" resourceid=\"");
				sb.append(v.getResource()+"\"/>\n");
				
			}
			
			sb.append(tab(numTab)+"</vacations>\n");
		}
		else
		{
			sb.append(tab(numTab)+"<vacations/>\n");
		}
		
		return sb.toString();
    }
   
	/**
	 * The four fixed columns are name, begin date, end date and duration (tpd3 to tpd6), with
	 * orders 0 to 3. Custom columns continue from 4, and an empty previous element follows the
	 * list.
	 */
	private static String TaskDisplayColumnsXML(int numTab, Project prj)
    {
        String res = tab(numTab)+"<taskdisplaycolumns>\n";
        
        res += tab(numTab+1)+"<displaycolumn property-id=\"tpd3\" order=\"0\" width=\"179\"/>\n";
        res += tab(numTab+1)+"<displaycolumn property-id=\"tpd4\" order=\"1\" width=\"51\"/>\n";
        res += tab(numTab+1)+"<displaycolumn property-id=\"tpd5\" order=\"2\" width=\"51\"/>\n";
        res += tab(numTab+1)+"<displaycolumn property-id=\"tpd6\" order=\"3\" width=\"24\"/>\n";
        
        res += CustomTaskPropertyColumnsXML(numTab+1, prj);

        res += tab(numTab)+"</taskdisplaycolumns>\n";
        res += tab(numTab)+"<previous/>\n";
       
        return res;
    }
	
	/**
	 * The order counter goes up only for custom properties. For example, one built-in entry
	 * between two custom ones gives the custom columns orders 4 and 5.
	 */
	private static String CustomTaskPropertyColumnsXML(int numTab, Project prj)
    {
    	StringBuilder sb = new StringBuilder();
    	
    	int order = 4;
    	for (TaskProperty cp : prj.getTaskProperties()) 
    	{
    		if ("custom".equals(cp.getType()))
    		{
    			sb.append("<displaycolumn property-id=\"" + cp.getId() +"\" order=\""+order);
		   
    			sb.append("\" width=\"75\"/>\n");
    			order++;
    		}
		}
    	
    	return sb.toString(); 
    }

	/**
	 * Returns an empty string for no roles, so nothing is written instead of an empty roles
	 * element.
	 */
	private static String RolesXML(int numTab, List<Role> roles)
    {
		StringBuilder sb = new StringBuilder();
		
		if (roles.size() > 0)
		{
			sb.append(tab(numTab)+"<roles>\n");
			
			for (Role r : roles)
			{
				sb.append(tab(numTab+1)+"<role id=\"");
				sb.append(r.getId()+"\" name=\"");
				sb.append(TextUtil.escapeXml(r.getName())+"\"/>\n");				
			}
			
			sb.append(tab(numTab)+"</roles>\n");
		}
		
		return sb.toString();
    }
	
	/**
	 * Returns numTab tab characters; zero or a negative count gives an empty string.
	 */
	private static String tab(int numTab)
	{
		String res = "";
		for (int i = 0; i < numTab; i++) 
		{
			res += "\t";
		}
		return res;
	}
}
