/*
 * Models one task in a project's task tree, with start and end kept as date strings, duration
 * counted in working days, percent complete, priority, colour, an optional manual cost, child
 * tasks held directly and the parent linked only by id. The setters that take a Project rebuild
 * the dependent date or the duration through the project's default calendar. They then climb the
 * parent chain to refit parent dates and follow the project's connection list to move linked
 * successor tasks, so one edit can cascade recursively. The donePreds and doneParents flags stop
 * those passes, and parents are refit with both set so their own calls do not fan out again. Cost
 * and completion roll up from children, and clone copies the whole subtree.
 */
package es.zalvetro.model;

import android.os.Bundle;

import es.zalvetro.XML.ExportXmlGanttproject;
import es.zalvetro.util.DateUtil;
import es.zalvetro.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Task implements Cloneable {
	private int id;
	private String name = "";
	private boolean meeting;
	/**
	 * Start and end are parsed with DateUtil.stringToDate and written back with
	 * DateUtil.dateToStringStore.
	 */
	private String start;
	/**
	 * Counted in working days of the project calendar, inclusive of both ends: the Project-aware
	 * setters keep it consistent with start and end through numHabileDays and addHabileDays.
	 */
	private int duration;
	private String end;
    /**
     * Percentage, used by the parent roll-up as complete*duration/100 days done.
     */
    private int complete;
    private int priority;
    private boolean expand;

	private String color;
	
	private List<CustomProperty> customProperties = new ArrayList<CustomProperty>(); 
	/**
	 * Children are held as objects, but the way back up is parentId resolved through the project's
	 * Tasks.
	 */
	private List<Task> children = new ArrayList<Task>(); 
	/**
	 * The scheduling methods read successors from prj.getConnections(), not from this list.
	 */
	private List<Sucesor> sucesors = new ArrayList<Sucesor>();
	private List<String> notes;
	
	/**
	 * -1 marks a top-level task, and the parent-climbing loops stop on a negative id.
	 */
	private int parentId = -1;
    private int level;
    private boolean selected;
    /**
     * When true, getCost returns costManualValue and ignores allocations and children.
     */
    private boolean costManual;
    private double costManualValue;
    
    /**
     * Only notes and colour are set here, so start and end stay null until they are assigned.
     */
    public Task() {
    	super();
    	notes = new ArrayList<String>();
    	color = "#8cb6ce";
    }
    
    public Task(int id, String name, boolean meeting, String start, int duration, String end, int complete, int priority, boolean expand) {
    	super();
    	this.id=id;
    	this.name=name;
    	this.meeting = meeting;
    	this.start=start;
    	this.duration=duration;
    	this.end=end;
    	this.complete=complete;
    	this.priority=priority;
    	this.expand=expand;
    	parentId = -1;
    	color = "#8cb6ce";
    	customProperties = new ArrayList<CustomProperty>(); 
    	children = new ArrayList<Task>();
    	sucesors = new ArrayList<Sucesor>();
    	notes = new ArrayList<String>();
    }
    
    @Override
    public Object clone() {
    	Object o=null;
    	
    	try {
    		o= super.clone();
    	} catch (CloneNotSupportedException e) {
    	}
    	
    	// Null fields of this task are replaced with "" before copying, so each new String(...)
    	// below gets a non-null argument.
    	if(name==null)
    		name = "";
    	if(start==null)
    		start = "";
    	if(end==null)
    		end = "";
    	if(color==null)
    		color = "";
    	
    	((Task)o).setId(this.id);
    	((Task)o).setName(new String(this.name));
    	((Task)o).setMeeting(this.meeting);
    	((Task)o).setStart(new String(this.start));
    	((Task)o).setDuration(this.duration);
    	((Task)o).setEnd(new String(this.end));
    	((Task)o).setComplete(this.complete);
    	((Task)o).setPriority(this.priority);
    	((Task)o).setExpand(this.expand);
    	((Task)o).setParentId(this.parentId);
    	((Task)o).setLevel(this.level);
    	((Task)o).setColor(new String(this.color));
    	((Task)o).setCostManual(this.costManual);
    	((Task)o).setCostManualValue(this.costManualValue);
    	
    	((Task)o).setNotes(new ArrayList<String>());
    	// Each note is copied into a fresh list, so editing the clone's notes leaves this task
    	// alone.
    	for(String note : this.notes) {
    		((Task)o).getNotes().add(new String(note));
    	}
    	
    	((Task)o).setChildren(new ArrayList<Task>());
    	// Children are cloned recursively, duplicating the whole subtree with the same ids, so the
    	// clones compare equal to the originals under equals.
    	for(Task ch : children) {
    		((Task)o).getChildren().add((Task)ch.clone());
    	}
    	
    	((Task)o).setCustomItems(new ArrayList<CustomProperty>());
    	// The sucesors list is not rebuilt, so the clone keeps the reference copied by
    	// super.clone.
    	for(CustomProperty cp : customProperties) {
    		((Task)o).getCustomItems().add((CustomProperty)cp.clone());
    	}
    	
    	return o;
    }

	/**
	 * Example: duration 5 with allocations on resources rated 10 and -3 gives 5*10 + 5*0 = 50,
	 * plus the cost of every child computed the same way.
	 */
	public double getCost(Project prj) {
		double result = 0;
		
		if(!costManual) {		
			for (Allocation allocation : prj.getAllocationsByTask(id)) {
				Resource res = prj.getResourceById(allocation.getResource());
				
				double rate = res.getRate();
				// A negative rate is counted as 0, so it never lowers the total.
				if(rate<0)
					rate = 0;
				
				result +=  (getDuration() * rate);
			} 
			
			for (Task task : children) {			
				result += task.getCost(prj);
			}
		}
		else {
			result = costManualValue;
		}
		
		return result;
	}
	
	public boolean hasChildren() {
		boolean value = false;
		
		if(getChildren().size()>0) value = true;
		
		return value;
	}
	
	/**
	 * Only start is moved to the earliest child start; end is left as it is.
	 */
	public void recalcDates() {
		Date stDate = DateUtil.getFirstDate(children);
		start = DateUtil.dateToStringStore(stDate);
	}
	
	/**
	 * Only scalar fields are written, so lists, level and selected do not travel through the
	 * Bundle.
	 */
	public Bundle toBundle() {
		Bundle b = new Bundle();
		
		b.putInt("id", id);
		b.putString("name", name);
		b.putBoolean("meeting", meeting);
		b.putString("start", start);
		b.putInt("duration", duration);
		b.putString("end", end);
		b.putInt("complete", complete);
		b.putInt("priority", priority);
		b.putBoolean("expand", expand);
		b.putString("color", color);
		b.putInt("parentid", parentId);
		b.putBoolean("costmanual", costManual);
		b.putDouble("costmanualvalue", costManualValue);
		
		return b;
	}
	
	/**
	 * Bundle.getInt returns 0 for a missing key, so a Bundle without "parentid" yields parent 0
	 * rather than -1.
	 */
	public static Task fromBundle (Bundle b) {
		Task t = new Task();
		
		t.setId( b.getInt("id") );
    	t.setName( b.getString("name") );
    	t.setMeeting( b.getBoolean("meeting") );
    	t.setStart( b.getString("start") );
    	t.setDuration( b.getInt("duration") );
    	t.setEnd( b.getString("end") );
    	t.setComplete( b.getInt("complete") );
    	t.setPriority( b.getInt("priority") );
    	t.setExpand( b.getBoolean("expand") );
    	t.setColor( b.getString("color") );
    	t.setParentId( b.getInt("parentid") );
    	t.setCostManual(b.getBoolean("costmanual"));
    	t.setCostManualValue(b.getDouble("costmanualvalue"));
		
		return t;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Every connection that names the old id as start or end task is moved to the new id and given
	 * this task's name. This has to run before this.id is overwritten, because the matching
	 * compares against the old id.
	 */
	public void setId(int id, Project prj) {
		Sucesor s;
		for (Iterator<Sucesor> iterator = prj.getConnections().iterator(); iterator.hasNext();) {
			s = iterator.next();
			
			if(s.getStartTask()==this.id) {
				s.setStartTask(id);
				s.setStartTaskName(name);
			}
			if(s.getEndTask()==this.id) {
				s.setEndTask(id);
				s.setEndTaskName(name);
			}
		}

		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setMeeting(boolean meeting) {
		this.meeting = meeting;
	}
	
	public boolean isMeeting() {
		return meeting;
	}
	
	public void setStart(String start) {
		this.start = start;
	}
	
	public String getStart() {
		return start;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	/**
	 * A far-future sentinel is lowered to the earliest child start, and first is changed in place
	 * with setTime.
	 */
	public String firstChildDate() {
		Date first = DateUtil.stringToDate("2090-01-01");
		Date act;
		String result;
		
		if(children!=null) {
			for(Task t : children) {
				act = DateUtil.stringToDate(t.getStart());
				if(act.before(first)) {
					first.setTime(act.getTime());
				}
			}
			
			result = DateUtil.dateToStringStore(first);
			
			// With no children the sentinel would be returned, so this task's own start is used
			// instead.
			if(children.size()==0) {
				result = new String(start);
			}
		}
		else {
			result = new String(start);
		}
		return result;
	}
	
	/**
	 * Starts from epoch time 0 and raises it to the latest child end.
	 */
	public String lastChildDate() {
		String result = new String("");
		Date last = new Date();
		last.setTime(0);
		Date act;

		if(children!=null) {
			for(Task t : children) {
				act = DateUtil.stringToDate(t.getEnd());
				if(act.after(last)) {
					last.setTime(act.getTime());
				}
			}
			
			result = DateUtil.dateToStringStore(last);
			
			// With no children the epoch value is replaced by this task's own end.
			if(children.size()==0) {
				result = new String(end);
			}	
		}
		else {
			result = new String(end);
		}
		return result;
	}
	
	/**
	 * The end becomes start plus duration-1 working days, so a duration of 1 ends on the start day
	 * and a duration of 3 ends two working days later. The duration recalculated inside setEnd is
	 * overwritten by the assignment at the end.
	 */
	public void setDuration(int duration, Project prj, boolean donePreds, boolean doneParents) {
		boolean countWeekends = prj.isCountWeekends();
		ProjectCalendar cal = prj.getDefaultCalendar();

		setEnd(cal.addHabileDays(start, (duration-1), countWeekends),prj,donePreds,doneParents,false);
		String newEnd = new String(end);
		Task parentTask;
		
		int parent = parentId;
		if(!doneParents) {
			// Parents are only extended, through the plain setEnd without cascade, and only when
			// their end is earlier. A missing parent returns at once, skipping the successor pass
			// and the duration assignment below.
			while(parent!=-1) {
				parentTask = prj.getTasks().getTaskById(parent);
				if(parentTask==null)
					return;
				if(DateUtil.stringToDate(parentTask.getEnd()).before(DateUtil.stringToDate(newEnd))) {
					parentTask.setEnd(newEnd);
				}
				parent = parentTask.getParentId();
			}
		}
		
		if(!donePreds) {
			Task sTask;
			String aux;
			for (Iterator<Sucesor> iterator = prj.getConnections().iterator(); iterator.hasNext();) {
				Sucesor s = iterator.next();
				if(s.getStartTask()==id) {
					sTask = prj.getTasks().getTaskById(s.getEndTask());
					// Type 2: finish-to-start, type 3: finish-to-finish
					if(s.getType()==2) {
						// Finish-to-start with difference 0 puts the successor's start on the next
						// working day after this end, and moveEnd true keeps the successor's
						// duration.
						aux = cal.addHabileDays(end, (s.getDifference()+1), countWeekends);
						sTask.setStart(aux,prj,donePreds,doneParents,true);
					}
					else if(s.getType()==3) {
						aux = cal.addHabileDays(end, s.getDifference(), countWeekends);
						sTask.setEnd(aux,prj,donePreds,doneParents,true);
					}
				}
			}
		}
		// Stored last, after the cascades above.
		this.duration = duration;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public void setEnd(String end) {
		this.end = end;
	}
	
	/**
	 * moveStart true shifts start to keep the current duration; false keeps start and recalculates
	 * duration from the two dates.
	 */
	public void setEnd(String newEnd, Project prj, boolean donePreds, boolean doneParents, boolean moveStart) {
		boolean countWeekends = prj.isCountWeekends();
		this.end = newEnd;
		ProjectCalendar cal = prj.getDefaultCalendar();
		
		if(DateUtil.stringToDate(start).getTime() > DateUtil.stringToDate(end).getTime()) {
			// If the new end falls before start, start is pulled back: with duration 4 it becomes
			// end minus 3 working days.
			start = cal.addHabileDays(end, (1-duration), countWeekends);
		}
		
		if(moveStart) {
			start = cal.addHabileDays(end, (1-duration), countWeekends);
		}
		else {	
			duration = cal.numHabileDays(start, end, countWeekends);
		}

		if(!doneParents) {
			int parent = parentId;
			Task parentTask;
			while(parent>=0) { 
				parentTask = prj.getTasks().getTaskById(parent);
				if(parentTask!=null) {
					// Each parent's end is reset to its latest child end with both flags true, so
					// the parent's own call neither climbs nor cascades, and this loop does the
					// climbing instead.
					parentTask.setEnd(parentTask.lastChildDate(),prj,true,true,moveStart);
					parent = parentTask.getParentId();
				}
				else {
					parent = -1;
				}
			}
		}
		
		if(!donePreds) {
			Task sTask;
			String aux;
			for (Iterator<Sucesor> iterator = prj.getConnections().iterator(); iterator.hasNext();) {
				Sucesor s = iterator.next();
				if(s.getStartTask()==id) {
					sTask = prj.getTasks().getTaskById(s.getEndTask());
					// Type 2: finish-to-start, type 3: finish-to-finish
					if(s.getType()==2) {
						aux = cal.addHabileDays(end, (s.getDifference()+1), countWeekends);
						sTask.setStart(aux,prj,donePreds,doneParents,true);
					}
					else if(s.getType()==3) {
						aux = cal.addHabileDays(end, s.getDifference(), countWeekends);
						// Finish-to-finish puts the successor's end difference working days after
						// this end and passes moveStart on, so the successor shifts or stretches
						// the same way.
						sTask.setEnd(aux,prj,donePreds,doneParents,moveStart);
					}
				}
			}
		}
	}

	/**
	 * moveEnd true keeps the duration and moves end through setEnd, which also runs the parent and
	 * finish-based successor passes. false keeps end and recalculates duration.
	 */
	public void setStart(String newStart, Project prj, boolean donePreds, boolean doneParents, boolean moveEnd) {
		boolean countWeekends = prj.isCountWeekends();
		
		this.start = newStart;
		ProjectCalendar cal = prj.getDefaultCalendar();
		
		if(moveEnd) {
			int offset = duration-1;
			setEnd(cal.addHabileDays(start, offset, countWeekends),prj,donePreds,doneParents,false);
		}
		else {
			duration = cal.numHabileDays(start, end, prj.isCountWeekends());
		}

		String stDate;
		String endDate;
		Task parentTask;
		int parent = parentId;
		// This loop runs whatever doneParents is, refitting each ancestor to span its children,
		// with its end set without cascade.
		while(parent>=0) { 
			parentTask = prj.getTasks().getTaskById(parent);
			stDate = parentTask.firstChildDate();
			endDate = parentTask.lastChildDate();
			parentTask.setStart(stDate);
			parentTask.setEnd(endDate,prj,true,true,false);
			
			parent = parentTask.getParentId();
		}
		
		if(!donePreds) {
			Task sTask;
			String aux;
			for (Iterator<Sucesor> iterator = prj.getConnections().iterator(); iterator.hasNext();) {
				Sucesor s = iterator.next();
				if(s.getStartTask()==id) {
					sTask = prj.getTasks().getTaskById(s.getEndTask());
					// Type 1: start-to-start, type 4: start-to-finish
					if(s.getType()==1) {
						// Start-to-start moves the successor's start to difference working days
						// after this start, keeping its duration.
						aux = cal.addHabileDays(start, s.getDifference(), countWeekends);
						sTask.setStart(aux,prj,donePreds,doneParents,true);
					}
					else if(s.getType()==4) {
						// Start-to-finish sets the successor's end relative to this start instead.
						aux = cal.addHabileDays(start, s.getDifference(), countWeekends);
						sTask.setEnd(aux,prj,donePreds,doneParents,true);
					}
				}
			}
		}
	}

	/**
	 * Shifts start by calendar days, not working days, through DateUtil.dateAddDays, so a negative
	 * value moves it earlier.
	 */
	public void moveStart(int days, Project prj) {
		Date newDate = DateUtil.dateAddDays(DateUtil.stringToDate(start), days);
		Task sTask;
		String aux;
		ProjectCalendar cal = prj.getDefaultCalendar();
		boolean countWeekends = prj.isCountWeekends();

		this.start = DateUtil.dateToStringStore(newDate);
		// A meeting collapses to a single day on the new start; other tasks keep their end and get
		// a recalculated duration.
		if(meeting) {
			duration = 1;
			end = new String(start);
		}
		else {
			duration = cal.numHabileDays(start, end, countWeekends);
		}

		String stDate;
		String endDate;
		Task parentTask;
		int parent = parentId;
		// Ancestors are refit with the plain setters, so this pass triggers no further parent or
		// successor cascades.
		while(parent>=0) { 
			parentTask = prj.getTasks().getTaskById(parent);
			stDate = parentTask.firstChildDate();
			endDate = parentTask.lastChildDate();
			parentTask.setStart(stDate);
			parentTask.setEnd(endDate);
			
			parent = parentTask.getParentId();
		}
		
		for (Iterator<Sucesor> iterator = prj.getConnections().iterator(); iterator.hasNext();) {
			Sucesor s = iterator.next();
			if(s.getStartTask()==id) {
				sTask = prj.getTasks().getTaskById(s.getEndTask());
				// Type 1: start-to-start, type 4: start-to-finish
				if(s.getType()==1) {
					aux = cal.addHabileDays(start, s.getDifference(), countWeekends);
					// Successors are moved with both flags false, so their own parents and
					// successors cascade in turn.
					sTask.setStart(aux,prj,false,false,true);
				}
				else if(s.getType()==4) {
					aux = cal.addHabileDays(start, s.getDifference(), countWeekends);
					sTask.setEnd(aux,prj,false,false,true);
				}
			}
		}
	}

	public String saveTemplate(Project prj, String tptName, float weight) {
		String xml;		
		boolean isTemplate = true;
		boolean isFirst = true;

		// Export is delegated with the template flags set and the current date as the timestamp.
		xml = ExportXmlGanttproject.TaskToXML(2, this, prj.getTasks(), isTemplate, isFirst, prj, new Date(), tptName, weight);
		
		return xml;
	}
	
	public String getEnd() {
		return end;
	}
	
	public void setComplete(int complete) {
		this.complete = complete;
	}
	
	/**
	 * With a null project only this task's value changes.
	 */
	public void setComplete(int complete, Project prj) {
		this.complete = complete;
		if(prj!=null) {
			int idParent = parentId;
			int totalDays, totalComplete;
			Task parent;
			float daysComplete;
			while (idParent>=0) {
				parent = prj.getTasks().getTaskById(idParent);
				if(parent!=null) {
					totalDays = 0;
					daysComplete = 0;
					for (Task t : parent.getChildren()) {
						totalDays += t.duration;
						// Each child weighs by its duration: children of 2 and 6 days at 100% and
						// 50% give 2 + 3 = 5 done of 8.
						daysComplete += ((float)t.complete*t.duration / 100f);
					}
				
					// The int cast truncates, so 5/8 of 100 = 62.5 is stored as 62.
					totalComplete = (int)(daysComplete / totalDays * 100f);
					// Parents are updated with the plain setter, and the next level up reads this
					// new value through t.complete.
					parent.setComplete(totalComplete);
					idParent = parent.getParentId();
				}
				else {
					idParent = -1;
				}
			}
		}
	}

	/**
	 * A top-level task with children reports its own expand flag. A child is visible only when its
	 * parent is expanded and that parent is itself visible, checked recursively up the chain.
	 */
	public boolean isVisible(Tasks tasks) {
		boolean value = true;
		
		if(parentId==-1) {
			if(hasChildren()) {
				value = expand;
			}
		}
		else {
			Task parent = tasks.getTaskById(parentId);
			value = parent.expand;
			if(value) {
				value = parent.isVisible(tasks);
			}
		}
		
		return value;
	}

	public int getComplete() {
		return complete;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getPriority() {
		return priority;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
	
	public boolean isExpand() {
		return expand;
	}
	
	public void setCustomItems(List<CustomProperty> customItems) {
		this.customProperties = customItems;
	}
	
	public List<CustomProperty> getCustomItems() {
		return customProperties;
	}
	
	public void setChildren(List<Task> children) {
		this.children = children;
	}
	
	public List<Task> getChildren() {
		return children;
	}
	
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	
	public int getParentId() {
		return parentId;
	}
	
	public void setSucesors(List<Sucesor> sucesors) {
		this.sucesors = sucesors;
	}
	
	public List<Sucesor> getSucesors() {
		return sucesors;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setNotes(List<String> notes) {
		this.notes = notes;
	}
	
	public List<String> getNotes() {
		return notes;
	}
	
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isCostManual() {
		return costManual;
	}

	public void setCostManual(boolean costManual) {
		this.costManual = costManual;
	}

	public double getCostManualValue() {
		return costManualValue;
	}

	public void setCostManualValue(double costManualValue) {
		this.costManualValue = costManualValue;
	}
	
	/**
	 * Tasks are equal when their ids match, and hashCode returns the id so the two agree.
	 */
	@Override
    public boolean equals(Object other) {
    	Task otherTask = (Task)other;
    	
    	return id==otherTask.id;
    }
    
    @Override
    public int hashCode() {
    	return id;
    }

	@Override
	public String toString() {
		// Shown as the zero-filled id, then " - " and at most 28 characters of the name.
		String item = TextUtil.zeroFill(id);
		String nameAux = name;
		
		if(nameAux.length()>28) {
			nameAux = nameAux.substring(0,28);
		}
		return item + " - " + nameAux;
	}
}
