/*
 * Reads a template XML file through SAX callbacks into a Template that holds one root task with
 * its subtasks and a list of dependencies, then adds it to the application's template list at the
 * template end tag. Open task elements are kept as Task objects on taskStack, so a nested task is
 * attached directly to the Task on top. Popping tasks at their end tags leaves the outermost one
 * in _task, which is handed to the template. Any exception while reading an element is rethrown as
 * SAXException and ends the parse. Progress messages go to the optional Handler.
 */
package es.zalvetro.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import es.zalvetro.Constants;
import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.model.Template;
import es.solbetor.R;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateHandler extends DefaultHandler {

	Handler phandler = null;
	boolean flagTasks;
	/**
	 * Next id for renumberTask; it advances once for each task numbered.
	 */
	int lastId;
	String _lastElementName = "";

	Task _task;
	Template _tpt;
	Context _context;
	StringBuilder sb = null;
	/**
	 * Open task elements, innermost on top; holding the objects themselves lets children attach
	 * without a lookup by id.
	 */
	Stack<Task> taskStack;
	ZalvetroApplication app;

	public TemplateHandler(Context c, Handler progresshandler,
			ZalvetroApplication app2) {
		_context = c;
		app = app2;
		taskStack = new Stack<Task>();

		if (progresshandler != null) {
			phandler = progresshandler;
			Message msg = new Message();
			msg.what = Constants.MSG_FILE_PROGRESS;
			msg.obj = "Processing List";
			phandler.sendMessage(msg);
		}
	}

	/**
	 * Returns the Task from startDocument until a task has been closed, then the most recently
	 * closed one, which after the root closes is the root.
	 */
	public Task getTask() {
		Message msg = new Message();
		msg.what = Constants.MSG_FILE_PROGRESS;
		msg.obj = _context.getString(R.string.msg_loading);

		if (phandler != null)
			phandler.sendMessage(msg);

		return _task;

	}

	public Template getTemplate() {
		Message msg = new Message();
		msg.what = Constants.MSG_FILE_PROGRESS;
		msg.obj = _context.getString(R.string.msg_loading);

		if (phandler != null)
			phandler.sendMessage(msg);

		return _tpt;

	}

	@Override
	public void startDocument() throws SAXException {

		Message msg = new Message();
		msg.what = Constants.MSG_FILE_PROGRESS;
		msg.obj = _context.getString(R.string.msg_starting);

		if (phandler != null)
			phandler.sendMessage(msg);

		// A template with no task elements is therefore given this empty Task.
		_task = new Task();

	}

	@Override
	public void endDocument() throws SAXException {

		Message msg = new Message();
		msg.what = Constants.MSG_FILE_PROGRESS;
		msg.obj = _context.getString(R.string.msg_ending);

		if (phandler != null)
			phandler.sendMessage(msg);

	}

	/**
	 * Numbers a task tree depth-first, parent before children: with lastId 5, a task with two
	 * childless children gets 5 and the children 6 and 7, leaving lastId at 8.
	 */
	private void renumberTask(Task t) {
		t.setId(lastId, app.getProject());
		lastId++;

		for (Task s : t.getChildren()) {
			renumberTask(s);
		}

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		try {
			sb = new StringBuilder("");

			app.getProject();

			if ("task".equalsIgnoreCase(localName)) {
				Task newTask = new Task();

				newTask.setId(Integer.parseInt(getAttributeValue(atts,
						"id")));
				newTask.setName(getAttributeValue(atts, "name"));
				newTask.setMeeting(Boolean.parseBoolean(getAttributeValue(atts,
						"meeting")));
				// A template task start must be numeric
				Integer.parseInt(getAttributeValue(atts,
						"start"));
				newTask.setStart(getAttributeValue(atts, "start"));
				newTask.setDuration(Integer.parseInt(getAttributeValue(atts,
						"duration")));

				String strPriority = getAttributeValue(atts,
						"priority");

				if (strPriority != null && !"".equals(strPriority)) {
					newTask.setPriority(Integer.parseInt(getAttributeValue(
							atts, "priority")));
				} else {
					newTask.setPriority(1);
				}

				newTask.setExpand(Boolean.parseBoolean(getAttributeValue(atts,
						"expand")));

				String color = getAttributeValue(atts, "color");

				if (!"".equals(color)) {
					newTask.setColor(color);
				}

				// New task

				if (!taskStack.isEmpty()) {
					Task parent = taskStack.peek();

					newTask.setParentId(parent.getId());
					parent.getChildren().add(newTask);

				} else {
					// A task with no open parent becomes the root of the template.
					_task = newTask;
				}

				taskStack.push(newTask);

			} else if ("depend".equalsIgnoreCase(localName)) {

				Sucesor newSucesor = new Sucesor();

				newSucesor.setDifference(Integer.parseInt(getAttributeValue(
						atts, "difference")));
				newSucesor.setHardness("Strong");
				newSucesor.setEndTask(Integer.parseInt(getAttributeValue(atts,
						"id")));
				newSucesor.setType(Integer.parseInt(getAttributeValue(atts,
						"type")));
				newSucesor.setEndTaskName("");

				// The enclosing task is the start of the link, and gives its name. _tpt is set by
				// the template start tag, so depend must come inside a template.
				if (!taskStack.isEmpty()) {
					Task parent = taskStack.peek();
					newSucesor.setStartTask(parent.getId());
					newSucesor.setStartTaskName(parent.getName());
				}

				_tpt.getConnections().add(newSucesor);

			} else if ("template".equalsIgnoreCase(localName)) {

				Template tpt = new Template();

				tpt.setName(getAttributeValue(atts, "name"));
				// A missing or non-numeric weight makes parseFloat throw, which ends the parse.
				tpt.setWeight(Float.parseFloat(getAttributeValue(atts,
						"weight")));

				_tpt = tpt;

			}

		} catch (Exception ex) {
			// An element that cannot be read stops the read: a task skipped here would have its
			// end tag close its parent.
			throw new SAXException(ex);
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Acciones al finalizar la tag

		if ("task".equalsIgnoreCase(localName)) {
			if (!taskStack.isEmpty()) {
				// Each pop stores the closed task in _task, so once the outermost task closes,
				// _task is the root.
				_task = taskStack.pop();
			} else {
				// Runs only for a task end tag when no task is open, and hands the current _task
				// to the template.
				_tpt.setTask(_task);
			}
		} else if ("notes".equalsIgnoreCase(localName)) {
			if (!taskStack.isEmpty()) {
				Task parent = taskStack.peek();
				if (parent != null)
					parent.getNotes().add(sb.toString());
			}

		} else if ("template".equalsIgnoreCase(localName)) {

			// The template gets the last task closed, which is its root when the tasks are nested
			// in one tree.
			_tpt.setTask(_task);
			app.getTemplates().add(_tpt);

		}
	}

	public void characters(char[] ch, int start, int length) {
		String theString = new String(ch, start, length);

		sb.append(theString);

	}

	private String getAttributeValue(Attributes attrs, String name) {
		for (int i = 0; i < attrs.getLength(); i++)
			if (attrs.getLocalName(i).equalsIgnoreCase(name))
				return attrs.getValue(i);
		return "";
	}
}
