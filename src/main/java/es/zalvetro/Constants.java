/*
 * Holds static constants shared across the program: integer codes named as file-operation
 * messages, string keys named as saved file, folder and version entries, boolean aliases for true
 * and false that make call arguments readable, and two string identifiers named for ad units.
 */
package es.zalvetro;

public class Constants {
	/**
	 * These codes differ from one another, including the four-digit 4444, so each can be told
	 * apart.
	 */
	public final static int MSG_FILE_PROGRESS = 11111;
	public final static int MSG_FILE_FINISH_PROJECT = 22222;
	public final static int MSG_FILE_ERROR = 33333;
	public final static int MSG_FILE_FINISH_TEMPLATES = 4444;

	public final static String LAST_FILE_SOURCE="lastfilesource";
	public final static String LAST_FILE_PATH="lastfilepath";
	public final static String LAST_FILE_NAME="lastfilename";
	public final static String LAST_FILE_ID="lastfileid";
	public final static String LAST_FOLDER_ID="lastfolderid";
	public final static String PREFS_NAME = "preferences";
	public final static String CLOSED_FROM_APP = "closedfromapp";
	public final static String LAST_VERSION = "lastVersion";
		
	/**
	 * Each pair is just true or false with a name, for example FINISH and NO_FINISH.
	 */
	public final static boolean FINISH = true;
	public final static boolean NO_FINISH = false;
	public final static boolean WAIT = true;
	public final static boolean NO_WAIT = false;
	public final static boolean slide = true;
	public final static boolean hasTemplates = false;
	public final static boolean OVERWRITE=true;
	public final static boolean NO_OVERWRITE=false;
	
	public final static String ADMOB_LITE = "ADMOB_LITE_AD_UNIT_ID";
	public final static String ADMOB_BETA = "ADMOB_BETA_AD_UNIT_ID";
	
}
