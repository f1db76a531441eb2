/*
 * Draws the date header of a Gantt chart, with a top row of months or weeks and a bottom row of
 * week numbers or days, chosen by whether zoomLevel (pixels per day) is at most MIDZOOM.
 * headGanttDrawViewInit sets density-scaled sizes and the first date, then paintAll works out the
 * block's date range and renders it through drawHeader and txtWithBorder. onDraw calls paintAll
 * again when the zoom level changes, a repaint is requested, the bitmap is missing, or scrolling
 * has exposed an edge of the block. Each block spans at most maxPartWidth pixels of days
 * (calcDates), and the zoom level is kept in step with the Project.
 */
package es.zalvetro.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import es.zalvetro.model.Project;
import es.zalvetro.util.DateUtil;

import java.util.Date;

/**
 * Draws a two-row timeline header into an off-screen bitmap and blits it at offset (offsetX, offsetY).
 */
public class HeadGanttDrawView extends View {
	
	
	private final static int TXT_SIZE=12;
	private static final boolean NORESIZE = false;
	private static final boolean RESIZE = true;
	private final static boolean TEXTIN = false;
	/**
	 * Widest block in pixels: calcDates fits maxPartWidth/zoomLevel days into a block, and
	 * partWidth, used by onDraw's edge tests, is capped at it.
	 */
	public static final int  maxPartWidth=2048;
	

	private int listHeight;
	private int listWidth;
	private int ganttWidth;
	private int ganttX;
	private int listY;
	private int margin;
	private int txtSize;
	private int zoomLevel;
	float density;
	int width;
	private Scroller scroller;
	
	private Project pr;
	private Bitmap bufferBitmap;
	private int partWidth;
	private Date cFirstDate,cLastDate;
	/**
	 * Scaled zoom, 24 times zoomLevel; while zooming or finishing a zoom, onDraw derives zoomLevel
	 * as zoom/24, so a zoom of 400 gives 16.
	 */
	private float zoom;
	ShapeDrawable background;

	private int numDays;

	/**
	 * Set by onDraw when scrolling exposes the right or left edge of the block; paintAll clears
	 * them after moving to the next or previous block.
	 */
	private boolean nextHorizontalBlock;
	private boolean prevHorizontalBlock;
	private boolean repaint;
	/**
	 * Dates bounding the current block; setFirstDateInBlock and setLastDateInBlock copy the time
	 * into the existing object instead of storing the caller's Date.
	 */
	private Date firstDateInBlock = new Date();
	private Date lastDateInBlock = new Date();

	/**
	 * While zooming is true, paintAll builds a range around the screen center; finishZoom set with
	 * zooming false makes onDraw repaint once more and clear it.
	 */
	private boolean zooming;
	private boolean finishZoom;
	Context ctx = null;
	/**
	 * MIDZOOM is the threshold at or below which drawHeader shows months over week numbers instead
	 * of weeks over days.
	 */
	private final int MAXZOOM=35;
	private final int MINZOOM=8;
	private final int MIDZOOM=16;
	int index;
	/**
	 * Position at which onDraw draws the bitmap; a negative offsetX shifts it left, bringing later
	 * dates into view.
	 */
	private int offsetX=0,offsetY=0;
	
