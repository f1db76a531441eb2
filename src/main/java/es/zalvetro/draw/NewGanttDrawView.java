/*
 * Draws a project's tasks as a Gantt chart. Each block of days and rows is painted into an
 * off-screen RGB_565 bitmap, which is then copied onto the view at offsetX/offsetY, with handles,
 * resize previews and connection pins drawn on top. ganttDrawViewInit must run before the first
 * draw: it sets sizes from the screen density and builds the first block through paintAll. onDraw
 * applies zoom and scroller changes, and rebuilds the bitmap for a shifted date window when the
 * view runs past either horizontal edge. Gesture state such as the resize and connect flags,
 * daysMoved and the touch coordinates comes in through the public setters and is read while
 * drawing.
 */
package es.zalvetro.draw;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import es.zalvetro.model.DrawSettings;
import es.zalvetro.model.Project;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewGanttDrawView extends View {
	private Project pr;
	private Paint paint;
	private ShapeDrawable background;
	private Canvas canvas;
	private Bitmap bufferBitmap;
	private Canvas bufferCanvas;

	private Date cFirstDate, cLastDate;
	private static final boolean TEXTOUT = true;
	private static final boolean TEXTIN = false;
	private static final boolean NORESIZE = false;
	/**
	 * Caps each bitmap block in pixels. calcDates derives the number of days from the width, and
	 * checkLastTask derives the number of rows from the height.
	 */
	public static final int maxPartWidth = 2048;
	public static final int maxPartHeight = 2048;
	/**
	 * Real width of the bitmap: ganttWidth, capped at maxPartWidth. onDraw compares partWidth +
	 * offsetX with the view width to detect the right edge of the block.
	 */
	private int partWidth;
	private int width;
	/**
	 * numDays * zoomLevel, so at zoom 20 with 102 days it is 2040 px.
	 */
	private int ganttWidth;
	private int listWidth;
	private int listHeight;
	private int listY;
	private int x;
	private int y;
	/**
	 * Pixels per day column. It is divided into maxPartWidth and multiplied by day counts
	 * throughout, so it must not be zero when calcDates runs.
	 */
	private int zoomLevel;
	private int txtSize;
	private int margin;
	private int dblMargin;
	/**
	 * Read once in onDraw and cleared there; it makes the next draw reload zoomLevel from the
	 * project and rebuild the bitmap.
	 */
	private boolean updateZoom;
	private Scroller scroller;
	private int MAXZOOM=35;
	private final int MINZOOM=8;
	/**
	 * When true, the next onDraw reloads the task list and calls paintAll, then clears it.
	 */
	private boolean repaint;
	private int numDays, numTasks, maxTasks;
	/**
	 * Row hit rectangles, indexed by position in the full task list. Only the rows of the current
	 * block (firstTask..lastTask) are filled in.
	 */
	private Rect[] btnTasks;
	private boolean selected;
	/**
	 * Geometry of the selected bar, captured by paintAll in bitmap coordinates. onDraw then shifts
	 * and resizes it while a drag is in progress.
	 */
	private DrawSettings selectedSettings;
	private boolean resizingStart;
	private boolean connectingStart;
	private int resizingStartX;
	private int resizingStartY;
	private int resizingStartTask;
	private int resizingEndX;
	private int resizingEndY;
	private boolean resizingEnd;
	private boolean connectingEnd;
	float density;	
	private boolean canMoveEnd;	
	private boolean canMoveStart;	
	/**
	 * Whole days the current drag has moved. Each resize frame in onDraw applies it to
	 * selectedSettings days, x and w.
	 */
	private int daysMoved;
	private boolean connectedToStart;
	private boolean connectedToEnd;
	/**
	 * Dependencies that touch the current date window, rebuilt from scratch by each paintAll.
	 * Their anchor points are filled in while the rows are laid out.
	 */
	List<Union> connections;
	/**
	 * Date window of the current block. The setters copy the time into these same Date objects
	 * instead of replacing them.
	 */
	private Date firstDateInBlock=new Date();
	private Date lastDateInBlock=new Date();
	/**
	 * One working-day flag per day column of the block, where index i is column i. drawBackground
	 * reads it to shade the non-working days.
	 */
	private List<Boolean> habiles=new ArrayList<Boolean>();
	ProgressDialog paintProgress;
	Handler handler;
	int index;
	/**
	 * Set true whenever the selection is drawn without a drag. The first resize frame then adds
	 * offsetX exactly once.
	 */
	boolean isFirst;
	List<Task> tasks;

	/**
	 * Position of the bitmap inside the view. The values become negative as the content scrolls
	 * left or up.
	 */
	private int offsetX=0, offsetY=0;

	private boolean nextHorizontalBlock=false, prevHorizontalBlock=false;


	/**
	 * Número de tareas del bloque actual.
	 */
	private int numTasksAct;

	/**
	 * Inclusive range of rows in the current block, given as indices into the full task list. The
	 * bound comes from checkLastTask.
	 */
	private int firstTask;

	private int lastTask;

	Context ctx=null;

	public NewGanttDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	
	/**
	 * Sets the density-scaled sizes, zoom, background and first block from the project, clears all
	 * gesture state, and builds the first bitmap. It must be called before the view draws.
	 */
	public void ganttDrawViewInit(Context ctx, Project pr, int width, int height, float density, int posY, boolean txt){
		paint=new Paint();
		this.ctx=ctx;
		this.width=width;
		x=0;
		y=0;
		this.density=density;
		connectedToStart=false;
		connectedToEnd=false;

		// The vertical scroll position starts at posY, so the caller can restore an earlier
		// position.
		offsetY=posY;
		txtSize=12;
		margin=7;
		listY=0;
		// The density-scaled values replace the two constants set just above. At density 2 this
		// gives txtSize 26, margin 16 and a 58 px row.
		txtSize=(int)(13*density);
		margin=(int)(8*density);
		dblMargin=2*margin;
		this.pr=pr;

		this.zoomLevel=pr.getZoomLevel();
		background=null;
		System.gc();
		RectShape borde= new RectShape();
		background=new ShapeDrawable(borde);
		borde=null;

		background.getPaint().setColor(Color.WHITE);

		// inicializamos las últimas tareas

		List<Task> tasks = pr.getTasks().getTaskList(false);
		numTasks=tasks.size();

		// empezamos en la primera
		setFirstTask(0);
		// comprobamos la última
		checkLastTask();

		// Block height is the row count of the first block times the row height, for example 35
		// rows * 58 = 2030 px.
		listHeight=getRowHeight() * numTasksAct;
		
		
		cFirstDate= new Date();
		cFirstDate=pr.getFirstDate();
		// The window starts four days before the project's first date, so the first bars are not
		// flush against the left edge.
		cFirstDate=DateUtil.dateAddDays(cFirstDate, -4);
		
		// With no tasks, a fixed 4-day width is used instead of a calcDates window.
		if(numTasks==0){
			cLastDate=new Date();
			numDays=4;
		}else{
			calcDates(cFirstDate);
		}

		ganttWidth=numDays*zoomLevel;
		
		background.setBounds(x, y, ganttWidth, listHeight);
		firstTask=0;
		updateZoom=false;

		resizingStart=false;
		resizingEnd=false;
		connectingStart=false;
		connectingEnd=false;
		resizingStartTask=-1;
		selected=false;
		// paintAll replaces cFirstDate with firstDateInBlock. The window it paints therefore comes
		// from that field, not from the date computed above.
		paintAll();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas=canvas;
		super.onDraw(canvas);
		int viewPort = this.getWidth();
		// nextHorizontalBlock is set once the bitmap's right edge (partWidth + offsetX) is inside the
		// view. prevHorizontalBlock is set once a gap shows on the left. Either one forces
		// paintAll to move the date window.
		nextHorizontalBlock=(this.partWidth+offsetX)<=viewPort;
		prevHorizontalBlock=offsetX>0;
		
		if(updateZoom){
			updateZoom=false;
			// recalcular valores en orden a la nueva escala, los cálculos se harán en el paintAll
			this.zoomLevel=pr.getZoomLevel();
			repaint=true;
		}
		// This calls the scroller, so setScroller must be called before the first draw.
		if(scroller.computeScrollOffset()){
			boolean horizontalScroll = Math.abs(scroller.getCurrX()-scroller.getStartX())>=Math.abs(scroller.getCurrY()-scroller.getStartY());
			// The larger of the two fling distances picks the axis. offsetX only follows the scroller
			// while no block switch is pending, because paintAll sets offsetX itself when it switches.
			if(horizontalScroll){
				if(!(prevHorizontalBlock || nextHorizontalBlock)){
					this.setOffsetX(scroller.getCurrX());
					invalidate();
				}
			}else{
				this.setOffsetY(scroller.getCurrY());
				invalidate();
			}
		}
		if(nextHorizontalBlock || prevHorizontalBlock){
			repaint=true;
		}
		// A missing bitmap (for example after an OutOfMemoryError in paintAll) also forces a
		// rebuild, so painting is retried on every frame until it succeeds.
		if(repaint || bufferBitmap==null){
			// leemos la información del proyecto
			tasks = pr.getTasks().getTaskList(false);
			numTasks=tasks.size();
			// comprobamos la última tarea
			checkLastTask();
			listHeight=getRowHeight() * numTasksAct;
			// An empty task list gives zero height, so the view height is used instead.
			if(listHeight==0)
				listHeight=this.getHeight();
			paintAll();
			repaint=false;
		}

		if(bufferBitmap!=null)
			this.canvas.drawBitmap(bufferBitmap, offsetX, offsetY, null);

		// Handles and pins are drawn only while the task is selected and no drag is active; during
		// a drag the drag branches below draw the task instead.
		if(selected && selectedSettings!=null && !resizingStart && !resizingEnd && !connectingStart && !connectingEnd){
			int xF=selectedSettings.getX();
			xF+=offsetX;
			int xFF=xF+selectedSettings.getW();
			int yF=selectedSettings.getY();
			yF+=offsetY;
			boolean mile=false;
			// If the selected task id no longer resolves to a task, the selection is dropped
			// rather than drawn.
			if(pr.getTasks().getTaskById(resizingStartTask)!=null){
				mile=pr.getTasks().getTaskById(resizingStartTask).isMeeting();
			drawSliderLeft(xF, yF, mile, this.canvas);
			drawSliderRight(xFF, yF, this.canvas);
			drawConnectorStart(xF, yF, false, canvas);
			drawConnectorEnd(xFF, yF, false, this.canvas);
			}else{
				selected=false;
			}
			isFirst=true;
		}

		// PAINT (RESIZE)
		if(resizingStart){
			// Start resize: the left edge moves by daysMoved columns and the width shrinks by the
			// same amount, so the right edge stays put. At zoom 20 with daysMoved 2, x grows by 40
			// and w shrinks by 40.
			boolean mile=pr.getTasks().getTaskById(resizingStartTask).isMeeting();
			int x=selectedSettings.getX();
			// selectedSettings X is in bitmap coordinates until the first drag frame, so offsetX is
			// added only once per drag. isFirst is set true again whenever the selection is drawn
			// without a drag.
			if(isFirst){
				x+=this.offsetX;
				isFirst=false;
			}

			int days=selectedSettings.getDays();
			days-=daysMoved;
			// A bar can't shrink below one day. With 3 days and daysMoved 5 the result is -2, so
			// days becomes 1. For a normal task daysMoved is also zeroed so the bar stops moving,
			// while a milestone keeps sliding.
			if(days<=0){
				days=1;
				if(!mile)
					daysMoved=0;
			}
			selectedSettings.setDays(days);
			x+=daysMoved*zoomLevel;
			selectedSettings.setX(x);
			selectedSettings.setW(selectedSettings.getW()-daysMoved*zoomLevel);
			int xF=x+selectedSettings.getW();
			int yF=resizingStartY+margin/2;
			selectedSettings.setY(yF);
			
			if(mile)
				drawMileStone(x, yF, txtSize, txtSize+margin, canvas);
			else
				txtWithBorder(selectedSettings, this.canvas);
			drawSliderLeft(x, yF, mile, this.canvas);
			drawSliderRight(xF, yF, this.canvas);
			// The next frame measures its drag from this point, so each frame applies only the new
			// movement.
			resizingStartX=resizingEndX;
		}

		// End resize keeps x fixed and grows the width by daysMoved * zoomLevel.
		if(resizingEnd){
			int x=selectedSettings.getX();
			if(isFirst){
				x+=this.offsetX;
				isFirst=false;
			}
			selectedSettings.setDays(selectedSettings.getDays()+daysMoved);
			selectedSettings.setX(x);
			selectedSettings.setW(selectedSettings.getW()+daysMoved*zoomLevel);
			int xF=x+selectedSettings.getW();
			int yF=resizingStartY+margin/2;
			selectedSettings.setY(yF);

			txtWithBorder(selectedSettings, this.canvas);
			drawSliderLeft(x, yF, false, this.canvas);
			drawSliderRight(xF, yF, this.canvas);
			resizingStartX=resizingEndX;
		}

		if(connectingEnd || connectingStart){
			int taskSize=txtSize+dblMargin;
			// The row under the finger is (resizingEndY - offsetY) / row height. With 58 px rows, y
			// 200 and offsetY -100, that is 300 / 58 = row 5 of the block, firstTask + 5 of the list.
			int taskSel=(resizingEndY-offsetY)/taskSize + firstTask;
			// Only a row index inside the task list is painted. The finger may be above the first
			// row or below the last.
			if(taskSel>=0 && taskSel<pr.getTasks().getTaskList(false).size()){
				Task t2=pr.getTasks().getTaskList(false).get(taskSel);
					// paintTask draws in view coordinates and decides whether the pin would attach
					// to the start or the end of the task under the finger.
					paintTask(taskSel, resizingEndX, resizingEndY, this.canvas);
			}
			if(connectingEnd){
				drawConnectorEnd(resizingEndX, resizingEndY, true, this.canvas);
			}else if(connectingStart){
				drawConnectorStart(resizingEndX, resizingEndY, true, this.canvas);
			}
		}
	}


	/**
	 * Picks the rows for the block so its height stays within maxPartHeight. With 58 px rows and
	 * 100 tasks from row 0, 2048/58 = 35, so lastTask ends as 34 and numTasksAct is 35. With 10
	 * tasks, lastTask is 9 and there are 10 rows. With no tasks, lastTask is -1 and there are 0
	 * rows.
	 */
	private void checkLastTask() {
	int rh=getRowHeight();
	int maxHeight = maxPartHeight;
	
	if((numTasks-firstTask)*rh>maxHeight){
		// Calculamos el núm. de tareas de una parte.
		int ti=maxHeight / rh;
		int tf=this.firstTask + ti;
		this.setLastTask(tf);
	}else{
		this.setLastTask(numTasks);
	}
		// desciende en una para evitar el límite.
		lastTask--;
		this.numTasksAct=lastTask-firstTask+1;
	}

	/**
	 * Rebuilds the block bitmap. It frees the old bitmap, sets the date window (shifted when a
	 * block switch is pending), sizes and allocates the new bitmap, collects the dependencies in
	 * range, and paints weekend shading, then one row per task. Each row records the dependency
	 * anchors, which the final pass turns into arrows.
	 */
	protected void paintAll() {
		if(bufferBitmap!=null){
			bufferBitmap.recycle();
			bufferBitmap=null;
			System.gc();
		}

		// primera fecha a mostrar
		cFirstDate= new Date();
		cFirstDate.setTime(firstDateInBlock.getTime());
		tasks=pr.getTasks().getTaskList(false);
		numTasks=tasks.size();
		// comprobamos la última tarea de la vista
		checkLastTask();

		int height=this.getHeight();
		listHeight=getRowHeight() * numTasksAct;
		
		// The bitmap is at least as tall as the view, so the area below the last row is still
		// white.
		if(listHeight<height)
			listHeight=height;
		
		// Bitmap.createBitmap needs a height of at least 1, and getHeight() is 0 before layout.
		if(listHeight==0)
			listHeight=1;
		if(numTasks==0){
			cLastDate=new Date();
			// en un principio hay un bloque, así trabajamos más fácilmente
			cLastDate=DateUtil.dateAddDays(cFirstDate, this.maxPartWidth / zoomLevel);
		}else{
			calcDates(cFirstDate);
		}
		
		pr.getFirstDate();
		// Starts the new block one parent width's worth of days before the old last date, so the
		// tail of the previous block is still shown. offsetX is then set from the parent and view
		// widths. With a 1080 px parent at zoom 20 that is 54 days back.
		if(nextHorizontalBlock){
			int width=this.getWidth();
			int blocksWidth=((View) this.getParent()).getWidth();
			int diff=-1*(blocksWidth / zoomLevel);
			this.firstDateInBlock=DateUtil.dateAddDays(this.lastDateInBlock, diff);
			cFirstDate.setTime(this.firstDateInBlock.getTime());
			calcDates(cFirstDate);
			this.lastDateInBlock.setTime(cLastDate.getTime());
			
			
			nextHorizontalBlock=false;
			offsetX=-1*(blocksWidth-width);
		}
		
		// Shifts the block back by (partWidth - view width) / zoomLevel days and sets offsetX to the
		// same distance, negated. This keeps the old left edge at the view's left. With partWidth
		// 2040, a 1080 px view and zoom 20, that is 48 days and offsetX = -960.
		if(prevHorizontalBlock){
			int diff=-1*((this.partWidth-this.getWidth()) / zoomLevel);
			this.firstDateInBlock=DateUtil.dateAddDays(this.firstDateInBlock, diff);
			cFirstDate.setTime(this.firstDateInBlock.getTime());
			calcDates(cFirstDate);
			this.lastDateInBlock.setTime(cLastDate.getTime());
			
			
			prevHorizontalBlock=false;
			offsetX=-1*(this.partWidth-this.getWidth());
		}

		ganttWidth=numDays*zoomLevel;
		background=null;
		System.gc();
		// Example: at zoom 20, calcDates gives 102 days, so ganttWidth is 2040 and partWidth is
		// also 2040.
		if(ganttWidth>maxPartWidth){
			partWidth=maxPartWidth;
		}else
			partWidth=ganttWidth;
			RectShape borde= new RectShape();
		background=new ShapeDrawable(borde);
		borde=null;
		background.getPaint().setColor(Color.WHITE);
		background.setBounds(x, y, partWidth, listHeight);

		//PREPARAMOS LA NUEVA PARTE(BITMAP) PARA LLAMAR A PAINT DE NUEVO CON LA CACHE PREPARADA
		try{
			// RGB_565 uses 2 bytes per pixel, so a full 2048 x 2048 part is 8 MB. After an
			// OutOfMemoryError, bufferBitmap stays null, nothing is painted and the next draw
			// tries again.
			bufferBitmap = Bitmap.createBitmap(partWidth, (listHeight), Bitmap.Config.RGB_565);
		}catch(OutOfMemoryError oue){
			return;
		}
		pr.setZoomLevel(zoomLevel);

		bufferCanvas=new Canvas(bufferBitmap);

		background.draw(bufferCanvas);
		background=null;
		System.gc();
		// Rebuilt on each paint, because both the window and the task positions may have changed.
		this.connections=new ArrayList<Union>();
		connections.clear();
		for (Sucesor sTmp: pr.getConnections()){

			Task startTask=pr.getTasks().getTaskById(sTmp.getStartTask());
			Task endTask=pr.getTasks().getTaskById(sTmp.getEndTask());
			// comprobar si viene o se va en las fechas que se están mostrando
			if(startTask.isVisible(pr.getTasks()) || endTask.isVisible(pr.getTasks())){

				Date startinit=DateUtil.stringToDate(startTask.getStart());
				Date startend=DateUtil.stringToDate(startTask.getEnd());
				Date endinit=DateUtil.stringToDate(endTask.getStart());
				Date endend=DateUtil.stringToDate(endTask.getEnd());

				// A dependency is dropped only when both tasks end before the window or both start
				// after it. A link that crosses the window is kept even if neither end is inside
				// it.
				if(!(cFirstDate.after(endend) && cFirstDate.after(startend))){
					if(!(cLastDate.before(startinit) && cLastDate.before(endinit))){

						Union u=new Union(sTmp.getStartTask(), sTmp.getEndTask(), sTmp.getType(), this.ctx);
						connections.add(u);
					}
				}
			}
		}
		
		boolean expand=false;
		tasks=pr.getTasks().getTaskList(expand);
		numTasks=tasks.size();
		int maxHeight = getRowHeight() * numTasksAct;
		// Shading covers only the block's task rows, not the padding added to reach the view
		// height.
		this.drawBackground(maxHeight, bufferCanvas);
		
		boolean cut=false;
		int i=0;
		btnTasks=new Rect[numTasks];

		ctx.getResources();
		// i counts rows within the block from 0, while b indexes the full list. The row's y
		// position comes from i, and btnTasks is indexed by b.
		for (int b = this.firstTask; (b <= this.lastTask); b++) {
			index=b;
				Task task=tasks.get(b);
				
				
				// pintamos la tarea en la pos i
				int rowTop=y+getRowHeight()*i;

				task.getName();
				x=0;
				int mgy=listY;

				btnTasks[b]=new Rect(x, rowTop+mgy+1, x+this.width, rowTop+mgy+txtSize+dblMargin-1);

				Date sdateF=DateUtil.stringToDate(task.getStart());
				Date edateF=DateUtil.stringToDate(task.getEnd());

				// Bar start in pixels is one day less than the day count, times zoom. With
				// daysBetween 5 and zoom 20, wt is 80.
				int wt=DateUtil.daysBetween(cFirstDate, sdateF)-1;
				wt*=zoomLevel;
				// A bar starting at or before the left edge is clipped to x 0. Its start date is
				// moved to the window start, so the width counts only visible days, and cut tells
				// drawGroup to square off the left end.
				if(wt<=0){
					wt=0;
					sdateF.setTime(cFirstDate.getTime());
					cut=true;
				}

				// fondo de la fila
				int totalW=partWidth;
				// Row band: the fill colour has alpha 0, so only the light grey outline shows.
				txtWithBorder(0, rowTop+mgy, totalW, txtSize+dblMargin, 0x00ffffff, Color.BLACK, Color.LTGRAY, txtSize, 3, 3, "", 0, false, false,false, bufferCanvas);
				int wc=DateUtil.daysBetween(sdateF, edateF);
				wc*=zoomLevel;
				// comprobación de si la tarea va a salirse del bloque
				if(wt+wc>maxPartWidth){
					wc=(maxPartWidth-wt);
				}
				String pp="[ "+ task.getComplete()+ "% ]";

				int c=0x997777ff;
				// For each dependency, the anchors are set at the row's vertical middle: start and
				// end points of the bar for the predecessor, and the same pair for the successor.
				// A milestone's end anchor is wt + margin, or 0 if it lies before the window.
				for(Union suc: this.connections){
					if(suc.getStartTaskId()==task.getId()){
						int startY=rowTop+mgy+margin+txtSize / 2;
						int offsetEndEnd=0;
						if(task.isMeeting()){
							if(edateF.before(cFirstDate))
								offsetEndEnd=0;
							else
								offsetEndEnd=wt+margin;
						}else{
							offsetEndEnd=wt+wc;
							if(offsetEndEnd>maxPartWidth)
								continue;
						}
						suc.setStartStart(new Point(wt, startY));
						suc.setStartEnd(new Point(offsetEndEnd, startY));
					}
					if(suc.getEndTaskId()==task.getId()){
						suc.setEndStart(new Point(wt, rowTop+mgy+margin+txtSize / 2));
						suc.setEndEnd(new Point(wt+wc, rowTop+mgy+margin+txtSize / 2));
					}
				}
				// A task that ends before the window draws only its row band, but its anchors were
				// still set above.
				if(edateF.before(cFirstDate)){

				}else if(task.isMeeting()){
					// pintar rombo para un hito
					this.drawMileStone(wt, rowTop+mgy+margin/2, txtSize, txtSize+margin, bufferCanvas);
					if(task.isSelected()){
						// The selected task's geometry is saved in bitmap coordinates. onDraw adds
						// offsetX later.
						selectedSettings=new DrawSettings(wt, rowTop+mgy+margin/2, txtSize, txtSize+margin, c, Color.BLACK, Color.BLUE, txtSize, 3, 0, pp, task.getComplete(), true, false, true);
					}
			} else if (task.hasChildren()) {
					c=0xcc222222;
					this.drawGroup(wt, rowTop+mgy+margin, wc,
							txtSize, c, txtSize, 3, 0, pp, cut, bufferCanvas);
				if(task.isSelected()){
						selectedSettings=new DrawSettings(wt, rowTop+mgy+margin, wc, txtSize, c, Color.BLACK, Color.BLUE, txtSize, 3, 0, pp, task.getComplete(), true, false, true);
					selectedSettings.setDays(DateUtil.daysBetween(
							DateUtil.stringToDate(task.getStart()),
							DateUtil.stringToDate(task.getEnd())));
			}
			}else{

					// A task colour is used only when it differs from the project colour and is in
					// #RRGGBB form. For example "#3366cc" becomes rgb(0x33, 0x66, 0xcc).
					if(!pr.getTasks().getColor().equals(task.getColor()) && task.getColor().length()==7){
						String cc=task.getColor();
						c= Color.rgb(Integer.parseInt(cc.substring(1, 3),16),
								Integer.parseInt(cc.substring(3, 5),16),
								Integer.parseInt(cc.substring(5, 7),16));
					}
					// Fill and border both use the colour darkened by 32 per channel. The label
					// text is not drawn here.
					txtWithBorder(wt, rowTop+mgy+margin/2, wc, txtSize+(margin/2), darkenColor(c, 32), Color.BLACK, darkenColor(c, 32), txtSize, 3, 0, pp, task.getComplete(),TEXTOUT, NORESIZE, true, bufferCanvas);
				if(task.isSelected()){
						selectedSettings=new DrawSettings(wt, rowTop+mgy+margin/2, wc, txtSize+(margin/2), c, Color.BLACK, Color.BLUE, txtSize, 3, 0, pp, task.getComplete(), true, false, true);
						selectedSettings.setDays(DateUtil.daysBetween(
								DateUtil.stringToDate(task.getStart()),
								DateUtil.stringToDate(task.getEnd())));
				}
			}

			i++;
			cut=false;
		}
	
		/**
		 * Dibujamos las uniones recorriendo el array de conexiones
		 * recibidas como lista de sucesores. Las coordenadas
		 * necesarias ya se calcularon.
		 */
		
		for(Union c: connections){
			// An arrow is drawn only when all four anchors exist. For types 2 and 3 the
			// predecessor's end must have x > 0; for the other types the successor's end and the
			// predecessor's start must have x > 0. A clipped anchor at x 0 therefore hides the
			// arrow.
			if(
					(c.getEndEnd()!=null && c.getEndStart()!=null && c.getStartEnd()!=null && c.getStartStart()!=null) &&
					(
							(c.getType().getId()!=2 && c.getType().getId()!=3)?
							(c.getEndEnd().x>0 && c.getStartStart().x>0):
							(c.getStartEnd().x>0)
							)
							)
							{

				paint.setColor(Color.BLUE);
				
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);

		Path p = new Path();	
		Path arrow=new Path();

		switch(c.getType().getId()){
		// Type 1 leaves the predecessor's start 10 px to the left, runs vertically to the
		// successor's row, then into its start with a right-pointing head.
		case 1:
			p.moveTo(c.getStartStart().x,c.getStartStart().y);
			p.rLineTo(-10,0);
			p.lineTo(c.getStartStart().x-10, c.getEndStart().y);
			p.lineTo(c.getEndStart().x, c.getEndStart().y);
			
			paint.setStyle(Paint.Style.STROKE);
			bufferCanvas.drawPath(p, paint);
			
			//Pintar Saeta
			arrow.moveTo(c.getEndStart().x,c.getEndStart().y);
			arrow.rLineTo(-7, -4);
			arrow.rLineTo(0,8);
			arrow.rLineTo(7, -4);
			paint.setStyle(Paint.Style.FILL);
			bufferCanvas.drawPath(arrow, paint);
			break;
		// Type 2 runs from the predecessor's end to 5 px past the successor's start, then down to
		// margin above its row, with a downward-pointing head.
		case 2:
			p.moveTo(c.getStartEnd().x,c.getStartEnd().y);
			p.lineTo(c.getEndStart().x+5, c.getStartEnd().y);
			p.lineTo(c.getEndStart().x+5, c.getEndStart().y-margin);
			paint.setStyle(Paint.Style.STROKE);
			bufferCanvas.drawPath(p, paint);
			//Pintar Saeta
			arrow.moveTo(c.getEndStart().x+5,c.getEndStart().y-margin);
			arrow.rLineTo(4,-8);
			arrow.rLineTo(-8, 0);
			arrow.rLineTo(4, 8);
			paint.setStyle(Paint.Style.FILL);
			bufferCanvas.drawPath(arrow, paint);
			break;
		// Type 3 runs from the predecessor's end to 10 px right of the successor's end, along its
		// row, then back left into it with a left-pointing head.
		case 3:
			p.moveTo(c.getStartEnd().x,c.getStartEnd().y);
			p.lineTo(c.getEndEnd().x+10, c.getStartEnd().y);
			p.lineTo(c.getEndEnd().x+10, c.getEndEnd().y);
			p.lineTo(c.getEndEnd().x, c.getEndEnd().y);
			paint.setStyle(Paint.Style.STROKE);
			bufferCanvas.drawPath(p, paint);
			//Pintar Saeta
			arrow.moveTo(c.getEndEnd().x,c.getEndEnd().y);
			arrow.rLineTo(7, -4);
			arrow.rLineTo(0,8);
			arrow.rLineTo(-7, -4);
			paint.setStyle(Paint.Style.FILL);
			bufferCanvas.drawPath(arrow, paint);
			break;
		case 4:
			p.moveTo(c.getStartStart().x,c.getStartStart().y);
			p.rLineTo(-5,0);
			// The path drops straight down when the start lies at least 15 px right of the
			// successor's end. Otherwise it detours half a row down and across to 10 px past that
			// end before coming back in.
			if (c.getStartStart().x-5>=c.getEndEnd().x+10) {
				p.lineTo(c.getStartStart().x-5, c.getEndEnd().y);
			}else{
				int offset=txtSize/2 + margin/2;
				p.rLineTo(0, offset);
				p.lineTo(c.getEndEnd().x+10, c.getStartStart().y+offset);
				p.lineTo(c.getEndEnd().x+10, c.getEndEnd().y);
			}
			p.lineTo(c.getEndEnd().x, c.getEndEnd().y);
			paint.setStyle(Paint.Style.STROKE);
			bufferCanvas.drawPath(p, paint);
			arrow.moveTo(c.getEndEnd().x, c.getEndEnd().y);
			arrow.rLineTo(7, -4);
			arrow.rLineTo(0, 8);
			arrow.rLineTo(-7, -4);
			paint.setStyle(Paint.Style.FILL);
			bufferCanvas.drawPath(arrow, paint);
			break;
		}
	}
}
		System.gc();
	}


	/**
	 * Draws the diamond in the current paint colour and puts a red pin on the side nearer the tap,
	 * setting the matching connected flag. With x 100, w 26 and a tap at 120, the right edge is 6
	 * px away and the left 20, so the pin goes right.
	 */
	private void drawMileStoneSelected(int x, int y, int w, int h,
			int xTap, Canvas canvas) {
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);

		Path p=new Path();
		p.moveTo(x, y+h/2);
		p.lineTo(x+w/2, y+h);
		p.lineTo(x+w, y+h/2);
		p.lineTo(x+w/2, y);
		p.lineTo(x, y+h/2);
		canvas.drawPath(p, paint);
		
		// Comprobación de si la pulsación está más a la derecha o a la izquierda del hito
		
		int dM=Math.abs(xTap-(x+w));
		int dm=Math.abs(xTap-x);
		if(dM<dm){
			int cf=0xccff6666;
			
			paint.setShader(new LinearGradient(x+w/2, y, x+w/2, y+h, Color.RED, cf, Shader.TileMode.MIRROR));
			canvas.drawCircle(x+w+h/2, y+h/2, h/3, paint);
			paint.setShader(null);
			connectedToStart=false;
			connectedToEnd=true;
		}else{
			int cf=0xccff6666;

			paint.setShader(new LinearGradient(x+w/2, y, x+w/2, y+h, Color.RED, cf, Shader.TileMode.MIRROR));
			canvas.drawCircle(x-h/2, y+h/2, h/3, paint);
			paint.setShader(null);
			connectedToStart=true;
			connectedToEnd=false;
		}
	}


	/**
	 * The diamond fills a w × h box with its points at the middle of each side, shaded black to
	 * grey from top to bottom.
	 */
	private void drawMileStone(int x, int y, int w, int h, Canvas canvas) {
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		Path p = new Path();
		p.moveTo(x, y+h/2);
		p.lineTo(x+w/2, y+h);
		p.lineTo(x+w, y+h/2);
		p.lineTo(x+w/2, y);
		p.lineTo(x, y+h/2);
		paint.setShader(new LinearGradient(x+w/2, y, x+w/2, y+h, Color.BLACK,Color.GRAY,Shader.TileMode.MIRROR));
		canvas.drawPath(p, paint);
		paint.setShader(null);
	}
	
	/**
	 * Returns true when taskId appears at a list index below both firstTask + maxTasks and
	 * numTasks.
	 */
	private boolean isTaskVisible(int taskId, List<Task> lTasks){

		boolean found=false;

		for(int i=0;(i<(firstTask+maxTasks) && i<numTasks);i++){
			if(lTasks.get(i).getId()==taskId){
				found=true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * At zoom 4 or less nothing is drawn. Otherwise each habiles entry is one zoom-wide column:
	 * non-working days get a grey fill at alpha 140, and today's column gets a red outline.
	 * setColor resets alpha, so setColor(BLACK) also clears the alpha.
	 */
	protected void drawBackground(int maxY, Canvas c){
	if (zoomLevel > 4) {
		int tod=fillHabiles();
		int ix=0, iy=listY;
		int wi = zoomLevel;

		int ic=0;
		for (Boolean h : habiles) {
			if (!h) {
				paint.setColor(Color.LTGRAY);
				paint.setAlpha(140);
				paint.setStyle(Paint.Style.FILL);
				c.drawRect(ix, iy, ix+wi, iy+maxY, paint);
				paint.setColor(Color.BLACK);
			}
			if(ic==tod){
				paint.setColor(Color.RED);
				paint.setAlpha(200);
				paint.setStyle(Paint.Style.STROKE);
				c.drawRect(ix, iy, ix+wi, iy+maxY, paint);
				paint.setColor(Color.BLACK);
			}
			ix += wi;
			ic++;
		}
	}
	}

/**
 * The block always spans maxPartWidth / zoomLevel days from firstDate, whatever the task dates:
 * 102 days at zoom 20, 256 at zoom 8. It also writes the cFirstDate field and zoom back to the
 * project.
 */
public void calcDates(Date firstDate){
	// A zero zoom is reloaded from the project before the division below.
	if(zoomLevel==0)
		zoomLevel=pr.getZoomLevel();

	// wRow tiene las columnas por fila en función del tamaño del bloque
	int wRow = maxPartWidth / zoomLevel;

	numDays = wRow;

	cLastDate=DateUtil.dateAddDays(firstDate, numDays);

	pr.setStartDate(cFirstDate);
	pr.setZoomLevel(zoomLevel);
}

	
	private void txtWithBorder(DrawSettings ds, Canvas canvas){
		txtWithBorder(ds.getX(), ds.getY(), ds.getW(), ds.getH(), ds.getBgColor(), ds.getTxtColor(), ds.getLineColor(), ds.getTextSize(), ds.getMgx(), ds.getMgy(), ds.getText(), ds.getComplete(),ds.isOut(), ds.isResize(), ds.isRounded(), canvas);
	}
	
/**
 * Fills the rectangle with a vertical gradient from bgColor at alpha 100 to full bgColor over the
 * top half. CLAMP keeps the lower half solid. It then strokes the outline in lineColor, rounded
 * with radius margin when asked.
 */
private void txtWithBorder(int x, int y, int w,
		int h, int bgColor, int txtColor, int lineColor, int textSize, int mgx,
		int mgy, String text, int perC, boolean out, boolean resize, boolean rounded, Canvas canvas) {

	paint.setTextSize(textSize);
	paint.setAntiAlias(true);

	Rect r = new Rect(x, y, x + w, y + h);
	new Rect(x+mgx, y, x+w-mgx, y + h);

	int mR,mG,mB;

	mR=Color.red(bgColor);
	mG=Color.green(bgColor);
	mB=Color.blue(bgColor);

	int a=100;
	int cc=Color.argb(a, mR, mG, mB);

	int c = bgColor;

	paint.setColor(c);
	paint.setShader(new LinearGradient(w/2+x, y, w/2+x,h/2+y, cc, c, Shader.TileMode.CLAMP));
	paint.setStyle(Paint.Style.FILL);
	if(rounded)
	{
		RectF rF=new RectF(r);
		canvas.drawRoundRect(rF, margin,margin, paint);
	}
	else
		canvas.drawRect(r, paint);

	paint.setShader(null);
	paint.setColor(lineColor);
	paint.setStyle(Paint.Style.STROKE);
	if(rounded)
	{
		RectF rF=new RectF(r);
		canvas.drawRoundRect(rF, margin,margin, paint);
	}
	else
		canvas.drawRect(r, paint);
	// barra de porcentaje completado
	if (perC > 0) {
		// Progress bar over the middle half of the height. With w 200 and 40% it is 80 px long.
		int len=w*perC/100;
		Rect rs=new Rect(x, y+(h/4), x+len, (y+h/4*3));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		canvas.drawRect(rs, paint);

		paint.setStyle(Paint.Style.STROKE);
	}
}



/**
 * Subtracts darkenBy from each channel with a floor of 0 and forces full opacity. 0x997777ff with
 * 32 gives rgb(0x57, 0x57, 0xdf).
 */
private int darkenColor(int c, int darkenBy) {
	int cR=Color.red(c);
	int cG=Color.green(c);
	int cB=Color.blue(c);
	int cA=Color.alpha(c);

	if(cR>darkenBy)
		cR-=darkenBy;
	else
		cR=0;
	if(cG>darkenBy)
		cG-=darkenBy;
	else
		cG=0;
	if(cB>darkenBy)
		cB-=darkenBy;
	else
		cB=0;

	return Color.argb(255, cR,cG,cB);
}



/**
 * Draws a summary bar with a downward notch at each end, each 2 * dps wide. When cutStart is set
 * the left end is square, because the bar was clipped at the window edge. The label is drawn to
 * the right of the bar.
 */
private void drawGroup(int x, int y, int w, int h, int bgColor, int textSize, int mgx,
		int mgy, String text, boolean cutStart, Canvas canvas) {
	int sdk=8; // *Dp so will be equal on every mobile
	int dps=(int) (density*sdk);
	// dps is made even. At density 1.375 the 11 px result becomes 12.
	if(dps%2!=0)
		dps+=1;
	paint.setTextSize(textSize);

	paint.setAntiAlias(true);
	paint.setColor(bgColor);
	paint.setStyle(Paint.Style.FILL);

	Path p=new Path();
	p.moveTo(x, y);
	p.rLineTo(w, 0);
	p.rLineTo(0, h);
	p.rLineTo(0-dps, dps);
	p.rLineTo(0-dps, 0-dps);
	p.rLineTo(0-(w-(4*dps)), 0);
	if(cutStart){

		p.rLineTo(0-dps, 0);
		p.rLineTo(0, 0-h);
	}else{
		p.rLineTo(0-dps, dps);
		p.rLineTo(0-dps, 0-dps);
		p.rLineTo(0, 0-h);
	}
	paint.setShader(new LinearGradient(w/2+x, y, w/2+x, y+h, Color.BLACK, Color.GRAY, Shader.TileMode.MIRROR));
	canvas.drawPath(p, paint);
	paint.setShader(null);

	int ms=mgx+(2*margin);
	paint.setAlpha(255);
	paint.setColor(0xff000000);
	paint.setStyle(Paint.Style.FILL_AND_STROKE);
	canvas.drawText(text,  x+w+ms, y+textSize+mgy, paint);
}


/**
 * Draws only when canMoveStart is set. The handle is decoded from resources on every call, and a
 * milestone gets the middle handle.
 */
private void drawSliderLeft(int x, int y, boolean mile, Canvas canvas){

	if(canMoveStart){

	Resources res = ctx.getResources();
	Bitmap bitmap;
	if(mile){
		bitmap = BitmapFactory.decodeResource(res, R.drawable.text_select_handle_middle);
	}else{
		bitmap = BitmapFactory.decodeResource(res, R.drawable.text_select_handle_left);
	}

	bitmap.prepareToDraw();

	canvas.drawBitmap(bitmap, x-(35*density), txtSize+y-(3*density), paint);
	}
}



/**
 * Draws only when canMoveEnd is set. The handle sits 12 dp left of x and just below the bar text.
 */
private void drawSliderRight(int x, int y, Canvas canvas){

	if(canMoveEnd){
		Resources res = ctx.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.text_select_handle_right);

	bitmap.prepareToDraw();

	canvas.drawBitmap(bitmap, x-(12*density), txtSize+y-(3*density), paint);
	}
}

/**
 * The pin bitmap is drawn above the point. With forceLine, a 3 dp blue line also runs from the
 * drag start (resizingStartX/Y) to the point, and the stroke width is reset to 0 afterwards.
 */
private void drawConnectorEnd(int x, int y, boolean forceLine, Canvas canvas){
	paint.setAntiAlias(true);

	Resources res = ctx.getResources();
	Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.pin_right);

	bitmap.prepareToDraw();

	canvas.drawBitmap(bitmap, x-(12*density), y-(53*density), paint);

	if(forceLine){
		paint.setColor(Color.argb(255, 0, 0, 255));
		paint.setStyle(Paint.Style.STROKE);

		// converting dp to px
		paint.setStrokeWidth(3*density);
		canvas.drawLine(resizingStartX, resizingStartY, x, y-(3*density), paint);
		paint.setStrokeWidth(0);
	}
}

private void drawConnectorStart(int x, int y, boolean forceLine, Canvas bufferCanvas){
	paint.setAntiAlias(true);
	Resources res = ctx.getResources();
	Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.pin_left);

	bitmap.prepareToDraw();

	bufferCanvas.drawBitmap(bitmap, x-(35*density), y-(53*density), paint);

	if(forceLine){
		paint.setColor(Color.argb(255, 0, 0, 255));
		paint.setStyle(Paint.Style.STROKE);

		// converting dp to px
		paint.setStrokeWidth(3*density);
		bufferCanvas.drawLine(resizingStartX, resizingStartY, x, y-(3*density), paint);
		paint.setStrokeWidth(0);
	}
}


