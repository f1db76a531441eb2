/*
 * Builds a Project model from a project XML file, fed by a SAX parser through startDocument,
 * startElement, characters, endElement and endDocument. startElement picks a branch by the
 * element's local name, matched without regard to case. Each branch turns the element's attributes
 * into a model object and adds it to _project. Nesting is tracked by two pieces of state.
 * taskStack holds the ids of open task elements, so child tasks, dependencies, custom properties
 * and notes go to the innermost task, and resAct holds the open resource for its rate and custom
 * properties. Text is gathered in sb and read at end tags for the description and notes. When a
 * Handler is given, progress messages are posted to it along the way.
 */
package es.zalvetro.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import es.zalvetro.Constants;
import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.CustomProperty;
import es.zalvetro.model.CustomPropertyDefinition;
import es.zalvetro.model.Field;
import es.zalvetro.model.Project;
import es.zalvetro.model.ProjectCalendar;
import es.zalvetro.model.Resource;
import es.zalvetro.model.Role;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.model.TaskProperty;
import es.zalvetro.model.Vacation;
import es.solbetor.R;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectHandler extends DefaultHandler {

	/**
	 * Stays null when no progress handler is passed, and every later progress message is sent only
	 * when it is non-null.
	 */
	Handler phandler = null;
	boolean flagTasks;
	String _lastElementName = "";

	Project _project;
	Context _context;
	/**
	 * Replaced by an empty builder at every start tag, so at an end tag it holds only the text
	 * seen since the most recently opened element, not the text of nested children.
	 */
	StringBuilder sb = null;
	/**
	 * Ids of the task elements that are currently open, with the innermost on top: pushed at a
	 * task start tag and popped at its end tag.
	 */
	Stack<Integer> taskStack;
	boolean flagCalendars;
	boolean flagViewRes;
	boolean flagResource;
	/**
	 * The resource whose element is open, or null outside one; rate and custom-property elements
	 * attach to it and are dropped when it is null.
	 */
	Resource resAct;
	ZalvetroApplication app;

	public ProjectHandler(Context c, Handler progresshandler,
			ZalvetroApplication app2) {
		_context = c;
		app = app2;
		taskStack = new Stack<Integer>();
		flagCalendars = false;
		flagViewRes = false;
		flagResource = false;
		resAct = null;

		// The first progress message is posted from the constructor, before any parsing starts.
		if (progresshandler != null) {
			phandler = progresshandler;
			Message msg = new Message();
			msg.what = Constants.MSG_FILE_PROGRESS;
			msg.obj = "Processing List";
			phandler.sendMessage(msg);
		}
	}

	/**
	 * Holds null until startDocument has run, so this is meant to be called after the parse; it
	 * also posts a loading message, which needs a non-null _context.
	 */
	public Project getProject() {
		Message msg = new Message();
		msg.what = Constants.MSG_FILE_PROGRESS;
		msg.obj = _context.getString(R.string.msg_loading);

		if (phandler != null)
			phandler.sendMessage(msg);

		return _project;

	}

	@Override
	public void startDocument() throws SAXException {

		Message msg = new Message();
		msg.what = Constants.MSG_FILE_PROGRESS;
		msg.obj = _context.getString(R.string.msg_starting);

		if (phandler != null)
			phandler.sendMessage(msg);

		// Gives element handlers a project to write into even when the document has no project
		// element.
		_project = new Project();

	}

	@Override
	public void endDocument() throws SAXException {

		Message msg = new Message();
		msg.what = Constants.MSG_FILE_PROGRESS;
		msg.obj = _context.getString(R.string.msg_ending);

		if (phandler != null)
			phandler.sendMessage(msg);

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		String value;
		try {
			sb = new StringBuilder("");

			if ("project".equalsIgnoreCase(localName)) {

				Message msg = new Message();
				msg.what = Constants.MSG_FILE_PROGRESS;
				msg.obj = localName;

				if (phandler != null)
					phandler.sendMessage(msg);

				// A project start tag discards whatever was built before it and starts a fresh
				// Project, keeping only the name and web link from its attributes.
				_project = new Project();
				_project.setName(getAttributeValue(atts, "name"));
				_project.setWebLink(getAttributeValue(atts,
						"webLink"));
			}

			else {
				// TAGS

				if ("default-week".equalsIgnoreCase(localName)) {
					// The value "0" marks a working day; a missing attribute comes back as "", so
					// that day counts as non-working.
					boolean habileMon = "0".equals(getAttributeValue(atts,
							"mon"));
					boolean habileTue = "0".equals(getAttributeValue(atts,
							"tue"));
					boolean habileWed = "0".equals(getAttributeValue(atts,
							"wed"));
					boolean habileThu = "0".equals(getAttributeValue(atts,
							"thu"));
					boolean habileFri = "0".equals(getAttributeValue(atts,
							"fri"));
					boolean habileSat = "0".equals(getAttributeValue(atts,
							"sat"));
					boolean habileSun = "0".equals(getAttributeValue(atts,
							"sun"));

					ProjectCalendar calendar = new ProjectCalendar();

					// Day indexes: 0 = Sunday, 1 = Monday ... 6 = Saturday
					calendar.setHabileDayOfWeek(1, habileMon);
					calendar.setHabileDayOfWeek(2, habileTue);
					calendar.setHabileDayOfWeek(3, habileWed);
					calendar.setHabileDayOfWeek(4, habileThu);
					calendar.setHabileDayOfWeek(5, habileFri);
					calendar.setHabileDayOfWeek(6, habileSat);
					calendar.setHabileDayOfWeek(0, habileSun);

					// Only the first calendar is kept: the first default-week adds it, and later
					// ones pass their days to setCalendarHabileDays for index 0 instead of adding
					// a second calendar.
					if (_project.getNumCalendars() == 0) {
						_project.getProjectCalendars().add(calendar);
					} else {
						_project.getProjectCalendars().setCalendarHabileDays(0,
								calendar);
					}

				} else if ("only-show-weekends"
						.equalsIgnoreCase(localName)) {
					value = getAttributeValue(atts, "value");

					if ("true".equalsIgnoreCase(value)) {
						_project.setCountWeekends(true);
					} else {
						_project.setCountWeekends(false);
					}

				} else if ("calendars".equalsIgnoreCase(localName)) {
					flagCalendars = true;
				} else if ("date".equalsIgnoreCase(localName)) {

					// Obtenemos la fecha en formato 2000-00-00

					String year = getAttributeValue(atts, "year");
					// Builds a yyyy-mm-dd key; for example, year="2014" month="7" day="3" becomes
					// "2014-07-03", and a missing year becomes "0000".
					if ("".equals(year))
						year = "0000";

					String month = getAttributeValue(atts,
							"month");
					if (month.length() == 1)
						month = "0" + month;

					String day = getAttributeValue(atts, "day");
					// When there is no day attribute, the value of a "date" attribute is used
					// instead.
					if ("".equals(day)) {
						day = getAttributeValue(atts, "date");
					}

					if (day.length() == 1)
						day = "0" + day;

					String date = year + "-" + month + "-" + day;

					// Each date goes to the first calendar, which is created here if no
					// default-week came before it.
					if (_project.getNumCalendars() == 0) {
						ProjectCalendar calendar = new ProjectCalendar();
						calendar.addDay(date);
						_project.getProjectCalendars().add(calendar);
					} else {
						_project.getProjectCalendars()
								.get_calendars().get(0).addDay(date);
					}

				} else if ("tasks".equalsIgnoreCase(localName)) {
					_project.getTasks().setColor(
							getAttributeValue(atts, "color"));
					flagTasks = true;
				} else if ("task".equalsIgnoreCase(localName)) {
					Task newTask = new Task();

					// A missing or non-numeric id, duration or complete makes parseInt throw, and
					// the catch below rethrows it for task elements, ending the parse.
					newTask.setId(Integer.parseInt(getAttributeValue(atts,
							"id")));
					newTask.setName(getAttributeValue(atts, "name"));
					newTask.setMeeting(Boolean.parseBoolean(getAttributeValue(
							atts, "meeting")));
					newTask.setStart(getAttributeValue(atts, "start"));
					newTask.setDuration(Integer.parseInt(getAttributeValue(
							atts, "duration")));
					// The end date is computed now from the default calendar and the weekend
					// setting, so it reflects only the default-week, date and only-show-weekends
					// elements read before this task; a duration of 1 adds zero working days to
					// the start.
					newTask.setEnd(_project.getDefaultCalendar()
							.addHabileDays(newTask.getStart(),
									newTask.getDuration() - 1,
									_project.isCountWeekends()));
					newTask.setComplete(Integer.parseInt(getAttributeValue(
							atts, "complete")));
					String strPriority = getAttributeValue(atts,
							"priority");

					// Priority is 1 when the attribute is absent or empty.
					if (strPriority != null && !"".equals(strPriority)) {
						newTask.setPriority(Integer.parseInt(getAttributeValue(
								atts, "priority")));
					} else {
						newTask.setPriority(1);
					}

					newTask.setExpand(Boolean.parseBoolean(getAttributeValue(
							atts, "expand")));

					String color = getAttributeValue(atts, "color");

					if (!"".equals(color)) {
						newTask.setColor(color);
					}
					
					// Cost calculation
					String costManual = getAttributeValue(atts, "cost-manual-value");
					// A manual cost is recorded only when the attribute is present; a non-numeric
					// value throws and ends the parse.
					if(costManual != null && !"".equals(costManual)){
						double cost= Double.parseDouble(costManual);
						newTask.setCostManual(true);
						newTask.setCostManualValue(cost);
					}

					// New task

					if (!taskStack.isEmpty()) {
						// A task opened inside another task becomes its child, found by the id on
						// top of the stack; if that lookup returns null the call fails and the
						// parse stops.
						int parent = taskStack.peek();

						newTask.setParentId(parent);

						_project.getTasks().getTaskById(parent).getChildren()
								.add(newTask);

					} else {
						_project.getTasks().get_tasks().add(newTask);
					}

					// Pushed only after the task has been attached, so that its own children,
					// depends and notes see it as their parent.
					taskStack.push(newTask.getId());

					Message msg = new Message();
					msg.what = Constants.MSG_FILE_PROGRESS;
					msg.obj = "Task : " + newTask.getId();

					if (phandler != null)
						phandler.sendMessage(msg);

				} else if ("depend".equalsIgnoreCase(localName)) {

					Sucesor newSucesor = new Sucesor();

					// If a number here cannot be parsed, the catch drops this dependency silently
					// and parsing goes on.
					newSucesor.setDifference(Integer.parseInt(getAttributeValue(
							atts, "difference")));
					newSucesor.setHardness("Strong");
					newSucesor.setEndTask(Integer.parseInt(getAttributeValue(
							atts, "id")));
					newSucesor.setType(Integer.parseInt(getAttributeValue(atts,
							"type")));
					newSucesor.setEndTaskName("");

					// The enclosing task is the start of the link; outside any task, the start
					// task is left unset but the link is still stored.
					if (!taskStack.isEmpty()) {
						int parent = taskStack.peek();
						newSucesor.setStartTask(parent);
					}

					_project.getConnections().add(newSucesor);

				} else if ("customproperty"
						.equalsIgnoreCase(localName)) {
					CustomProperty cp = new CustomProperty();

					cp.setTaskPropertyId(getAttributeValue(atts,
							"taskproperty-id"));
					cp.setValue(getAttributeValue(atts, "value"));

					if (!taskStack.isEmpty()) {
						int parent = taskStack.peek();

						// A custom property is kept only when it is inside a task that can be
						// found by id.
						if (_project.getTasks().getTaskById(parent) != null) {
							_project.getTasks().getTaskById(parent)
									.getCustomItems().add(cp);
						}
					}

				}

				else if ("taskproperty".equalsIgnoreCase(localName)) {
					TaskProperty tp = new TaskProperty();

					tp.setId(getAttributeValue(atts, "id"));
					tp.setName(getAttributeValue(atts, "name"));
					tp.setType(getAttributeValue(atts, "type"));
					tp.setValueType(getAttributeValue(atts,
							"valuetype"));

					// A default value is read only for properties whose type is "custom".
					if ("custom"
							.equalsIgnoreCase(tp.getType())) {
						tp.setDefaultValue(getAttributeValue(atts,
								"defaultvalue"));
					}

					_project.getTaskProperties().add(tp);

				}

				// RESOURCES

				else if ("roles".equalsIgnoreCase(localName)) {

					String roleset = getAttributeValue(atts, "roleset-name");

					// Only the two named role sets set a flag; any other roleset-name is ignored.
					if ("Default".equalsIgnoreCase(roleset)) {
						_project.setRolesDefault(true);
					} else if ("SoftwareDevelopment"
							.equalsIgnoreCase(roleset)) {
						_project.setRolesSoftware(true);
					}

				} else if ("resource".equalsIgnoreCase(localName)) {

					Resource res = new Resource();

					res.setId(Long.parseLong(getAttributeValue(atts, "id")));
					res.setName(getAttributeValue(atts, "name"));
					res.setPhone(getAttributeValue(atts, "phone"));
					res.setMail(getAttributeValue(atts, "contacts"));
					res.setFunction(getAttributeValue(atts, "function"));

					// Stays set until the resource end tag, so rate and custom-property children
					// attach to this resource.
					resAct = res;
					flagResource = true;         

					_project.getResources().add(res);

				} else if ("rate".equalsIgnoreCase(localName)) {

					// A rate outside any resource is ignored, and a non-numeric value drops the
					// rate without stopping the parse.
					if (resAct != null) {
						double newRate = Double.parseDouble(getAttributeValue(
								atts, "value"));
						resAct.setRate(newRate);
					}

				} else if ("vacation".equalsIgnoreCase(localName)) {

					Vacation vac = new Vacation();
					/*
					 * <vacation start="2014-07-10" end="2014-07-31"
					 * resourceid="11"/>
					 */
					vac.setStart(getAttributeValue(atts, "start"));
					vac.setEnd(getAttributeValue(atts, "end"));
					// A missing or non-numeric resourceid (and in allocations a task-id,
					// resource-id or load) drops that element, while parsing goes on.
					vac.setResource(Integer.parseInt(getAttributeValue(atts,
							"resourceid")));

					_project.getVacations().add(vac);

				} else if ("allocation".equalsIgnoreCase(localName)) {

					Allocation alloc = new Allocation();

					/*
					 * <allocation task-id="0" resource-id="384"
					 * function="Default:large-company" responsible="true"
					 * load="100.0"/>
					 */

					alloc.setTask(Integer.parseInt(getAttributeValue(atts,
							"task-id")));
					alloc.setResource(Integer.parseInt(getAttributeValue(atts,
							"resource-id")));
					alloc.setFunction(getAttributeValue(atts, "function"));
					alloc.setResponsible("true"
							.equalsIgnoreCase(getAttributeValue(atts,
									"responsible")));
					alloc.setLoad(Float.parseFloat(getAttributeValue(atts,
							"load")));

					_project.getAllocations().add(alloc);

				} else if ("role".equalsIgnoreCase(localName)) {

					Role role = new Role();

					role.setId(Integer.parseInt(getAttributeValue(atts, "id")));
					role.setName(getAttributeValue(atts, "name"));

					_project.getRoles().add(role);

				} else if ("view".equalsIgnoreCase(localName)) {

					String id = getAttributeValue(atts, "id");
					// Only the view whose id is "resource-table" turns on field collection; the
					// flag is cleared at the view's end tag.
					if ("resource-table".equalsIgnoreCase(id))
						flagViewRes = true;
				}

				// This test runs after the branches above and starts a new chain, so
				// custom-property-definition and custom-property are reached only when this one
				// does not match.
				if ("field".equalsIgnoreCase(localName) && flagViewRes) {
					Field field = new Field();

					field.setId(getAttributeValue(atts, "id"));
					field.setName(getAttributeValue(atts, "name"));
					field.setWidth(getAttributeValue(atts, "width"));
					field.setOrder(getAttributeValue(atts, "order"));

					_project.getResourceFields().add(field);
				}
				
				else if("custom-property-definition".equalsIgnoreCase(localName)){
					
					CustomPropertyDefinition cpd = new CustomPropertyDefinition();
					
					cpd.setId(getAttributeValue(atts,"id"));
					cpd.setName(getAttributeValue(atts,"name"));
					cpd.setType(getAttributeValue(atts,"type"));
					
					String defaultValue = getAttributeValue(atts,"default-value");
					// An absent default value is stored as an empty string.
					if(defaultValue != null && !"".equals(defaultValue)){
						cpd.setDefaultValue(defaultValue);
					}else{
						cpd.setDefaultValue("");
					}
					
					_project.getCustomPropertyDefinitions().add(cpd);
				}else if("custom-property".equalsIgnoreCase(localName)){
					
					CustomProperty cp = new CustomProperty();
					
					cp.setTaskPropertyId(getAttributeValue(atts, "definition-id"));
					cp.setValue(getAttributeValue(atts, "value"));
									
					// Resource custom properties point to their definition through definition-id
					// and are kept only inside a resource.
					if(resAct != null){
						resAct.getCustomProperties().add(cp);
					}
				}
			}

		} catch (Exception ex) {
			// A task that cannot be read stops the read: skipped here, its end tag would close its
			// parent. Other elements that cannot be read are skipped.
			if ("task".equalsIgnoreCase(localName))
				throw new SAXException(ex);
		}
	}

	/**
	 * project and description are matched with case, unlike the other names here; description and
	 * notes read sb, so their text must come directly inside them.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Acciones al finalizar la tag

		if (localName.equals("project")) {

		}

		else if (localName.equals("description"))
			_project.setDescription(sb.toString());

		else if ("calendars".equalsIgnoreCase(localName)) {
			flagCalendars = false;
		} else if ("task".equalsIgnoreCase(localName)) {
			// Closes the innermost task, so the next task tag attaches to its parent again.
			if (!taskStack.isEmpty()) {
				taskStack.pop();
			}
		} else if ("notes".equalsIgnoreCase(localName)) {
			if (!taskStack.isEmpty()) {
				// Notes go to the innermost open task, and are dropped outside a task or when its
				// id cannot be found.
				int idTask = taskStack.peek();

				if (_project.getTasks().getTaskById(idTask) != null) {
					_project.getTasks().getTaskById(idTask).getNotes()
							.add(sb.toString());
				}
			}

		}

		else if ("view".equalsIgnoreCase(localName)) {
			if (flagViewRes)
				flagViewRes = false;
		} else if ("resource".equalsIgnoreCase(localName)) {
			// Clears the current resource so that later rate and custom-property elements outside
			// a resource are ignored.
			resAct = null;
			flagResource = false;

		}
	}

	/**
	 * May be called several times for one run of text, so it appends; sb must already exist, which
	 * the first start tag ensures.
	 */
	public void characters(char[] ch, int start, int length) {
		String theString = new String(ch, start, length);

		sb.append(theString);

	}

	/**
	 * Looks up an attribute by local name, without regard to case, and returns the first match; an
	 * absent attribute yields "", which callers test for or which makes the number parsers throw.
	 */
	private String getAttributeValue(Attributes attrs, String name) {
		for (int i = 0; i < attrs.getLength(); i++)
			if (attrs.getLocalName(i).equalsIgnoreCase(name))
				return attrs.getValue(i);
		return "";
	}

}
