/*
 * Draws the header row of a task grid: bordered grey cells titled name, duration, start, end,
 * percent and cost, side by side. Column widths are measured from sample strings; the name column
 * fits the widest indented task name within a cap. paintAll renders the row into a fresh bitmap,
 * and onDraw copies that bitmap at the scroll offset. headListDrawViewInit must run first because
 * it sets the context, project, paint and background, and setScroller must be called before the
 * first draw because onDraw uses the scroller without a null check.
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
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import es.zalvetro.model.Project;
import es.zalvetro.model.Task;
import es.solbetor.R;

import java.util.List;

public class HeadListDrawView extends View {

	private static final boolean TEXTIN=false;
	/**
	 * Passed to every header cell so that a long title shrinks its font instead of being cut
	 * short.
	 */
	private static final boolean RESIZE=true;

	int index;
	//Scroller
	private int offsetX=0;
	/**
	 * The header bitmap is drawn at this offset and offsetX; both follow the scroller while a
	 * scroll is animating.
	 */
	private int offsetY=0;

	private Scroller scroller;

	private Project pr;

	//Total Widths Fonts and Obj Measures
	private int totalMaxWidth;
	private int totalWidth;
	private int txtSize;
	private int margin;
	private int dblMargin;
	/**
	 * Set to txtSize plus two margins; it is the width of the leading column and, halved, the
	 * indent per task level.
	 */
	private int plusMinusSize;

	Rect rectText;

	private int ganttWidth;
	private int listWidth;
	private int minWidth;
	private int listY;
	private int listHeight;
	private int numTasks;
	private int zoomLevel;

	//Grid Widths Fonts and Obj Measures
	int listDuration;
	int listStart;
	int listEnd;
	int listPercent;
	int listCost;

	//Fonts and Styles
	Paint paint;
	float density;

	//Bitmaps and Objects
	private ShapeDrawable background;
	private Bitmap bufferBitmap;
	Context ctx;

	public HeadListDrawView(Context context) {
		super(context);
	}

	public HeadListDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public HeadListDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sizes scale with dense. With dense 2 and leftW 1000: txtSize 26, margin 16 (the earlier 7 is
	 * overwritten), listY 80, plusMinusSize 58, name cap 400-58=342, minWidth 140.
	 */
	public void headListDrawViewInit(Context context, Project project, int leftW, int mh, float dense, boolean toExport){
		ctx=context;
		txtSize=13;
		margin=7;
		listY=40;
		
		density=dense;

		txtSize=(int)(txtSize*dense);
		margin=(int)(8*density);
		listY=(int)(listY*dense);
		dblMargin=margin*2;
		plusMinusSize=txtSize+dblMargin;

		pr=project;
		zoomLevel=pr.getZoomLevel();

		paint= new Paint();
		paint.setTextSize(txtSize);
		rectText=new Rect();

		listWidth=(int)(leftW*0.4);
		listWidth-=plusMinusSize;
		minWidth=(int)(leftW*0.14f);
		totalMaxWidth=listWidth;

		// Each column is as wide as a sample string at txtSize; start and end share the width of
		// the date sample.
		String word="Duration days";
		paint.getTextBounds(word, 0, word.length(), rectText);
		listDuration=rectText.width();
		word="99/99/9999";
		paint.getTextBounds(word, 0, word.length(), rectText);
		listStart=rectText.width();
		listEnd=rectText.width();
		word="100%";
		paint.getTextBounds(word, 0, word.length(), rectText);
		listPercent=rectText.width();
		word="0000.0";
		paint.getTextBounds(word, 0, word.length(), rectText);
		listCost=rectText.width();

		List<Task> listt = pr.getTasks().getTaskList(true);
		numTasks=listt.size();

		int max=0;
		int ml=0;
		for(Task t:listt){
			// The division happens before the multiply, so with plusMinusSize 58 and level 2 the
			// indent is 29*2=58, plus 3 of spacing.
			ml=plusMinusSize/2*t.getLevel();
			ml+=3;
			paint.getTextBounds(t.getName(), 0, t.getName().length(), rectText);
			if (rectText.width()+ml>max){
				max=rectText.width()+ml;
			}
		}
		// Clamps the name column: a widest name of 200 gives 200, 100 is raised to minWidth 140,
		// and 500 is cut to the cap.
		listWidth=Math.min(listWidth, max);
		listWidth=Math.max(listWidth, minWidth);
		totalWidth=plusMinusSize+listWidth+listDuration+listStart+listEnd+listPercent+listCost;

		background=new ShapeDrawable(new RectShape());

		background.getPaint().setColor(Color.WHITE);

		// Bounds cover only the header bitmap, totalWidth by listY.
		background.setBounds(0, 0, totalWidth, listY);
		paintAll();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// computeScrollOffset is true while a scroll is still running; invalidate asks for another
		// frame so the animation keeps going.
		if(scroller.computeScrollOffset()){
			offsetX=scroller.getCurrX();
			offsetY=scroller.getCurrY();
			invalidate(); 
		}
		// Widths are measured again on each draw so the name column follows the current task list.
		List<Task> listt = pr.getTasks().getTaskList(true);

		int max=0;
		int ml=0;

		numTasks=listt.size();
		paint.setTextSize(txtSize);

		for(Task t:listt){
			ml=plusMinusSize/2*t.getLevel();
			//space
			ml+=3;
			paint.getTextBounds(t.getName(), 0, t.getName().length(), rectText);
			if (rectText.width()+ml>max){
				max=rectText.width()+ml;
			}
		}

		// The cap comes from totalMaxWidth because listWidth is overwritten here; using listWidth
		// would let the column only shrink.
		listWidth=Math.min(totalMaxWidth, max);
		listWidth=Math.max(listWidth, minWidth);

		totalWidth=plusMinusSize+listWidth + listDuration+listStart+listEnd+listPercent+listCost;

		paintAll();
		canvas.drawBitmap(bufferBitmap, offsetX, offsetY, null);
	}


	protected void paintAll(){

		int initMov=0;
		// A new bitmap is made on each call, sized to the current totalWidth; RGB_565 has no alpha
		// channel.
		bufferBitmap = Bitmap.createBitmap(totalWidth, listY, Bitmap.Config.RGB_565);
		Canvas bufferCanvas = new Canvas(bufferBitmap);

		background.draw(bufferCanvas);

		String nameTitle=ctx.getString(R.string.lbl_name);
		int size=txtSize;
		boolean out=false;

		//Header
		//NAMES
		initMov=plusMinusSize;
		// Each cell starts where the previous one ends. out starts false, and txtWithBorder
		// returns it unchanged, so every title takes the in-cell path.
		out = txtWithBorder(initMov, 0, listWidth, listY, Color.argb(255, 215, 215, 215), Color.BLACK, size, 5, margin, nameTitle, 0, out, RESIZE, bufferCanvas);

		//DURATION
		initMov+=listWidth;
		out = txtWithBorder(initMov, 0, listDuration, listY, Color.argb(255, 215, 215, 215), Color.BLACK, size, 5, margin, ctx.getString(R.string.lbl_duration), 0, out, RESIZE, bufferCanvas);
		//START
		initMov+=listDuration;
		out = txtWithBorder(initMov, 0, listStart, listY, Color.argb(255, 215, 215, 215), Color.BLACK, size, 5, margin, ctx.getString(R.string.lbl_startdate), 0, out, RESIZE, bufferCanvas);
		//END
		initMov+=listStart;
		out = txtWithBorder(initMov, 0, listEnd, listY, Color.argb(255, 215, 215, 215), Color.BLACK, size, 5, margin, ctx.getString(R.string.lbl_enddate), 0, out, RESIZE, bufferCanvas);
		//PERCENT
		initMov+=listEnd;
		out = txtWithBorder(initMov, 0, listPercent, listY, Color.argb(255, 215, 215, 215), Color.BLACK, size, 5, margin, "%", 0, out, RESIZE, bufferCanvas);
		//COST
		initMov+=listPercent;
		out = txtWithBorder(initMov, 0, listCost, listY, Color.argb(255, 215, 215, 215), Color.BLACK, size, 5, margin, ctx.getString(R.string.lbl_cost), 0, out, RESIZE, bufferCanvas);

	}
	
	/**
	 * Fills the cell with bgColor, outlines it in black, can draw a progress bar, then writes the
	 * text. The baseline sits textSize plus mgy below y, measured before any font shrinking.
	 */
	private boolean txtWithBorder(int x, int y, int w, int h,int bgColor,int txtColor,int textSize, int mgx, int mgy, String text, int complete, boolean out, boolean resize, Canvas canvas) {
		int moveText=mgx;

		int posY=y+textSize+mgy;

		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		Rect rect  = new Rect(x, y, x + w, y + h);
		// The inner area is narrowed by mgx on each side; text is fitted against its width.
		Rect rectAux  = new Rect(x + mgx, y , x + w -mgx, y + h);

		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.FILL); 
		canvas.drawRect(rect, paint);  

		paint.setAlpha(255);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		canvas.drawRect(rect, paint);

		// With w 100 and complete 40 the bar is 40 wide and spans the middle half of the cell's
		// height; header calls pass 0, so no bar is drawn.
		if(complete>0){
			int len=w*complete/100;
			Rect rectcomplete  = new Rect(x, y + h/4, x + len, y + h/4*3);
			paint.setStyle(Paint.Style.FILL); 
			canvas.drawRect(rectcomplete, paint);
			paint.setStyle(Paint.Style.STROKE);
		}

		boolean exit=false;
		// Text is placed right of the cell at txtSize*2+w from x, using the field txtSize rather
		// than textSize; with txtSize 26 and w 100 that is 152.
		if(out){
			moveText-=mgx;
			moveText+=txtSize*2+w;
		}

		Rect rectText=new Rect();

		int maxLen=text.length();

		if (maxLen >0) {
			if(!out){
				if(!resize){
					// shorten the text until it fits
					while (!exit && maxLen > 0) {
						// Characters are dropped from the end until the text fits, and the text is
						// then centred in the inner area.
						paint.getTextBounds(text, 0, maxLen, rectText);
						
						if (rectText.width() <= rectAux.width()) {
							moveText = ((rectAux.width()) - (rectText.width()) )/2 +mgx;//text align to center
							exit = true;
						} else {
							maxLen--;
						}
					}
				}else{
					// shrink the font until the text fits
					while(!exit && textSize>=7){
						// The font shrinks one unit at a time and stops at 7 even if the text
						// still does not fit; the width must be strictly smaller than the inner
						// width.
						paint.setTextSize(textSize);
						paint.getTextBounds(text, 0, maxLen, rectText);
						
						if (rectText.width() < rectAux.width()) {
							exit = true;
						} else {
							textSize--;
						}
					}
				}
			}else{
				// Outside text gets a larger font, h/4 bigger, and its baseline is recomputed from
				// that size.
				textSize+=h/4;
				posY=textSize/2+y+textSize/4;
			}

			paint.setColor(txtColor);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);  
			// In the resize path maxLen stays the full length, so only the font size changes.
			canvas.drawText(text.substring(0, maxLen), x + moveText, posY, paint);
		}
		return(out);
	}


	/**
	 * @return the listWidth plus the ganttWidth
	 */
	public int myGetWidth() {
		return listWidth + ganttWidth;
	}

	/**
	 * @return the listHeight
	 */
	public int myGetHeight() {
		return listHeight;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zl) {
		zoomLevel=zl;
	}

	/**
	 * onDraw recomputes listWidth, so a value set here lasts only until the next draw.
	 */
	public void setListWidth(int width) {
		listWidth=width;
	}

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

	/**
	 * @return the maxHeight
	 */
	public int getMaxHeight() {
		// Row height is txtSize plus two margins; with 26 and 32 and ten tasks this gives 580.
		return((txtSize + dblMargin) * numTasks);
	}

	public int getTotalWidth() {
		return(totalWidth);
	}
	
	/**
	 * Height of the header row and of its bitmap.
	 */
	public int getListY(){
		return(listY);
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
	 * @return the bufferBitmap
	 */
	public Bitmap getBufferBitmap() {
		return bufferBitmap;
	}

	/**
	 * @param bufferBitmap the bufferBitmap to set
	 */
	public void setBufferBitmap(Bitmap bufferBitmap) {
		// paintAll replaces this bitmap on the next draw.
		this.bufferBitmap = bufferBitmap;
	}

}
