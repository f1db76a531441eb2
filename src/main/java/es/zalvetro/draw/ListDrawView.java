package es.zalvetro.draw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Scroller;

import es.zalvetro.model.Project;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

import java.util.List;

/**
 * Draw the list part of the gantt
 *
 */

public class ListDrawView extends View {

	private Project pr;
	private Bitmap bufferBitmap;
	List<Task> tasks;
	List<Union> connections;

	private Paint paint;
	private ShapeDrawable background;
	private int numTasks;
	private int firstTask;
	private int lastTask;
	private int listWidth;
	private int listHeight;
	private int totalWidth;
	private int totalHeight;
	private int ganttWidth;
	private int totalMaxWidth;
	private int minWidth;
	int listDuration;
	int listStart;
	int listEnd;
	int listPercent;
	int listCost;
	private int zoomLevel;
	private int margin;
	private int dblMargin;
	private int txtSize;
	private int listY;
	int index;
	Rect rectText;
	private int x, y;
	private int offsetX = 0, offsetY = 0;
	private boolean repaint;
	private Scroller scroller;
	private static final boolean RESIZE = true;
	private int numTasksAct;
	private int plusMinusSize;
	/**
	 * Maximum pixel height of the row buffer. Longer lists are drawn in parts starting at
	 * firstTask.
	 */
	public static final int maxPartHeight = 2048;
	float density;
	Context ctx;

	/**
	 * Standard view initialization. We only add the context for later use.
	 * @param context	Context (Activity) that create the view
	 * @param attrs		XML parameters
	 */
	public ListDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	/**
	 * Constructor for subclasses
	 * @param context	Context (Activity) that create the view
	 */
	public ListDrawView(Context context) {
		super(context);
	}

	/**
	 * Constructor for subclasses
	 * @param context	Context (Activity) that create the view
	 * @param attrs		XML parameters
	 * @param defStyle	Style
	 */
	public ListDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Calculate text sizes and load the first tasks
	 * @param context 		Context (Activity) that create the view
	 * @param project 		Project to draw
	 * @param width 		Gantt' Width available
	 * @param height 		Gantt' Height available
	 * @param density 		Screen density to resize elements
	 * @param startOffsetX 		Initial horizontal drawing offset
	 * @param startOffsetY 		Initial vertical drawing offset
	 * @param toExport 		Not used
	 */
	public void listDrawViewInit(Context context, Project project, int width,
			int height, float density, int startOffsetX, int startOffsetY, boolean toExport) {
		ctx = context;
		this.density = density;
		x = 0;
		y = 0;
		offsetX = startOffsetX;
		offsetY = startOffsetY;
		txtSize = 12;
		margin = 7;
		listY = 32;
		// Sizes scale with screen density. At density 1.5 the text is 19 px and the margin 12 px.
		txtSize = (int) (13 * density);
		margin = (int) (8 * density);
		listY = (int) (32 * density);
		dblMargin = margin * 2;

		plusMinusSize = getRowHeight();
		pr = project;
		zoomLevel = pr.getZoomLevel();
		paint = new Paint();
		paint.setTextSize(txtSize);
		rectText = new Rect();

		// The name column gets 40% of the width minus the expand column. Width 1000 with a 29 px
		// row gives 400 - 29 = 371 px, which also becomes the cap totalMaxWidth.
		listWidth = (int) (width * .40) - plusMinusSize;
		totalMaxWidth = listWidth;
		// Lower bound for the name column: 14% of the width, 140 px for width 1000.
		minWidth = (int) (width * .14f);

		// Measure the width of each fixed column
		paint.getTextBounds("Duration days", 0, 13, rectText);
		listDuration = rectText.width();
		paint.getTextBounds("99/99/9999", 0, 10, rectText);
		listStart = rectText.width();
		listEnd = rectText.width();
		paint.getTextBounds("100%", 0, 4, rectText);
		listPercent = rectText.width();
		paint.getTextBounds("0000.0", 0, 6, rectText);
		listCost = rectText.width();

		background = new ShapeDrawable(new RectShape());
		background.getPaint().setColor(Color.WHITE);
		tasks = pr.getTasks().getTaskList(false);
		numTasks = tasks.size();
		setFirstTask(0);

		checkLastTask();

		listHeight = getRowHeight() * (numTasksAct);
		int aux = 0;
		for (int i = firstTask; i <= lastTask; i++) {
			Task task = tasks.get(i);
			int level = task.getLevel();
			// Indentation is half the expand column per level plus 3 px. Level 2 with a 29 px
			// column gives 2*14 + 3 = 31 px.
			int plusMinusXaux = level * (plusMinusSize/2) + 3;
			// Widest task name including its indentation
			paint.getTextBounds(task.getName(), 0, task.getName().length(),
					rectText);
			if (rectText.width() + plusMinusXaux > aux) {
				aux = rectText.width() + plusMinusXaux;
			}
		}
		// Only the rows in the current part are measured.
		listWidth = Math.min(listWidth, aux);

		listWidth = Math.max(listWidth, minWidth);

		totalWidth = plusMinusSize + listWidth + listDuration + listStart
				+ listEnd + listPercent + listCost;
		
		// To avoid problems with onDraw()
		if (listHeight == 0)
			listHeight = 1;
		background.setBounds(0, 0, totalWidth, listHeight);

		// paintAll depends on the tasks, row range and totalWidth computed above, so it must stay
		// last.
		paintAll();
	}

