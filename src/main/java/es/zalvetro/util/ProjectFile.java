package es.zalvetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.XML.ExportXmlGanttproject;
import es.zalvetro.activities.project.ProjectFileInfo;
import es.solbetor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base of the project file managers. A subclass says where files are kept (savePlain, openPlain,
 * getContent...); Save and Open do the rest: writing the XML, parsing, the application's path and
 * file name, the "preferences" last-file keys and the move to the next screen.
 */
public abstract class ProjectFile {

    protected Context context;
    protected ZalvetroApplication app;
    /**
     * Finish the context Activity once a save or open is done.
     */
    protected boolean exit;
    /**
     * Activity started once a save or open is done; null starts none.
     */
    protected Class<?> mainMenu;

    /**
     * Where the file is kept, e.g. "local"; written as the "lastfilesource" preference.
     */
    protected String source;
    protected String srcFullPath, srcDirectory, srcFileName;
    protected String dstPath, dstDirectory, dstFileName;
    protected boolean overwrite;

    /**
     * Shows nothing, so it may be built just to list files.
     */
    public ProjectFile(Context context, boolean exit, Class<?> mainMenu) {
        this.context = context;
        this.exit = exit;
        this.mainMenu = mainMenu;
        this.app = (ZalvetroApplication) context.getApplicationContext();
    }

    public abstract void save(String source, String destination, boolean overwrite, boolean wait);

    /**
     * Writes getXml() to dstDirectory/dstFileName; returns false when nothing was written.
     */
    protected abstract boolean savePlain() throws IOException;

    public abstract void open(String path);

    /**
     * Sets the application's path and file name and opens srcFullPath for reading.
     */
    protected abstract InputSource openPlain() throws FileNotFoundException, ParserConfigurationException, SAXException, IOException;

    protected abstract String defaultRootDirectory();

    protected abstract boolean isValidPath(String path);

    public abstract List<ProjectFileInfo> getContent(String directory);

    /**
     * Runs after the project has been parsed.
     */
    protected abstract void afterOpen();

    /**
     * Saves the current project from source to destination, e.g. "/sdcard/zalvetro/plan.gan";
     * a bare file name has directory "". The file is written on the caller's thread, so it is
     * saved when this returns, whatever wait says. After a good save the application and the
     * last-file preferences point to the file, mainMenu is started and, with exit, the Activity
     * finishes.
     */
    protected void Save(String source, String destination, boolean overwrite, boolean wait) {
        this.overwrite = overwrite;
        File src = new File(source);
        srcFullPath = source;
        srcDirectory = parentOf(src);
        srcFileName = src.getName();
        File dst = new File(destination);
        dstPath = destination;
        dstDirectory = parentOf(dst);
        dstFileName = dst.getName();

        try {
            if (savePlain()) {
                app.setPath(dstDirectory);
                app.setFileName(dstFileName);
                app.setSdCard(true);
                saveStatus(dstDirectory, dstFileName);
                if (mainMenu != null) {
                    context.startActivity(new Intent(context, mainMenu));
                }
                if (exit) {
                    ((Activity) context).finish();
                }
            }
        } catch (IOException e) {
            showDialogBoxOk(R.string.msg_file_save_error);
        }
    }

    /**
     * Opens the project file at path as the application's project. FileOpenUtil parses it and
     * then starts mainMenu and, with exit, finishes the Activity.
     */
    protected void Open(String path) {
        File file = new File(path);
        srcFullPath = path;
        srcDirectory = parentOf(file);
        srcFileName = file.getName();

        try {
            InputSource is = openPlain();
            FileOpenUtil fou = new FileOpenUtil(srcDirectory, srcFileName, context, app, exit, mainMenu);
            fou.parseInputStream(is.getByteStream(), context, app);
            afterOpen();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            showDialogBoxOk(R.string.msg_open_error);
        }
    }

    /**
     * Stores the opened file as the last one in the "preferences" store.
     */
    protected void saveStatusOpen() {
        saveStatus(srcDirectory, srcFileName);
    }

    /**
     * Project.reload and SplashActivity read these keys.
     */
    private void saveStatus(String directory, String fileName) {
        SharedPreferences settings = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastfilesource", source);
        editor.putString("lastfilepath", directory);
        editor.putString("lastfilename", fileName);
        editor.commit();
    }

    /**
     * The application's project as GanttProject XML.
     */
    protected String getXml() {
        return ExportXmlGanttproject.projectToXml(app.getProject());
    }

    protected boolean showDialogBoxOk(int msg) {

        final String str = context.getString(msg);

        Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        return true;
    }

    private static String parentOf(File file) {
        String parent = file.getParent();
        return parent == null ? "" : parent;
    }
}