	public HeadGanttDrawView(Context context,AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * Must run before the view draws, since onDraw and paintAll read pr. The range starts 4 days
	 * before the project's first date; with no tasks it covers those 4 days, otherwise calcDates
	 * sizes it to one block. w is the view width used for zoom centering, and xx and yy are the
	 * starting blit offsets.
	 */
	public void headGanttDrawViewInit(Context context, Project pr, int w, int h,float density, int xx, int yy, boolean onlyPrinting) {
		ctx = context;
		width = w;
		this.density = density;
		this.offsetX = xx;
		this.offsetY = yy;
		txtSize = TXT_SIZE;
		margin=7;
		listY=40;
		
		
		
		//Value of the font and margins adjusted to the density specific to the device
		txtSize=(int) (txtSize * density);
		margin=(int) (margin * density);
		listY=(int) (listY * density);
		
		this.pr = pr;
		this.zoomLevel = pr.getZoomLevel();
		// Keeps zoom at the 24:1 ratio that onDraw uses to read zoomLevel back during a zoom.
		this.zoom = zoomLevel * 24;
		
		cFirstDate = new Date();
		cFirstDate = pr.getFirstDate();
		int init = 4;
		cFirstDate = DateUtil.dateAddDays(cFirstDate,-init); 
		if (pr.getNumTasks() == 0) {
			cLastDate = new Date();
			numDays = init;
		}
		else calcDates(cFirstDate);
		

		// One zoomLevel of pixels per day; 128 days at zoom 16 gives 2048.
		ganttWidth = numDays * zoomLevel;
		ganttX=0;
		
		paintAll();

	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);	
		int gWidth = getWidth();
        
		// A new block is needed once the block's right edge, partWidth + offsetX, is inside the view,
		// or once offsetX > 0 has uncovered its left edge.
		nextHorizontalBlock = (partWidth + offsetX ) <= gWidth;
		prevHorizontalBlock = offsetX > 0;

		// Outside a zoom gesture the project's stored level applies; during or just after one, a
		// level from zoom/24 that differs from the project's triggers the repaint below, which
		// also stores it in pr.
		if (!zooming && !finishZoom) {
			zoomLevel = pr.getZoomLevel();
		}
		else zoomLevel = (int) (zoom / 24);

		if ((zoomLevel != pr.getZoomLevel()) || (repaint) || bufferBitmap == null) {
			if (repaint) repaint = false;
			pr.setZoomLevel(zoomLevel);
			paintAll();
		}
		// A second repaint once the gesture ends, so the final range is laid out by the
		// non-zooming branch of paintAll.
		if (!zooming  && finishZoom) {
			finishZoom = false;
			paintAll();
		}

		// The scroller must be set through setScroller before the first draw. A fling stops as
		// soon as a block edge is exposed so the block can be swapped; otherwise the offsets
		// follow the animation and invalidate schedules the next frame.
		if (scroller.computeScrollOffset()) {
			if (nextHorizontalBlock || prevHorizontalBlock) scroller.abortAnimation(); 
			else {
				offsetX = scroller.getCurrX();
				offsetY = scroller.getCurrY();
				invalidate();
			}
		}
	
		
		if (prevHorizontalBlock || nextHorizontalBlock) paintAll();

		if (bufferBitmap != null) canvas.drawBitmap(bufferBitmap,offsetX,offsetY,null);
		
	}