/**
 * Draws on the view canvas, so both offsetX and offsetY are added. The row comes from the index into the
 * full list. When the bar starts left of the view, this.width is overwritten with the visible end,
 * which later sets the btnTasks width.
 */
private void paintTask(int index, int cursorX, int cursorY, Canvas canvas){
	this.index=index;
	Task t= this.tasks.get(index);

	// The row is found relative to firstTask and shifted by offsetY, because this draws on the
	// view canvas rather than the bitmap.
	int rowTop=y+getRowHeight()*(index-firstTask);
	rowTop+=offsetY;
	x=0;
	int mgy=listY;

	btnTasks[index]=new Rect(x, rowTop+mgy+1, x+this.width, rowTop+mgy+txtSize+dblMargin-1);

	Date sdateF=DateUtil.stringToDate(t.getStart());
	Date edateF=DateUtil.stringToDate(t.getEnd());

	int wt=DateUtil.daysBetween(cFirstDate, sdateF)-1;
	wt*=zoomLevel;
	// The bar start moves into view coordinates so it can be compared with cursorX.
	wt+=offsetX;
	int startXP=wt;

	int wc=DateUtil.daysBetween(sdateF, edateF);
	wc*=zoomLevel;
	int endXP=wt+wc;

	// Only bars whose right end is on screen get a pin.
	if (endXP > 0) {
		if(wt<=0){
			wt=0;
			width=endXP;
		}
		if(!edateF.before(cFirstDate)){
			if(t.isMeeting()){
				drawMileStoneSelected(wt, rowTop+mgy+margin/2, txtSize, txtSize+margin, cursorX, canvas);
			}else if(t.hasChildren()){
				connectedToStart=false;
				connectedToEnd=false;
			}else{
				// Captura cercanía al final
				int dEnd=Math.abs(cursorX-endXP);
				// Captura cercanía al comienzo
				int dStart=Math.abs(cursorX-startXP);
				// Capturar la menor
				int minD=Math.min(dStart, dEnd);
				// Asignar para no pintar
				if(minD>80*density){
					connectedToStart=false;
					connectedToEnd=false;
				}
				// Otherwise the connector goes on the nearer end of the bar and sets the matching
				// connected flag.
				else if(dEnd<dStart){
					// Si más cerca del final que del principio ...
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					paint.setAntiAlias(true);
					paint.setColor(0xccff6666);
					int cf=0xccff6666;
					paint.setShader(new LinearGradient(txtSize+endXP, rowTop+mgy, txtSize+endXP, rowTop+mgy+margin+txtSize, Color.RED, cf, Shader.TileMode.MIRROR));
					canvas.drawCircle(txtSize+endXP, rowTop+mgy+margin+txtSize/3, txtSize, paint);
					paint.setShader(null);

					connectedToStart=false;
					connectedToEnd=true;
				}else{
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					paint.setAntiAlias(true);
					paint.setColor(0xccff6666);
					int cf=0xccff6666;
					paint.setShader(new LinearGradient(txtSize+wt, rowTop+mgy, txtSize+wt, rowTop+mgy+margin+txtSize, Color.RED, cf, Shader.TileMode.MIRROR));
					canvas.drawCircle(wt-txtSize, rowTop+mgy+margin+txtSize/3, txtSize, paint);
					paint.setShader(null);

					connectedToStart=true;
					connectedToEnd=false;
				}
			}
		}
	}
}


