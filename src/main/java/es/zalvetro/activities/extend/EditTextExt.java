/*
 * Extends the platform text field so the soft keyboard can be shown or hidden on demand. On
 * devices with no hardware keyboard, releasing Back hides the keyboard and fires the Done editor
 * action. Each path reads the keyboard type from the current configuration before acting, and
 * reaches the input method service through the context kept at construction.
 */
package es.zalvetro.activities.extend;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextExt extends EditText {
	/**
	 * Context given to whichever constructor ran, used only to look up the input method service.
	 */
	private Context mContext;
	
	public EditTextExt(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.mContext = context;
	}

	public EditTextExt(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.mContext = context;
	}

	public EditTextExt(Context context) {
	    super(context);
	    this.mContext = context;
	}

	@Override 
	public boolean onKeyPreIme(int keyCode, KeyEvent event) { 
	   // The check is per device: with no hardware keyboard, Back's release hides the keyboard
	   // and reports done. Every key then goes on as usual: Back closes a shown keyboard, or else
	   // reaches the screen.
	   if (this.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS){
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) { 
	            InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
	            mgr.hideSoftInputFromWindow (this.getWindowToken(), 0); 
	                onEditorAction(EditorInfo.IME_ACTION_DONE);
	        }
	        return super.onKeyPreIme(keyCode, event);
	    }else{
	        // With a hardware keyboard the superclass is skipped and false reports the event as
	        // not consumed.
	        return false;
	    }
	}
	
	public void showKeyboard(){
		// Acts only when the configuration reports a keyboard type other than none; otherwise the
		// call does nothing.
		if (this.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS){
			InputMethodManager mgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
			mgr.showSoftInput(this, 0);
		}
	}

	public void hideKeyboard(){
		if (this.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS){
			InputMethodManager mgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
			mgr.hideSoftInputFromWindow (this.getWindowToken(), 0);
			// Firing Done after hiding lets an editor-action listener treat the hide as the end of
			// input.
			onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
	}
}
