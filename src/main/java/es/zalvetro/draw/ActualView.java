package es.zalvetro.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import es.zalvetro.model.Project;

public class ActualView extends View {

	
	public ActualView(Context context,Project pr , int h, int w, int zoom) {
		super(context);
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		//print 'Hello, World' on the screen with the given font
		//size in color blue
		
		drawEllipse( "Hello, World!\nI'm Here", 12, canvas );
	}
	
	//Draws a blue ellipse and a given string in given font size in white
	private void drawEllipse( String st, int _txt_size_, Canvas canvas )
	{
	  Paint paint = new Paint();
	  paint.setColor( Color.BLUE );
	  paint.setStyle(Paint.Style.FILL);
	  // Measuring 20 above the requested size makes the oval bigger than the text drawn later;
	  // size 12 is measured at 32.
	  paint.setTextSize( _txt_size_ + 20);

	  Rect rect = new Rect();
	  //Store the width and height of the string in rect
	  paint.getTextBounds(st, 0, st.length(), rect);

	  /*Create an oval using the width and height  
	  * of string as length and breadth of oval
	  */
	  RectF oval = new RectF();
	  oval.top = 50;
	  oval.left = 50;
	  oval.bottom = rect.bottom - rect.top + 50;
	  // The oval starts at (50,50) and spans the measured bounds, so 100x30 bounds give
	  // (50,50)-(150,80).
	  oval.right = rect.right - rect.left + 50;

	  //Recalculate the text size  
	  paint.setTextSize( _txt_size_ );
	  paint.getTextBounds(st, 0, st.length(), rect);

	  Point ovalCenter = new Point();
	  ovalCenter.x = (int) oval.centerX();
	  ovalCenter.y = (int) oval.centerY();
	  canvas.drawOval( oval, paint );

	  /* Draw the string in white, centered
	   * in a 300 pixel wide layout
	   */

	  paint.setColor(Color.WHITE);
	  
	  // The copy takes the paint as it is now, so white must be set before this line.
	  TextPaint rtextPaint=new TextPaint(paint);
	  // The 300 px centered layout is drawn at the canvas origin.
	  StaticLayout rstaticLayout=new StaticLayout(st,0,st.length(),rtextPaint,300,Layout.Alignment.ALIGN_CENTER,1,0,false);
	  rstaticLayout.draw(canvas);
	  
	}
	

}