/**
 * Rebuilds habiles for the window from cFirstDate to cLastDate and returns today's column, or -1
 * if today is outside. It stops once zoomLevel * column passes maxPartWidth. The project's default
 * calendar decides working days when present; otherwise Saturday and Sunday are non-working.
 */
private int fillHabiles(){
	habiles.clear();
	int tod=-1;
	Date today=new Date();
	int tty=today.getYear();
	int ttm=today.getMonth();
	int ttd=today.getDate();

	int ic=0;
	for(Date day=cFirstDate; day.before(cLastDate); day=DateUtil.dateAddDays(day, 1)){
		if(day.getYear()==tty && day.getMonth()==ttm && day.getDate()==ttd)
			tod=ic;
		if(zoomLevel*ic>maxPartWidth)
			break;
		if(pr.getDefaultCalendar()!=null)
			habiles.add(ic, Boolean.valueOf(pr.getDefaultCalendar().isHabile(day, pr.isCountWeekends())));
		else if(day.getDay()!=6 && day.getDay()!=0)
			habiles.add(ic, Boolean.valueOf(true));
		else
			habiles.add(ic, Boolean.valueOf(false));
		ic++;
	}
	return tod;
}


/**
 * Adds entries for a given range without clearing habiles first, inserting at indices counted from
 * 0.
 */