	/**
	 * Rebuilds the header for the current state: frees the old bitmap, works out the date range
	 * and ganttWidth, allocates a bitmap ganttWidth wide and listY tall, and draws both rows into
	 * it.
	 */
	protected void paintAll(){
		if (bufferBitmap != null) {
			bufferBitmap.recycle();
			bufferBitmap = null;
			System.gc();
		}
		Date fDate = new Date();
		Date lDate = new Date();
		int init = 4;

		if (zooming) {
			// xAux is the bitmap x at screen center. With offsetX -200, width 800 and zoom 20: 600/20
			// + 4 = 34 days. The range covers width/8 days and ends on that central date.
			int xAux = -offsetX+(width/2);
			offsetX = 0;
			int daysTo = xAux/zoomLevel+init;
			int daysVisible =  width / 8;
			Date centralDate = DateUtil.dateAddDays(this.cFirstDate, daysTo);
			Date firstDate = DateUtil.dateAddDays(centralDate, -daysVisible);
			Date lastDate = DateUtil.dateAddDays(firstDate, daysVisible);
			numDays = daysVisible;
			fDate.setTime(firstDate.getTime());
			lDate.setTime(lastDate.getTime());
			ganttWidth = numDays * zoomLevel;
		}
		else {
			// Outside zooming the range restarts at firstDateInBlock; with no tasks it spans the
			// view width in days plus 4, ending where the calendar's addHabileDays lands after
			// that many working days.
			cFirstDate = new Date();
			cFirstDate.setTime(firstDateInBlock.getTime());
			numDays = pr.getTasks().getTaskList(true).size();
			if (pr.getNumTasks() == 0) {
				cLastDate = new Date();
				numDays = width / zoomLevel;
				numDays = numDays + init;
				String strFirstDate = DateUtil.dateToStringStore(cFirstDate);
				String strLastDate = pr.getDefaultCalendar().addHabileDays(strFirstDate, numDays, pr.isCountWeekends());
				cLastDate = DateUtil.stringToDate(strLastDate);
			}
			else calcDates(cFirstDate);
	
			// The next block starts parentWidth/zoomLevel days before the old block's last date,
			// and offsetX lines the view's right edge up with the parent's: with this view 2048
			// wide and the parent 800, offsetX becomes -1248.
			if (nextHorizontalBlock) {
				int ganttWindow = getWidth();
				int parentWidth = ((View) getParent()).getWidth();
				int addDays = -(parentWidth / zoomLevel);
				firstDateInBlock  = DateUtil.dateAddDays(lastDateInBlock,addDays);
				cFirstDate.setTime(firstDateInBlock.getTime());
				calcDates(cFirstDate);
				lastDateInBlock.setTime(cLastDate.getTime());
				nextHorizontalBlock = false;
				setOffsetX(-(parentWidth-ganttWindow));
			}
	
			if (prevHorizontalBlock) {
				// Steps back by the part of the block wider than the view and sets offsetX so the
				// old left edge stays in place. With partWidth 2048, view 800 and zoom 16 that is
				// 78 days and offsetX = -1248.
				int addDays = -((partWidth - getWidth()) / zoomLevel);
				firstDateInBlock = DateUtil.dateAddDays(firstDateInBlock,addDays);
				cFirstDate.setTime(firstDateInBlock.getTime());
				calcDates(cFirstDate);
				lastDateInBlock.setTime(cLastDate.getTime());
				prevHorizontalBlock = false;
				setOffsetX(-(partWidth - getWidth()));
			}
			ganttWidth = numDays * zoomLevel;
			fDate = new Date();
			lDate = new Date();
			fDate.setTime(cFirstDate.getTime());
			lDate.setTime(cLastDate.getTime());
		}

		// Only partWidth is capped; the bitmap itself stays ganttWidth wide.
		if (ganttWidth>maxPartWidth){
			partWidth =  maxPartWidth;
		}else {
			partWidth = ganttWidth;
		}
		
		try
		{
			// On OutOfMemoryError, bufferBitmap is left null, nothing is drawn and the next draw
			// tries again.
			bufferBitmap = Bitmap.createBitmap(ganttWidth, listY, android.graphics.Bitmap.Config.RGB_565);
		}
		catch (OutOfMemoryError e) {
			if (bufferBitmap != null) {
				bufferBitmap.recycle();
				bufferBitmap = null;
				System.gc();
			}
			return;
		}

		pr.setZoomLevel(zoomLevel);

		Canvas bufferCanvas = new Canvas (bufferBitmap);
		drawHeader(bufferCanvas,fDate,lDate);
		System.gc();
		
		

	}
	
