package es.zalvetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;

import java.io.InputStream;
import java.util.concurrent.Callable;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import es.solbetor.R;
import es.zalvetro.handler.ProjectHandler;
import es.zalvetro.model.Project;

/** Shared steps of the tests that run the screens under Robolectric. */
public final class TestSupport {

	private TestSupport() {
	}

	public static ZalvetroApplication app() {
		return (ZalvetroApplication) RuntimeEnvironment.getApplication();
	}

	/** As on a device with a memory card. */
	public static void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Reads a project file with the app's own reader. */
	public static Project parse(InputStream in) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		ProjectHandler handler = new ProjectHandler(app(), null, app());
		reader.setContentHandler(handler);
		reader.parse(new InputSource(in));
		return handler.getProject();
	}

	/** Makes the shipped sample the open project, as the main menu's sample button does. */
	public static Project openSample() throws Exception {
		Project p = parse(app().getResources().openRawResource(R.raw.ganttdroidsample));
		app().setProject(p);
		return p;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for loaders that read on a thread. */
	public static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", done.call());
	}

	public static <A extends Activity> A start(Class<A> type) {
		return start(type, new Intent(app(), type));
	}

	public static <A extends Activity> A start(Class<A> type, Intent intent) {
		A a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	/** The options menu that the screen builds now. */
	public static Menu menu(Activity a) {
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Selects an options-menu item, as a tap on it does. */
	public static void select(Activity a, int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	/** The next screen that a started, or null. */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the screen that the intent names, as Android would. */
	public static Activity follow(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return start(type, intent);
	}
}
