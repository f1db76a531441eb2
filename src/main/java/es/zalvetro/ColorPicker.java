/*
 * Lets the user adjust a color with three seek bars for red, green and blue. It reads the starting
 * color as a "#rrggbb" string from the launching intent's "strColor" extra and scales each channel
 * down by progressFraction for its bar. Each bar change scales back up and repaints the preview
 * view. Done writes the new color into the same intent and returns RESULT_FIRST_USER, while Cancel
 * returns RESULT_OK with no data. On large screens the window becomes a dimmed 615x400 dp box.
 */
package es.zalvetro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

/**
 * Pantalla que muestra un personalizador para un color
 * 
 */
public class ColorPicker extends Activity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Each bar step is 10 channel units, so precision is lost both ways: 255 loads as progress 25
	 * and comes back as 250.
	 */
	private static final int progressFraction = 10;
	TextView colorShow;
	int red = 0;
	int green = 0;
	int blue = 0;
	Intent initIntent;
	SeekBar sbRed;
	SeekBar sbGreen;
	SeekBar sbBlue;
	/**
	 * Filled in onCreate and used to turn the dp sizes into pixels.
	 */
	static float density;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		if (ScreenUtil.getScreenSize(this)>=Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// Window features must be requested before setContentView, which runs later in
			// initViews.
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND );
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0f;
			lp.dimAmount = 0.1f;
			getWindow().setAttributes(lp);
			// With density 2.0 this gives 1230x800 pixels.
			getWindow().setLayout((int)(615*density), (int)(400*density));
		}
		initViews();

	}


	/**
	 * Pintamos la interfaz
	 */
	private void initViews() {
		initIntent = getIntent();
		// Needs at least "#rrggbb": a missing extra, a shorter string or non-hex digits throw
		// here. For "#1A2B3C" the channels are 26, 43 and 60, and the bars get 2, 4 and 6.
		String prevColor=initIntent.getStringExtra("strColor");
		red = ColorPicker.hexToInt(prevColor.substring(1, 3));
		green = ColorPicker.hexToInt(prevColor.substring(3, 5));
		blue = ColorPicker.hexToInt(prevColor.substring(5, 7));
			setContentView(R.layout.colorpicker);
			sbRed = (SeekBar) findViewById(R.id.color_red);
			// Progress is set before the listener is attached, so onProgressChanged does not run
			// while colorShow is still unset.
			sbRed.setProgress(red/progressFraction);
			sbRed.setOnSeekBarChangeListener(this);
			sbGreen = (SeekBar) findViewById(R.id.color_green);
			sbGreen.setProgress(green/progressFraction);
			sbGreen.setOnSeekBarChangeListener(this);
			sbBlue = (SeekBar) findViewById(R.id.color_blue);
			sbBlue.setProgress(blue/progressFraction);
			sbBlue.setOnSeekBarChangeListener(this);
	
			colorShow = (TextView) this.findViewById(R.id.color_show);
			colorShow.setBackgroundColor(Color.rgb(red, green, blue));
	}


	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The bar is matched by reference. For example, progress 12 on the green bar makes green
		// 120.
		if (seekBar==sbRed) {
			red = progress*progressFraction;
		}else if (seekBar==sbGreen) {
			green = progress*progressFraction;
		}else if (seekBar==sbBlue) {
			blue = progress*progressFraction;
		}
		colorShow.setBackgroundColor(Color.rgb(red, green, blue));
		
	}


	public void onStartTrackingTouch(SeekBar seekBar) { 
	}


	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private static int hexToInt(String str) {
		return Integer.parseInt(str, 16);
	}

	/**
	 * Convierte un int a su expresión hexadecimal
	 * 
	 * @param val
	 * @return
	 */
	private static String intToHex(int val) {
		// toHexString does not pad, so 5 becomes "05". For 0..255 this yields two lowercase
		// digits.
		String aux = Integer.toHexString(val);
		if (aux.length() == 1)
			aux = "0" + aux;
		return aux;
	}
	
	/**
	 * Cargamos el menú y se lo asignamos a las acciones principales
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menucanceldoneshort, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		String color;
		switch (item.getItemId()) {
		case R.id.menucanceldone_done:
			// For red 120, green 40 and blue 0 this builds "#782800".
			color = "#" + ColorPicker.intToHex(red) + ColorPicker.intToHex(green) + ColorPicker.intToHex(blue);
			initIntent.putExtra("strColor", color);				
			// Callers must treat RESULT_FIRST_USER as the accepted result, because cancel uses
			// RESULT_OK.
			setResult(RESULT_FIRST_USER, initIntent);		
			finish();				
			break;
		case R.id.menucanceldone_cancel:
			setResult(RESULT_OK);
			finish();
			break;
		}
		return true;
	}
}