private void fillHabiles(Date fromDate, Date toDate){
	Date day=fromDate;
	for(int ic=0; day.before(toDate) && zoomLevel*ic<=maxPartWidth; ic++, day=DateUtil.dateAddDays(day, 1)){
		if(pr.getDefaultCalendar()!=null)
			habiles.add(ic, Boolean.valueOf(pr.getDefaultCalendar().isHabile(day, pr.isCountWeekends())));
		else if(day.getDay()!=6 && day.getDay()!=0)
			habiles.add(ic, Boolean.valueOf(true));
		else
			habiles.add(ic, Boolean.valueOf(false));
	}
}


public int myGetWidth() {
	return listWidth + ganttWidth;
}

public int myGetHeight() {
	return listHeight+listY;
}


public int getZoomLevel() {
	return zoomLevel;
}

public void setZoomLevel(int zoomD) {
	this.zoomLevel=zoomD;
}


public void setListWidth(int width) {
	this.listWidth=width;
}

public int getListWidth(){
	return listWidth;
}

public int getOffsetX() {
	return offsetX;
}


/**
 * No limits are applied. onDraw reads offsetX > 0 as a gap on the left and starts the previous
 * block.
 */
public void setOffsetX(int offsetX) {
	this.offsetX = offsetX;
}


public int getOffsetY() {
	return offsetY;
}


