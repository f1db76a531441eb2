/*
 * Opens a project file and an optional templates file on background threads while a progress
 * dialog shows, then moves to a chosen screen once both are read. The constructor shows the
 * dialog, checks whether templates exist and installs the handler. openLite then starts the
 * project reader and the template reader; each parses XML with a SAX content handler and posts
 * progress, error and end messages. The handler updates the dialog, shows a toast on error and,
 * once the project and any needed templates have ended, dismisses the dialog, starts the next
 * activity and may finish the current one. The context and handler are static, so all instances
 * share them and the latest constructor's values win.
 */
package es.zalvetro.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import es.zalvetro.Constants;
import es.zalvetro.ZalvetroApplication;
import es.zalvetro.handler.ProjectHandler;
import es.zalvetro.handler.TemplateHandler;
import es.zalvetro.model.Project;
import es.solbetor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FileOpenUtil {

	/**
	 * Static, so each new instance replaces it for every instance; the reader threads and the
	 * handler use it to open files, fetch strings and start the next activity.
	 */
	private static Context context = null;
	/**
	 * Read by the loader threads each time they post, so messages from any running loader go to
	 * the handler of the most recently built instance.
	 */
	private static Handler handler = null;
	private String path = "";
	private String fileName = "";

	/**
	 * Chooses where the project reader looks: false reads from the app's private storage, true
	 * from the root SD directory; openLite sets it to false.
	 */
	private boolean sdCard = false;

	/**
	 * The handler checks isShowing before each use, so a dialog already dismissed by an error is
	 * not dismissed again.
	 */
	private ProgressDialog openProgress = null;

	private ZalvetroApplication app = null;

	public boolean finishedProject = false;
	public boolean finishedTemplates = false;

	/**
	 * Computed once in the constructor; when false, the end of the project alone is enough to move
	 * on.
	 */
	public boolean hasTemplates = false;
	/**
	 * When true, the context is cast to Activity and finished after the next activity starts, so
	 * it must then be an Activity.
	 */
	private boolean finish = false;

	/**
	 * Class of the activity started once loading ends; null starts no new screen.
	 */
	Class<?> returnIntent = null;

	/**
	 * Must be called on a thread with a Looper, normally the UI thread, because the handler is
	 * built here with Handler's default constructor and the dialog is shown here.
	 */
	public FileOpenUtil(String path, String fileName, Context ctx,
			ZalvetroApplication app, boolean finish, Class<?> nextIntent) {
		this.path = path;
		this.fileName = fileName;
		context = ctx;
		this.app = app;
		this.finish = finish;
		this.returnIntent = nextIntent;
		finishedProject = false;
		finishedTemplates = false;

		final CharSequence title = context.getString(R.string.msg_loading);
		final CharSequence message = context.getString(R.string.msg_wait);

		openProgress = ProgressDialog.show(context, title, message, true);
		// Runs after app is stored, because the check reads app.isTpts().
		hasTemplates = hasTemplates();

		handler = new OpenHandler(this);
	}

	/**
	 * Handles the progress messages: 11111 updates the progress text, 33333
	 * reports an error, 4444 ends the templates and 22222 ends the project.
	 */
	static class OpenHandler extends Handler {

		/**
		 * Held strongly: callers keep no reference to the opener, which must live until the end
		 * message is handled.
		 */
		private final FileOpenUtil util;

		OpenHandler(FileOpenUtil util) {
			this.util = util;
		}

		@Override
		public void handleMessage(Message msg) {

			// Example with templates: if the template end arrives first, only finishedTemplates
			// becomes true and nothing else happens; the project end then finds both flags true
			// and moves on. Without templates, loadTemplates has already set finishedTemplates, so
			// the project end moves on at once.
			switch (msg.what) {
			case Constants.MSG_FILE_PROGRESS:
				if (util.openProgress != null && util.openProgress.isShowing()) {
					util.openProgress.setMessage("" + msg.obj);
				}
				break;
			case Constants.MSG_FILE_ERROR:
				// Handled only while the dialog is showing, so after dismissal later errors show
				// no toast. The project counts as not read, so the end of the templates does not
				// move on; the templates count as done, so a project read after their error does.
				if (util.openProgress != null && util.openProgress.isShowing()) {
					util.openProgress.dismiss();
					util.error();
					util.finishedProject = false;
					util.finishedTemplates = true;
				}
				break;
			case Constants.MSG_FILE_FINISH_TEMPLATES:
				util.finishedTemplates = true;
				// Since finishedTemplates was just set, this reduces to finishedProject.
				if (util.finishedProject
						&& (util.finishedTemplates || !util.hasTemplates)) {
					if (util.openProgress != null
							&& util.openProgress.isShowing()) {
						util.openProgress.dismiss();
					}
					if (util.returnIntent != null) {
						Intent intent = new Intent(context, util.returnIntent);
						context.startActivity(intent);
					}
					if (util.finish) {
						Activity activity = (Activity) context;
						activity.finish();
					}
				}
				break;

			case Constants.MSG_FILE_FINISH_PROJECT:
				util.finishedProject = true;
				// Since finishedProject was just set, this reduces to finishedTemplates or no
				// templates.
				if (util.finishedProject
						&& (util.finishedTemplates || !util.hasTemplates)) {
					if (util.openProgress != null
							&& util.openProgress.isShowing()) {
						util.openProgress.dismiss();
					}
					if (util.returnIntent != null) {
						Intent intent = new Intent(context, util.returnIntent);
						context.startActivity(intent);
					}
					if (util.finish) {
						Activity activity = (Activity) context;
						activity.finish();
					}
				}
				break;
			}

		}
	}

	/**
	 * The raw resource stream is closed by readStreamAsString.
	 */
	public static String readFileAsString(Context ctx, int id) {

		InputStream is = ctx.getResources().openRawResource(id);
		return readStreamAsString(is);
	}

	/**
	 * Read the stream data into a String and return it.
	 * 
	 * @param is
	 *            the stream
	 */
	public static String readStreamAsString(InputStream is) {
		// Decodes the bytes with the platform default charset.
		InputStreamReader isr = new InputStreamReader(is);
		StringBuffer fileData = new StringBuffer(1000);
		char[] buf = new char[1024];
		try {

			// Reads chunks of up to 1024 chars until read returns -1; each chunk is copied by its
			// real length numRead, so a short last read adds no stale chars.
			int numRead = isr.read(buf);
			while (numRead != -1) {
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
				buf = new char[1024];
				numRead = isr.read(buf);
			}
		} catch (IOException e) {
			// returns the data read so far
		} finally {
			// Closing the reader also closes the given stream, so callers must not reuse it.
			try {
				isr.close();
			} catch (IOException e) {
				// ignored
			}
		}

		return fileData.toString();
	}

	/**
	 * Parses a caller-supplied stream on the calling thread; the context and app passed in go to
	 * the ProjectHandler, while the template reader started by loadTemplates uses the instance's
	 * own fields.
	 */
	public void parseInputStream(InputStream source, Context context,
			ZalvetroApplication app) {

		loadTemplates();

		InputSource is = new InputSource(source);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);

		if (handler == null) {
			handler = new OpenHandler(null);
		}

		try {
			SAXParser saxParser = factory.newSAXParser();

			XMLReader xmlReader = saxParser.getXMLReader();
			ProjectHandler prHandler = new ProjectHandler(context, handler, app);

			xmlReader.setContentHandler(prHandler);
			// The app holds an empty project during the parse and the parsed one only afterwards;
			// if parsing throws, it keeps the empty one.
			app.setProject(new Project());
			xmlReader.parse(is);
			Message msg = new Message();
			msg.what = Constants.MSG_FILE_FINISH_PROJECT;
			handler.sendMessage(msg);
			app.setProject(prHandler.getProject());

		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Through the handler, which closes the progress dialog before it shows the error.
			handler.sendEmptyMessage(Constants.MSG_FILE_ERROR);
		}
	}

	private void error() {
		showDialogBoxOk(R.string.msg_open_error);
	}

	/**
	 * Shows the string resource as a long toast centred on screen; it returns true in every case.
	 */
	private boolean showDialogBoxOk(int msg) {

		final String str = context.getString(msg);

		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		return true;
	}

	/**
	 * Reads the project from private storage on a new thread, then from the calling thread either
	 * starts the template reader or marks templates as done.
	 */
	public void openLite() {
		Thread openThread = new Thread(new LocalProjectLoader());
		// Set before start so the new thread takes the private-storage branch.
		sdCard = false;
		openThread.start();
		loadTemplates();
	}

	/**
	 * Passed to a new Thread as a Runnable, so this object's own thread is never started.
	 */
	class LocalProjectLoader extends Thread {
		@Override
		public void run() {
			Looper.prepare();

			Message msg = new Message();
			msg.what = Constants.MSG_FILE_PROGRESS;
			msg.obj = context.getString(R.string.msg_connecting);
			handler.sendMessage(msg);
			try {
				InputStream inputStream = null;

				if (!sdCard) {
					inputStream = context.openFileInput(fileName);
				} else {
					File file;
					// Null when no SD directory is available; the reader then posts an error and
					// stops before opening anything.
					File out = FileUtil.rootSDdirectory();
					if (out == null) {

						msg = new Message();
						msg.what = Constants.MSG_FILE_ERROR;
						msg.obj = context.getString(R.string.msg_open_error);
						handler.sendMessage(msg);
						return;
					}

					String fname = out + File.separator + fileName;
					// The app's location fields are updated only on the SD branch, so
					// private-storage reads leave them as they were.
					app.setSdCard(sdCard);
					app.setPath(out.toString());
					app.setFileName(fileName);
					file = new File(fname);
					inputStream = new FileInputStream(file);
				}

				InputSource is = new InputSource(inputStream);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				SAXParser saxParser = factory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();

				ProjectHandler prHandler = new ProjectHandler(context, handler,
						app);
				xmlReader.setContentHandler(prHandler);

				msg = new Message();
				msg.what = Constants.MSG_FILE_PROGRESS;
				msg.obj = context.getText(R.string.msg_parsing);
				handler.sendMessage(msg);
				app.setProject(new Project());
				xmlReader.parse(is);
				// Set before the end message, which may start the next screen; the flags are set by
				// the handler alone, so only the later of the two end messages moves on.
				app.setProject(prHandler.getProject());
				msg = new Message();
				msg.what = Constants.MSG_FILE_FINISH_PROJECT;
				handler.sendMessage(msg);

			} catch (FileNotFoundException e) {

				// A missing project file leaves the app's project as it was, since the reset to an
				// empty project comes later in the try block.
				msg = new Message();
				msg.what = Constants.MSG_FILE_ERROR;
				msg.obj = context.getString(R.string.msg_open_error);
				handler.sendMessage(msg);

			} catch (ParserConfigurationException e) {
				msg = new Message();
				msg.what = Constants.MSG_FILE_ERROR;
				msg.obj = context.getString(R.string.msg_open_error);
				handler.sendMessage(msg);

			} catch (SAXException e) {
				// After a failed parse the app's project is reset to an empty one and a garbage
				// collection is requested before the error is posted.
				app.setProject(new Project());
				Runtime runtime = Runtime.getRuntime();
				runtime.gc();
				msg = new Message();
				msg.what = Constants.MSG_FILE_ERROR;
				msg.obj = context.getString(R.string.msg_open_error);
				handler.sendMessage(msg);

			} catch (IOException e) {
				app.setProject(new Project());
				Runtime runtime = Runtime.getRuntime();
				runtime.gc();
				msg = new Message();
				msg.what = Constants.MSG_FILE_ERROR;
				msg.obj = context.getString(R.string.msg_open_error);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * True only when the app's template flag is on and the private files include one named
	 * templates.tpt, compared ignoring case.
	 */
	private boolean hasTemplates() {
		boolean value = false;

		if (app.isTpts()) {
			String[] files = context.fileList();
			boolean tpts = false;
			for (String name : Arrays.asList(files)) {
				if (name.equalsIgnoreCase("templates.tpt")) {
					tpts = true;
					break;
				}
			}

			value = tpts;
		}
		return value;
	}

	/**
	 * Starts the template reader on a new thread when templates exist; otherwise marks them done
	 * at once so the project's end alone moves on.
	 */
	private void loadTemplates() {
		if (hasTemplates) {
			Thread templateThread = new Thread(new TemplateLoader());
			templateThread.start();

		} else {
			finishedTemplates = true;
		}
	}

	class TemplateLoader extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			Message msg = new Message();
			msg.what = Constants.MSG_FILE_PROGRESS;
			msg.obj = context.getString(R.string.msg_connecting);
			handler.sendMessage(msg);
			try {
				// Cleared before the file is opened, so a missing file leaves the template list
				// empty.
				app.getTemplates().clear();
				InputStream inputStream;
				inputStream = context.openFileInput("templates.tpt");

				InputSource is = new InputSource(inputStream);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				SAXParser saxParser = factory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();

				TemplateHandler prHandler = new TemplateHandler(context,
						handler, app);
				xmlReader.setContentHandler(prHandler);

				msg = new Message();
				msg.what = Constants.MSG_FILE_PROGRESS;
				msg.obj = context.getText(R.string.msg_parsing);
				handler.sendMessage(msg);

				xmlReader.parse(is);
				msg = new Message();
				msg.what = Constants.MSG_FILE_FINISH_TEMPLATES;
				handler.sendMessage(msg);

			} catch (FileNotFoundException e) {
				// A missing templates file counts as the end of the templates, not as an error, so
				// the project can still move on.
				msg = new Message();
				msg.what = Constants.MSG_FILE_FINISH_TEMPLATES;
				handler.sendMessage(msg);
			} catch (ParserConfigurationException e) {
				msg = new Message();
				msg.what = Constants.MSG_FILE_ERROR;
				msg.obj = context.getString(R.string.msg_open_error);
				handler.sendMessage(msg);
			} catch (SAXException e) {
				// A parse failure, unlike a missing file, posts the error message, which closes
				// the dialog and shows the toast.
				Runtime runtime = Runtime.getRuntime();
				runtime.gc();
				msg = new Message();
				msg.what = Constants.MSG_FILE_ERROR;
				msg.obj = context.getString(R.string.msg_open_error);
				handler.sendMessage(msg);
			} catch (IOException e) {
				Runtime runtime = Runtime.getRuntime();
				runtime.gc();
				msg = new Message();
				msg.what = Constants.MSG_FILE_ERROR;
				msg.obj = context.getString(R.string.msg_open_error);
				handler.sendMessage(msg);
			}
		}
	}

}