	/**
	 * Main Android paint event
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			// If there is parts to paint because of scroller movement
			if (scroller.computeScrollOffset()) {
				// While the scroller is animating, its position becomes the bitmap offset and
				// invalidate() keeps frames coming. setScroller must have been called before the
				// first draw, since the scroller is used unconditionally.
				setOffsetY(scroller.getCurrY());
				setOffsetX(scroller.getCurrX());
				invalidate();
			}
			// Paint only what is necessary, or again while a failed allocation left no buffer
			if (repaint || bufferBitmap == null) {
				// The task list is reloaded so project changes show up, and row range and heights
				// are recomputed from it before painting.
				tasks = pr.getTasks().getTaskList(false);
				numTasks = tasks.size();
				checkLastTask();

				background = null;
				System.gc();
				background = new ShapeDrawable(new RectShape());
				background.getPaint().setColor(Color.WHITE);

				listHeight = getRowHeight() * (numTasksAct);

				// To avoid problems with onDraw()
				if (listHeight == 0)
					listHeight = 1;
				background.setBounds(0, 0, totalWidth, listHeight);

				int aux = 0;
				paint = new Paint();
				paint.setTextSize(txtSize);
				rectText = new Rect();
				for (int i = firstTask; i <= lastTask; i++) {
					Task task = tasks.get(i);
					int level = task.getLevel();
					int plusMinusXaux = level * (plusMinusSize/2) + 3;
					paint.getTextBounds(task.getName(), 0, task.getName()
							.length(), rectText);
					if (rectText.width() + plusMinusXaux > aux) {
						aux = rectText.width() + plusMinusXaux;
					}
				}
				// Unlike the init step, the cap here is totalMaxWidth, so the name column can grow
				// again after shrinking.
				listWidth = Math.min(totalMaxWidth, aux);

				listWidth = Math.max(listWidth, minWidth);

				totalWidth = plusMinusSize + listWidth + listDuration
						+ listStart + listEnd + listPercent + listCost;

				paintAll();

				// Cleared only after a complete repaint. If painting throws OutOfMemoryError the
				// flag stays set and the next draw tries again; so it does while paintAll could
				// not allocate the buffer and left it null.
				repaint = false;
			}
			if (bufferBitmap != null)
				canvas.drawBitmap(bufferBitmap, offsetX, offsetY, null);
		} catch (OutOfMemoryError e) {
			// On running out of memory the zoom level drops by 3 but stays at least 1, so zoom 2
			// becomes 1.
			int zl = pr.getZoomLevel();
			zl -= 3;
			if (zl <= 0) {
				zl = 1;
			}
			pr.setZoomLevel(zl);
		}
	}

	/**
	 * Check the last task showed when showing all the tasks exceeds the
	 * Height capacity.
	 */
	private void checkLastTask() {
		// We check for the last task to draw (lastTask). We can draw a
		// maximum of maxPartHeight pixels at the same time
		int height = getRowHeight();
		// Only rows from firstTask on are counted against maxPartHeight. At density 1 a row is 13
		// + 2*8 = 29 px, so 100 tasks need 2900 px and only 2048 / 29 = 70 rows are taken.
		if (((numTasks - firstTask) * height) > maxPartHeight) {
			int numTasksMax =  maxPartHeight / height;
			setLastTask(firstTask + numTasksMax );
		} else {
			setLastTask(numTasks);
		}
		// lastTask is set one past the final row above, so it becomes inclusive here. With no
		// tasks it ends at -1, and every loop over firstTask..lastTask draws nothing.
		lastTask--;

		// The number of rows actually buffered, which can be smaller than numTasks.
		numTasksAct = lastTask - firstTask + 1;
	}