public void setOffsetY(int offsetY) {
	this.offsetY = offsetY;
}


public int getTotalWidth(){
	return this.ganttWidth;
}


public Scroller getScroller() {
	return scroller;
}


public void setScroller(Scroller scroller) {
	this.scroller = scroller;
}


public int getMAXZOOM() {
	return MAXZOOM;
}

public int getMINZOOM(){
	return this.MINZOOM;
}

public boolean isUpdateZoom() {
	return updateZoom;
}

public void setUpdateZoom(boolean updateZoom) {
	this.updateZoom = updateZoom;
}

public boolean isRepaint() {
	return repaint;
}


public void setRepaint(boolean repaint) {
	this.repaint = repaint;
}

public boolean isSelectted() {
	return selected;
}


public boolean isResizingStart() {
	return resizingStart;
}

public void setResizingStart(boolean resizingStart) {
	this.resizingStart = resizingStart;
}

public boolean isResizingEnd() {
	return resizingEnd;
}

public boolean isConnectingStart() {
	return connectingStart;
}

public void setConnectingStart(boolean connectingStart) {
	this.connectingStart = connectingStart;
}

public void setResizingEnd(boolean resizingEnd) {
	this.resizingEnd = resizingEnd;
}

public boolean isConnectingEnd() {
	return connectingEnd;
}

