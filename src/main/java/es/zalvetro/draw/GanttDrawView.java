/*
 * Draws a project as a Gantt chart inside an Android view: a task list on the left with dotted
 * tree lines and expand/collapse boxes, and a timeline on the right with a two-row date header,
 * shading for non-working days, task bars, milestones, group brackets and dependency arrows.
 * ganttDrawViewInit must run before the first draw, because it sets the sizes, zoom and first
 * visible date that onDraw, drawHeader and calcDates read. Each onDraw pass rebuilds the per-task
 * hit rectangles, and onTouchEvent checks them on touch down and acts on touch up: it toggles
 * expansion or opens the task editor. Drags change the zoom, the list width, the first visible
 * row, or scroll the timeline by whole days. In export mode the whole project is laid out at
 * unscaled sizes, so myGetWidth and myGetHeight report its full extent.
 */
package es.zalvetro.draw;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import es.zalvetro.activities.tasks.TaskTabsActivity;
import es.zalvetro.model.Project;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GanttDrawView extends View{
       
    /**
     * zoomLevel is the width of one day in pixels, and these bounds are applied only when a
     * vertical drag on the list changes it; the value read from the project in ganttDrawViewInit
     * is not clamped.
     */
    private final int MAXZOOM =40;
    private final int MINZOOM =12;
    private final static boolean TEXTIN = false;
    private final static boolean TEXTOUT = true;
    private final static boolean NORESIZE = false;
    private final static boolean RESIZE = true;
    /**
     * Holds one flag per day from cFirstDate up to but excluding cLastDate, true for a working
     * day; fillHabiles refills it on every background draw.
     */
    private List<Boolean> habiles = new ArrayList<Boolean>();
    /**
     * First day shown in the timeline. calcDates changes it in place with setTime and also stores
     * it into the project as the start date.
     */
    private Date cFirstDate;
    private Date cLastDate;
    Context ctx = null;
    private  ShapeDrawable background;
    private  int x;
    private  int y;
    private int width;
    private int height;
    /**
     * listWidth excludes the gutter plusMinusSize pixels wide at the far left. ganttX is the left
     * edge of the timeline, and listY is the height of the header above the first row.
     */
    private int listWidth;
    private int ganttWidth;
    private int ganttX;
    private int listY;
    private int listHeight;
    private int txtSize;
    private int margin;
    private int dblMargin;
    /**
     * Equals the height of one row (text plus two margins) and is also the width of the
     * expand/collapse gutter.
     */
    private int plusMinusSize;    
    private int zoomLevel;
    private int numDays;
    private int numTasks;
    /**
     * Number of rows drawn per pass. On screen it is the number of whole rows that fit below the
     * header; in export it covers every task.
     */
    private int maxTasks;
    private boolean listPush;
    private boolean graphPush;
    private float lastX;
    private float lastY;
    /**
     * Kept as a float so that partial drag steps add up between moves; it is cut to an int
     * wherever a row index is needed.
     */
    private float firstTask;
    private Project  pr;
    /**
     * These are indexed by position in getTaskList(false) and reallocated on every onDraw, so
     * entries for rows not drawn in the last pass stay null or false.
     */
    private Rect []plusMinus;
    private boolean []plusMinusPush;
    private boolean []taskPush;
    private Rect [] btnTasks;
    private float density;
    private SoundPool soundPool;
    private int sound;
    /**
     * A touch that lands inside this rectangle on touch down toggles edit mode on touch up.
     */
    private Rect rectBtnMoveEdit;
    private boolean btnEditPush = false;
    /**
     * While true, a tap on a row opens that task instead of expanding it, and drags are ignored.
     */
    private boolean editMode = false;
    /**
     * Selects the full-project layout with sizes that are not multiplied by density.
     */
    private boolean toExport = false;

	/**
	 * Inflation constructor; the view cannot draw until ganttDrawViewInit has supplied the project
	 * and the sizes.
	 */
	public GanttDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * On screen the text size, margin and header height are multiplied by density. With density 2,
	 * txtSize is 24 and margin is 14, so a row is 24 + 28 = 52 px high.
	 */
	public void ganttDrawViewInit (Context context, Project project, int width, int height, float density, boolean exporter){
		ctx = context;
		this.toExport = exporter;
		this.width =width;
		this.height=height;	
		x=0;
		y=0;
		this.density= density;
		txtSize = 12;
		margin = 7;
		listY = 32;
		if (!exporter) {
			txtSize = (int) (txtSize*density);
			margin = (int) (margin*density);
			listY = (int) (32*density);
		}
		dblMargin= margin*2;
		plusMinusSize=txtSize+dblMargin;
		pr=project;
		zoomLevel =pr.getZoomLevel();	
		cFirstDate = new Date();
		cFirstDate=pr.getFirstDate();
		// Moves the first visible day back by 41 - zoomLevel days before the project's first date:
		// 29 days at zoom 12, one day at zoom 40. In export, calcDates then replaces this with two
		// days before the project start.
		int initOffset = 41-zoomLevel;
		cFirstDate=DateUtil.dateAddDays(cFirstDate, 0-initOffset);
		calcDates(cFirstDate,exporter);
		// The list takes half the view minus the gutter, and the timeline starts one pixel past
		// the list. ganttWidth is not set until below, but drawHeader calls calcDates again on
		// every draw, so numDays is recomputed once ganttWidth is known.
		listWidth = (int) (width*0.5)-plusMinusSize;
		ganttX= listWidth+plusMinusSize+1;
		background= new ShapeDrawable(new RectShape());
		background.getPaint().setColor(Color.WHITE);		
		// Export sizes the list and background to every task and the timeline to numDays days.
		// maxTasks exceeds the task count, so the row loop is never cut short.
		if (exporter) {
			//si exportamos se imprime la tabla entera
			List<Task> tasks = pr.getTasks().getTaskList(true);
			numTasks=tasks.size();
			maxTasks=numTasks+2;
			listHeight = (txtSize+dblMargin)*numTasks;
			ganttWidth = numDays*zoomLevel;
			background.setBounds(x, y, x+listWidth+ganttWidth,y+listHeight+listY);
		} else {
			// Example: height 1000, listY 64 and a row of 52 give listHeight 936 and maxTasks 18.
			listHeight = height-listY;
			maxTasks = listHeight/(txtSize+dblMargin);
			ganttWidth = width-ganttX;
			background.setBounds(x, y, x+width,y+height);
		}
		listPush=false;
		graphPush=false;	
		firstTask=0;				
	}
	 
	/**
	 * Rebuilt from the project's successors on every draw; the row loop fills in their endpoints,
	 * and the arrow loop skips any connection that still has a null point.
	 */
	List <Union> connections;  
	List<Task> tasks;
	int index;
	/**
	 * Each pass recomputes the layout, which drags may have changed, and draws the background and
	 * header. It then draws each visible row's list cell, gutter box and timeline bar while
	 * recording the arrow endpoints, and draws the dependency arrows last so they lie above the
	 * bars.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
		ganttX= listWidth + plusMinusSize + 1;
		if (!toExport) ganttWidth = this.width - ganttX;
		//creo vector de relaciones
		connections = new ArrayList<Union>();    	
		connections.clear();
		for (Sucesor s : pr.getConnections()){
			Union u = new Union (s.getStartTask(),s.getEndTask(),s.getType(),ctx);
			connections.add(u);
		}

		tasks = pr.getTasks().getTaskList(false);
		numTasks = tasks.size();  
		// ntasks is the number of rows this pass draws and maxy is the height given to the weekend
		// shading; export adds three rows of slack.
		int ntasks = Math.min(numTasks-(int)firstTask, maxTasks);
		int maxy =0;
		if (toExport) {			
			maxy = (txtSize+dblMargin)*(ntasks+3);
		}
		else {
			maxy = (txtSize+dblMargin)*ntasks;
		}		
		drawBackground(maxy,canvas);		
		int color =0;
		int i=0;
		boolean cutStart=false;
		// These are sized to the full task list so that onTouchEvent can index them with the same
		// positions the row loop uses.
		plusMinus= new Rect[numTasks];
		plusMinusPush = new boolean[numTasks];
		btnTasks = new Rect [numTasks];
		taskPush = new boolean [numTasks];
		// Drag steps can push firstTask below zero; it is clamped here before it is used as a row
		// index.
		if (firstTask < 0) firstTask = 0;	
		String nameTitle= ctx.getString(R.string.lbl_name);		
		txtWithBorder (plusMinusSize,0,listWidth,listY,Color.argb(255,215,215,215), Color.BLACK, txtSize,5,margin ,nameTitle,0,false,true,canvas);
		
		Resources res = ctx.getResources();
		for (int j =(int)firstTask; j < firstTask + maxTasks && j<numTasks; j++ ){
			index=j;
			Task t = tasks.get(j);        
			boolean onlymin = false;			
			boolean onlyplus = false;
			// The first row and the last row get shortened tree lines in drawPlus; a single-row
			// list gets both flags.
			if (j==0) onlymin =true;
			if (tasks.size() == j +1) onlyplus = true;
			color=Color.argb(255,215, 215, 215);
			// The stripe alternates on i, the count of rows drawn in this pass, so the first
			// visible row is always the lighter shade whatever its task index.
			if ( i %2 == 0) color= Color.argb(255,240, 240, 240);
			int posY = y+ (txtSize+dblMargin)*i;
			
			String text =t.getName();
            x=plusMinusSize;            
            if(t.hasChildren()){
            	//si tiene hijos dibuja -> +
            	
            	boolean plus=false;
            	if (!t.isExpand()) plus =true;
            	drawPlus(listY+posY,txtSize,plus,true,onlymin,onlyplus, j,canvas);
            }
            else{
            	boolean plus=false;
            	drawPlus(listY+posY,txtSize,plus,false,onlymin,onlyplus, j,canvas);
            }
            // Each tree level indents the name by half a gutter, plus 3 px.
            int indent = t.getLevel() * (plusMinusSize/2) + 3;
            txtWithBorder (x,listY+posY,listWidth,txtSize+dblMargin,color, Color.BLACK, txtSize,indent,margin, text,0,false,true,canvas);
            // In edit mode the whole row width, inset by one pixel at the top and bottom, becomes
            // the tap target for opening the task.
            if (editMode){
            	int btnY = listY+posY+1;
            	btnTasks[j]= new Rect(0,btnY,this.width,btnY+dblMargin+txtSize-2);
            }
            if (t.getNotes().size()>0){
            	
	            Bitmap mbp = BitmapFactory.decodeResource(res,R.drawable.postit);
	            canvas.drawBitmap(mbp, x, listY+posY, null);
            }

            Date stDate = DateUtil.stringToDate(t.getStart());
            Date endDate = DateUtil.stringToDate(t.getEnd());
            // Bar left edge = (days from cFirstDate - 1) * zoom + ganttX; with zoom 20 and ganttX
            // 400, a task 5 days in starts at 480. A start at or before the first day is clipped
            // to ganttX, stDate is moved to cFirstDate so the width counts only visible days, and
            // cutStart squares the left end of a group bracket.
            int start = DateUtil.daysBetween(cFirstDate,stDate)-1;
            if (start <=0){
            	start = 0;
            	stDate.setTime(cFirstDate.getTime());
            	cutStart = true;
            }
            start =start *zoomLevel;
            start = start + ganttX;
            // This local shadows the view's width field, which is why the view width is written as
            // this.width below.
            int width = DateUtil.daysBetween(stDate,endDate);
            width = width * zoomLevel;
            text = "[ "+t.getComplete() +"% ]";
            color =  0x997777ff;
            
            // A connection whose start task is this row takes this bar's start and end as its
            // StartStart and StartEnd points. On screen they are clamped into the visible
            // timeline, and a bar that ended before cFirstDate collapses to ganttX so that the
            // arrow still meets the edge.
            for ( Union u : connections){
            	if (u.getStartTaskId()==t.getId()){
            		int startX = 0;
            		int startY = 0;
            		if (toExport) {
            			startX = start;
            			startY = listY+posY+margin+txtSize/2;
            		}
            		else {
            			startX = Math.max(start, ganttX);//para visualizar de izq a der..desde que empieza, si se ve en la ventana
            			startY = Math.max(listY, listY+posY+margin+txtSize/2);//para visualizar de izq a der..desde que empieza, si se ve en la ventana
            		}
            		int endX = width;
            		// Milestones have no span: the end point is one margin right of the start, or
            		// ganttX if the milestone is already past.
            		if (t.isMeeting()) {
            			if (endDate.before(cFirstDate)) {
            				endX = ganttX;
            			}else {
            				endX = startX+margin;
            			}
            		} else {
            			if (toExport) 
            				endX = start + endX;
            			else {
	            			endX = Math.min(start + endX, this.width);//para visualizar de izq a der..hasta donde, si se ve en la ventana
	            			if (endDate.before(cFirstDate)) { //el final de la bara esta antes de lo visualizado
	            				//entonces doblo el rectangulo para que se vea la flechita
	            				startX = ganttX;
	            				endX=ganttX;
	            			}
            			}
	            			
            		}
            			
            		u.setStartStart(new Point (startX,startY));
            		u.setStartEnd(new Point (endX,startY));
            	}
            
            	// A connection whose end task is this row takes the successor's points. On screen
            	// a task that ended before the range collapses to ganttX, and a milestone's end
            	// point sits txtSize + margin to the right of its start.
            	if (u.getEndTaskId()==t.getId()){
            		if (toExport) {
            			u.setEndStart(new Point(start,listY+posY+margin+txtSize/2));
                		u.setEndEnd(new Point(start + width,listY+posY+margin+txtSize/2));
            		}
            		else {
            			//si esta oculto ...
	            		if (endDate.before(cFirstDate)) {
	            			u.setEndStart(new Point(ganttX,listY+posY+margin+txtSize/2));
		            		u.setEndEnd(new Point(ganttX,listY+posY+margin+txtSize/2));
	            		}
	            		else {
		            		u.setEndStart(new Point(start,listY+posY+margin+txtSize/2));
		            		if (t.isMeeting())
		            			u.setEndEnd(new Point(start + txtSize + margin,listY+posY+margin+txtSize/2));
		            		else
		            			u.setEndEnd(new Point(start + width,listY+posY+margin+txtSize/2));
	            		}
            		}
            	}
            }
            
            // Only tasks that do not end before the visible range are drawn: milestones as a
            // diamond, tasks with children as a bracket, and other tasks as a box with the
            // completion bar and the percentage text to its right.
            if (!endDate.before(cFirstDate)) {
	            if (t.isMeeting()){
	            	drawMileStone(start,listY+posY+margin/2,txtSize,txtSize+margin, canvas);
	            }
	            else {
	            	if (t.hasChildren()){
	            		color=-870178270;
	            		drawGroup(start,listY+posY+margin,width,txtSize,color,txtSize,3,0,text,cutStart,canvas);
	            	}
	            	else{
	            		// A task's own colour is used only when it differs from the list default
	            		// and has the 7-character "#RRGGBB" form. Each pair is parsed as hex, so
	            		// "#3366CC" gives r 51, g 102, b 204, drawn at alpha 190.
	            		if (!pr.getTasks().getColor().equals(t.getColor()) && t.getColor().length()==7){
	            			String strColor = t.getColor();
	            			int r = Integer.parseInt(strColor.substring(1, 3),16);
	            			int g = Integer.parseInt(strColor.substring(3, 5),16);
	            			int b = Integer.parseInt(strColor.substring(5, 7 ),16);
	            			color= Color.argb(190,r, g, b);
	            		}
	            		txtWithBorder(start,listY+posY+margin/2,width,txtSize+margin/2,color, Color.BLACK, txtSize,3,0,text,t.getComplete(),true,false,canvas);            		
	            	}
	            }
            }
            // Outlines the timeline part of the row with a transparent fill so that the row grid
            // stays visible over the bars.
            txtWithBorder(ganttX,listY+posY,ganttWidth,txtSize+dblMargin,0x00FFFFFF, Color.BLACK, txtSize,3,3,"",0,false,false,canvas);
			i++;
            cutStart=false;
		}
		// An arrow is drawn only when both of its tasks were laid out this pass; connections with
		// an off-screen task keep null points and are skipped.
		for (Union u : connections){
    		if (u.getEndEnd() != null && u.getEndStart() != null && u.getStartEnd() != null && u.getStartStart() != null){
    			boolean visible;
    			// Types 2 and 3 leave from the predecessor's end, so they need only that point to
    			// the right of ganttX; other types need both the predecessor start and the
    			// successor end there. Points collapsed onto ganttX are equal, not greater, so
    			// they hide the arrow.
    			if (u.getType().getId() == 2 || u.getType().getId() == 3)
    				visible = u.getStartEnd().x > ganttX;
    			else
    				visible = u.getEndEnd().x > ganttX && u.getStartStart().x > ganttX;
    			if (!visible) continue;
    			Paint paint = new Paint();
    			paint.setColor(Color.BLUE);
    			paint.setStyle(Paint.Style.STROKE);
    			paint.setAntiAlias(true);
    			Path start = new Path();
    			Path end = new Path();
    			switch (u.getType().getId()){
    				// Runs from the predecessor's start 10 px left, vertically to the successor's
    				// row, then right to the successor's start, with a 7 px head pointing right.
    				case 1:
    					start.moveTo(u.getStartStart().x,u.getStartStart().y);    				
        				start.rLineTo(-10, 0);
        				start.lineTo(u.getStartStart().x-10,u.getEndStart().y);
        				start.lineTo(u.getEndStart().x,u.getEndStart().y);
        				paint.setStyle(Paint.Style.STROKE);
        				canvas.drawPath(start, paint);
        				end.moveTo(u.getEndStart().x,u.getEndStart().y);
        				end.rLineTo(-7,-4);
        				end.rLineTo(0,8);
        				end.rLineTo(7,-4);
        				paint.setStyle(Paint.Style.FILL);
        				canvas.drawPath(end, paint);    				
    					break;
    				// Runs from the predecessor's end across to 5 px right of the successor's
    				// start, then vertically to one margin above its row centre, ending in a head
    				// that points down.
    				case 2:
    					start.moveTo(u.getStartEnd().x,u.getStartEnd().y);    				
        				start.lineTo(u.getEndStart().x+5,u.getStartEnd().y);
        				start.lineTo(u.getEndStart().x+5,u.getEndStart().y-margin);
        				paint.setStyle(Paint.Style.STROKE);
        				canvas.drawPath(start, paint);
        				end.moveTo(u.getEndStart().x+5,u.getEndStart().y-margin);
        				end.rLineTo(4,-8);
        				end.rLineTo(-8,0);
        				end.rLineTo(4,8);
        				paint.setStyle(Paint.Style.FILL);
        				canvas.drawPath(end, paint);    				
    					break;
    				// Runs from the predecessor's end to 10 px past the successor's end,
    				// vertically to its row, then back left, with a head pointing left at the
    				// successor's end.
    				case 3:
    					start.moveTo(u.getStartEnd().x,u.getStartEnd().y);    				
        				start.lineTo(u.getEndEnd().x+10,u.getStartEnd().y);
        				start.lineTo(u.getEndEnd().x+10,u.getEndEnd().y);
        				start.lineTo(u.getEndEnd().x,u.getEndEnd().y);
        				paint.setStyle(Paint.Style.STROKE);
        				canvas.drawPath(start, paint);
        				end.moveTo(u.getEndEnd().x,u.getEndEnd().y);
        				end.rLineTo(7,-4);
        				end.rLineTo(0,8);
        				end.rLineTo(-7,-4);
        				paint.setStyle(Paint.Style.FILL);
        				canvas.drawPath(end, paint);    				
    					break;
    				// Leaves the predecessor's start going 5 px left. When that point is at least
    				// 10 px right of the successor's end it drops straight to the successor's row;
    				// otherwise it first drops half a row (txtSize 24, margin 14 gives 19 px) and
    				// detours to 10 px right of the successor's end.
    				case 4:
    					start.moveTo(u.getStartStart().x,u.getStartStart().y);    				
        				start.rLineTo(-5, 0);
        				if ((u.getStartStart().x-5) >= (u.getEndEnd().x+10)){
        					start.lineTo(u.getStartStart().x-5,u.getEndEnd().y);
        				}
        				else {
        					int down = (txtSize/2) + (margin/2);
        					start.rLineTo(0,down);
        					start.lineTo(u.getEndEnd().x + 10,u.getStartStart().y + down);
        					start.lineTo(u.getEndEnd().x + 10,u.getEndEnd().y);
        				}
        				start.lineTo(u.getEndEnd().x,u.getEndEnd().y);
        				paint.setStyle(Paint.Style.STROKE);
        				canvas.drawPath(start, paint);
        				end.moveTo(u.getEndEnd().x,u.getEndEnd().y);
        				end.rLineTo(7,-4);
        				end.rLineTo(0,8);
        				end.rLineTo(-7,-4);
        				paint.setStyle(Paint.Style.FILL);
        				canvas.drawPath(end, paint);    				
    					break;
				default:
    					break;
    			}
    		}
    	}
	}
	
	/**
	 * Linear scan by id over list positions 0 up to firstTask + maxTasks, so rows scrolled above
	 * the view also count as found.
	 */
	private boolean isTaskVisible(int id, List <Task> taskList){
		boolean found = false;
		for (int i = 0; i < firstTask + maxTasks && i<numTasks; i++ ){
			Task task = taskList.get(i);        
			if (task.getId() == id){
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Shading is skipped at zoom 4 or below. Each non-working day gets a light grey column
	 * zoomLevel wide and maxy tall under the header. drawHeader runs first because its calcDates
	 * call refreshes cLastDate, which fillHabiles iterates to.
	 */
	protected void drawBackground(int maxy,Canvas canvas) {
		background.draw(canvas);
		drawHeader(canvas);
		int h=0;
		int w=0;
		if (zoomLevel> 4){
			fillHabiles();
			int hx = ganttX;
			int hy = listY;
			w =zoomLevel;
			h =maxy;
			for (boolean habile : habiles){
				if (!habile){
					Paint paint = new Paint();
					paint.setColor(Color.LTGRAY);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(hx, hy, hx+ w, hy+ h, paint);
					paint.setColor(Color.BLACK);
				}
				hx=hx+w;
			}
		}
	}
	/**
	 * The header is two rows, each half of listY. At zoom 8 or below the top row shows months and
	 * the bottom row shows week numbers. Above zoom 8 the top row shows weeks labelled by their
	 * first date, and the bottom row shows each day, in red when the calendar marks it
	 * non-working.
	 */
	protected void drawHeader(Canvas canvas) {
		int firstMonth =0;
		int rowHeigth = listY/2;
		int headMargin = margin/2;
		int textSize =9;
		if (!toExport) textSize = (int)(textSize* density);
		calcDates(cFirstDate,toExport);
		int firstWeek = DateUtil.numWeek(cFirstDate);
		int lastWeek = DateUtil.numWeek(cLastDate);
		int lastWeekAux = lastWeek;
		int lastMonthAux = 0;
		int lastWeekYear = DateUtil.lastWeekOfYear(cLastDate);
		// When the range crosses a year boundary the last week number is smaller than the first,
		// so the year's week count is added. With first week 51, last week 2 and a 52-week year,
		// the loop runs 51..54, and the bottom row prints 53 and 54 as 1 and 2.
		if (lastWeek < firstWeek) lastWeekAux = lastWeekYear+lastWeek;
		if (zoomLevel <=8 ) {
			firstMonth = cFirstDate.getMonth() +1;
			int lastMonth = cLastDate.getMonth()+1;
			lastMonthAux=lastMonth;
			// Months wrap the same way: a range from month 11 to month 2 runs j = 11..14, and
			// months above 12 take the year of cLastDate with j - 12.
			if (lastMonth < firstMonth ) lastMonthAux=lastMonth + 12;
			
		}
		int hx = ganttX;
		int hy = 0;
		int h = rowHeigth;
		int w = 0;
		
		boolean first = true;
		if (zoomLevel<=8){
			for (int j = firstMonth; j <= lastMonthAux; j++){
				int year = cFirstDate.getYear();
				int realMonth = j;
				if (j>12) {
					year = cLastDate.getYear();
					realMonth=j-12;
				}
				int daysOfMonth=DateUtil.numDaysOfMonth(realMonth-1,year);
				if (first) {
					// The first month cell covers only the days from cFirstDate's day to the month
					// end: a 30-day month entered on day 21 gives 10 days times zoom.
					int dw = daysOfMonth- cFirstDate.getDate()+1;
					w=dw*zoomLevel;
					first = false;
				}
				else {
					w=daysOfMonth*zoomLevel;
				}
				// Date.getYear counts from 1900, so the label shows the years since 2000, a slash,
				// and the month number.
				String text = ""+(year+1900-2000)+"/"+ realMonth;
				txtWithBorder(hx,hy,w,h, Color.LTGRAY, Color.BLACK, textSize, 1, headMargin, text, 0,false,false,canvas);
				hx = hx + w;
			}
		}
		else{
			long milisDate = cFirstDate.getTime();
			
			for (int j = firstWeek; j <= lastWeekAux; j++){
				int dw = 1 ;
				if (first) {
					// Date.getDay gives 0 for Sunday, which is mapped to 7, so weeks run Monday to
					// Sunday. The first cell spans 8 - dw days: starting on a Wednesday (3) gives
					// 5 days.
					dw = cFirstDate.getDay();
					if (dw==0) dw=7;
					w=(( 7 + 1) - dw) * zoomLevel;
					first = false;
				}
				else {
					w = 7 * zoomLevel;
				}
				String txt= DateUtil.getShortDate(milisDate);
				txtWithBorder(hx,hy,w,h, Color.LTGRAY, Color.BLACK, textSize, 1, headMargin, txt, 0,false,false,canvas);
				hx = hx + w;
				// The label date moves forward by as many days as the cell covered. dw is reset to
				// 1 in later iterations, which makes that 7 days.
				long addDays = (( 7 + 1) - dw) * 24 * 60 * 60 * 1000;
				milisDate = milisDate + addDays;
			}
		}
		
		hx = ganttX;
		hy = rowHeigth;
		w = 7 * zoomLevel;
		Date dateAct = new Date();
		dateAct.setTime(cFirstDate.getTime());    
		first = true;
		if (zoomLevel<=8){
			// Same week cells as the top row's weekly layout, labelled with the week number folded
			// back into the new year.
			for (int j = firstWeek; j <= lastWeekAux; j++){
				if (first) {
					int dw = cFirstDate.getDay();
					if (dw==0) dw=7;
					w=(( 7 + 1) - dw) * zoomLevel;
					first = false;
					dateAct = DateUtil.dateAddDays(dateAct,dw);
				}
				else {
					w = 7 * zoomLevel;
					dateAct = DateUtil.dateAddDays(dateAct,7);
				}
				int weekToShow = j;
				if (j>lastWeekYear) weekToShow = j - lastWeekYear;
				txtWithBorder(hx,hy,w,h, Color.LTGRAY, Color.BLACK, textSize, 1, headMargin, String.valueOf(weekToShow), 0,false,true,canvas);
				hx = hx + w;
			}
		}
		else {
			long startLoop = cFirstDate.getTime();
			long endLoop = cLastDate.getTime();
			// One cell per day from cFirstDate to cLastDate inclusive, stepping 24 hours in
			// milliseconds. The day-of-month number is shown above zoom 13 and the weekday text at
			// or below it.
			for (long actDate = startLoop; actDate <= endLoop; actDate+= (24 * 60 * 60 * 1000)){
				w = zoomLevel;
				String txt="";
				if (zoomLevel>13) {
					Date dt = new Date();
					dt.setTime(actDate);
					txt = String.valueOf(dt.getDate());
				}
				else
					txt=DateUtil.strDayOfWeek(actDate);
				Date d = new Date();
				d.setTime(actDate);
				int txtcolor=Color.BLACK;
				if (!pr.getDefaultCalendar().isHabile(DateUtil.dateToStringStore(d),pr.isCountWeekends())){
					txtcolor=Color.RED;
				}
				txtWithBorder(hx,hy,w,h, Color.LTGRAY, txtcolor, textSize, 1, headMargin, txt, 0,false,true,canvas);
				hx = hx + w;
			}
		}
	}
	/**
	 * On screen the span is ganttWidth / zoomLevel days (880 / 20 = 44). Export instead spans the
	 * whole project from two days before its first date, plus 10 days. cLastDate is first +
	 * numDays, and the start date and zoom are written back into the project.
	 */
	private void calcDates (Date firstDate,boolean exporter){
		if (exporter) {
			//si exportamos vemos las fechas del proyecto
			//completas...
			cFirstDate.setTime(pr.getFirstDate().getTime()- (2 * 24 * 60 * 60 * 1000)); //dos dias antes
			numDays = DateUtil.daysBetween(cFirstDate,pr.getLastDate());
			numDays = numDays + 10;
		}
		else {
			cFirstDate.setTime(firstDate.getTime());			
			numDays = ganttWidth/zoomLevel;
		}
		cLastDate= new Date();
		cLastDate.setTime(cFirstDate.getTime());
		cLastDate= DateUtil.dateAddDays(cLastDate,numDays);
		pr.setStartDate(cFirstDate);
		pr.setZoomLevel(zoomLevel);
	}
	/**
	 * A negative count moves the visible range earlier; the end date and the day count follow
	 * through calcDates.
	 */
	private void addDays(int days,boolean exporter){
		cFirstDate = DateUtil.dateAddDays(cFirstDate, days);
		calcDates(cFirstDate,exporter);
	}
	/**
	 * Fills and outlines a cell and, when complete > 0, draws a filled bar across the middle half
	 * of the cell's height: w 200 and complete 35 give a 70 px bar. With out set, the text goes to
	 * the right of the cell. Otherwise resize=false truncates it character by character until it
	 * fits the inset width and then centres it, and resize=true shrinks the font toward 7 and
	 * keeps the left inset.
	 */
	private void txtWithBorder(int x,int y,int w,int h,int bgColor,int txtColor,int textSize,int mgx,int mgy,String text,int complete,boolean out,boolean resize,Canvas canvas) {
		int moveText= mgx;		
		int posY = y + textSize+mgy;
		Paint paint = new Paint();
		paint.setTextSize(textSize);        
		paint.setAntiAlias(true);        
		Rect rect = new Rect(x,y,x+w,y+h);
		Rect rectAux= new Rect(x + mgx,y,x+w-mgx,y+h);
		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect,paint);
		paint.setAlpha(255);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect,paint);
		if (complete >0){
			int len = w * complete / 100;
			Rect rectcomplete = new Rect(x,h/4+y,x+len,h/4*3+y);
			paint.setStyle(Paint.Style.FILL);        	
        	canvas.drawRect(rectcomplete,paint);
        	paint.setStyle(Paint.Style.STROKE);
		}
		
		
		// Outside text starts 2 * txtSize past the cell's right edge; this uses the view's txtSize
		// field, not the textSize parameter.
		if (out) { //si doy vuelta el texto
			moveText=moveText-mgx;
			moveText = moveText + ((txtSize*2)+w);
		}
		Rect rectText = new Rect();
		boolean exit =false;
		int maxLen = text.length();
		if (maxLen>0){
			if (!out) {
				if(!resize){
					while (!exit && maxLen>0){
						paint.getTextBounds(text, 0, maxLen, rectText);
						if (rectText.width()<=rectAux.width()){
							exit = true;
							moveText= ((rectAux.width()-rectText.width())/2)+mgx;
						}
						else
							maxLen--;
					}
				}
				else {
					while (!exit && textSize >=7){
						paint.setTextSize(textSize);
						paint.getTextBounds(text, 0, maxLen, rectText);
						if (rectText.width()< rectAux.width()){
							exit = true;
						}
						else
							textSize--;
					}
				}
			} else {
				// Outside text grows by a quarter of the cell height, and its baseline is
				// recomputed from that larger size.
				textSize=textSize +(h/4);
				posY = (textSize/2)+y+(textSize/4);
			}
			paint.setColor(txtColor);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawText(text.substring(0,maxLen), x+moveText, posY, paint);			
		}
	}
	
	/**
	 * Draws a filled bracket: a top edge w wide, sides h + 3 deep, and points slanting 6 px inward
	 * at the bottom. With cutStart the left end is square, since the task starts before the
	 * visible range. The label goes right of the bracket, offset by mgx plus two margins.
	 */
	private void drawGroup(int x,int y,int w,int h,int bgColor,int textSize,int mgx,int mgy,String text,boolean cutStart,Canvas canvas){
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.FILL);
		Path start = new Path();
		start.moveTo(x, y);
		start.rLineTo(w,0);
		start.rLineTo(0,h+3);
		start.rLineTo(-6, -6);
		start.rLineTo(0-(w-12),0);
		if (cutStart) {
			//x puede ser 0
			start.rLineTo(-6, 0);
			start.rLineTo(0,0-(h-3));
		}
		else {
			start.rLineTo(-6, 6);
			start.rLineTo(0,0-(h+3));
		}
		canvas.drawPath(start, paint);		
		int i = mgx + dblMargin;
		paint.setAlpha(255);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawText(text, x+w+i, y+textSize+mgy, paint);		
	}
	/**
	 * Fills a diamond whose points are the midpoints of the w by h box's edges.
	 */
	private void drawMileStone(int x,int y,int w,int h,Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(x, h/2 + y);
		path.lineTo(w/2 + x, y + h);
		path.lineTo(x + w, h/2 + y);
		path.lineTo(w/2 + x, y);
		path.lineTo(x, h/2 + y);
		canvas.drawPath(path, paint);
	}
	/**
	 * Draws the dotted tree connector in the gutter and, when show is set, a boxed "+" (collapsed)
	 * or "-" inside the middle half of the gutter square. The connector runs full height for
	 * middle rows, from the top to the centre for the last row and from the centre down for the
	 * first row; each then turns right.
	 */
	protected void drawPlus(int y,int textSize, boolean plus, boolean show, boolean onlymin, boolean onlyplus,int index,Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		int side = plusMinusSize/2;
		int start = plusMinusSize/4;
		Rect out = new Rect(0,y,plusMinusSize,plusMinusSize+y); //afuera del cuadrado
		Rect in = new Rect(start,start+y,start+side,start+side+y); //para que quede border
		paint.setAlpha(255);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		float[] dash = {1,2};
		PathEffect pe = new DashPathEffect(dash,0);	
		paint.setPathEffect(pe);
		Path p = new Path();
		if (onlymin && onlyplus) {
			p.moveTo(side,y+side);
			p.rLineTo(side,0);
		}
		else {
			if (onlymin){
				p.moveTo(side+side,y+side);
				p.rLineTo(0 - side,0);
				p.rLineTo(0,side);
			}
			else{
				if (onlyplus){
					p.moveTo(side,y);
					p.rLineTo(0,side);
					p.rLineTo(side,0);					
				}
				else {
					p.moveTo(side,y);
					p.rLineTo(0,plusMinusSize);//el alto
					p.rLineTo(0,0-side);//el alto
					p.rLineTo(side,0);
				}
			}
		}
		canvas.drawPath(p,paint);
		paint.setPathEffect(null);
		
		if (show){
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawRect(in, paint);
			paint.setAlpha(255);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(in, paint);
			String text = "+";
			int dx = 4;
			int dy = 6;
			if (!plus) {
				text = "-";
				dx = 5;
				dy = 4;
			}
			canvas.drawText(text, start+dx,y+side+dy, paint);			
		}
		// The gutter square becomes this row's tap target for expanding, whether or not the row
		// has children.
		plusMinus[index]=out;
	}
	/**
	 * Uses the project's default calendar when there is one; otherwise Saturday (6) and Sunday (0)
	 * count as non-working.
	 */
	private void fillHabiles(){
		Date day;
		int dayIndex = 0;
		int maxDays = width;
		if (height > width) maxDays = height;
		int visibleDays = maxDays/zoomLevel;
		habiles.clear();
		for (day = cFirstDate;day.before(cLastDate);day=DateUtil.dateAddDays(day, 1)){
			if (pr.getDefaultCalendar() != null){
				habiles.add(dayIndex, pr.getDefaultCalendar().isHabile(day,pr.isCountWeekends()));
			}
			else if (day.getDay()==6 || day.getDay()==0 ){
				habiles.add(dayIndex, false);
			}
			else
				habiles.add(dayIndex, true);
			dayIndex++;
		}
	}
	/**
	 * Touch down records which hit rectangle holds the point and whether a drag began over the
	 * list or the timeline. Touch up toggles edit mode, flips the expanded state of a tapped task,
	 * or opens a tapped task in edit mode, then redraws. Move events drag the zoom, the separator,
	 * the rows or the dates.
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			boolean btnPush = false;
			boolean btnTaskPush = false;
			if (rectBtnMoveEdit != null && rectBtnMoveEdit.contains((int)event.getX(), (int) event.getY()))
				btnEditPush = true;
			else
				btnEditPush=false;
    		// Rows before firstTask are not tested; their flags keep the false values that onDraw
    		// allocated.
    		for (int i= (int)firstTask; i < numTasks; i++){    			
    			if (editMode){
    				if (btnTasks[i]!= null){
	    				if (btnTasks[i].contains((int)event.getX(), (int) event.getY())) {
		    				taskPush[i] =true;
		    				btnTaskPush= true;
	    				}
	    				else
	    					taskPush[i]=false;
    				}
    				else
    					taskPush[i]=false;
    			}		
    			else{
    				if (plusMinus[i]!= null){
    					if (plusMinus[i].contains((int)event.getX(), (int) event.getY())) {
		    				plusMinusPush[i] =true;
		    				btnPush= true;
	    				}		    			
	    				else
	    					plusMinusPush[i]=false;
    				}
    				else
    					plusMinusPush[i]=false;
    			}
    		}  
    		
    		if (editMode){
    			if (!btnTaskPush){
	    			lastX = event.getX();
	    			lastY = event.getY();
    			}
    			return true;
    		}
    		
    		// A drag starts only when no expand box was hit; which side of ganttX the touch falls
    		// on picks list dragging or timeline dragging.
    		if (!btnPush){
    			if (event.getX() < ganttX) listPush=true;
    			else graphPush=true;
    			lastX = event.getX();
            	lastY = event.getY();
    		}
    		return true;
        } 
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			
			if(btnEditPush){
				performHapticFeedback(1);
	    		soundPool.play(sound, 0.5f, 0.5f, 1, 0, 1f);    			          
	    		editMode = !editMode;
	    		btnEditPush=false;
	    		listPush=false;
			}
			else {
				if (!editMode) {
					boolean btnPush = false;
		    		// Every flagged task flips its expanded state. invalidate then triggers
		    		// onDraw, which reallocates the flag arrays and so clears them.
		    		for (int i= 0; i < numTasks; i++){
		    			if (plusMinusPush[i]){
		    				//expando o contraigo
		    				btnPush = true;
		    				// Index i matches the positions of getTaskList(false), the same list
		    				// onDraw used to build the rectangles.
		    				List <Task> tasks = pr.getTasks().getTaskList(false);
		    				Task t= tasks.get(i);    			
		    				t.setExpand(!t.isExpand()); //contrario a lo actual expandida                            	
		    			}
		    		}
		   
		    		if (!btnPush){
		    			if (listPush){        		
		    				listPush=false;        		
		    			}
		    			else if (graphPush){
		    				graphPush=false;        		
		    			}
		    		}        		
				}
				else {
					//en modo edicion, abro la tarea pulsada
					for (int i= 0; i < numTasks; i++){
		    			// Uses the tasks list from the last onDraw. Before the editor opens,
		    			// calcDates moves the visible range to start at the task's start date and
		    			// leaves edit mode.
		    			if (taskPush[i]){
		    				//llamo a activity
		    				Intent ii = new Intent(ctx,TaskTabsActivity.class);	    				
		    				Task t = tasks.get(i);
		    				calcDates(DateUtil.stringToDate(t.getStart()), false);		    				
		    			    
		    				editMode =false;
		    			    Bundle b = t.toBundle();	    			    			    			 
		    			    ii.putExtras(b);
		    			    ctx.startActivity(ii);	    			    
		    			}
		    		}
				}
			}
			invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        	// Moves are ignored in edit mode, and also when the old or new point lies in the
        	// gutter or the date header.
        	if (editMode)
        		return true;
        	float x = event.getX();
        	float y = event.getY();
        	if (lastX <= plusMinusSize || x <= plusMinusSize)
        		return true;
        	if (lastY <= listY || y <= listY) //mantiene debajo del header(fecha)
        		return true;
        	float dx = x - lastX;
        	float dy = y - lastY;
        	lastX = x;
        	lastY = y;

        	boolean vertical = false;
        	// The axis that moved further decides whether a drag is vertical or horizontal.
        	if (Math.abs(dy) > Math.abs(dx)){
        		//es vertical
        		vertical = true;
        	}
        	if (listPush){
        		if (vertical){
        			// Zoom changes slowly. With height 1200, cHeight is 20, so a 40 px drag adds 2
        			// and the result is clamped to 12..40. The part of a move short of a whole
        			// step stays in lastY for the next one.
        			float cHeight = height/60;//hago que cambie lento
            		float sub = dy/cHeight;
        			zoomLevel += (int) sub;
        			lastY -= (sub - (int) sub) * cHeight;
        			zoomLevel = Math.min(MAXZOOM,zoomLevel);        			
        			zoomLevel = Math.max(MINZOOM,zoomLevel);        			
        			invalidate();
        		}
        		else{
        			//muevo separador        		
            		int max = (int)(width * 0.75);
                	int min = (int)(width * 0.25);                	
                	float listW = listWidth + dx;
                	listWidth = (int) Math.max(min,listW);                   	
                	listWidth = Math.min(max,listWidth);
                	invalidate();        			
        		}
        	
        	} // mueves gantt
        	else if (graphPush){
        		// One row scrolls per height / txtSize pixels of drag: height 1200 and txtSize 24
        		// give 50, so a 100 px drag moves two rows. Dragging down reveals earlier rows
        		// only while firstTask > 0; dragging up continues only while at least maxTasks - 2
        		// rows remain.
        		if (vertical){
        			//subo y bajo
        			float despY = height/txtSize;
        			//dy >0 abajo
        			if (dy > 0) {//desde arriba
        				if (firstTask > 0){
    						firstTask = firstTask - Math.abs(dy)/despY;
        					invalidate();
        					
    					}        				
        			}
        			else {//desde abajo
        				if ((numTasks - (int)firstTask)>=(maxTasks-2)){
    						firstTask = firstTask + Math.abs(dy)/despY;
        					invalidate();        					
    					}        				
        			}        			
        		}
        		else {
        			// Pixels become days with the sign flipped, so dragging left moves forward in
        			// time. The cast cuts toward zero: -45 px at zoom 20 gives 2.25, so the view
        			// moves 2 days, and a 15 px move does nothing, since lastX has already moved
        			// on.
        			dx = 0 - (dx / zoomLevel);
        			addDays((int)dx, toExport);
        			invalidate();
        		}
        		
        	}
        }
        return true;
	}
	/**
	 * Gives the full content size, which in export covers every task and every day of the project.
	 */
	public int myGetWidth(){
		return listWidth + ganttWidth;
	}
	public int myGetHeight(){
		return listHeight + listY;
	}
	public int getZoomLevel(){
		return this.zoomLevel;
	}
	/**
	 * The value is neither clamped nor redrawn here; it takes effect through calcDates on the next
	 * draw.
	 */
	public void setZoomLevel(int zl){
		zoomLevel=zl;
	}
	/**
	 * ganttX and ganttWidth are derived from this at the start of the next onDraw.
	 */
	public void setListWidth(int width){
		this.listWidth =width;
	}
	public int getListWidth(){
		return this.listWidth;
	}
	
}