	/**
	 * Each cell is a txtWithBorder box whose width is its day count times zoomLevel, the top row
	 * in the upper half of listY and the bottom row in the lower half. At or below MIDZOOM the top
	 * row shows year/month and the bottom row week numbers; above it, weeks labelled with their
	 * start date over single days.
	 */
	protected void drawHeader(Canvas canvas,Date fDate,Date lDate){

		int x,y,w,h,j;
		int rowHeigth = listY/2;
		int headMargin =  margin/2;
		int textSize = TXT_SIZE;
		textSize=(int) (textSize * density);

		
		int numWeek,firstWeek,lastWeek,numMonth,firstMonth,lastMonth,lastMonthAux;
		
		// 3: difference in weeks
		firstWeek=DateUtil.numWeek(fDate);
		// lastWeek is fDate's week number plus the weeks up to lDate, so the loops draw one cell
		// per week, inclusive.
		lastWeek = (int)DateUtil.getDateDiff(fDate, lDate,3);
		lastWeek += firstWeek;
		
		firstMonth=0;
		lastMonth =0;
		lastMonthAux = 0;
		
		if (zoomLevel<=MIDZOOM) {
			// 2: difference in months
			firstMonth = fDate.getMonth()+1;
			lastMonth=(int)DateUtil.getDateDiff(fDate, lDate, 2);
			// The loop covers fDate's month, the months between the dates and one more; numMonth
			// above 12 wraps to 1 and advances the year.
			lastMonth= lastMonth+firstMonth+1;
			lastMonthAux=lastMonth;
		}
		
		x = 0;
		y = 0;
		h = rowHeigth;
		boolean first = true;
		if (zoomLevel<=MIDZOOM) { // Meses
			numMonth = firstMonth;
			int year =  fDate.getYear()+1900;
			for (j = firstMonth;j <= lastMonthAux; j++) {
				String strMonth;
				if (numMonth > 12) {
					year++;
					numMonth = 1;
				}
				// numDaysOfMonth takes a zero-based month. The first cell covers only the days
				// left in fDate's month: from the 20th of a 30-day month that is 11 days, 176 px
				// at zoom 16.
				int daysOfMonth=DateUtil.numDaysOfMonth((numMonth-1),year);
				if (first) {
					int dw = daysOfMonth-fDate.getDate()+1;
					w = dw*zoomLevel;
					first = false;
				}else
					w = daysOfMonth*zoomLevel;
				
				int yyyy = year;
				
				strMonth=""+numMonth;
				if (numMonth<10) strMonth="0"+strMonth;
				String text = yyyy+"/"+strMonth;
				txtWithBorder(x,y,w,h,Color.LTGRAY,Color.BLACK,textSize,1,headMargin,text,0,NORESIZE,TEXTIN,canvas);
				x = x+w;
				numMonth++;
			}
		}else {
			long milisDate = fDate.getTime();
			Date auxDate = new Date();
			for (j = firstWeek;j <= lastWeek; j++) {
				auxDate.setTime(milisDate);
				int dw = 1;
				// getDay gives Sunday as 0, mapped to 7 so weeks start on Monday; the first cell
				// covers 8-dw days, so a Wednesday start gives 5 days and the next label moves to
				// the following Monday. Later cells keep dw at 1 and step 7 days.
				if (first) {
					 dw = fDate.getDay();
					if (dw==0) dw=7;
					w = (8-dw)*zoomLevel;
					first = false;
				}else
					w = zoomLevel*7;
				String txt = DateUtil.dateToStringShow(auxDate);
				txtWithBorder(x,y,w,h,Color.LTGRAY,Color.BLACK,textSize,1,headMargin,txt,0,NORESIZE,TEXTIN,canvas);
				x = x+w;
				milisDate = DateUtil.dateAddDays(milisDate, 8-dw);
			}
		}
		
		//Parte de abajo
		x = ganttX; 
		y = rowHeigth;
		w = zoomLevel*7;
		Date dateAct = new Date();
		dateAct.setTime(fDate.getTime());
		first=true;
		
		// Week-number cells use the same partial first week as the top row; numWeek restarts at 1
		// once it passes DateUtil.lastWeekOfYear for the advanced firstDayOfWeek.
		if (zoomLevel<=MIDZOOM) {
			numWeek = firstWeek;
			Date firstDayOfWeek = fDate;
			for (j = firstWeek;j <= lastWeek; j++) {
				if (first) {
					int dw = fDate.getDay();
					if (dw==0) dw=7;
					w = (8-dw)*zoomLevel;
					dateAct = DateUtil.dateAddDays(dateAct,(dw));
					first = false;
				}else {
					w = zoomLevel*7;
					dateAct = DateUtil.dateAddDays(dateAct, 7);
				}
				// The bottom row's font is 3 density-scaled pixels smaller than the top row's.
				txtWithBorder(x,y,w,h,Color.LTGRAY,Color.BLACK,textSize-((int)(3*density)),1,headMargin,String.valueOf(numWeek),0,NORESIZE,TEXTIN,canvas);
				x = x+w;
				numWeek++;
				firstDayOfWeek = DateUtil.dateAddUnit(firstDayOfWeek, 4,1);
				int lastWeekOfYear = DateUtil.lastWeekOfYear(firstDayOfWeek);
				if (numWeek > lastWeekOfYear) numWeek = 1;
			}
		}
		else {
			long startLoop = fDate.getTime();
			long endLoop = lDate.getTime();
			for (long day = startLoop;day <= endLoop; day=DateUtil.dateAddDays(day, 1)) {
				String txt;
				w = zoomLevel;
				// Above 19 pixels per day the cell shows the two-digit day of month; narrower
				// cells show DateUtil's weekday string.
				if (zoomLevel>19) {
					Date dt = new Date();
					dt.setTime(day);
					txt = String.valueOf(dt.getDate());
					if (txt.length()<2) txt="0"+txt;
				}else 
					txt = DateUtil.strDayOfWeek(day);
				
				Date d = new Date();
				d.setTime(day);
				int color;
				color=Color.BLACK;
				// A day the project calendar does not count as working, given isCountWeekends, is
				// labelled in red.
				if (!pr.getDefaultCalendar().isHabile(DateUtil.dateToStringStore(d),pr.isCountWeekends())) color = Color.RED;
				txtWithBorder(x,y,w,h,Color.LTGRAY,color,textSize-((int)(3*density)),1,headMargin,txt,0,NORESIZE,TEXTIN,canvas);
				x = x+w;
			}
		}
		
		
	}
	
	
	/**
	 * Fits as many days as maxPartWidth allows at the current zoom: at zoom 16 that is 128, so
	 * cLastDate is firstDate plus 128 days. Falls back to the project's level when zoomLevel is 0,
	 * and writes the field cFirstDate and the zoom level back to the project.
	 */
	public void calcDates(Date firstDate) {
		if (zoomLevel==0) zoomLevel = pr.getZoomLevel();
		int maxDays = maxPartWidth/zoomLevel;
		numDays = maxDays;
		cLastDate = DateUtil.dateAddDays(firstDate,numDays);
		pr.setStartDate(cFirstDate);
		pr.setZoomLevel(zoomLevel);

	}

	
	/**
	 * Fills a w by h box with bgColor, outlines it in black and draws bold text with its baseline
	 * textSize plus mgy below the top. complete is a percentage bar across the middle half of the
	 * height. out places text 2*txtSize past the box's right edge; resize shrinks the font down to
	 * 7 until it fits. Callers here pass both false and complete 0.
	 */
	private void txtWithBorder (int x,int y, int w,int h,int bgColor,int txtColor,int textSize,int mgx, int mgy,String text, int complete, boolean out, boolean resize,Canvas canvas) {
		int moveText=mgx;
		int posY=y+textSize+mgy;
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);

