/*
 * Runs a split-screen Gantt editor for the project held by the application object: a task list
 * with its header on the left, a dated bar chart with its header on the right, and a draggable
 * separator between them. Raw touches go first through onTouchEvent, which hit-tests the selected
 * row's handles and toolbar on ACTION_DOWN, tracks drags on ACTION_MOVE and applies the change on
 * ACTION_UP, then on to a scale detector for pinch zoom and a gesture detector whose callbacks
 * scroll, fling and open the context menu. Both views page their content in blocks: the list keeps
 * a first and last row, and the chart keeps a first and last date, and the scroll and selection
 * code keeps these in step. The taskSel field and a set of one-shot flags carry state between
 * touch events, and app.setMovedFromApp together with the "closedfromapp" preference decides in
 * myOnStop whether leaving the screen saves and closes the project.
 */
package es.zalvetro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.calendar.HoliListActivity;
import es.zalvetro.activities.calendar.WeekActivity;
import es.zalvetro.activities.project.NewProjectLiteActivity;
import es.zalvetro.activities.project.ProjectSaveLiteActivity;
import es.zalvetro.activities.resources.ResourceListActivity;
import es.zalvetro.activities.resources.ResourceTabsActivity;
import es.zalvetro.activities.roles.RoleListActivity;
import es.zalvetro.activities.tasks.TaskGridActivity;
import es.zalvetro.activities.tasks.TaskListActivity;
import es.zalvetro.activities.tasks.TaskTabsActivity;
import es.zalvetro.activities.tasks.help.TaskHelpActivity;
import es.zalvetro.activities.template.ApplyTemplate;
import es.zalvetro.activities.template.NewTemplateActivity;
import es.zalvetro.activities.template.TemplateListActivity;
import es.zalvetro.draw.GanttDrawView;
import es.zalvetro.draw.HeadGanttDrawView;
import es.zalvetro.draw.HeadListDrawView;
import es.zalvetro.draw.ListDrawView;
import es.zalvetro.draw.NewGanttDrawView;
import es.zalvetro.model.Allocation;
import es.zalvetro.model.ProjectBasic;
import es.zalvetro.model.Sucesor;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.zalvetro.util.LocalFile;
import es.solbetor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewEditorLiteActivity extends Activity implements GestureDetector.OnGestureListener {
	
	/**
	 * Screen density set by initSizes; every dp constant below (separator, slider height, handle
	 * and touch sizes, edge bands) is multiplied by it.
	 */
	float density;
	
	/**
	 * Gets every touch event after onTouchEvent's own handling; this activity is its listener, so
	 * onDown, onScroll, onFling and onLongPress below are driven by it.
	 */
	private GestureDetector gestureScanner;
	/**
	 * Set by onDown when a touch starts inside the separator rectangle; while set, onScroll
	 * re-weights the two panes instead of scrolling. Cleared on ACTION_UP and on a single tap.
	 */
	boolean isSeparator;
	/**
	 * True between pinches: the first onScale step of a pinch records the centre date and clears
	 * it, and the ACTION_UP that ends a zoom sets it back.
	 */
	private boolean firstZoom = true;
	
	/**
	 * Width in pixels the list may show, set by initSizes to half the screen minus the separator
	 * half-width; it bounds horizontal list scrolling in onScroll and onFling.
	 */
	int listVisibleWidth = 0;
	/**
	 * Same starting value as the list width; calcBlockDates divides it by the zoom to get the
	 * visible days, and gantt horizontal scrolling is clamped with it.
	 */
	int ganttVisibleWidth = 0;
	
	/**
	 * Full screen size in pixels; the separator weights are fractions of the width, and the
	 * connector drag auto-scrolls when the finger is within 50dp of the right or bottom edge.
	 */
	int totalWidth = 0;
	int totalHeight = 0;
	
	/**
	 * Set by the pinch listener; on ACTION_UP it makes the chart apply the new zoom. While set, a
	 * long press is ignored.
	 */
	boolean zooming = false;
	/**
	 * Set on ACTION_DOWN when the touch lands in the expand column; the following ACTION_UP
	 * toggles expand on taskSel, but only when no zoom ended in the same event.
	 */
	boolean plusminus = false;
	
	Handler handler;
	
	/**
	 * Whether the selected task's end and start may be dragged; recalculated each time a task is
	 * selected and checked before the resize handles are hit-tested on ACTION_DOWN.
	 */
	boolean canMoveEnd;
	boolean canMoveStart;

	LinearLayout leftPane;
	LinearLayout rightPane;
	LinearLayout.LayoutParams leftParams;
	LinearLayout.LayoutParams rightParams;
	ListDrawView listView;
	HeadListDrawView headListView;
	NewGanttDrawView ganttView;
	HeadGanttDrawView headGanttView;

	/**
	 * Separator hit area in screen pixels, twice separatorWidth wide and as tall as the screen;
	 * onScroll moves it with the finger.
	 */
	ImageView imgSeparator;
	Rect separator;
	int separatorWidth;
	
	/**
	 * During a resize, daysInit holds the day count between the task's start and end taken when
	 * the handle is grabbed, and daysMoved counts the one-day steps made since; ACTION_UP applies
	 * them and resets daysMoved to 0.
	 */
	int daysMoved = 0;
	int daysInit = 0;
	// bloquear arrastre si t tiene predecesoras con fs,ss
	
	Task taskSel;
	/**
	 * Held apart from taskSel so the delete dialog's OK handler works on the task chosen from the
	 * menu even if the selection changes before the button is pressed.
	 */
	Task taskToDelete;
	/**
	 * Last x of the dragged handle in chart coordinates, or -1 when no drag is running; while it
	 * is -1, ACTION_MOVE takes no step.
	 */
	int xAnt;
	/**
	 * Gap between the finger and the grabbed handle's edge at ACTION_DOWN, so the handle keeps
	 * that distance from the finger while it is dragged.
	 */
	int offsetX;
	/**
	 * Direction of the last one-day step, +1 or -1, passed to the chart with each step; reset to 0
	 * on ACTION_UP.
	 */
	int increment = 0;
	
	/**
	 * Toolbar actions for the selected row: ACTION_DOWN on a button sets one flag and ACTION_UP
	 * performs that action and clears it. While any of them is set, onScroll does not scroll.
	 */
	boolean movingup;
	boolean movingdown;
	boolean indenting;
	boolean outdenting;
	boolean unselecting;
	boolean editing;

	/**
	 * Banner at the top of the editor layout; onConfigurationChanged replaces it, so the field
	 * always points to the current banner.
	 */
	AdView adView;

	ProgressDialog saveProgress;
	
	ZalvetroApplication app;
	private ScaleGestureDetector scaleScanner;
	
	/**
	 * One scroller per view (list, chart and their two headers); onFling starts them and hands
	 * each one to its view with setScroller.
	 */
	private Scroller scroller;
	private Scroller scroller2;
	private Scroller scrollerHead1;
	private Scroller scrollerHead2;
	
	/**
	 * The activity itself, kept so the anonymous slider listener can build intents.
	 */
	Context ctx;
	
	FrameLayout parentLayout;
	
	/**
	 * btnSlide is the draggable bar that selects a row; btnSlide2 is a transparent spacer above it
	 * in sliderPane, and the spacer's height sets where the bar sits.
	 */
	TextView btnSlide;
	TextView btnSlide2;
	LinearLayout sliderPane;
	
	/**
	 * True from ACTION_DOWN on the slider bar until it is released; only then do slider moves and
	 * releases act.
	 */
	boolean sliding;

	/**
	 * Ids of the context-menu items. MENU_1 means indent when a task is selected and new task when
	 * none is; MENU_8 inserts a template in both menus.
	 */
	private final int MENU_1 = 1;
	private final int MENU_2 = 2;
	private final int MENU_3 = 3;
	private final int MENU_4 = 4;
	private final int MENU_6 = 6;
	private final int MENU_7 = 7;
	private final int MENU_8 = 8;
	private final int MENU_ADD_BEFORE = 9;
	private final int MENU_ADD_AFTER = 10;
	private final int MENU_ADD_CHILDREN = 11;
	private final int MENU_ADD_SUCESOR = 12;
	private final int MENU_EDIT_GENERAL = 13;

	
	/**
	 * Measures the display and lays out the split. Example: width 1080 px, density 3:
	 * separatorWidth 30, separator spans 510 to 570, and each pane may show 510 px. The views must
	 * already be found, because their init methods are called here. onConfigurationChanged runs it
	 * again.
	 */
	private void initSizes() {
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		this.separatorWidth = (int)(10.0f * metrics.density);
				
		int left = (metrics.widthPixels / 2) - this.separatorWidth;
		int top = 0;
		int right = left + this.separatorWidth*2;
		int bottom = metrics.heightPixels;
		this.listVisibleWidth = left;
		this.ganttVisibleWidth = this.listVisibleWidth;
		this.totalWidth = metrics.widthPixels;
		this.totalHeight = metrics.heightPixels;
		this.density = metrics.density;
		this.separator = new Rect(left, top, right, bottom);

		leftPane = (LinearLayout) findViewById(R.id.ganttLeftPane);
		rightPane = (LinearLayout) findViewById(R.id.ganttRightPane);

		leftParams = (LinearLayout.LayoutParams)leftPane.getLayoutParams();
		rightParams = (LinearLayout.LayoutParams)rightPane.getLayoutParams();
		
		// Equal weights reset the panes to half the screen each, including after a rotation that
		// follows a separator drag.
		leftParams.weight = 0.5f;
		rightParams.weight = 0.5f;
		
		this.listView.listDrawViewInit(this, app.getProject(), metrics.widthPixels, metrics.heightPixels, metrics.density, 0, 0, true);
		this.headListView.headListDrawViewInit(this, app.getProject(), metrics.widthPixels,  metrics.heightPixels, metrics.density, true);

		this.ganttView.ganttDrawViewInit(this, app.getProject(), this.ganttVisibleWidth, metrics.heightPixels, metrics.density, 0, true);
		this.headGanttView.headGanttDrawViewInit(this, app.getProject(), this.ganttVisibleWidth, metrics.heightPixels, metrics.density, 0, 0, true);

		
		// A null centre date (first creation) means today; after a pinch it holds the date that
		// was at the centre, so a rotation brings the block back around it.
		if (this.centerDateZooming == null)
			this.centerDateZooming = new Date();
		// calcBlockDates reads the views' row height and the project's zoom level, so it must come
		// after the view init calls above.
		this.calcBlockDates(this.centerDateZooming);

		this.isSeparator = false;
		
		// Fresh scrollers each time initSizes runs, so a fling started before a rotation does not
		// carry over.
		this.scroller = new Scroller(this);
		this.scroller2 = new Scroller(this);
		this.scrollerHead1 = new Scroller(this);
		this.scrollerHead2 = new Scroller(this);
		
		this.listView.setScroller(this.scroller);
		this.ganttView.setScroller(this.scroller2);
		this.headListView.setScroller(this.scrollerHead1);
		this.headGanttView.setScroller(this.scrollerHead2);
	}

	/**
	 * Builds the screen in a fixed order: ad banner, view lookup, gesture detector, initSizes
	 * (which needs the views), then the slider bar and its spacer, the scale detector and the
	 * context-menu registration.
	 */
	private void initViews() {
		
		ctx = this;
		
        adView = new AdView(this);

        FrameLayout.LayoutParams paramsAds = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(paramsAds);
        adView.setAdSize(AdSize.SMART_BANNER);
        
        String admobCode = "ca-app-pub-0000000000000000/0000000000";
        adView.setAdUnitId(admobCode);
        
        AdRequest.Builder adBuilder = new AdRequest.Builder();

        LinearLayout layout = (LinearLayout) findViewById(R.id.newEditorLinearLayout);
        layout.addView(adView);

        // Start loading the ad in the background.
        adView.loadAd(adBuilder.build());
		
		// These four custom views come from the layout; each needs its init call in initSizes
		// before it can draw.
		this.listView = (ListDrawView) findViewById(R.id.ganttListView);
		this.headListView = (HeadListDrawView) findViewById(R.id.headGanttListView);
		this.ganttView = (NewGanttDrawView) findViewById(R.id.newGanttView);
		this.headGanttView = (HeadGanttDrawView) findViewById(R.id.headGanttView);
		this.imgSeparator = (ImageView) findViewById(R.id.imgSeparator);
	
		this.gestureScanner = new GestureDetector(this, this);
		
		initSizes();
		
		// Layout para poder colocar el botón encima de los otros
		parentLayout = (FrameLayout) findViewById(R.id.newEditorLiteParent);
		
		btnSlide = new TextView(this);
		sliderPane = (LinearLayout) findViewById(R.id.newEditorLiteSlider); 

		btnSlide2 = new TextView(this);
		// A full-width, 1 px, fully transparent spacer; its height is what moves the bar below it
		// down the screen.
		btnSlide2.setWidth(totalWidth);
		btnSlide2.setHeight(1);
		btnSlide2.setBackgroundColor(Color.argb(0, 255, 255, 255));

		btnSlide.setWidth(totalWidth);
		
		// The bar is 40dp tall, half-transparent blue and as wide as the screen.
		int height =(int) (40.0f * density);
		btnSlide.setHeight(height);
		btnSlide.setBackgroundColor(Color.argb(128, 140, 160, 240));
		
		btnSlide.setGravity(Gravity.LEFT);
		
		// The same drawable is set on the left and right; the casts below need it to be an
		// AnimationDrawable, and both animations run until the bar is released.
		btnSlide.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_slide, 0, R.drawable.n_slide, 0);

		AnimationDrawable slideAnimation1 = (AnimationDrawable) btnSlide.getCompoundDrawables()[0];
		slideAnimation1.start();
		AnimationDrawable slideAnimation2 = (AnimationDrawable) btnSlide.getCompoundDrawables()[2];
		slideAnimation2.start();

		btnSlide.setCompoundDrawablePadding((int)(4.f * density));
		btnSlide.setPadding(0, 0, 0, 0);
		
		// The slider picks a row: drag the bar down and release it over a task to select it and
		// centre the chart on it, or release it below the last task to open the editor for a new
		// one.
		btnSlide.setOnTouchListener(new View.OnTouchListener() {
				
	        @Override
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	            // ACTION_DOWN only arms the slider; the row is worked out on release.
	            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
	            	sliding = true;
	            }
	            else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
	            	// A release only counts after a press on the bar, so stray ACTION_UP events do
	            	// nothing.
	            	if (sliding)
	            	{
	            		
	            		AnimationDrawable slideAnimation1 = (AnimationDrawable) btnSlide.getCompoundDrawables()[0];
	        			slideAnimation1.stop();
	        			AnimationDrawable slideAnimation2 = (AnimationDrawable) btnSlide.getCompoundDrawables()[2];
	        			slideAnimation2.stop();
	            		
	            		sliding = false;
	            		int rowHeigth = listView.getRowHeight();
	    				int adViewY = getActionBar().getHeight();
	    				int adHeigth = adView.getHeight() + adViewY;
	    				
	    				int listOffsetY = listView.getOffsetY();
	    				int rawY = (int)motionEvent.getRawY();
	    					    				
	    				// Maps the finger's screen Y at release to a row. Example: rowHeight 60,
	    				// offsetY -120, rawY 800, header 100, action bar 150 plus ad 150:
	    				// (120+800-100-300)/60 = 8.67, truncated to 8, plus 1 gives 9, then plus
	    				// getFirstTask(). Only non-negative values get the +1; a negative fraction
	    				// truncates to 0. getActionBar() must be non-null here.
	    				float numTaskAux = (float)(Math.abs(listOffsetY) + rawY - headListView.getHeight() - adHeigth) / rowHeigth;
	    				int numTask = (int)numTaskAux;
	    				if (numTaskAux >= 0)
	    					numTask++;
	    				
	    				numTask += listView.getFirstTask();
	    				
	    				// A row inside the flattened task list gets selected; any other
	    				// non-negative value falls into the else branch and starts a new task.
	    				if (numTask < app.getProject().getTasks().getTaskList(false).size() && numTask >= 0)
	    				{
	    				
		    				taskSel = app.getProject().getTasks().getTaskList(false).get(numTask);
							// Only the null check protects this line; the selection rules below
							// read taskSel directly.
							boolean isGroup = (taskSel != null && taskSel.hasChildren());
							
							// deseleccinar todos
							app.getProject().getTasks().deselectAll();
							
							taskSel.setSelected(true);
							
							// Selection rules: a group task may not be resized at all; a
							// predecessor link of type 1 or 2 locks the start, and one of type 3
							// or 4 locks the end; other types lock nothing. A meeting never has a
							// movable end.
							canMoveEnd = true;
							canMoveStart = true;
	
							if (isGroup)
							{
								canMoveStart = false;
								canMoveEnd = false;
							}
							else
							{
								List<Sucesor> predecessors = app.getProject().getPredecessors(taskSel.getId());
								
								if (predecessors.size() > 0)
								{
									for (Sucesor s : predecessors)
									{
										switch (s.getType())
										{
										case 1:
											canMoveStart = false;
											break;
										case 2:
											canMoveStart = false;
											break;
										case 3:
											canMoveEnd = false;
											break;
										case 4:
											canMoveEnd = false;
											break;
										}
									}
								}
								else
								{
									// no tiene predecesoras y puede moverse libremente
									canMoveStart = true;
									canMoveEnd = true;
								}
								
								if (taskSel.isMeeting())
									canMoveEnd = false;
								
							}
							
							ganttView.setCanMoveStart(canMoveStart);
							ganttView.setCanMoveEnd(canMoveEnd);
							
							// Gives the chart the id of the task whose handles it should draw.
							ganttView.setResizingStartTask(taskSel.getId());
							
							Date startDate = DateUtil.stringToDate(taskSel.getStart());
							// The view starts 4 days before the task so its bar does not touch the
							// left edge; offsetX 0 puts that date at the left of the block.
							startDate = DateUtil.dateAddDays(startDate, -4);
							
							ganttView.setFirstDateInBlock(startDate);
	
							ganttView.calcDates(startDate);
							
							
							// Collapsing the spacer puts the bar back at the top of the slider
							// pane.
							btnSlide2.setHeight(0);
							btnSlide2.invalidate();
							
							// Repaint is requested twice for the list, first plain and then with
							// the selected flag, so the selection shows in the same frame as the
							// chart's.
							listView.setRepaint(true);
							listView.invalidate();
			
							ganttView.setRepaint(true);
							ganttView.setSelected(true);
							ganttView.setOffsetX(0);
							ganttView.invalidate();
							
							listView.setRepaint(true);
							listView.setSelected(true);
							listView.invalidate();
		
							// The header gets the same first date and offset 0 as the chart, so
							// the day columns line up.
							headGanttView.setFirstDateInBlock(startDate);
							headGanttView.calcDates(startDate);
							headGanttView.setRepaint(true);
							headGanttView.setOffsetX(0);
							headGanttView.invalidate();
	    				}
	    				else
	    				{
	    					if (numTask >= 0)
	    					{
	    		        		// A task with id -1 and empty fields tells the editor screen this
	    		        		// is a new task; request code 1 brings control back to
	    		        		// onActivityResult.
	    		        		Intent iTask = new Intent(ctx, TaskTabsActivity.class);
	    		        		Task t = new Task(-1,"",false,"",0,"",0,0,false);
	    		        		Bundle b = t.toBundle();
	    		                iTask.putExtras(b);
	    		                
	    		                startActivityForResult(iTask, 1);

	    		                // Marks the next stop as a move inside the app, so myOnStop
	    		                // neither saves nor writes "closedfromapp" false.
	    		                app.setMovedFromApp(true);
	    					}
	    				}
	    				
	    				btnSlide2.setHeight(0);
						btnSlide2.invalidate();

	            	}
	            }
	            else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					// While the bar is dragged, the spacer height follows the finger, clamped
					// between 1 px and valMax. Example: totalHeight 1920, bar 120, banner 150 high
					// at y 150: valMax 1500. At or below that line the list and chart scroll up 10
					// px per move event.
					if (sliding)
					{
		            	int valMin = 1;
		            	int valMax = (int) (totalHeight - btnSlide.getHeight() - adView.getHeight() - adView.getY());
		            	
	            		if (motionEvent.getRawY() >= valMax)
	            		{
	            			
	            			listView.setOffsetY(listView.getOffsetY() - 10);
	            			ganttView.setOffsetY(ganttView.getOffsetY() - 10);
	            			listView.invalidate();
	            			ganttView.invalidate();
	            		}
	            		
	            		int val = 
	            				(int) (motionEvent.getRawY() - headListView.getHeight() - adView.getHeight() - adView.getY());
	            		
	            		val = Math.max(valMin, val);
	            		val = Math.min(val, valMax);
						btnSlide2.setHeight(val);
						btnSlide2.invalidate();
					}
		            	
	            }
	            return true;
	        }
	    });
		
		// The spacer is added before the bar so it sits above the bar.
		sliderPane.addView(btnSlide2);
		sliderPane.addView(btnSlide);

		this.sliding = false;
				
		// Pinches go to ScaleListener below; onTouchEvent feeds this detector on every event.
		this.scaleScanner = new ScaleGestureDetector(this, new ScaleListener());
		// The context menu belongs to the list header; onLongPress opens it after setting taskSel.
		registerForContextMenu(this.headListView);
		
		
		this.showDialogBoxOk(R.string.msg_slide, true);		
	}
	
	Date centerDateZooming;
	
	
	/**
	 * Sets the chart's date block around centerDate and the list's row block. Visible days are
	 * ganttVisibleWidth / zoom, and the block covers maxPartWidth / zoom days. Example: width 510,
	 * zoom 24: 21 visible days, centre 10; with a 2048 px block, 85 days. A centre inside the
	 * project starts the block 10 days before it; a centre before the project starts it 10 days
	 * before the project start.
	 */
	private void calcBlockDates(Date centerDate)
	{
		Date lastProjectDate = new Date();
		Date firstProjectDate = new Date();
		Date lastBlockDate = new Date();
		Date firstBlockDate = new Date();
		
		int newOffsetX = 0;
		
		// setTime copies the project's dates into fresh objects, so the date arithmetic below
		// never touches the project's own Date instances.
		firstProjectDate.setTime(this.app.getProject().getFirstDate().getTime());
		lastProjectDate.setTime(this.app.getProject().getLastDate().getTime());
		
		// calcular días hasta final de la vista
		int numDaysVisible = this.ganttVisibleWidth / this.app.getProject().getZoomLevel();
	
		int numDaysCenter = numDaysVisible/2;
		
    	int blockSize = NewGanttDrawView.maxPartWidth;
    	int numDaysInBlock = blockSize / this.app.getProject().getZoomLevel();
    	
    	// calcular fecha final del bloque con la anchura de la vista completa
		if (centerDate.after(lastProjectDate))
		{
			// Past the project end, the block ends half a view after the last date, and the
			// negative offset scrolls it so the block's right edge meets the view's right edge.
			lastBlockDate = DateUtil.dateAddDays(lastProjectDate, numDaysCenter);
			firstBlockDate = DateUtil.dateAddDays(lastBlockDate, -numDaysInBlock);
			newOffsetX = -(blockSize - this.ganttVisibleWidth);
		}
		else if (centerDate.after(firstProjectDate))
		{
			firstBlockDate = DateUtil.dateAddDays(centerDate, -numDaysCenter);
			lastBlockDate = DateUtil.dateAddDays(firstBlockDate, numDaysInBlock);			
		}
		else
		{
			firstBlockDate = DateUtil.dateAddDays(firstProjectDate, -numDaysCenter);
			lastBlockDate = DateUtil.dateAddDays(firstBlockDate, numDaysInBlock);			
		}
    	
		this.ganttView.setFirstDateInBlock(firstBlockDate);
		this.ganttView.setLastDateInBlock(lastBlockDate);
		
		this.headGanttView.setFirstDateInBlock(firstBlockDate);
		this.headGanttView.setLastDateInBlock(lastBlockDate);
		
		this.ganttView.setOffsetX(newOffsetX);
		this.headGanttView.setOffsetX(newOffsetX);
		
		// Rows per block is the list's block height divided by the row height; only a project with
		// more tasks than that gets a row window set here.
		int numTasks = this.app.getProject().getTasks().getTaskList(false).size();
		
		int maxTasks = ListDrawView.maxPartHeight / this.listView.getRowHeight();
		
		// si se excede de un viewBlock mostrar sólo el número de tareas max. por bloque
		if (numTasks > maxTasks)
		{
			List<Task> tasks = this.app.getProject().getTasks().getTaskList(false);
			
			int startTask = 0;
			int lastTask = numTasks - 1;
			
			// The window starts at the first leaf task whose bar crosses the block's first or last
			// date, so that bar is in the first row of the block. If no leaf crosses either date
			// the window starts at row 0.
			for (int i=0; i<numTasks; i++)
			{
				Task t = tasks.get(i);
				Date tStart = DateUtil.stringToDate(t.getStart());
				Date tEnd = DateUtil.stringToDate(t.getEnd());
				
				// task without children crossing the first date of the block
				if (tStart.before(firstBlockDate) && tEnd.after(firstBlockDate) && !t.hasChildren())
				{
					startTask = i;
					break;
				}
				
				// task without children crossing the last date of the block
				if (tStart.before(lastBlockDate) && tEnd.after(lastBlockDate) && !t.hasChildren())
				{
					startTask = i;
					break;
				}

			}

			// lastTask stays at the final task when the rest fit in one block; otherwise it stops
			// after maxTasks rows.
			if (numTasks - startTask > maxTasks)
				lastTask = startTask + maxTasks - 1;
			
			this.listView.setFirstTask(startTask);
			this.listView.setLastTask(lastTask);
			
			this.ganttView.setFirstTask(startTask);
			this.ganttView.setLastTask(lastTask);
		}
		
		repaint();
	}
	
	
	/**
	 * Resets the drag and toolbar state, then either closes or builds the editor, depending on
	 * whether a project is loaded and on the "closedfromapp" preference.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newadgantt);
		
		xAnt = -1;
		increment = 0;
		daysMoved = 0;
		daysInit = 0;
		canMoveStart = true;
		editing = false;
		unselecting = false;
		
		movingup = false;
		movingdown = false;
		indenting = false;
		outdenting = false;
		
		app = (ZalvetroApplication) getApplication();

		// Without a project in the application object there is nothing to edit, so the screen
		// closes at once.
		if (app.getProject() == null)
		{
			finish();
		}
		else
		{
			// myOnStop writes false after it saved the project on the way out of the app. The next
			// creation resets the flag, shows the saved-file message and closes rather than
			// editing that instance again.
			SharedPreferences settings = getSharedPreferences("preferences", 0);
			boolean closedFromHere = settings.getBoolean("closedfromapp", true);
			if (!closedFromHere)
			{
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("closedfromapp", true);
				editor.commit();
	
				this.showDialogBoxOk(R.string.msg_file_save_ok, false);
	
				finish();
			}
			else
			{
				initViews();
		        
				// Only the chart and header offsets are read back here; the keys match those
				// written in onSaveInstanceState.
				if(savedInstanceState != null) {
				    int savedX= savedInstanceState.getInt("xxx");
				    int savedY= savedInstanceState.getInt("yyy");
				    
				    this.headGanttView.setOffsetX(savedX);			    
				    this.headGanttView.setOffsetY(savedY);			    
				    this.ganttView.setOffsetX(savedX);
				    this.ganttView.setOffsetY(savedY);			    
				}
			}
		}
	}
	
	/**
	 * Marks all four views for a full redraw; the list header is invalidated without setRepaint.
	 * The selected task id is handed to the chart again, because actions that call this may have
	 * changed the task list.
	 */
	private void repaint()
	{

		listView.setRepaint(true);
		listView.invalidate();
		
		headListView.invalidate();
		
		headGanttView.setRepaint(true);
		headGanttView.invalidate();
		
		ganttView.setRepaint(true);
		ganttView.invalidate();
		
		if (taskSel != null)
			ganttView.setResizingStartTask(taskSel.getId());
	}
	
	/**
	 * Set by onConfigurationChanged so the next myOnStop skips its save logic once and clears the
	 * flag.
	 */
	private boolean screenRotated = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity stays alive through the change, so it rebuilds the banner and reruns
		// initSizes with the new screen size instead of being recreated.
		super.onConfigurationChanged(newConfig);

        // The previous ad view is destroyed, and removeAllViews drops it and any other child of that
        // layout before the new one is added and kept in adView.
        AdView adViewNew = new AdView(this);

        FrameLayout.LayoutParams paramsAds = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.WRAP_CONTENT);
        adViewNew.setLayoutParams(paramsAds);
        adViewNew.setAdSize(AdSize.SMART_BANNER);
        
        String admobCode = "ca-app-pub-0000000000000000/0000000000";
        adViewNew.setAdUnitId(admobCode);
        
        AdRequest.Builder adBuilder = new AdRequest.Builder();

        LinearLayout layout = (LinearLayout) findViewById(R.id.newEditorLinearLayout);
        adView.destroy();
        layout.removeAllViews();
        layout.addView(adViewNew);
        adView = adViewNew;

        // Start loading the ad in the background.
        adViewNew.loadAd(adBuilder.build());

        // initSizes re-inits the views with the new metrics, resets the panes to half width each
        // and recentres the chart on centerDateZooming.
        this.initSizes();
        
		// Any stop that follows the rotation counts as a move within the app.
		app.setMovedFromApp(true);
		this.screenRotated = true;
	}
	
	/**
	 * Drops the views' drawing caches and all view, scroller and detector references, and records
	 * that the screen was closed from within the app.
	 */
	@Override
	protected void onDestroy()
    {
    	super.onDestroy();
    	
    	if (headGanttView != null)
    		headGanttView.destroyDrawingCache();
    	if (headListView != null)
    		headListView.destroyDrawingCache();
    	if (ganttView != null)
    		ganttView.destroyDrawingCache();
    	if (listView != null)
    		listView.destroyDrawingCache();

        headGanttView = null;
        headListView = null;
        ganttView = null;
        listView = null;
        
		if (leftPane != null)
		{
			leftPane.removeAllViews();
			leftPane.destroyDrawingCache();
		}
		if (rightPane != null)
		{
			rightPane.destroyDrawingCache();
			rightPane.removeAllViews();
		}
		
		leftPane = null;
		rightPane = null;
		
		leftParams = null;
		rightParams = null;
		
		if (imgSeparator != null)
			imgSeparator.destroyDrawingCache();
		
		imgSeparator = null;
		

		gestureScanner = null;

		scroller = null;
		scroller2 = null;
		scrollerHead1 = null;
		scrollerHead2 = null;
		scaleScanner = null;

		System.gc();

		// Writing true here means the next onCreate opens the editor normally.
		SharedPreferences settings = getSharedPreferences("preferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("closedfromapp", true);
		editor.commit();

    }
	
	/**
	 * Calls myOnStop first so a save, if one is due, happens before the state is written. The keys
	 * below cover the chart offsets, where the file lives and the current row and date blocks.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    myOnStop();

	    outState.putInt("xxx", ganttView.getOffsetX());
	    outState.putInt("yyy", ganttView.getOffsetY());
	    
	    outState.putBoolean("sdcard", app.isSdCard());
	    outState.putBoolean("dropbox", app.isDropbox());
	    outState.putString("path", app.getPath());
	    outState.putString("fileName", app.getFileName());
	    
	    // BLOCK VARS
	    outState.putInt("firstTask", listView.getFirstTask());
	    outState.putInt("lastTask", listView.getLastTask());
	    outState.putLong("firstDate", ganttView.getFirstDateInBlock().getTime());
	    outState.putLong("lastDate", ganttView.getLastDateInBlock().getTime());
	}
	
	/**
	 * Decides what leaving the screen means. Right after a rotation: nothing, just clear the flag.
	 * Left without opening another screen of the app: save and close the project, then write
	 * "closedfromapp" false. Left by opening another screen of the app: clear the moved flag for
	 * next time and write true.
	 */
	protected void myOnStop(){
		
		if (!this.screenRotated)
		{
			if (!app.isMovedFromApp())
			{
				saveProject(true, true);
				app.setMovedFromApp(true);
	
				// guardar información de si se ha cerrado desde la app o no
				SharedPreferences settings = getSharedPreferences("preferences", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("closedfromapp", false);
				editor.commit();
	
			}
			else
			{
				app.setMovedFromApp(false);
				SharedPreferences settings = getSharedPreferences("preferences", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("closedfromapp", true);
				editor.commit();
			}
		}
		else
		{
			this.screenRotated = false;
		}
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		
		// The project is reloaded before super restores the view state, so the views redraw from
		// reloaded data.
		myOnRestart();
	
		super.onRestoreInstanceState(inState);
		
	}

	protected void myOnRestart()
	{
		// Passes this class so the project's reload knows which screen it is reloading for.
		app.getProject().reload(this, NewEditorLiteActivity.class);
	}
	

	// menu 	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menucreate, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item opens another screen or acts on the file; items that open screens first mark
        // the stop as a move inside the app. The method returns true for every item.
        switch (item.getItemId()) {
	        // TAREAS
	        case R.id.menu_tasks_new_main:
	        case R.id.menu_tasks_new:

                Intent iTask = new Intent(this, TaskTabsActivity.class);
                // Same empty task with id -1 as the slider uses, so the editor creates a new task.
                Bundle b = new Task(-1,"",false,"",0,"",0,0,false).toBundle();
                iTask.putExtras(b);
                
                startActivityForResult(iTask, 1);

                app.setMovedFromApp(true);

	            break;
	        case R.id.menu_file_save_close:
	        	// finish=true, wait=false: saveProject closes this screen right after starting the
	        	// save.
	        	saveProject(true, false);
	        	break;
	        case R.id.menu_file_save:
				Intent iSave = new Intent(this, ProjectSaveLiteActivity.class);                
				startActivity(iSave);

                app.setMovedFromApp(true);
	        	break;
	        case R.id.menu_file_export_image:
	        		boolean toExport = true;
		             
		              // Zoom and list width are read while the views still exist, because the next
		              // call releases them.
		              int zoomLevel = listView.getZoomLevel();
		              int listWidth = listView.getListWidth();
		              // cerrar recursos
		              onDestroy();
		              // The export draws the whole chart at density 1 from a 1024x768 start size,
		              // into a bitmap as big as the chart. It writes a quality-100 JPEG to a
		              // zalvetro folder on external storage and also adds it to the gallery. The
		              // activity finishes in every case.
		              final GanttDrawView viewAll = new GanttDrawView(this, null);

		              viewAll.ganttDrawViewInit(this, app.getProject(), 1024, 768, 1.0f, toExport);
		              // The bitmap takes the off-screen view's own full size after init, so the
		              // whole chart fits without scrolling.
		              Bitmap bmp = Bitmap.createBitmap(viewAll.myGetWidth(), viewAll.myGetHeight(), Bitmap.Config.ARGB_8888);
		              Canvas c = new Canvas(bmp);		              
		              viewAll.setZoomLevel(zoomLevel);
		              viewAll.setListWidth(listWidth);
		              viewAll.draw(c);


			         String path = Environment.getExternalStorageDirectory().toString();			         
			         path += "/zalvetro";
			         
			         // The image is named after the project, so a second export of the same
			         // project writes to the same file.
			         File file = new  File(path, app.getProject().getName() + ".jpg"); 
			         file.getParentFile().mkdirs();
			         FileOutputStream fOut;
			         try {
			                 // If the file cannot be written, this throws FileNotFoundException:
			                 // the activity shows "Error" and finishes.
			                 fOut = new FileOutputStream(file);
			                 bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			                 fOut.flush();
			                 fOut.close();
			                 // Besides the file, a second copy goes into the device's image store;
			                 // a null URI means that insert failed and only a toast is shown.
			                 String strUri = MediaStore.Images.Media.insertImage(this.getContentResolver(), bmp, file.getName(), file.getName());
			                 
			                 if (strUri != null)
			                 {
			                	 Uri myUri = Uri.parse(strUri);
				                 Intent intent = new Intent();
				                 intent.setAction(android.content.Intent.ACTION_VIEW);
				                 intent.setDataAndType(myUri,"image/*");
				                 this.startActivity(intent);                
			                 }
			                 else
			                 {
			                	 Toast toast = Toast.makeText(this.getApplicationContext(), "Error", Toast.LENGTH_SHORT);
			 					toast.setGravity(Gravity.CENTER, 0, 0);
			 					toast.show();	 					
			                 }
			         }
			         catch (FileNotFoundException e) {
			        	 Toast.makeText(this.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
			        	 finish();
			         } catch (IOException e) {
			        	 Toast.makeText(this.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
			        	 finish();
			         }
			         finish();
		         break;
	        case R.id.menu_file_exit:
    			// Clearing the project from the application object means a new editor would finish
    			// at once in onCreate.
    			adView.destroyDrawingCache();
    			adView.destroy();
	        	app.setProject(null);
	        	finish();
	        	break;
	        case R.id.menu_file_templates:
	        	// Without the templates feature, both template entries lead to the purchase
	        	// screen.
	        	if (app.isTpts())
	        	{
		        	Intent iTemplates = new Intent(this, TemplateListActivity.class);                
					startActivity(iTemplates);
	        	}
	        	else
	        	{
	        		Intent iBuy = new Intent(this, BuyTemplatesActivity.class);                
					startActivity(iBuy);	        		
	        	}

                app.setMovedFromApp(true);
	        	break;
	        case R.id.menu_tasks_list:

	                Intent iTaskList = new Intent(this, TaskListActivity.class);
	                startActivityForResult(iTaskList, 1);
	                app.setMovedFromApp(true);

	            break;
	        case R.id.menu_tasks_grid:

	            Intent iTaskGrid = new Intent(this, TaskGridActivity.class);
	            startActivityForResult(iTaskGrid, 1);
                app.setMovedFromApp(true);

	            break;
	        case R.id.menu_res_new:
		        Intent iResNew = new Intent(this, ResourceTabsActivity.class); 
				startActivity(iResNew);
                app.setMovedFromApp(true);
	        	break;
	        case R.id.menu_res_list:
		        Intent iResList = new Intent(this, ResourceListActivity.class); 
				startActivity(iResList);
                app.setMovedFromApp(true);
	        	break;
	        case R.id.menu_res_gantt:
		        Intent iResGantt = new Intent(this, EditorResActivity.class); 
				// The resource chart replaces this screen instead of sitting on top of it.
				startActivity(iResGantt);
				this.finish();
                app.setMovedFromApp(true);
	        	break;	        	
	        case R.id.menu_res_user_roles:
		        Intent iResRoles = new Intent(this, RoleListActivity.class); 
				startActivity(iResRoles);
                app.setMovedFromApp(true);
	        	break;
	        case R.id.menu_project:
	        	
	        	// The project screen gets a plain copy of the name, description, role and weekend
	        	// settings plus the two storage flags, not the project object itself.
	        	Intent iProject = new Intent(this, NewProjectLiteActivity.class);
				ProjectBasic pb = new ProjectBasic();
				pb.setName(app.getProject().getName());
				pb.setDescription(app.getProject().getDescription());
				pb.setRolesDefault(app.getProject().isRolesDefault());
				pb.setRolesSoftware(app.getProject().isRolesSoftware());
				pb.setCountWeekends(app.getProject().isCountWeekends());
				Bundle bProject = pb.toBundle();
				iProject.putExtras(bProject);		
				iProject.putExtra("dropbox", app.isDropbox());
				iProject.putExtra("googledrive", app.isGoogledrive());
				startActivity(iProject);
	        	
	        	app.setMovedFromApp(true);
	        	break;
	        case R.id.menu_week:
				Intent i = new Intent(this, WeekActivity.class);
				startActivityForResult(i, 1);

				app.setMovedFromApp(true);
				break;
		        case R.id.menu_holi:
			        Intent iHoli = new Intent(this, HoliListActivity.class); 
					startActivity(iHoli);
	                app.setMovedFromApp(true);
		        	break;
	        case R.id.menu_help_help:
	        	Intent it = new Intent(this, TaskHelpActivity.class);                
				startActivity(it);
				app.setMovedFromApp(true);
				break;
	        case R.id.menu_help_terms:
	        	Intent iTerms = new Intent(this, TosActivity.class);                
				startActivity(iTerms);
                app.setMovedFromApp(true);
	        	break;
        }
        return true;
    }
	
	/**
	 * Every screen started with request code 1 comes back here. With a task selected, the chart is
	 * recentred four days before its start; with none, the last top-level task is selected and
	 * shown with the same rules as the slider release. Result code 1 only repaints; 100 also
	 * recalculates dates from the selected task.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		if (this.taskSel != null)
		{
			Date start = DateUtil.stringToDate(taskSel.getStart());
			start = DateUtil.dateAddDays(start, -4);

			this.ganttView.calcDates(start);
			this.headGanttView.calcDates(start);		
			btnSlide2.setHeight(0);
			btnSlide2.invalidate();
		}
		else
		{
			// seleccionar Última tarea y mostrarla
			
			int size = app.getProject().getTasks().get_tasks().size();
			if (size > 0)
			{
				this.taskSel = app.getProject().getTasks().get_tasks().get(size - 1);
				boolean isGroup = (taskSel != null && taskSel.hasChildren());
				
				// deseleccinar todos
				app.getProject().getTasks().deselectAll();
				
				taskSel.setSelected(true);
				
				canMoveEnd = true;
				canMoveStart = true;
	
				if (isGroup)
				{
					canMoveStart = false;
					canMoveEnd = false;
				}
				else
				{
					List<Sucesor> predecessors = app.getProject().getPredecessors(taskSel.getId());
					
					if (predecessors.size() > 0)
					{
						for (Sucesor s : predecessors)
						{
							switch (s.getType())
							{
							case 1:
								canMoveStart = false;
								break;
							case 2:
								canMoveStart = false;
								break;
							case 3:
								canMoveEnd = false;
								break;
							case 4:
								canMoveEnd = false;
								break;
							}
						}
					}
					else
					{
						// no tiene predecesoras y puede moverse libremente
						canMoveStart = true;
						canMoveEnd = true;
					}
					
					if (taskSel.isMeeting())
						canMoveEnd = false;
					
				}
				
				ganttView.setCanMoveStart(canMoveStart);
				ganttView.setCanMoveEnd(canMoveEnd);
				
				ganttView.setResizingStartTask(taskSel.getId());
				
				Date startDate = DateUtil.stringToDate(taskSel.getStart());
				startDate = DateUtil.dateAddDays(startDate, -4);
				
				ganttView.setFirstDateInBlock(startDate);
	
				ganttView.calcDates(startDate);
				
				
				btnSlide2.setHeight(0);
				btnSlide2.invalidate();
				
				listView.setRepaint(true);
				listView.invalidate();
			
				ganttView.setRepaint(true);
				ganttView.setSelected(true);
				ganttView.setOffsetX(0);
				ganttView.invalidate();
							
				listView.setRepaint(true);
				listView.setSelected(true);
				listView.invalidate();

				headGanttView.setFirstDateInBlock(startDate);
				headGanttView.calcDates(startDate);
				headGanttView.setRepaint(true);
				headGanttView.setOffsetX(0);
				headGanttView.invalidate();
			}
					
		}
		
		// Result codes other than 1 and 100 leave the views as the steps above drew them.
		switch (resultCode)
		{
			case 1:
	           	repaint();
				break;
			case 100:
           		// Dates are recalculated starting from taskSel, which the block above sets
           		// whenever the project has at least one task.
           		app.getProject().getTasks().recalcDates(this.taskSel, app.getProject());
           		repaint();
           		break;
		}
	}
	
	/**
	 * With a task selected, the menu offers only the moves its place among its siblings allows:
	 * indent and up need a previous sibling, down needs a next one, and outdent needs a parent.
	 * With no selection, it offers new task and insert template.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (taskSel != null)
		{
			Task parent = null;
	    	// A negative parent id marks a top-level task, whose siblings are the project's
	    	// top-level list instead of a parent's children.
	    	if (taskSel.getParentId() >= 0)
	    		parent = app.getProject().getTasks().getTaskById(taskSel.getParentId());
	
	    	boolean isFirst = false;
	    	if (parent == null)
	    	{
	    		if (app.getProject().getTasks().get_tasks().indexOf(taskSel) == 0)
	    			isFirst = true;
	    	}
	    	else
	    	{
	    		if (parent.getChildren().indexOf(taskSel) == 0)
	    			isFirst = true;
	    	}
	    	
	    	boolean isLast = false;
	    	if (parent == null)
	    	{
	    		if (app.getProject().getTasks().get_tasks().indexOf(taskSel) == app.getProject().getTasks().get_tasks().size() - 1)
	    			isLast = true;
	    	}
	    	else
	    	{
	    		if (parent.getChildren().indexOf(taskSel) == parent.getChildren().size() - 1)
	    			isLast = true;
	    	}
			
	        SubMenu addMenu = menu.addSubMenu(R.string.mnu_tasks_new);
	        addMenu.add(0, MENU_ADD_AFTER, 0, R.string.mnu_tasks_add_after);
	        addMenu.add(0, MENU_ADD_BEFORE, 0, R.string.mnu_tasks_add_before);
	        addMenu.add(0, MENU_ADD_CHILDREN, 0, R.string.mnu_tasks_add_children);
	        addMenu.add(0, MENU_ADD_SUCESOR, 0, R.string.mnu_tasks_add_sucesor);
			
			menu.setHeaderTitle(taskSel.getName());
			menu.setHeaderIcon(R.drawable.ic_menu_task); 
			
			if (!isFirst)
			{
				menu.add(0, MENU_1, 0, R.string.mnu_task_actions_indent);
			}
			if (taskSel.getParentId() > -1)
			{
				menu.add(0, MENU_2, 0, R.string.mnu_task_actions_outdent);
			}
			if (!isFirst)
			{
				menu.add(0, MENU_3, 0, R.string.mnu_task_actions_up);
			}
			if (!isLast)
			{
				menu.add(0, MENU_4, 0, R.string.mnu_task_actions_down);
			}
			
			menu.add(0, MENU_EDIT_GENERAL, 0, R.string.msg_edit);
			menu.add(0, MENU_6, 0, R.string.msg_delete);
			menu.add(0, MENU_7, 0, R.string.msg_create_template);
			menu.add(0, MENU_8, 0, R.string.lbl_template_insert);
		}
		else
		{
			menu.setHeaderIcon(R.drawable.ic_menu_task);
			menu.setHeaderTitle(R.string.mnu_tasks);
			menu.add(0, MENU_1, 0, R.string.mnu_tasks_new);
			
			menu.add(0, MENU_8, 0, R.string.lbl_template_insert);
		}
		
	}
	
	/**
	 * Runs the chosen context action on taskSel. Actions that add a task insert it into the tree
	 * first and then open the editor with request code 1, so onActivityResult redraws afterwards.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

        ZalvetroApplication app = (ZalvetroApplication)getApplication();

        // Every task created here starts with an empty name; the editor screen fills it in.
        String name = "";

        switch (item.getItemId()) {
            case MENU_1: {
            	
            	// MENU_1 means indent when a task is selected and new task otherwise, matching the
            	// two menu variants built above.
            	if (this.taskSel != null)
            		app.getProject().getTasks().indentTask(taskSel.getId(), app.getProject());
            	else
            	{

                    app.setLastNote("");

                    // The new task takes getNewTaskId(), starts today, and is added to the
                    // top-level list before its editor opens.
                    Task newTask = new Task();
                    newTask.setId(app.getProject().getNewTaskId());
                    newTask.setName(name);
                    newTask.setComplete(0, app.getProject());
                    newTask.setDuration(1);
                    newTask.setStart(DateUtil.dateToStringStore(new Date()), app.getProject(), true, true, true);
                    newTask.setEnd(newTask.getStart());
                    newTask.setParentId(-1);
                    newTask.setExpand(true);
                    newTask.setPriority(1);
                    
                    app.getProject().getTasks().get_tasks().add(newTask);

                    app.setLastNote("");

                    Intent itNew = new Intent(this, TaskTabsActivity.class);
	        		Bundle bAfter = newTask.toBundle();
	                itNew.putExtras(bAfter);
                    
	                startActivityForResult(itNew, 1);

	                app.setMovedFromApp(true);
            	}
            }
            	break;
            case MENU_2:
            	app.getProject().getTasks().outdentTask(taskSel.getId(), app.getProject());
            	break;
            case MENU_3:
            	app.getProject().getTasks().up(taskSel.getId());
            	break;
            case MENU_4:
            	app.getProject().getTasks().down(taskSel.getId());
            	break;
            case MENU_6:
            	// A task with children is refused with a message; a leaf needs the confirm dialog,
            	// whose OK handler deletes taskToDelete.
            	taskToDelete = taskSel;
            	
            	if (taskToDelete.getChildren().size() > 0)
            		this.showDialogBoxOk(R.string.msg_task_has_children, false);
            	else
            		showDialogBoxOkCancel(R.string.msg_confirmation);
            	break;
            case MENU_7:
            	if (app.isTpts())
            	{
		        	Intent iTemplate = new Intent(this, NewTemplateActivity.class);
		            iTemplate.putExtra("taskId", taskSel.getId());
					startActivity(iTemplate);
            	}
            	else
            	{
	        		Intent itBuyTemplates = new Intent(this, BuyTemplatesActivity.class);                
					startActivity(itBuyTemplates);	        		
            	}
                app.setMovedFromApp(true);				
				break;
            case MENU_8:
        		// Without the templates feature this also leads to the purchase screen; with it,
        		// the template is applied at the selected task when there is one.
        		if (app.isTpts())
        		{
        			Intent iInsTemplate = new Intent(this, ApplyTemplate.class);
        			if (this.taskSel != null)
        				iInsTemplate.putExtra("taskId", taskSel.getId());

					startActivityForResult(iInsTemplate, 1);
        		}
        		else
        		{
	        		Intent itBuyTemplates = new Intent(this, BuyTemplatesActivity.class);                
					startActivity(itBuyTemplates);	        		
        		}
                app.setMovedFromApp(true);				
				break;
            case MENU_ADD_BEFORE:
            	// before
	        		
	            Task newTaskBefore = new Task();
	            newTaskBefore.setId(app.getProject().getNewTaskId());
	            newTaskBefore.setName(name);
	            newTaskBefore.setComplete(0, app.getProject());
	
	            newTaskBefore.setStart(taskSel.getStart());
	            newTaskBefore.setDuration(1);
	            newTaskBefore.setEnd(taskSel.getStart());
	            newTaskBefore.setParentId(-1);
	            newTaskBefore.setExpand(true);
	            newTaskBefore.setPriority(taskSel.getPriority());
	            
	            if (taskSel.getParentId() == -1)
	            {
		            int pos = app.getProject().getTasks().get_tasks().indexOf(taskSel);
	
		            // Inserting at the selected task's index in the top-level list places the new
		            // one directly above it.
		            app.getProject().getTasks().get_tasks().add(pos, newTaskBefore);
	            }
	            else
	            {
	            	Task parent = app.getProject().getTasks().getTaskById(taskSel.getParentId());
	            	newTaskBefore.setParentId(taskSel.getParentId());

		            int pos = parent.getChildren().indexOf(taskSel);
		            
		            parent.getChildren().add(pos, newTaskBefore);
	            }

                app.setLastNote("");

	    		Intent itBefore = new Intent(this, TaskTabsActivity.class);
        		Bundle bBefore = newTaskBefore.toBundle();
                itBefore.putExtras(bBefore);
                
                startActivityForResult(itBefore, 1);

                app.setMovedFromApp(true);

	    		break;

            case MENU_ADD_AFTER:
            	// after

	            Task newTask = new Task();
	            newTask.setId(app.getProject().getNewTaskId());
	            newTask.setName(name);
	            newTask.setComplete(0, app.getProject());
	            newTask.setDuration(1);
	            
	            newTask.setStart(app.getProject().getDefaultCalendar().addHabileDays(taskSel.getEnd(), 1, app.getProject().isCountWeekends()), app.getProject(), true, true, true);
	            
	            newTask.setEnd(newTask.getStart());
	            newTask.setParentId(-1);
	            newTask.setExpand(true);
	            newTask.setPriority(taskSel.getPriority());
	            	
	            if (taskSel.getParentId() == -1)
	            {
		            int pos = app.getProject().getTasks().get_tasks().indexOf(taskSel) + 1;
	
		            app.getProject().getTasks().get_tasks().add(pos, newTask);
	            }
	            else
	            {
	            	Task parent = app.getProject().getTasks().getTaskById(taskSel.getParentId());
	            	newTask.setParentId(taskSel.getParentId());
	            	
		            int pos = parent.getChildren().indexOf(taskSel) + 1;
		            
		            parent.getChildren().add(pos, newTask);
	            }
                
                app.setLastNote("");

	            
	    		Intent itAfter = new Intent(this, TaskTabsActivity.class);
        		Bundle bAfter = newTask.toBundle();
                itAfter.putExtras(bAfter);
                
                startActivityForResult(itAfter, 1);

                app.setMovedFromApp(true);

	    		break;
            case MENU_ADD_CHILDREN: {
            	// children

	            Task newTaskChildren = new Task();
	            newTaskChildren.setId(app.getProject().getNewTaskId());
	            newTaskChildren.setName(name);
	            newTaskChildren.setComplete(0, app.getProject());
	            
	            newTaskChildren.setStart(taskSel.getStart());
	            newTaskChildren.setDuration(taskSel.getDuration());
	            newTaskChildren.setEnd(taskSel.getEnd());
	            
	            newTaskChildren.setParentId(taskSel.getId());
	            newTaskChildren.setExpand(true);
	            newTaskChildren.setPriority(taskSel.getPriority());
	            	
	            taskSel.getChildren().add(newTaskChildren);
	            
                app.setLastNote("");

	            
	    		Intent itChildren = new Intent(this, TaskTabsActivity.class);
        		Bundle bChildren = newTaskChildren.toBundle();
                itChildren.putExtras(bChildren);
                
                startActivityForResult(itChildren, 1);

                app.setMovedFromApp(true);
            	}

	    		break;
            case MENU_ADD_SUCESOR: {
            	// sucesor

	            Task newTaskSuc = new Task();
	            newTaskSuc.setId(app.getProject().getNewTaskId());
	            newTaskSuc.setName(name);
	            newTaskSuc.setComplete(0, app.getProject());
	            newTaskSuc.setDuration(1);
	            
	            newTaskSuc.setStart(app.getProject().getDefaultCalendar().addHabileDays(taskSel.getEnd(), 1, app.getProject().isCountWeekends()), app.getProject(), true, true, true);
	            
	            newTaskSuc.setEnd(newTaskSuc.getStart());
	            newTaskSuc.setParentId(-1);
	            newTaskSuc.setExpand(true);
	            newTaskSuc.setPriority(taskSel.getPriority());
	            	
	            if (taskSel.getParentId() == -1)
	            {
		            int pos = app.getProject().getTasks().get_tasks().indexOf(taskSel) + 1;
	
		            app.getProject().getTasks().get_tasks().add(pos, newTaskSuc);
	            }
	            else
	            {
	            	Task parent = app.getProject().getTasks().getTaskById(taskSel.getParentId());
	            	newTaskSuc.setParentId(taskSel.getParentId());
	            	
		            int pos = parent.getChildren().indexOf(taskSel) + 1;
		            
		            parent.getChildren().add(pos, newTaskSuc);
	            }
                
                app.setLastNote("");

				Sucesor con = new Sucesor();
				con.setDifference(0);
				con.setStartTask(taskSel.getId());
				con.setEndTask(newTaskSuc.getId());
				con.setType(2);
				con.setHardness("Strong");

				app.getProject().getConnections().add(con);
	    		
	    		Intent itSuc = new Intent(this, TaskTabsActivity.class);
        		Bundle bSuc = newTaskSuc.toBundle();
                itSuc.putExtras(bSuc);
                
                startActivityForResult(itSuc, 1);

                app.setMovedFromApp(true);
            	}

	    		break;
            case MENU_EDIT_GENERAL: {
            	// edit

            	Intent it = new Intent(this, TaskTabsActivity.class);                
            	Bundle b = taskSel.toBundle();
            	it.putExtras(b);
            	it.putExtra("fromGraph", true);
				startActivityForResult(it, 1);

				app.setMovedFromApp(true);
            	}

	    		break;
        }
        // Runs after every item, including those that open another screen, so tree changes made
        // here show at once.
        repaint();
		return super.onContextItemSelected(item);
	}
	
	@Override
    public void onBackPressed() {
		// Back does not leave the screen; it only shows the exit hint, so the file menu is the way
		// out.
		showDialogBoxOk(R.string.exit_msg, false);
	}
	
	/**
	 * Shows the message as a centred toast, long or short; despite the name there is no dialog. It
	 * always returns true.
	 */
	private boolean showDialogBoxOk(int msg, boolean isLong)
	{
		String text = getString(msg);
		
		int duration = Toast.LENGTH_SHORT;
		if (isLong)
			duration = Toast.LENGTH_LONG; 
		
		Toast toast = Toast.makeText(this.getApplicationContext(), text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		return true;
	}
	
	/**
	 * Handles the selected row's own controls in three phases. ACTION_DOWN hit-tests, in order,
	 * the end and start resize handles, the end and start connectors above the row, and then the
	 * toolbar, and at most one of them starts. ACTION_MOVE tracks a resize or connector drag.
	 * ACTION_UP applies it and clears the state.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me)
	{

		boolean isSelected = false;
		if (taskSel != null)
			isSelected = taskSel.isSelected();
		
    	int[] posGantt = new int[2];
        ganttView.getLocationOnScreen(posGantt);
        int ganttX = posGantt[0];
        int ganttY = posGantt[1];

    	// side is the handle size: 13dp of text plus an 8dp margin, about 63 px at density 3.
    	int txtSize = (int) (13.0f * this.density);
    	int margin = (int) (8.0f * this.density);
    	int side = txtSize + margin;
    	
		// mover fin o inicio de tarea seleccionada
        if(me.getAction() == MotionEvent.ACTION_UP){

			// draging end or start
        	if (sliding)
        	{
        		sliding = false;
        	}
        	
			// Moves the start by the counted steps; daysInit keeps the new span so a later end
			// drag starts from it.
			if (isSelected && ganttView.isResizingStart()){

				taskSel.moveStart(daysMoved, app.getProject());
				daysInit += daysMoved;
				
				ganttView.setRepaint(true);
				ganttView.setResizingStart(false);
				ganttView.invalidate();
				
				
				listView.setRepaint(true);
				listView.invalidate();
				
				headGanttView.invalidate();

			}
			if (isSelected && ganttView.isResizingEnd()){

				// The end is rebuilt from the start. Example: daysInit 4 and daysMoved 2 give 6,
				// so the end becomes start plus 5 days.
				daysInit += daysMoved;
        		
        		Date dteEnd = DateUtil.dateAddDays(DateUtil.stringToDate(taskSel.getStart()), daysInit - 1);
        		String strEnd = DateUtil.dateToStringStore(dteEnd);
        		taskSel.setEnd(strEnd, app.getProject(), false, false, false);

				ganttView.setRepaint(true);
				ganttView.setResizingEnd(false);
				ganttView.invalidate();
				
				
				listView.setRepaint(true);
				listView.invalidate();
				
				headGanttView.invalidate();

			}
			// A connector drop makes, toggles or cancels a link. The target row comes from the
			// touch y plus a 55dp offset. Ending on the target's start or end handle picks the
			// type: end-to-start 2, end-to-end 3, start-to-start 1, start-to-end 4. Group targets
			// and the task itself are ignored.
			if (isSelected && (ganttView.isConnectingStart() || ganttView.isConnectingEnd()))
			{
				Task taskDest = null;
				
    			int yT = 55;
    			
    			int posY = (int)me.getY();
    			posY = (int) (posY + yT * this.density);

    			int numTask = (Math.abs(listView.getOffsetY()) + posY - ganttY) / listView.getRowHeight() + listView.getFirstTask();
    			
				if (numTask < app.getProject().getTasks().getTaskList(false).size() && numTask >= 0)
					taskDest = app.getProject().getTasks().getTaskList(false).get(numTask);

				if (ganttView.isConnectedToStart() || ganttView.isConnectedToEnd())
				{
						if (taskSel != null && taskDest != null && taskSel.getId() != taskDest.getId())
						{
							if (taskDest.getChildren().size() == 0)
							{
								int type = 2;
								
								if (ganttView.isConnectingEnd())
								{
									if (ganttView.isConnectedToEnd())
									{
										type = 3;
									}
								}
								else if (ganttView.isConnectingStart())
								{
									type = 1;
									
									if (ganttView.isConnectedToEnd())
									{
										type = 4;
									}
									
								}
								
								// no crear la conexión si ya existe la inversa
								
								boolean cyclic = false;
								// A link is not made when the target already points back at the
								// selected task.
								for (Sucesor suc : app.getProject().getPredecessors(taskSel.getId()))
								{
									if (suc.getStartTask() == taskDest.getId() && suc.getEndTask() == taskSel.getId())
									{
										cyclic = true;
										break;
									}
								}
								
								if (!cyclic)
								{
									List<Sucesor> sucToDelete = new ArrayList<Sucesor>();
									
									for (Sucesor suc : app.getProject().getPredecessors(taskDest.getId()))
									{
										if (suc.getStartTask() == taskSel.getId() && suc.getType() == type)
										{
											sucToDelete.add(suc);
										}
									}
									
									// si la conexión ya existe, eliminarla
									
									if (sucToDelete.size() > 0)
									{
								    	app.getProject().getConnections().removeAll(sucToDelete);
								    	
								    	// After any link change, dates are recalculated from the
								    	// target task, since a link constrains the target.
								    	app.getProject().getTasks().recalcDates(taskDest, app.getProject());
										
										ganttView.setConnectedToEnd(false);
										ganttView.setConnectedToStart(false);
										
										ganttView.setConnectingEnd(false);
										ganttView.setConnectingStart(false);
										
										ganttView.setRepaint(true);
										ganttView.invalidate();
										
										
										listView.setRepaint(true);
										listView.invalidate();
										
										headGanttView.invalidate();
										return true;
									}
									else
									{	
										// Difference stays at Sucesor's default; hardness is
										// "Strong", as for the "add successor" menu item.
										Sucesor s = new Sucesor();
										s.setType(type);
										s.setHardness("Strong");
										s.setStartTask(taskSel.getId());
										s.setStartTaskName(taskSel.getName());
										s.setEndTask(taskDest.getId());
										s.setEndTaskName(taskDest.getName());
								        
								        app.getProject().getConnections().add(s);
								    	app.getProject().getTasks().recalcDates(taskDest, app.getProject());
									}
									
								}
							}
						}

				}
				else
				{
					// A drop that does not land on a handle cancels the drag without changing any
					// link.
					ganttView.setConnectingStart(false);
					ganttView.setConnectingEnd(false);
					
					ganttView.setRepaint(true);
					ganttView.invalidate();
					
					listView.setRepaint(true);
					listView.invalidate();
					
					headGanttView.invalidate();
					return true;
				}
				
				ganttView.setConnectingEnd(false);
				ganttView.setConnectingStart(false);
				
				ganttView.setRepaint(true);
				ganttView.invalidate();
				
				
				listView.setRepaint(true);
				listView.invalidate();
				
				headGanttView.invalidate();

			}
			
			// The toolbar edit button opens the editor for the selected task; "fromGraph" tells it
			// that it was opened from the chart.
			if (isSelected && editing)
			{
				editing = false;

				Intent it = new Intent(this, TaskTabsActivity.class);                
            	Bundle b = taskSel.toBundle();
            	it.putExtras(b);
            	it.putExtra("fromGraph", true);

				startActivityForResult(it, 1);

				app.setMovedFromApp(true);
			}
			
			// Clearing the selection restarts the slider animation that the slider release
			// stopped, and takes the highlight off both views.
			if (isSelected && unselecting)
			{
				
				AnimationDrawable slideAnimation1 = (AnimationDrawable) btnSlide.getCompoundDrawables()[0];
    			slideAnimation1.start();
    			AnimationDrawable slideAnimation2 = (AnimationDrawable) btnSlide.getCompoundDrawables()[2];
    			slideAnimation2.start();

				unselecting = false;

				taskSel.setSelected(false);
				
				listView.setSelected(false);
				listView.setRepaint(true);
				listView.invalidate();

				ganttView.setSelected(false);
				ganttView.setRepaint(true);
				ganttView.invalidate();

			}
			
			if (isSelected && indenting)
			{
					if (taskSel != null)
						app.getProject().getTasks().indentTask(taskSel.getId(), app.getProject());

				indenting = false;

				listView.setRepaint(true);
				listView.invalidate();

				ganttView.setRepaint(true);
				ganttView.invalidate();
			}
			if (isSelected && outdenting)
			{
					if (taskSel != null)
						app.getProject().getTasks().outdentTask(taskSel.getId(), app.getProject());

				outdenting = false;

				listView.setRepaint(true);
				listView.invalidate();

				ganttView.setRepaint(true);
				ganttView.invalidate();
			}
				
			if (isSelected && movingup)
			{
					if (taskSel != null)
						app.getProject().getTasks().up(taskSel.getId());

				movingup = false;

				listView.setRepaint(true);
				listView.invalidate();

				ganttView.setRepaint(true);
				ganttView.invalidate();
			}
			if (isSelected && movingdown)
			{
					if (taskSel != null)
						app.getProject().getTasks().down(taskSel.getId());
				movingdown = false;
				listView.setRepaint(true);
				listView.invalidate();

				ganttView.setRepaint(true);
				ganttView.invalidate();
			}

			// The pinch changed only the header live; here the chart is told to take the new zoom
			// and the header leaves zoom mode.
			if (zooming)
			{
				zooming = false;
				
				ganttView.setUpdateZoom(true);
				headGanttView.setZooming(false);
				headGanttView.setFinishZoom(true);
				
				headGanttView.invalidate();
				ganttView.invalidate();
				
				firstZoom = true;
			}
			else if (plusminus)
			{
				taskSel.setExpand(!taskSel.isExpand());
				
				plusminus = false;
				
				repaint();
			}
			if (isSeparator)
			{
				isSeparator = false;
			}
			
			// Clearing the step and setting xAnt to -1 makes sure no later ACTION_MOVE continues a
			// finished drag.
			increment = 0;
			daysMoved = 0;
			
			xAnt = -1;
			
        }
    	else if(me.getAction() == MotionEvent.ACTION_DOWN)
    	{
        	// selected
        	
    		int rowHeigth = listView.getRowHeight();
    		
        	// The row is taken within the current block by subtracting its first row; with no
        	// selection it stays -1.
        	int selectedID = -1;
	        if (taskSel != null)
	        {
				selectedID = app.getProject().getTasks().getTaskList(false).indexOf(taskSel);
				selectedID -= listView.getFirstTask();
	        }
	        
	        // Top of the selected row's handle band, relative to the gantt. Example: rowHeight 60,
	        // row 3 of the block, offsetY -60, txtSize 26: minY = 180-60+26 = 146 and maxY = 146+26+48
	        // = 220. Handles are hit-tested only while this band lies fully inside the gantt. With
	        // no selection the row is -1.
	        int minY = selectedID * rowHeigth + listView.getOffsetY() + txtSize;
	        
	        int maxY = minY + txtSize + margin * 3;
	        
	        if (minY > 0 && maxY < ganttView.getHeight()){
	        	
	    		boolean jump = false;

	        	// End resize handle: a square of side px starting where the task's last day ends.
	        	// The finger box reaches 20dp left and right of the touch but only downward, so it
	        	// catches touches just above the handle.
	        	if (isSelected && canMoveEnd){
	
		    		// Example: zoom 24, task end 10 days after the block start, offsetX -48:
		    		// (10+1)*24-48 = 216 px from the gantt's left edge.
		    		int xBtnEnd = DateUtil.daysBetween(ganttView.getFirstDateInBlock(), DateUtil.stringToDate(taskSel.getEnd())) + 1;
		    		
		    		xBtnEnd = xBtnEnd * ganttView.getZoomLevel();
		    		xBtnEnd += ganttView.getOffsetX();
		    		
		    		if (xBtnEnd > 0 && xBtnEnd + side < ganttView.getWidth())
		    		{
		    			int left = xBtnEnd + ganttX;
		    			int top = minY + ganttY;
		    			int touchRadius = (int) (20.0f * this.density);
		                
		            	int touchX = (int) me.getX();
		            	int touchY = (int) me.getY();
		                
		                Rect pressed = new Rect(touchX - touchRadius, touchY, touchX + touchRadius, touchY + touchRadius);
		                Rect btnEnd = new Rect(left, top, left + side , maxY + ganttY);
		                
		                if (Rect.intersects(pressed, btnEnd))
	        			{
		                	// draging btn limit
		                	int x = btnEnd.left;
	
		                	offsetX = (int)(touchX - x);
		                	x -= ganttX;
		                	
			                xAnt = x;
	
							// Span in days at grab time; the drag limits in ACTION_MOVE and the
							// new end in ACTION_UP are worked out from it.
							this.daysInit = DateUtil.daysBetween(DateUtil.stringToDate(taskSel.getStart()), DateUtil.stringToDate(taskSel.getEnd()));
		                	
			                ganttView.setResizingEnd(true);
							ganttView.setResizingStartTask(taskSel.getId());

							ganttView.setResizingStartX(x);
							ganttView.setResizingStartY(minY - txtSize);
		                	
		                	ganttView.setResizingEndX(x);
		                	ganttView.setResizingEndY(minY - txtSize);
		                	
		                	jump = true;
	        			}
		    		}
	        	}

	        	// Start resize handle: its right edge sits at (days from block start to task start
	        	// + 4) times the zoom. Example: zoom 24, start 6 days in, side 63, offset 0: left
	        	// edge at 240 - 63 = 177.
	        	if (isSelected && canMoveStart && !jump)
	        	{
		    		int xBtnStart = DateUtil.daysBetween(ganttView.getFirstDateInBlock(), DateUtil.stringToDate(taskSel.getStart())) + 4;
		    		
		    		xBtnStart = (xBtnStart * ganttView.getZoomLevel()) - side;
		    		xBtnStart += ganttView.getOffsetX();

		    		
		    		if (xBtnStart > 0 && xBtnStart + side < ganttView.getWidth())
		    		{
		    			int left = xBtnStart + ganttX;
		    			int top = minY + ganttY;
		    			int touchRadius = (int) (20.0f * this.density);
		                
		            	int touchX = (int) me.getX();
		            	int touchY = (int) me.getY();
		                
		                Rect pressed = new Rect(touchX - touchRadius, touchY - touchRadius, touchX + touchRadius, touchY + touchRadius);
		                Rect btnStart = new Rect(left, top, left + side, maxY + ganttY);
		                
		                if (Rect.intersects(pressed, btnStart))
	        			{
		                	// draging btn limit
		                	int x = btnStart.right;

		                	offsetX = (int)(x - touchX);
		                	x -= ganttX;
	
			                xAnt = x;
	
			                this.daysInit = DateUtil.daysBetween(DateUtil.stringToDate(taskSel.getStart()), DateUtil.stringToDate(taskSel.getEnd())); 
	
			                ganttView.setResizingStart(true);
							ganttView.setResizingStartTask(taskSel.getId());

							ganttView.setResizingStartX(x);
							ganttView.setResizingStartY(minY - txtSize);
		                	
		                	ganttView.setResizingEndX(x);
		                	ganttView.setResizingEndY(minY - txtSize);
		                	
		                	jump = true;
	        			}
		    		}
	        	}

	        	// Connector handles sit 50dp above the row band, at the task's end and just before
	        	// its start; grabbing one starts a line from the task to the finger.
	        	if (isSelected && !jump)
	        	{
		    		int xBtnEnd = DateUtil.daysBetween(ganttView.getFirstDateInBlock(), DateUtil.stringToDate(taskSel.getEnd()));
		    		
		    		xBtnEnd = xBtnEnd * ganttView.getZoomLevel();
		    		xBtnEnd += ganttView.getOffsetX();
		    		
		    		if (xBtnEnd > 0 && xBtnEnd + side < ganttView.getWidth())
		    		{
		    			int left = xBtnEnd + ganttX;
		    			int top = minY + ganttY - (int)(50 * this.density);
		    			int touchRadius = (int) (20.0f * this.density);
		                
		            	int touchX = (int) me.getX();
		            	int touchY = (int) me.getY();
		                
		                Rect pressed = new Rect(touchX - touchRadius, touchY, touchX + touchRadius, touchY + touchRadius);
		                Rect btnEnd = new Rect(left, top, left + side , minY + ganttY);
		                
		                if (Rect.intersects(pressed, btnEnd))
	        			{
		                	// draging connector
		                	int x = btnEnd.left;

		                	offsetX = (int)(touchX - x);
		                	
		                	x -= ganttX;
			                xAnt = x;
			                
		                	ganttView.setConnectingEnd(true);
							ganttView.setResizingStartTask(taskSel.getId());

							ganttView.setResizingStartX(left - ganttX);
							ganttView.setResizingStartY(minY - txtSize/10);
		                	
		                	ganttView.setResizingEndX(x);
		                	ganttView.setResizingEndY(touchY - ganttY);
		                	
		                	jump = true;
	        			}
		    		}
	        	}

	        	if (isSelected && !jump)
	        	{
		    		int xBtnStart = DateUtil.daysBetween(ganttView.getFirstDateInBlock(), DateUtil.stringToDate(taskSel.getStart())) - 1;
		    		
		    		xBtnStart = xBtnStart * ganttView.getZoomLevel();
		    		xBtnStart += ganttView.getOffsetX();
		    		
		    		int xInit = xBtnStart;
		    		
		    		xBtnStart -= side;
		    		
		    		if (xBtnStart > 0 && xBtnStart + side < ganttView.getWidth())
		    		{
		    			int left = xBtnStart + ganttX;
		    			int top = minY + ganttY - (int)(50 * this.density);
		    			int touchRadius = (int) (20.0f * this.density);
		                
		            	int touchX = (int) me.getX();
		            	int touchY = (int) me.getY();
		                
		                Rect pressed = new Rect(touchX - touchRadius, touchY, touchX + touchRadius, touchY + touchRadius);
		                Rect btnStart = new Rect(left, top, left + side, minY + ganttY);
		                
		                if (Rect.intersects(pressed, btnStart))
	        			{
		                	// draging connector
		                	int x = btnStart.left;
		                	x += side;
		                	
		                	offsetX = (int)(touchX - x);
			                
		                	x -= ganttX;
			                xAnt = x;
			                
		                	ganttView.setConnectingStart(true);
							ganttView.setResizingStartTask(taskSel.getId());

							ganttView.setResizingStartX(xInit);
							ganttView.setResizingStartY(minY - txtSize/10);
		                	
		                	ganttView.setResizingEndX(x);
		                	ganttView.setResizingEndY(touchY - ganttY);
		                	
		                	jump = true;
	        			}
		    		}
	        	}
	        	
	        	// Toolbar at the row's left: the edit button is side px wide from x 0, then
	        	// unselect, outdent, up, down and indent, each 36dp wide from 36dp to 216dp. The
	        	// finger box is 8dp around the touch, and the checks stop at the first hit.
	        	if (isSelected && !jump)
	        	{
		        	int touchRadius = (int) (8.0f * this.density);

		        	int left = 0;
			        int top = minY + ganttY;

		        	int touchX = (int) me.getX();
		        	int touchY = (int) me.getY();
		        	
			        Rect pressed = new Rect(touchX - touchRadius, touchY - touchRadius, touchX + touchRadius, touchY + touchRadius);
			        Rect btnEdit = new Rect(left, top, left + side , maxY + ganttY);		        	
	        	
			        Rect btnUnselect = new Rect((int) (36.0f * this.density), top, (int) (72.0f * this.density), maxY + ganttY);		        	
			        Rect btnOutdent = new Rect((int) (72.0f * this.density), top, (int) (108.0f * this.density), maxY + ganttY);		        	
			        Rect btnUp = new Rect((int) (108.0f * this.density), top, (int) (144.0f * this.density), maxY + ganttY);		        	
			        Rect btnDown = new Rect((int) (144.0f * this.density), top, (int) (180.0f * this.density), maxY + ganttY);		        	
			        Rect btnIndent = new Rect((int) (180.0f * this.density), top, (int) (216.0f * this.density), maxY + ganttY);		        	
	
				    if (Rect.intersects(pressed, btnEdit)){
				    	// edit
						editing = true;
			        }
				    else if (Rect.intersects(pressed, btnUnselect)){
				    	// unselecting
						unselecting = true;
			        }
				    else if (Rect.intersects(pressed, btnUp)){
				    	// up
						movingup = true;
			        }
				    else if (Rect.intersects(pressed, btnDown)){
				        // down
						movingdown = true;
			        }
				    else if (Rect.intersects(pressed, btnOutdent)){
				        // outdent
						outdenting = true;
			        }
				    else if (Rect.intersects(pressed, btnIndent)){
				        // indented
						indenting = true;
			        }
	        	}

	        }

	        // A touch in the first rowHeight pixels of the screen, while the list is scrolled less
	        // than one row sideways, selects that row for the expand/collapse toggle on release.
	        int numTask = (int) ((Math.abs(listView.getOffsetY()) + me.getY() - ganttY) / rowHeigth);
			numTask += listView.getFirstTask();
			if (me.getX() <= rowHeigth && Math.abs(listView.getOffsetX()) <= rowHeigth && numTask < app.getProject().getTasks().getTaskList(false).size())
			{
				taskSel = app.getProject().getTasks().getTaskList(false).get(numTask);
				plusminus = true;
			}

    	}
    	else if(me.getAction() == MotionEvent.ACTION_MOVE)
    	{
    		// While a handle is held, finger movement is turned into whole-day steps of zoom
    		// pixels each.
    		boolean start = ganttView.isResizingStart();
		    boolean end = ganttView.isResizingEnd();
		    	
		    boolean conEnd = ganttView.isConnectingEnd();
		    boolean conStart = ganttView.isConnectingStart();

		    if (isSelected && (start || end )){
		    	// redimensionar días
		    	
		    	int zoomLevel = ganttView.getZoomLevel();
		    	int x = (int) me.getX();
		    	
		    	x -= ganttX;
		    	
		    	// The grab gap is added back so the handle, not the finger, drives the position.
		    	if (start)
		    		x += offsetX;
		    	else
		    		x -= offsetX;
		    	
		    	// A step needs at least one zoom width of travel from the last accepted x.
		    	// Example: zoom 24, xAnt 200, x 230: step +1 and x snaps to 224.
		    	boolean flag = Math.abs(xAnt - x) >= zoomLevel;
			    
		    	if (this.xAnt == -1)
		    		flag = false;
		    	
		    	boolean willMove = true;
		    	
	    		if (flag)
    			{
	    			if (x > xAnt)
	    			{
	    				
	    				x = xAnt + zoomLevel;
	    				increment = 1;
	    			} else
	    			{
	    				// restar
	    				increment = -1;
	    				x = xAnt - zoomLevel;
	    			}
	    			
	    			daysMoved += increment;
	    			
	    			// A step that would leave the task no days is undone: from the start side
	    			// unless it is a meeting, from the end side always.
	    			if (start) {
	    				if (daysInit - daysMoved <= 0 && !taskSel.isMeeting()) {
	    					daysMoved--;
	    					willMove = false;
	    				}
	    			}
	    			else {
	    				if (daysInit + daysMoved <= 0) {
	    					daysMoved++;
	    					willMove = false;
	    				}
	    			}
	    			
	    			if (willMove) {
		    			this.xAnt = x;
	    			
	    				ganttView.setResizingEndX(x);
	    				ganttView.setDaysMoved(increment);
	    				
						ganttView.invalidate();
						headGanttView.invalidate();
	    			}
    			}

		    }
		    
		    // While a connector is dragged, the line end follows the finger, and the view
		    // auto-scrolls 6dp per event when the finger is within 50dp of an edge. Only the
		    // upward scroll is clamped at 0, and each scroll also moves the line's start so it
		    // stays on the task.
		    if (isSelected && (conEnd || conStart)){
		    	
		    	// posición del cursor
		    	
		    	int x = (int) me.getX();
		    	
		    	x -= ganttX;
		    	
		    	if (conEnd)
		    		x -= offsetX * 2;
		    	else
		    		x += offsetX * 2;
		    	
		    	
		    	int y = (int) me.getY();
		    	y -= ganttY;
		    	
		    	// Draw conector Y center
		    	y += (int) (58.0f * this.density);
		    	
		    	// Movimiento en la vista
		    	
				if (me.getY() <= ganttY + 50.0f * this.density && ganttView.getOffsetY() < 0)
				{
					int move = (int)(6.f * this.density);
					
					int actY = ganttView.getOffsetY() + move;
					if (actY > 0)
						actY = 0;
					
					ganttView.setOffsetY(actY);
    				ganttView.setResizingStartY(ganttView.getResizingStartY() + move);
					ganttView.invalidate();
					
					listView.setOffsetY(actY);
					listView.invalidate();
					
				}
				else if (me.getY() >= totalHeight - 50.0f * this.density)
				{
					int move = (int)(6.f * this.density);
					
					int actY = ganttView.getOffsetY() - move;
					ganttView.setOffsetY(actY);
    				ganttView.setResizingStartY(ganttView.getResizingStartY() - move);

					ganttView.invalidate();

					listView.setOffsetY(actY);
					listView.invalidate();

				}
				else if (me.getX() >= totalWidth - 50.0f * this.density)
				{
					int move = (int)(6.f * this.density);
					
					int actX = ganttView.getOffsetX() - move;
					ganttView.setOffsetX(actX);
    				ganttView.setResizingStartX(ganttView.getResizingStartX() - move);
					ganttView.invalidate();

					headGanttView.setOffsetX(actX);
					headGanttView.invalidate();
				}
				else if (me.getX() <= ganttX + 50.0f * this.density)
				{
					int move = (int)(6.f * this.density);
					
					int actX = ganttView.getOffsetX() + move;
					ganttView.setOffsetX(actX);
    				ganttView.setResizingStartX(ganttView.getResizingStartX() + move);
					
					ganttView.invalidate();
					headGanttView.setOffsetX(actX);
					headGanttView.invalidate();
				}
		    	
	    		ganttView.setResizingEndX(x);
	    		ganttView.setResizingEndY(y);

				ganttView.invalidate();
				headGanttView.invalidate();

		    }
    		
    	}

        // Every event also reaches the pinch and gesture detectors, after the code above; the
        // gesture detector's result is returned.
        scaleScanner.onTouchEvent(me);
        return gestureScanner.onTouchEvent(me);
	}

	@Override
    public boolean onDown(MotionEvent e) {
        
        // Marks a separator drag so the following onScroll calls re-weight the panes.
        if (separator.contains((int)e.getX(), (int)e.getY())) {
            isSeparator = true;
        }

        return false;
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A vertical fling scrolls the list and chart together; a horizontal one scrolls only the
		// side where it began, list or chart, together with that side's header. Flings beginning
		// within a separator width of the separator move neither.
		int minY;

    		// A fling during a pinch is ignored so zooming does not also scroll.
    		if(scaleScanner.isInProgress())
    			return true;

    		if(e1== null || e2 == null)
        		return true;
        		        	
        	// A vertical fling moves the list and the gantt together within one block: from -(2048
        	// - list height) to 0. Both start from the list's offsetY so they stay row-aligned.
        	if (Math.abs(velocityY) > Math.abs(velocityX))
        	{
        		minY = - ((int)(listView.getHeight() * 0.8) - listView.getTotalHeight());
    			
        		if (listView.getTotalHeight() < listView.getHeight())
        			minY = 0;

        		int minX = this.listVisibleWidth - listView.getTotalWidth();
				if (listView.getTotalWidth() < this.listVisibleWidth)
					minX = 0;
	
				int minX2 = this.ganttVisibleWidth - ganttView.getTotalWidth();
				if (ganttView.getTotalWidth() < this.ganttVisibleWidth)
					minX2 = 0;
				
				minY = -(ListDrawView.maxPartHeight - listView.getHeight());
				
    			scroller.fling(listView.getOffsetX(), listView.getOffsetY(), 0, (int) velocityY, minX, 0, minY, 0);
        		scroller2.fling(ganttView.getOffsetX(), listView.getOffsetY(), 0, (int) velocityY, minX2, 0, minY, 0);
        		
        		listView.setScroller(scroller);
	        listView.invalidate();
        	
	        ganttView.setScroller(scroller2);
	        ganttView.invalidate();            	
        	}
        	else
        	{
	        	if (e1.getX() < this.separator.left - this.separatorWidth) {
	        		
	        		// Gantt list view scroller		        					
		    		
		    		int minX = this.listVisibleWidth - listView.getTotalWidth();
		    		if (listView.getTotalWidth() < this.listVisibleWidth)
		    			minX = 0;
		    		
        			// Horizontal flings on either side get the same vertical limit; the header
        			// scrollers get a y range of 0 to 0, so headers never move vertically.
        			minY = -ListDrawView.maxPartHeight;

		    		this.scroller.fling(listView.getOffsetX(), listView.getOffsetY(), (int) velocityX, 0, minX, 0, minY, 0);
		    		this.scrollerHead1.fling(listView.getOffsetX(), listView.getOffsetY(), (int) velocityX, 0, minX, 0, 0, 0);
		            
					listView.setScroller(scroller);
			        listView.invalidate();

					this.headListView.setScroller(scrollerHead1);
					this.headListView.invalidate();
		            
		    	}
		        if (e1.getX() > this.separator.right + this.separatorWidth) {
		    		
		    		int minX = this.ganttVisibleWidth - this.ganttView.getTotalWidth();
		    		if (this.ganttView.getTotalWidth() < this.ganttVisibleWidth)
		    			minX = 0;
		    		
        			minY = -ListDrawView.maxPartHeight;
		    		
		    		this.scroller2.fling(this.ganttView.getOffsetX(), this.ganttView.getOffsetY(), (int) velocityX, 0, minX, 0, minY, 0);
		    		scrollerHead2.fling(ganttView.getOffsetX(), ganttView.getOffsetY(), (int) velocityX, 0, minX, 0, 0, 0);

		        	this.ganttView.setScroller(scroller2);
			        this.ganttView.invalidate();

					this.headGanttView.setScroller(scrollerHead2);
			        this.headGanttView.invalidate();
				
		    	}
    		}
    
    return true;
	}
    
    /**
     * Opens the task context menu for the row under the finger, unless a pinch or a handle drag is
     * running. The expand column in the first rowHeight pixels is left alone.
     */
    @Override
    public void onLongPress(MotionEvent e) {
    		
    		if (this.zooming || this.ganttView.isResizingStart() || this.ganttView.isResizingEnd() || this.ganttView.isConnectingStart() || this.ganttView.isConnectingEnd())
    			return;
    		
    		int rowHeigth = listView.getRowHeight();
    		
    		if (e.getX() > rowHeigth)
	    	{
		        int offsetY = listView.getOffsetY(); 
		        int rawY = (int)e.getRawY();
		        
		        int[] viewLocation = new int[2];  
		        listView.getLocationOnScreen(viewLocation);  
		        int viewYPosition = viewLocation[1];
		        
	            // Row from the finger's raw Y relative to the list's top on screen plus the
	            // scroll. A row outside the list clears taskSel, so the menu shows the new-task
	            // variant.
	            int numTask = (Math.abs(offsetY) + (rawY - viewYPosition)) / rowHeigth;
	            numTask += listView.getFirstTask();
	            if (numTask < app.getProject().getTasks().getTaskList(false).size() && numTask >= 0)
				{
					taskSel = app.getProject().getTasks().getTaskList(false).get(numTask);
				}
	            else
	            	taskSel = null;
				
				openContextMenu(this.headListView);
	    	}
    }
    
	/**
	 * Scrolls the panes, moves the row block, or drags the separator. Nothing scrolls while a
	 * handle drag or a toolbar action is pending, so those gestures do not move the view.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		if(scaleScanner.isInProgress())
			return true;

		if(e1== null || e2 == null)
    		return true;
		
		if (this.ganttView.isResizingStart() || this.ganttView.isResizingEnd() || this.ganttView.isConnectingStart() || this.ganttView.isConnectingEnd() || this.movingup || this.movingdown || this.indenting || this.outdenting || this.unselecting || this.editing)
			return true;
		
		if (Math.abs(distanceY) > Math.abs(distanceX))
		{
			{
				int listY = listView.getOffsetY() - (int) distanceY;
				
				int listMoveY = listY;
				
				int ganttY = ganttView.getOffsetY() - (int) distanceY;
				
        		// When all rows fit in the list, both offsets stay at 0.
        		if (listView.getTotalHeight() < listView.getHeight())
        		{
        			listY = 0;
        			ganttY = 0;
        		}
				
				// 0 is the top of the block; positive offsets would show space above the first
				// row.
				if (listY > 0)
					listY = 0;
				if (ganttY > 0)
					ganttY = 0;
				
				// The list has reached the bottom of its 2048 px block, so a new block starts one
				// screen above the current last row. Example: rowHeight 60, list height 1200, 20
				// rows per screen, last row 40. The new first row is 20; with 100 tasks,
				// (100-20)*60 > 2048, so the block is capped at 34 rows, ending at row 54. offsetY
				// goes back to 0.
				if (ListDrawView.maxPartHeight - listView.getHeight() + listY <= 0 && ganttY <= 0)
				{
					// adelantar los bloques
					
					int rh = listView.getRowHeight();
					
					int windowHeight = listView.getHeight();
					
					int tasksInView = windowHeight / rh;
					
					int lastTaskAct = listView.getLastTask();
					
					int firstTask = lastTaskAct - tasksInView;

					int lastTask = listView.getNumTasks();
					
					if ((lastTask - firstTask) * rh > ListDrawView.maxPartHeight)
					{
						int tasksInBlock = ListDrawView.maxPartHeight / rh;
						
						lastTask = firstTask + tasksInBlock;
					}
					
					int numTasksAct = lastTask - firstTask;
					
					listView.setOffsetY(0);
					ganttView.setOffsetY(0);

					listView.setFirstTask(firstTask);
					ganttView.setFirstTask(firstTask);

					listView.setLastTask(lastTask);
					ganttView.setLastTask(lastTask);
					
					listView.setNumTasksAct(numTasksAct);
					ganttView.setNumTasksAct(numTasksAct);
					

					listView.setRepaint(true);
					ganttView.setRepaint(true);
					
					
					listView.invalidate();
					ganttView.invalidate();
					

				}
				else if (listMoveY > 0 && listView.getFirstTask() > 0)
				{
					// retroceder los bloques
					
					int rh = listView.getRowHeight();
					
					int windowHeight = listView.getHeight();
					
					int tasksInView = windowHeight / rh;
					
					int firstTaskAct = listView.getFirstTask();
					
					int lastTask = firstTaskAct + tasksInView;

					int firstTask = 0;
					
					if ((lastTask) * rh > ListDrawView.maxPartHeight)
					{
						int tasksInBlock = ListDrawView.maxPartHeight / rh;
						
						firstTask = lastTask - tasksInBlock;
					}
					
					int numTasksAct = lastTask - firstTask;
					
					int newOffsetY = 0 - (numTasksAct * rh - windowHeight);
					
					listView.setOffsetY(newOffsetY);
					ganttView.setOffsetY(newOffsetY);

					listView.setFirstTask(firstTask);
					ganttView.setFirstTask(firstTask);

					listView.setLastTask(lastTask);
					ganttView.setLastTask(lastTask);
					
					listView.setNumTasksAct(numTasksAct);
					ganttView.setNumTasksAct(numTasksAct);
					

					listView.setRepaint(true);
					ganttView.setRepaint(true);
					
					
					listView.invalidate();
					ganttView.invalidate();
				}
				else
				{
					listView.setOffsetY(listY);
					listView.invalidate();
					
					// The chart takes the list's offset so rows stay aligned even if the two had
					// drifted apart.
					ganttView.setOffsetY(listY);
					ganttView.invalidate();
				}
			
			}
			
		}
			else if (isSeparator)
		{

			// The finger's fraction of the screen width, kept between 0.25 and 0.75, is the right
			// pane's weight, and the left pane gets the rest. Example: width 1080, finger at 300:
			// 0.278 and 0.722.
			float newX = e2.getX();
			float newWeight = e2.getX() / totalWidth;
			
			if (newWeight < 0.25f)
			{
				newWeight = 0.25f;
				newX = 0.25f * totalWidth;
			}
			else if (newWeight > 0.75f)
			{
				newWeight = 0.75f;
				newX = 0.75f * totalWidth;
			}
			
			this.leftParams.weight = (1.0f - newWeight);
			this.rightParams.weight = newWeight;

			leftPane.requestLayout();
			rightPane.requestLayout();
			
			// The separator's hit area is re-centred on the finger, so the next onDown finds it at
			// its new place.
			separator.left = (int) (newX - separatorWidth);
			separator.right = (int) (newX + separatorWidth); 

		}
		// scroll de gantt or list
		else if (e1.getX() < this.separator.left - this.separatorWidth)
		{
			
			// The list offset stays between listVisibleWidth - totalWidth and 0, and its header
			// takes the same value so the columns stay aligned.
			int x = listView.getOffsetX() - (int) distanceX;
			if (listView.getTotalWidth() < this.listVisibleWidth)
				x = 0;
			else if (x <= 0 - listView.getTotalWidth() + this.listVisibleWidth)
				x = this.listVisibleWidth - listView.getTotalWidth();
			
			if (x > 0)
				x = 0;
			
			listView.setOffsetX(x);
			listView.invalidate();

			headListView.setOffsetX(x);
			headListView.invalidate();
			
		}
		else if (e1.getX() > this.separator.right + this.separatorWidth)
		{
			
			// The gantt offset is limited on the left by the gantt's total width, and its header
			// gets the same offset.
			int x = ganttView.getOffsetX() - (int) distanceX;
			
			if (this.ganttView.getTotalWidth() < this.ganttVisibleWidth)
				x = 0;
			else if (x <= 0 - this.ganttView.getTotalWidth() + this.ganttVisibleWidth)
				x = this.ganttVisibleWidth - this.ganttView.getTotalWidth();
			
			ganttView.setOffsetX(x);
			ganttView.invalidate();
			
			listView.invalidate();

			headGanttView.setOffsetX(x);
			headGanttView.invalidate();

		}
		
		return true;
	}

	/**
	 * Asks to confirm deleting taskToDelete. OK removes every connection that starts or ends at it
	 * and its allocations, deletes the task from the tree, and refits the parent's start or end if
	 * the deleted task set it.
	 */
	private void showDialogBoxOkCancel(int msg) {
		
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.msg_delete);

		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.msg_ok,
		new DialogInterface.OnClickListener() {
		
		    public void onClick(DialogInterface dialog, int which) {

		    	int taskId = taskToDelete.getId();
		    	List<Sucesor> sucesorsToDelete = new ArrayList<Sucesor>();
		    	for (Sucesor s : app.getProject().getConnections())
		    	{
		    		if (s.getStartTask() == taskId || s.getEndTask() == taskId)
		    			sucesorsToDelete.add(s);
		    	}
		    	
		    	if (sucesorsToDelete.size() > 0)
		    	{
			    	app.getProject().getConnections().removeAll(sucesorsToDelete);
		    	}

		    	List<Allocation> allocationsToDelete = new ArrayList<Allocation>();
		    	for (Allocation a : app.getProject().getAllocations())
		    	{
		    		if (a.getTask() == taskId)
		    			allocationsToDelete.add(a);
		    	}
		    	
		    	if (allocationsToDelete.size() > 0)
		    	{
		    		app.getProject().getAllocations().removeAll(allocationsToDelete);
		    	}
		    	
		    	Task parent = null;
		    	if (taskToDelete.getParentId() >= 0)
		    		parent = app.getProject().getTasks().getTaskById(taskToDelete.getParentId());
		    	
		    	// Start and end are copied before the delete so they can be compared with the
		    	// parent's dates afterwards.
		    	String deletedStart = new String(taskToDelete.getStart());
		    	String deletedEnd = new String(taskToDelete.getEnd());
		    	
		    	app.getProject().getTasks().deleteTaskById(app.getProject().getTasks().get_tasks(), taskId);

		    	if (parent != null)
		    	{
		    		// Only a parent edge that matched the deleted task is recomputed from the
		    		// remaining children; the other edge keeps its date.
		    		if (parent.getStart().equalsIgnoreCase(deletedStart))
		    			parent.setStart(parent.firstChildDate(), app.getProject(), true, false, false);

		    		if (parent.getEnd().equalsIgnoreCase(deletedEnd))
		    			parent.setEnd(parent.lastChildDate(), app.getProject(), true, true, false);
		    	}
		    	
		    	listView.setRepaint(true);
		    	listView.invalidate();
		    	
		    	ganttView.setRepaint(true);
		    	ganttView.invalidate();
		        }
		    });
		
		
		dialog.setNegativeButton(R.string.msg_cancel,
		
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		        }
		    });
		    
		dialog.show();

	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
        // A tap ends any separator drag that onDown may have started.
        isSeparator = false;
		return false;
	}
	
	/**
	 * Saves the project to app path + separator + file name, passing that path as both arguments;
	 * wait is passed through to the save call. With finish set, this screen closes right after the
	 * save call returns.
	 */
	private void saveProject(boolean finish, boolean wait)
	{
		LocalFile fileMgr = new LocalFile(this, finish, null);
		final String fullPath = app.getPath() + File.separator + app.getFileName();
		fileMgr.save(fullPath, fullPath, true, wait);
				
		if (finish)
			finish();
	}
	
	/**
	 * Zooms the chart header live as the pinch goes on; the chart itself takes the zoom on
	 * ACTION_UP in onTouchEvent.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {

	    	if (firstZoom)
	    	{
	    		
	    		firstZoom = false;
	    		
	    		Date firstDateView = headGanttView.getFirstDateInBlock();
	    		
	    		// The first scale step of a pinch stores the date at the middle of the header.
	    		// Example: offsetX -480, width 600, zoom 24: (480+300)/24 = 32, so the centre is 32
	    		// days after the block start. initSizes recentres on it after a rotation.
	    		int daysMoved = (Math.abs(headGanttView.getOffsetX()) + headGanttView.getWidth() / 2) / headGanttView.getZoomLevel();
	    		centerDateZooming = DateUtil.dateAddDays(firstDateView, daysMoved);
	    	}

	        float factor = detector.getScaleFactor();
	        // New zoom = old zoom times the pinch factor, kept between MINZOOM*24 and MAXZOOM*24
	        // and truncated to int. Example: zoom 48 and factor 1.1 give 52.
	        headGanttView.setZoom((int) Math.min(ganttView.getMAXZOOM() * 24, headGanttView.getZoom() * factor));
	        headGanttView.setZoom((int) Math.max(ganttView.getMINZOOM() * 24, headGanttView.getZoom()));
	      	
	        headGanttView.setZooming(true);
	        headGanttView.setFinishZoom(false);
	        
	        headGanttView.invalidate();
	        // The flag makes the next ACTION_UP finish the zoom and blocks long presses until
	        // then.
	        zooming = true;

	        return true;
	    }
	}

}