	/**
	 * Paint the list of tasks into the buffer bitmap
	 */
	protected void paintAll() {

		// The buffer is at least the view's height, so its white background fills the visible area
		// even with few rows.
		totalHeight = getRowHeight() * numTasksAct;

		if (totalHeight < getHeight())
			totalHeight = getHeight();

		// To avoid problems with onDraw()
		if (totalHeight == 0)
			totalHeight = 1;

		background = null;
		System.gc();
		background = new ShapeDrawable(new RectShape());
		background.getPaint().setColor(Color.WHITE);
		background.setBounds(0, y, totalWidth, totalHeight);

		try {
			// RGB_565 uses 2 bytes per pixel, so 500 x 2048 px is about 2 MB.
			bufferBitmap = Bitmap.createBitmap(totalWidth, totalHeight,
					Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			// On allocation failure the zoom level drops by 2 and is stored in the project, and no
			// rows are painted in this pass.
			zoomLevel -= 2;
			if (bufferBitmap != null) {
				bufferBitmap.recycle();
				bufferBitmap = null;
				System.gc();
			}
			pr.setZoomLevel(zoomLevel);
			return;
		}

		Canvas bufferCanvas = new Canvas(bufferBitmap);
		background.draw(bufferCanvas);
		background = null;
		System.gc();

		// Requires ctx, which only the two-argument constructor and listDrawViewInit set.
		Resources ctxRes = ctx.getResources();
		// Print all the tasks
		for (int i = firstTask; i <= lastTask; i++) {
			index = i;
			Task task = tasks.get(index);
			boolean first = (index == 0) ? true : false;
			boolean last = (numTasks == (index + 1)) ? true : false;
			int colorBack = Color.argb(255, 240, 240, 240);
			int colorTxt = Color.BLACK;
			// Even rows are white, odd ones light gray.
			if (index % 2 == 0) {
				colorBack = Color.argb(255, 255, 255, 255);
			} 
			// Rows are placed relative to firstTask, so the buffer's top row is the first task of
			// the current part.
			int yAux = y + getRowHeight() * (index-firstTask);
			String values = task.getName();
			// Normalize no-filled fields
			if (values == null)
				values = "";

			x = plusMinusSize;
			//Show + or -
			if (!task.isSelected()) { //To avoid overlapping
				if (task.hasChildren()) {
					drawPlus(yAux, txtSize, !task.isExpand(), true, first, last, bufferCanvas);
				} else {
					drawPlus(yAux, txtSize, false, false, first, last, bufferCanvas);
				}
			}
			//Draw list line
			int	xAux = task.getLevel()*(plusMinusSize/2) + 3;
			// Only the name cell uses the level indentation as its left text margin; the other
			// cells use 5 px.
			txtWithBorder(x, yAux, listWidth, getRowHeight(), colorBack, colorTxt,
					txtSize, xAux, margin, values, RESIZE, false, bufferCanvas);
			txtWithBorder(plusMinusSize + listWidth, yAux, listDuration, getRowHeight(), colorBack,
					colorTxt, txtSize, 5, margin, task.getDuration()+ " d.", RESIZE, false, bufferCanvas);
			txtWithBorder(plusMinusSize + listWidth + listDuration, yAux, listStart, getRowHeight(), colorBack,
					colorTxt, txtSize, 5, margin, DateUtil.getDateToShow(task.getStart()), RESIZE, false, bufferCanvas);
			txtWithBorder(plusMinusSize + listWidth+ listDuration+ listStart, yAux, listEnd, getRowHeight(), colorBack,
					colorTxt, txtSize, 5, margin,	DateUtil.getDateToShow(task.getEnd()), RESIZE, false, bufferCanvas);
			txtWithBorder(plusMinusSize + listWidth + listDuration + listStart + listEnd, yAux, listPercent, getRowHeight(), colorBack,
					colorTxt, txtSize, 5, margin, task.getComplete()+"%", RESIZE, false, bufferCanvas);
			// Cost is the only right-aligned column.
			txtWithBorder(plusMinusSize + listWidth + listDuration + listStart + listEnd + listPercent, yAux, listCost, getRowHeight(), colorBack,
					colorTxt, txtSize, 5, margin, task.getCost(pr)+"", RESIZE, true, bufferCanvas);
			//Complete heading with postit
			if (task.getNotes().size() > 0) {
				// Logic load image to memory
				Bitmap mbp = BitmapFactory.decodeResource(ctxRes, R.drawable.postit);
				Log.d("density", "w:" + mbp.getWidth() + "-h:"+ mbp.getHeight()+"-"+ mbp.getDensity()+"-"+density);
				// The note icon is scaled by density and drawn 5 px into the name cell at the
				// row's top.
				Bitmap mbpScaled = Bitmap.createScaledBitmap(mbp, (int) (mbp.getWidth() * density), (int) (mbp.getHeight() * density), false);
				
				bufferCanvas.drawBitmap(mbpScaled, 5, yAux, null);

			}
			// Mark selection
			if (task.isSelected()) {
				Rect r = new Rect(0, yAux, totalWidth, yAux + getRowHeight());
				Paint p = new Paint();
				p.setColor(Color.argb(64, 0, 0, 255));
				p.setStyle(Paint.Style.FILL);
				bufferCanvas.drawRect(r, p);

				// Draw the action icons for the selected task
				Resources res = ctx.getResources();
				p.setColor(Color.argb(255,0,0,0));
				Bitmap bp = BitmapFactory.decodeResource(res, R.drawable.taskedit);
				bp.prepareToDraw();
				// Action icons sit margin px above the row, 36 px apart scaled by density: edit,
				// check, then left, up, down and right arrows.
				bufferCanvas.drawBitmap(bp, 0, yAux - margin, p);

				bp = BitmapFactory.decodeResource(res, R.drawable.btn_check);
				bp.prepareToDraw();
				bufferCanvas.drawBitmap(bp, 36 * density, yAux - margin, p);

				Task parent=null;
				boolean firstInLevel = false;
				// Root tasks are checked in the project's top-level list and children in their
				// parent's child list, to find the first and last sibling.
				if (task.getParentId() >= 0 ) parent = pr.getTasks().getTaskById(task.getParentId());
				if (parent == null) {
					if (pr.getTasks().get_tasks().indexOf(task) == 0) firstInLevel = true;
				} else {
					if (parent.getChildren().indexOf(task) == 0) firstInLevel = true;
				}

				boolean lastInLevel = false;
				if (parent == null) {
					if (pr.getTasks().get_tasks().indexOf(task) == pr.getTasks().get_tasks().size()-1) lastInLevel = true;
				} else {
					if (parent.getChildren().indexOf(task) == parent.getChildren().size()-1) lastInLevel = true;
				}

				if (task.getParentId() > -1) {
					bp = BitmapFactory.decodeResource(res, R.drawable.arrowleft);
					bp.prepareToDraw();
					bufferCanvas.drawBitmap(bp, 72 * density, yAux - margin, p);
				}
				// The up arrow is hidden for the first sibling and the down arrow for the last.
				// The right arrow follows the up arrow's rule.
				if (!firstInLevel) {
					bp = BitmapFactory.decodeResource(res, R.drawable.arrowup);
					bp.prepareToDraw();
					bufferCanvas.drawBitmap(bp, 108 * density, yAux - margin, p);
				}

				if (!lastInLevel) {
					bp = BitmapFactory.decodeResource(res, R.drawable.arrowdown);
					bp.prepareToDraw();
					bufferCanvas.drawBitmap(bp, 144 * density, yAux - margin, p);
				}

				if (!firstInLevel) {
					bp = BitmapFactory.decodeResource(res, R.drawable.arrowright);
					bp.prepareToDraw();
					bufferCanvas.drawBitmap(bp, 180 * density, yAux - margin, p);
				}
			}
		}
	}

	/**
	 * Draw text with a surrounding border
	 * @param xAux
	 * @param yAux
	 * @param widthAux
	 * @param heightAux
	 * @param colorBack
	 * @param colorTxt
	 * @param txtSize
	 * @param marginx
	 * @param marginy
	 * @param text
	 * @param resize
	 * @param textUp
	 * @param canvas
	 */
	private void txtWithBorder(int xAux, int yAux, int widthAux, int heightAux,
			int colorBack, int colorTxt, int txtSize, int marginx, int marginy,
			String text, boolean resize, boolean textUp, Canvas canvas) {

		// The baseline sits txtSize + marginy below the top, so a row of txtSize + 2*margin leaves
		// one margin under it.
		int yCalc = yAux + txtSize + marginy;
		// Changes the shared paint's size, colour, style and alignment; later drawing must set
		// what it needs.
		paint.setTextSize(txtSize);
		paint.setAntiAlias(true);
		// rectAux is the cell minus the left text margin, the width the text must fit into.
		Rect rect = new Rect(xAux, yAux, xAux + widthAux, yAux + heightAux);
		Rect rectAux = new Rect(xAux + marginx, yAux, xAux + widthAux, yAux
				+ heightAux);
		paint.setColor(colorBack);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
		paint.setAlpha(255);
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, paint);
		// Adjust text size to available width
		Rect rectText = new Rect();
		boolean encontrado = false;
		int length = text.length();
		if (length > 0) {

			if (resize) {
				// Shrinks the font one step at a time down to 9. If 9 is still too wide the loop
				// ends with the paint at size 9, and the text is truncated below.
				while (!encontrado && (txtSize >= 9)) {
					paint.setTextSize(txtSize);
					paint.getTextBounds(text, 0, length, rectText);
					if (rectText.width() <= rectAux.width()) {
						encontrado = true;
					} else {
						txtSize--;
					}
				}
			}

			// Put maximum length in accord to available width
			while (!encontrado && (length > 0)) {
				// Characters are cut from the end until the text fits. If none fit, length reaches
				// 0 and an empty string is drawn.
				paint.getTextBounds(text, 0, length, rectText);
				if (rectText.width() <= rectAux.width()) {
					encontrado = true;
				} else {
					length--;
				}
			}
			
			if (textUp) {
				paint.setTextAlign(Paint.Align.RIGHT);
				// The two marginx terms cancel, leaving the rectAux width. A 40 px cell with
				// marginx 5 puts the end of right-aligned text at xAux + 35, 5 px from the right
				// edge.
				marginx = rectAux.width() - marginx + marginx;
			} else {
				paint.setTextAlign(Paint.Align.LEFT);		
			}
			paint.setColor(colorTxt);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawText(text.substring(0, length), xAux + marginx, yCalc, paint);
		}

	}