		Rect rect=new Rect(x,y,x+w,y+h);
		Rect rectAux=new Rect(x+mgx,y,x+w-mgx,y+h);
		
		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
		
		paint.setAlpha(255);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, paint);

		if (complete > 0) {
			int len = w*complete/100;
			Rect rectcomplete = new Rect(x,h/4+y,x+len,(h/4)*3+y);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rectcomplete, paint);
			paint.setStyle(Paint.Style.STROKE);
		}
		
		
		if (out) {
			moveText=moveText-mgx;
			moveText = moveText+(txtSize*2)+w;
		}
		
		Rect rText=new Rect();
		int maxLen = text.length();
		boolean exit = false;
		if (maxLen>0) {
			if (!out) {
				if (!resize) { 
					// Drops characters from the end until the bold text fits the box inset by mgx
					// on each side.
					while (!exit) {
						if (maxLen>0) {
							paint.setTypeface(Typeface.DEFAULT_BOLD);
							paint.getTextBounds(text,0,maxLen,rText);
							if(rText.width()>rectAux.width())
								maxLen=maxLen-1;
							else {
								// With a 112-wide box and mgx 1 the inner width is 110, so a
								// 60-pixel text gets moveText 26.
								moveText = ((rectAux.width()-rText.width())/2)+mgx;
								exit=true;
							}
						}
						else exit = true;
					} 
				}else {
					while (!exit) {
						if (textSize >= 7) {
							paint.setTextSize(textSize);
							paint.setTypeface(Typeface.DEFAULT_BOLD);
							paint.getTextBounds(text,0,maxLen,rText);
							if(rText.width()<rectAux.width())
								exit=true;
							else 
								textSize = textSize - 1;
						}else exit = true;
					} 
				}
				
			}else {
				// Here posY is computed from textSize grown by a quarter of the box height.
				textSize = textSize + (h/4);
				posY = (textSize/2)+y+(textSize/4);
			}
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(txtColor);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			
			
			// maxLen counts the leading characters that fit; if none fit it is 0 and an empty
			// string is drawn.
			canvas.drawText(text.substring(0,maxLen), x+moveText, posY, paint);

		}
		
	    
	}
	
	
	/**
	 * Width of the list column plus the header's day span.
	 */
	public int myGetWidth(){
		return listWidth+ganttWidth;

	}
	
	public int myGetHeight(){
		return listHeight+listY;

	}
	
	
	/**
	 * @return the zoomLevel
	 */
	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * @param zoomLevel the zoomLevel to set
	 */
	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	
	
	public void setListWidth(int width){
		listWidth=width;

	}

	public int getListWidth(){
		return listWidth;

	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int value) {
		this.offsetX = value;
	}

	public int getOffsetY() {
		return offsetY;
	}
	

	public void setOffsetY(int value) {
		this.offsetY = value;
	}

	public int getTotalWidth(){
		return ganttWidth;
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


	public int getMAXZOOM() {
		return MAXZOOM;
	}

	public int getMINZOOM() {
		return MINZOOM;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public boolean isZooming() {
		return zooming;
	}

	public void setZooming(boolean zooming) {
		this.zooming = zooming;
	}

	public boolean isFinishZoom() {
		return finishZoom;
	}

	public void setFinishZoom(boolean finishZoom) {
		this.finishZoom = finishZoom;
	}

	public Bitmap getBufferBitmap() {
		return bufferBitmap;
	}

	
	public boolean isRepaint() {
		return repaint;
	}


	
	
	/**
	 * Returns the block's own Date object, not a copy.
	 */
	public Date getFirstDateInBlock() {
		return firstDateInBlock;
	}

	public void setFirstDateInBlock(Date date) {
		if (firstDateInBlock == null) firstDateInBlock = new Date();
		firstDateInBlock.setTime(date.getTime());
	}

	public void setRepaint(boolean repaint) {
		this.repaint = repaint;
	}

	public Date getLastDateInBlock() {
		return lastDateInBlock;
	}

	public void setLastDateInBlock(Date date) {
		if (lastDateInBlock == null) lastDateInBlock = new Date();
		lastDateInBlock.setTime(date.getTime());
	}

}
