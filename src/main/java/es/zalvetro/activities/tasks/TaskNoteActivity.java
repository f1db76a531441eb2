/*
 * Edits the first note of the task whose id the application holds as its last task id. The text
 * goes to app.setLastNote whenever the clock button adds a timestamp, the field loses focus, or
 * the activity is destroyed. Back writes the text straight into the task's notes only when the
 * launching intent carried a true "fromGraph" extra; otherwise it shows a message and the screen
 * stays open.
 */
package es.zalvetro.activities.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.model.Task;
import es.zalvetro.util.DateUtil;
import es.solbetor.R;

import java.util.ArrayList;
import java.util.Date;

public class TaskNoteActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

	private Button btnClock;
	private EditText txtNote;

	ZalvetroApplication app;

	Task t;
	
	boolean fromGraph;
	
	@Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.tasknote);
        
        app = ((ZalvetroApplication)getApplication());
        
        // Stays false when the intent has no extras or no "fromGraph" entry.
        fromGraph = false;
        
        if( getIntent().getExtras() != null ) 
        	fromGraph = getIntent().getExtras().getBoolean("fromGraph");
        
        String note = "";
        
        // When the id is negative, or no task or project is found, the note field starts empty.
        int taskId = app.getLastTaskId();
        
        if( taskId >=0 && app.getProject()!=null ){
        	t = app.getProject().getTasks().getTaskById(taskId);
        	
        	if( t != null ){
        		// Gives the task an empty notes list, so the size check below and later writes
        		// never meet null.
        		if( t.getNotes() == null ){
        			t.setNotes(new ArrayList<String>());
        			note = "";
        		}
        		
        		// Only the first note is shown and edited; any others stay untouched.
        		if( t.getNotes().size() > 0 )
        			note = t.getNotes().get(0);
        	}
        }
        
        txtNote = (EditText)findViewById(R.id.txt_note);
        txtNote.setOnFocusChangeListener(this);
        
        btnClock = (Button) findViewById(R.id.btn_task_note_colck);
        btnClock.setOnClickListener(this);
        
        if( "".equals(note) == false )
        	txtNote.setText(note);
    }

	@Override
	public void onClick(View v) {
		
		if( v == btnClock ){
			
			String txt = txtNote.getText().toString();
			
			// Appends the current date and time plus a newline to whatever text is already in the
			// field.
			txt += DateUtil.dateTimeToStringShow(new Date()) + "\n";
			
			txtNote.setText(txt);
			
			app.setLastNote(txt);
		}
	}
	
	@Override
	public void onDestroy(){
		
		super.onDestroy();
		
		// Stores the final text even when the activity is closed by something other than back.
		app.setLastNote(txtNote.getText().toString());
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Saves only when the note field itself loses focus.
		if( hasFocus == false && v == txtNote ){
			app.setLastNote(txtNote.getText().toString());
		}
		
	}

	//Special Back
	@Override
	public void onBackPressed() {
			
			// From a task opened with "fromGraph" the text is saved into the first note and the
			// activity closes; otherwise back shows the message and does nothing else.
			if(fromGraph){
				
				String txt = txtNote.getText().toString();
				
				Task t = app.getProject().getTasks().getTaskById(app.getLastTaskId());
				
				if( t != null ){
					
					if( t.getNotes() == null  ){
						t.setNotes(new ArrayList<String>());
						t.getNotes().add(txt);
					}
					else{
						// An empty notes list gets the text as a new first note; otherwise the
						// first note is replaced.
						if( t.getNotes().size() == 0 )
							t.getNotes().add(txt);
						else
							t.getNotes().set(0, txt);
					}						
				}
				
				// Result code 100 tells the caller that this screen closed through the back
				// button.
				setResult(100);			
				finish();
				
			}
			else
				showDialogBoxOk(R.string.msg_close_on_main_tab);
		
	}
	
	private boolean showDialogBoxOk(int msg) {
    	
		String text = getString(msg);
    	
	    Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
	    
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();

    	return true;
    } 
	
}