	/**
	 * Draw an empty box with + or - sign
	 * @param yAux
	 * @param txtSize
	 * @param plus		true to draw "+", false to draw "-"
	 * @param show		whether the box and sign are drawn
	 * @param first
	 * @param last
	 * @param canvas
	 */
	protected void drawPlus(int yAux, int txtSize, boolean plus,
			boolean show, boolean first, boolean last, Canvas canvas) {

		// Draw the tree connector lines and the expand box
		int strokeWidth = 3;
		Paint paint = new Paint();
		paint.setTextSize(txtSize);

		// rh is half the column and the box spans its middle half. With a 29 px column, rh = 14
		// and the box runs from 7 to 21.
		int rh = plusMinusSize / 2;
		int xaux = plusMinusSize/4;

		Rect r2 = new Rect(0, yAux, plusMinusSize, yAux + plusMinusSize);
		Rect r = new Rect(xaux, yAux + xaux, xaux + rh, yAux + xaux + rh);
		paint.setAlpha(255);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);

		//Broken Line
		PathEffect pe = new DashPathEffect(new float[] { 1, 2 }, 0);
		paint.setPathEffect(pe);
		Path p = new Path();
		// Dashed tree connector. A lone task gets a stub from the centre to the right. The first
		// row runs from the right edge to the centre and down. The last comes down from the top to
		// the centre and right. Middle rows run full height and branch right at the centre.
		if (first && last) {
			p.moveTo(rh, yAux+rh);
			p.rLineTo(rh, 0);
		} else if (first) {
			p.moveTo(rh+rh, yAux+rh);
			p.rLineTo(0-rh, 0);
			p.rLineTo(0, rh);
		} else if (last) {
				p.moveTo(rh, yAux);
				p.rLineTo(0, rh);
				p.rLineTo(rh, 0);
		} else {
			p.moveTo(rh, yAux);
			p.rLineTo(0, plusMinusSize);
			p.rLineTo(0, 0-rh);
			p.rLineTo(rh, 0);			
		}

