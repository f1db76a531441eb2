/*
 * Holds a task tree as a list of root tasks, each task keeping its own children, with lookup by id
 * or by position, flattening for display, and edits that move tasks among siblings and levels.
 * Lookups walk the tree depth-first, and a parent id of -1 marks a root task. Indenting and
 * outdenting re-link a task and then call recalcDates. That method takes dates from predecessor
 * links in the Project, rewrites each ancestor's dates from its children, then follows successor
 * links. Positions from getChildrenPosition index whichever list holds the task, so they are read
 * before that list changes.
 */
package es.zalvetro.model;

import es.zalvetro.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Tasks {
	private String color;
	/**
	 * Stays null until setProperties is called; the constructor does not create it.
	 */
	private List<TaskCustom> properties;
	
	/**
	 * Root tasks in display order; nested tasks live only in their parent's children lists.
	 */
	private List<Task> tasks;
	
	public Tasks()
	{
		color = "#0000ff";
		tasks = new ArrayList<Task>();
	}
	
	/**
	 * Checks each task before its descendants, so the first match in display order wins; returns
	 * null when no task has the id.
	 */
	public Task getTaskById(int id)
	{
		Task value = null, t;
		Iterator<Task> iterator = tasks.iterator();
		while( iterator.hasNext() )
		{
			t = iterator.next();
			if( t.getId() == id )
				return t;
			value = recurseTasks( id, t.getChildren() );
			if( value != null )
				return value;
		}
		return value;
	}

	private Task recurseTasks(final int id,
			final List<Task> rTasks) {
		Task value = null, t;
		Iterator<Task> iterator = rTasks.iterator();
		while (iterator.hasNext()) {
			t = iterator.next();
			if (t.getId() == id)
				return t;
			value = recurseTasks(id, t.getChildren());
			if (value != null)
				return value;
		}
		return value;
	}

	/**
	 * Index inside the task's own sibling list: the root list for parent id -1, otherwise the
	 * parent's children. Example: a parent's second child gives 1.
	 */
	public int getChildrenPosition(final int childrenId)
	{
		Task children = getTaskById(childrenId), parent;
		int res;
		if(children.getParentId()==-1)
			res = tasks.indexOf(children);
		else {
			parent = getTaskById(children.getParentId());
			res = parent.getChildren().indexOf(children);
		}
		return res;
	}
	
	/**
	 * Numbers every task in pre-order regardless of expansion, sharing the counter through idx so
	 * each recursive call continues where the last stopped. Example: roots A (children A1, A2) and
	 * B give A=0, A1=1, A2=2, B=3; a position past the last task yields null.
	 */
	public Task getTaskByPos(final int pos)
	{
		Task value = null, t;
		final int[] idx = { 0 };
		Iterator<Task> iterator = tasks.iterator();
		while( iterator.hasNext() )
		{
			t = iterator.next();
			if( idx[0]>pos )
				break;
			else if( idx[0]==pos )
			{
				idx[0]++;
				return t;
			}
			idx[0]++;
			value = recurseTasksPos( pos, idx, t.getChildren() );
			if( value != null )
				return value;
		}
		return value;
	}

	private Task recurseTasksPos(final int pos, final int[] idx,
			final List<Task> rTasks) {
		Task value = null, t;
		Iterator<Task> iterator = rTasks.iterator();
		while (iterator.hasNext()) {
			t = iterator.next();
			if (idx[0]>pos)
				break;
			else if (pos == idx[0]) {
				idx[0]++;
				return t;
			}
			idx[0]++;
			value = recurseTasksPos(pos, idx, t.getChildren());
			if (value != null)
				return value;
		}
		return value;
	}
	
	public void deselectAll()
	{
		// Passing true also reaches tasks hidden under collapsed parents.
		List<Task> lTasks = getTaskList( true ); 
		for(Task task : lTasks)
			task.setSelected( false );
	}
	
	/**
	 * Flattens the tree in display order and writes each task's level as a side effect, 0 for
	 * roots; children of a collapsed task are left out unless expandAll is true.
	 */
	public List<Task> getTaskList( boolean expandAll )
	{
		List<Task> list = new ArrayList<Task>();
		for(Task t : tasks)
		{
			t.setLevel( 0 );
			list.add( t );
			if( t.isExpand() || expandAll )
				list.addAll( recurseTaskList( t.getChildren(), 1, expandAll ) );
		}
		return list;
	}
	
	private List<Task> recurseTaskList(final List<Task> parent, final int level, boolean expandAll)
	{
		List<Task> list = new ArrayList<Task>();
		for(Task t : parent)
		{
			t.setLevel( level );
			list.add( t );
			if( t.isExpand() || expandAll )
				list.addAll( recurseTaskList( t.getChildren(), level + 1, expandAll ) );
		}
		return list;
	}
	
	/**
	 * Highest id anywhere in the tree, or 0 when the tree is empty or every id is 0 or below.
	 */
	public int getLastTaskId()
	{
		return recurseLastTask( 0, tasks );
	}
	
	private int recurseLastTask(int max, final List<Task> rTasks)
	{
		int result = max;
		for(Task t : rTasks)
		{
			if( t.getId() > result)
				max = result = t.getId();
			if( t.hasChildren() )
			{
				int maxChild = recurseLastTask( result, t.getChildren() );
				if( maxChild > result )
					result = maxChild;
			}
		}
		return result;
	}
	
	/**
	 * Durations count inclusively, so the end lies duration - 1 days after the start via
	 * addHabileDays; a one-day task ends on its start. Every descendant is updated too.
	 */
	public void recalcEndDates(final List<Task> parent, final Project prj)
	{
		for(Task t : parent)
		{
			t.setEnd( prj.getDefaultCalendar().addHabileDays( t.getStart(), t.getDuration() - 1, prj.isCountWeekends() ) );
			recalcEndDates(t.getChildren(), prj);
		}
	}
	
	/**
	 * For each listed task: apply predecessor-driven start and end, reset each ancestor's start
	 * and end to its first and last child dates, then recalculate each successor's end task
	 * through the single-task overload. Ancestor durations are not updated here.
	 */
	public void recalcDates(final List<Task> parent, final Project prj)
	{
		Task parentTask;
		int up;
		String stDate,
		 	   endDate;
		List<Sucesor> sucesors;
		for (final Task t : parent) {
			boolean noCheckPreds = true, noCheckParents = true;
			// An empty string means no type 1 or 2 link applies, so the start is kept.
			String strStart = startDateFromPredecessors(prj, t.getId());
			if (!"".equals(strStart)) {
				t.setStart( strStart, prj, noCheckPreds, noCheckParents, true );
			}
			
			String strEnd = endDateFromPredecessors( prj, t.getId());
			if ( !"".equals( strEnd ) ) {
				t.setEnd( strEnd, prj, noCheckPreds, noCheckParents, true );
			}
			up = t.getParentId();
			while (up >= 0) {
				parentTask = prj.getTasks().getTaskById(up);
				stDate = parentTask.firstChildDate();
				endDate = parentTask.lastChildDate();
				parentTask.setStart(stDate);
				parentTask.setEnd(endDate);
				up = parentTask.getParentId();
			}
			sucesors = prj.getSucesors( t.getId() );
			for(Sucesor sucesor : sucesors)
				recalcDates( prj.getTasks().getTaskById( sucesor.getEndTask() ), prj );
		}
	}
	
	/**
	 * Same sequence for one task, but a task with children takes its start, end and duration from
	 * its descendants, and ancestors get durations too. A null task, such as a successor id not in
	 * the tree, ends the call.
	 */
	public void recalcDates(final Task task, final Project prj)
	{
		if( task==null ) 
			return;
		Task parentTask;
		int parent;
		String stDate, endDate;
		List<Sucesor> sucesors;
		{
			boolean noCheckPreds = true, noCheckParents = true;
			String strStart = startDateFromPredecessors(prj, task.getId());
			if (!"".equals(strStart)) {
				task.setStart( strStart, prj, noCheckPreds, noCheckParents, true );
			}
			
			String strEnd = endDateFromPredecessors( prj, task.getId());
			if ( !"".equals( strEnd ) ) {
				task.setEnd( strEnd, prj, noCheckPreds, noCheckParents, true );
			}
			// A summary task spans its children, overriding dates just set from predecessors.
			if( task.getChildren().size()>0 )
			{
				task.setStart( DateUtil.dateToStringStore( prj.getFirstDate(task) ) );
				task.setEnd( DateUtil.dateToStringStore( prj.getLastDate(task) ) );
				task.setDuration( prj.getDefaultCalendar().numHabileDays( task.getStart(), task.getEnd(), prj.isCountWeekends() ) );
			}
			parent = task.getParentId();
			while (parent >= 0) {
				parentTask = prj.getTasks().getTaskById(parent);
				stDate = parentTask.firstChildDate();
				endDate = parentTask.lastChildDate();
				parentTask.setStart(stDate);
				parentTask.setDuration(prj.getDefaultCalendar().numHabileDays(stDate, endDate, prj.isCountWeekends()));
				parentTask.setEnd(endDate);
				parent = parentTask.getParentId();
			}
			sucesors = prj.getSucesors( task.getId() );
			for(Sucesor sucesor : sucesors)
				recalcDates( prj.getTasks().getTaskById( sucesor.getEndTask() ), prj );
		}
	}
	
	/**
	 * Among type 1 links (reference is the predecessor's start, offset 0) and type 2 links (its
	 * end, offset +1), keeps the latest reference date with that link's difference, then adds
	 * difference + offset through addHabileDays. Example: one type 2 link with difference 2 gives
	 * the predecessor's end plus 3. Returns an empty string when no such link exists.
	 */
	private static String startDateFromPredecessors(Project prj, int taskId) {
		String result = ""; 
		Date auxEnd,
			 auxStart,
			 aux = new Date();
		aux.setTime( 0 );
		boolean change = false;
		int diff = 0,
			increment = 0;
		for(Sucesor s : prj.getPredecessors( taskId ))
		{
			auxStart = DateUtil.stringToDate( prj.getTasks().getTaskById( s.getStartTask() ).getStart() );
			auxEnd = DateUtil.stringToDate( prj.getTasks().getTaskById( s.getStartTask() ).getEnd() );
			// dependency types 1 and 2 constrain the start date
			switch (s.getType()) {
			case 1:
				// Strictly after: on equal dates the earlier link keeps its difference.
				if (auxStart.after(aux)) {
					aux.setTime(auxStart.getTime());
					increment = 0;
					diff = s.getDifference();
					change = true;
				}
				break;
			case 2:
				if (auxEnd.after(aux)) {
					aux.setTime(auxEnd.getTime());
					diff = s.getDifference();
					increment = 1;
					change = true;
				}
				break;
			}
		}
		if( change  )
			result = prj.getDefaultCalendar().addHabileDays( DateUtil.dateToStringStore( aux ), diff + increment, prj.isCountWeekends() );
		return result;
	}
	
	/**
	 * Mirror of startDateFromPredecessors for the end: type 3 uses the predecessor's end with
	 * offset 0, type 4 its start with offset -1.
	 */
	private static String endDateFromPredecessors(Project prj, int taskId) {
		String result = ""; 
		Date aux2 = new Date(),
			 auxEnd,
			 auxStart;
		aux2.setTime( 0 );
		boolean change = false;
		int diff = 0,
			increment = 0;
		for(Sucesor s : prj.getPredecessors( taskId ))
		{
			auxStart = DateUtil.stringToDate( prj.getTasks().getTaskById( s.getStartTask() ).getStart() );
			auxEnd = DateUtil.stringToDate( prj.getTasks().getTaskById( s.getStartTask() ).getEnd() );
			// dependency types 3 and 4 constrain the end date
			switch (s.getType()) {
			case 3:
				if (auxEnd.after(aux2)) {
					aux2.setTime(auxEnd.getTime());
					increment = 0;
					diff = s.getDifference();
					change = true;
				}
				break;
			case 4:
				if (auxStart.after(aux2)) {
					aux2.setTime(auxStart.getTime());
					diff = s.getDifference();
					increment = -1;
					change = true;
				}
				break;
			}
		}
		if( change )
			result = prj.getDefaultCalendar().addHabileDays( DateUtil.dateToStringStore( aux2 ), diff + increment, prj.isCountWeekends() );
		return result;		
	}
	
	/**
	 * Makes the task the last child of its preceding sibling, carrying its subtree along; a first
	 * sibling has none and stays put. The new parent's dates are then recomputed.
	 */
	public void indentTask( int taskId, Project prj )
	{
		Task newParent, oldParent, prevTask, copy = getTaskById( taskId );
		int prev, posInLevel = getChildrenPosition( taskId );
		if( posInLevel!=0 )
		{
			if( copy.getParentId()==-1 )
			{
				prev = posInLevel - 1;
				prevTask = tasks.get( prev );
				copy.setParentId( prevTask.getId() );
				tasks.remove( posInLevel );
				prevTask.getChildren().add( copy );
				recalcDates( prevTask, prj );
			}
			else {
				prev = posInLevel - 1;
				oldParent = getTaskById( copy.getParentId() );
				newParent = oldParent.getChildren().get( prev );
				copy.setParentId( newParent.getId() );
				oldParent.getChildren().remove( posInLevel );
				newParent.getChildren().add( copy );
				recalcDates( newParent, prj );
			}
		}
	}
	
	/**
	 * Moves the task one level up: under a root parent it is appended to the end of the root list,
	 * deeper it goes right after its old parent in the grandparent's children. Root tasks are
	 * unchanged; the old parent's dates are recomputed.
	 */
	public void outdentTask( int taskId, Project prj )
	{
		Task parent, grandParent, copy = getTaskById( taskId );
		int parentId = copy.getParentId(),
			parentPos, pos;
		if( parentId!=-1 )
		{
			parent = getTaskById( parentId );
			if( parent.getParentId()==-1 )
			{
				pos = getChildrenPosition( copy.getId() );
				copy.setParentId( -1 );
				parent.getChildren().remove( pos );
				tasks.add( copy );
				recalcDates( parent, prj );
			}
			else {
				grandParent = getTaskById( parent.getParentId() );
				parentPos = getChildrenPosition( parentId );
				pos = getChildrenPosition( copy.getId() );
				copy.setParentId( grandParent.getId() );
				// Inserting into the grandparent does not shift pos, which indexes the old
				// parent's list.
				grandParent.getChildren().add( parentPos + 1, copy );
				parent.getChildren().remove( pos );
				recalcDates( parent, prj );
			}
		}
	}
	
	/**
	 * Swaps the task with its previous sibling by removing both and re-adding at the two indexes.
	 * Example: [A, B, C] moving C: removing C and B leaves [A], adding C at 1 and B at 2 gives [A,
	 * C, B]. A first sibling stays.
	 */
	public void up( int taskId )
	{
		Task parent, copy, prevTask;
		int parentId, position, prev;
		copy = getTaskById( taskId );
		parentId = copy.getParentId();
		if( parentId==-1)
		{
			if( copy.getId()!= tasks.get( 0 ).getId() )
			{
				position = getChildrenPosition(copy.getId());
				prev = position - 1;
				prevTask = tasks.get( prev );
				tasks.remove( copy );
				tasks.remove( prevTask );
				tasks.add(prev, copy);
				tasks.add(position, prevTask);
			}
		}
		else {
			parent = getTaskById( parentId );
			if( copy.getId()!= parent.getChildren().get( 0 ).getId() )
			{
				position = getChildrenPosition(copy.getId());
				prev = position - 1;
				prevTask = parent.getChildren().get( prev );
				parent.getChildren().remove( copy );
				parent.getChildren().remove( prevTask );
				parent.getChildren().add(prev, copy);
				parent.getChildren().add(position, prevTask);
			}
		}
	}
	
	/**
	 * Mirror of up with the next sibling: [A, B, C] moving A becomes [B, A, C]. A last sibling
	 * stays.
	 */
	public void down( int taskId )
	{
		Task parent, copy, prevTask;
		int parentId, position, post;
		copy = getTaskById( taskId );
		parentId = copy.getParentId();
		if( parentId==-1)
		{
			if( copy.getId()!= tasks.get( tasks.size() - 1 ).getId() )
			{
				position = getChildrenPosition(copy.getId());
				post = position + 1;
				prevTask = tasks.get( post );
				tasks.remove( copy );
				tasks.remove( prevTask );
				tasks.add(position, prevTask);
				tasks.add(post, copy);
			}
		}
		else {
			parent = getTaskById( parentId );
			if( copy.getId()!= parent.getChildren().get( parent.getChildren().size() - 1 ).getId() )
			{
				position = getChildrenPosition(copy.getId());
				post = position + 1;
				prevTask = parent.getChildren().get( post );
				parent.getChildren().remove( copy );
				parent.getChildren().remove( prevTask );
				parent.getChildren().add(position, prevTask);
				parent.getChildren().add(post, copy);
			}
		}
	}
	
	/**
	 * Counts the task and each ancestor, so a root task gives 1 and its child 2, one more than
	 * getTaskList assigns.
	 */
	public int getTaskLevel( int taskId)
	{
		int level = 0,
			id = taskId;
		while (id > -1) {
			id = getTaskById(id).getParentId();
			level++;
		}
		return level;
	}
	
	/**
	 * Removes the first matching task in each list it searches, subtree included, and leaves the
	 * loop right after removing it.
	 */
	public void deleteTaskById( List<Task> dTasks, final int taskId)
	{
		for(Task t : dTasks)
		{
			if( t.getId()==taskId )
			{
				dTasks.remove( t );
				break;
			}
			deleteTaskById( t.getChildren(), taskId );
		}
	}
	
	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	public void setProperties(List<TaskCustom> properties) {
		this.properties = properties;
	}

	public List<TaskCustom> getProperties() {
		return properties;
	}

	/**
	 * Replaces the root list reference; later edits act on the list passed in.
	 */
	public void set_tasks(List<Task> _tasks) {
		tasks = _tasks;
	}

	public List<Task> get_tasks() {
		return tasks;
	}
}