public void setConnectingEnd(boolean connectingEnd) {
	this.connectingEnd = connectingEnd;
}


public int getResizingStartX() {
	return resizingStartX;
}


public void setResizingStartX(int resizingStartX) {
	this.resizingStartX = resizingStartX;
}


public int getResizingStartY() {
	return resizingStartY;
}


public void setResizingStartY(int resizingStartY) {
	this.resizingStartY = resizingStartY;
}


public int getResizingStartTask() {
	return resizingStartTask;
}


public void setResizingStartTask(int resizingStartTask) {
	this.resizingStartTask = resizingStartTask;
}


public int getResizingEndX() {
	return resizingEndX;
}


public void setResizingEndX(int resizingEndX) {
	this.resizingEndX = resizingEndX;
}


public int getResizingEndY() {
	return resizingEndY;
}


public void setResizingEndY(int resizingEndY) {
	this.resizingEndY = resizingEndY;
}



public Bitmap getBufferBitmap() {
	return bufferBitmap;
}


/**
 * Stores the flag only; onDraw reads it to decide whether to draw the handles.
 */
@Override
public void setSelected(boolean selected) {
	this.selected=selected;
}

public boolean isCanMoveStart() {
	return canMoveStart;
}

public void setCanMoveStart(boolean canMoveStart) {
	this.canMoveStart = canMoveStart;
}

