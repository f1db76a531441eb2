/*
 * Static helpers that show alert dialogs with fixed titles and the given message resource. The OK
 * and Cancel buttons store the choice in the static result field; showDialogBoxOkCancel returns
 * whatever that field holds when it returns, and showDialogBoxOk always returns true.
 */
package es.zalvetro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import es.solbetor.R;

public class dlgUtil {
	
	/**
	 * Shared by every call, so it keeps the last button pressed in any OK/Cancel dialog.
	 */
	private static boolean result;
	
	public static boolean showDialogBoxOkCancel(int msg, Context ctx){
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(R.string.msg_app_exit);
		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result = true;
			}
		});
		dialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result = false;
				dialog.cancel();
			}
		});
		dialog.show();

		return result;
	}
	
	public static boolean showDialogBoxOk(int msg, Context ctx){
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(R.string.ttl_proj_new_local);
		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//Ok press
			}
		});
		dialog.show();

		return true;
	}

}