		canvas.drawPath(p, paint);

		//Remove dash line and continue
		paint.setPathEffect(null);

		if (show) {
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(strokeWidth);
			paint.setTextAlign(Paint.Align.LEFT);
			// The white fill hides the connector under the box before the black outline is drawn.
			canvas.drawRect(r, paint);
			paint.setAlpha(255);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(r, paint);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			String key = "+";
			int marginCenterx = plusMinusSize/8;
			int marginCentery = marginCenterx;
			if (!plus) {
				key = "-";
				marginCenterx = plusMinusSize/6;
				marginCentery = marginCenterx;
			}
			canvas.drawText(key, (xaux + marginCenterx),
					(yAux + rh + marginCentery), paint);
		}
		paint.setStrokeWidth(0);
	}

	/**
	 * Get the height for rows
	 * @return Row Height
	 */
	public int getRowHeight() {
		// At density 2 this is 26 + 32 = 58 px. The same value sizes the expand column.
		return txtSize + dblMargin;
	}

	/**
	 * Get the total width
	 * @return Total Width
	 */
	public int myGetWidth() {
		return listWidth + ganttWidth;
	}

	/**
	 * Get the total height
	 * @return Total Height
	 */
	public int myGetHeight() {
		// Includes the listY header height above the rows.
		return listHeight+listY;
	}

	/**
	 * Get the zoom level
	 * @return Zoom level
	 */
	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * Set the zoom level
	 * @param zoomLevel zoom value
	 */
	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

  /**
   * Sets current listWidth
   *
   * @param width modified listWidth value
   */
  public void setListWidth(int width) {
	    this.listWidth = width;
  }


	/**
	 * Get the current listWidth
	 * @return listWidth value
	 */
	public int getListWidth() {
		return listWidth;
	}

	/**
	 * @return the offsetX
	 */
	public int getOffsetX() {
		return offsetX;
	}

	/**
	 * @param offsetX the offsetX to set
	 */
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	/**
	 * @return the offsetY
	 */
	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * @param offsetY the offsetY to set
	 */
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public int getMaxHeight() {
		// Height of all tasks, not only the buffered part held in listHeight.
		return getRowHeight() * numTasks;
	}



	/**
	 * @return the totalWidth
	 */
	public int getTotalWidth() {
		return totalWidth;
	}

	/**
	 * @return the totalHeight
	 */
	public int getTotalHeight() {
		return totalHeight;
	}

	/**
	 * @return the listY
	 */
	public int getListY() {
		return listY;
	}

	/**
	 * @return the scroller
	 */
	public Scroller getScroller() {
		return scroller;
	}

	/**
	 * @param scroller the scroller to set
	 */
	public void setScroller(Scroller scroller) {
		this.scroller = scroller;
	}

	/**
	 * @return the repaint
	 */
	public boolean isRepaint() {
		return repaint;
	}

	/**
	 * @param repaint the repaint to set
	 */
	public void setRepaint(boolean repaint) {
		this.repaint = repaint;
	}

	/**
	 * @return the bufferBitmap
	 */
	public Bitmap getBufferBitmap() {
		return bufferBitmap;
	}

	/**
	 * @return the firstTask
	 */
	public int getFirstTask() {
		return firstTask;
	}

	/**
	 * @param firstTask the firstTask to set
	 */
	public void setFirstTask(int firstTask) {
		if (firstTask<0)
			this.firstTask = 0;
		else
			this.firstTask = firstTask;
	}

	/**
	 * @return the lastTask
	 */
	public int getLastTask() {
		return lastTask;
	}

	/**
	 * @param lastTask the lastTask to set
	 */
	public void setLastTask(int lastTask) {
		this.lastTask = lastTask;
	}

	/**
	 * @return the numTasks
	 */
	public int getNumTasks() {
		return numTasks;
	}

	/**
	 * @param numTasks the numTasksAct to set
	 */
	public void setNumTasksAct(int numTasks) {
		this.numTasksAct = numTasks;
	}

}