public boolean isCanMoveEnd() {
	return canMoveEnd;
}

public void setCanMoveEnd(boolean canMoveEnd) {
	this.canMoveEnd = canMoveEnd;
}

public int getDaysMoved() {
	return daysMoved;
}

public void setDaysMoved(int daysMoved) {
	this.daysMoved = daysMoved;
}

public boolean isConnectedToStart() {
	return connectedToStart;
}

public void setConnectedToStart(boolean connectedToStart) {
	this.connectedToStart = connectedToStart;
}

public boolean isConnectedToEnd() {
	return connectedToEnd;
}

public void setConnectedToEnd(boolean connectedToEnd) {
	this.connectedToEnd = connectedToEnd;
}


public Date getFirstDateInBlock() {
	return firstDateInBlock;
}


/**
 * Copies the time into the existing Date, so a Date obtained earlier from getFirstDateInBlock sees
 * the change.
 */
public void setFirstDateInBlock(Date firstDateInParts) {
	if(this.firstDateInBlock==null)
		this.firstDateInBlock=new Date();
	this.firstDateInBlock.setTime(firstDateInParts.getTime());
}


public Date getLastDateInBlock() {
	return lastDateInBlock;
}


public void setLastDateInBlock(Date lastDateInParts) {
	if(this.lastDateInBlock==null)
		this.lastDateInBlock=new Date();
	this.lastDateInBlock.setTime(lastDateInParts.getTime());
}
	
	/**
	 * txtSize plus margin on both sides: 26 + 32 = 58 px at density 2.
	 */
	private int getRowHeight(){
		int rowHeight = txtSize+dblMargin;
		return rowHeight;
	}


/**
 * Negative values are clamped to 0, because rows are indexed from firstTask.
 */
public void setFirstTask(int firstTask) {
	if(firstTask<0)
		this.firstTask = 0;
	else
		this.firstTask = firstTask;
}


/**
 * The value stays as given here; checkLastTask sets it and then makes it inclusive by
 * decrementing.
 */
public void setLastTask(int lastTask) {
	this.lastTask = lastTask;
}


public void setNumTasksAct(int numTasksAct) {
	this.numTasksAct = numTasksAct;
}

/**
 * Runs paintAll on its own thread, then sends a message with what 1 and an empty obj to handler.
 */
class doPaint extends Thread{
	 @Override
	 public void run(){
		 NewGanttDrawView.this.paintAll();
	
	 Message msg=new Message();
	 msg.what=1;
	 msg.obj="";
	 handler.sendMessage(msg);
	 }
}
}
