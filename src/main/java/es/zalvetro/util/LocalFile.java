/*
 * Stores and reads project files on external storage as the "local" source of ProjectFile.
 * savePlain writes getXml() to dstDirectory/dstFileName, and falls back to a "zalvetro" folder at
 * the storage root, supplied by defaultRootDirectory, when the destination is missing or not
 * writable. openPlain records the source location in the app and returns an InputSource over the
 * file. getContent lists a directory for a tree view; isValidPath, which requires an existing
 * writable path, gates both saving and listing. Outcomes are shown through showDialogBoxOk toasts.
 */
package es.zalvetro.util;

import android.content.Context;
import android.os.Environment;

import es.zalvetro.activities.project.ProjectFileInfo;
import es.solbetor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LocalFile extends ProjectFile {

    public LocalFile(Context context, boolean exit, Class<?> mainMenu) {
        super(context, exit, mainMenu);
        // Assigned after the superclass constructor has run, marking this instance as the local
        // source.
        super.source = "local";
    }

    // *************************************
    // ***** FICHERO ****
    // *************************************

    // *** SAVE ***

    @Override
    public void save(String source, String destination, boolean overwrite, boolean wait) {
        // Delegates to the inherited Save, a different method from this save.
        super.Save(source, destination, overwrite, wait);
    }

    @Override
    protected boolean savePlain() throws IOException {
        // Estado de la operación
        boolean error = false, ok = false;

        // A missing or unwritable destination falls back to the zalvetro folder. dstPath is
        // rebuilt so it matches the new directory.
        if (!isValidPath(dstDirectory)) {
            dstDirectory = defaultRootDirectory();
            // For example, a default folder path R and dstFileName "p.xml" give dstPath R/p.xml.
            dstPath = dstDirectory + File.separator + dstFileName;
        }

        File path = new File(dstDirectory);
        File file = new File(path, dstFileName);
        // createNewFile returns false when the file already exists. That counts as an error
        // without overwrite; with overwrite, an existing writable file is rewritten, and one that
        // cannot be written is an error.
        if (!file.createNewFile() && !overwrite) {
            error = true;
        } else if (file.exists() && file.canWrite()) {
            // FileOutputStream truncates an existing file before writing, so a shorter XML leaves
            // no trailing old bytes.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // getBytes uses the platform default charset.
                fos.write(getXml().getBytes());
            }
            showDialogBoxOk(R.string.msg_file_save_ok);
        } else {
            error = true;
        }

        if (error) {
            // Se han producido errores
            showDialogBoxOk(R.string.msg_file_save_error);
        }
        // ok is simply the inverse of error; both outcomes have already shown a toast.
        if (!error) {
            ok = true;
        }
        return ok;
    }

    // *** OPEN ***


    @Override
    public void open(String path) {
        super.Open(path);
    }

    @Override
    protected InputSource openPlain() throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
        // Asignamos ruta al proyecto
        app.setSdCard(true);
        // The app state is set before the file is opened, so it holds this directory and name even
        // when the FileInputStream then throws FileNotFoundException.
        app.setPath(srcDirectory);
        app.setFileName(srcFileName);
        // Leemos el proyecto
        File file = new File(srcFullPath);
        // The stream is not closed here; whoever parses the returned InputSource reads from it.
        FileInputStream fis = new FileInputStream(file);
        InputSource is = new InputSource(fis);

        return is;
    }

    public boolean delete(String path){
        File file = new File(path);
        // File.delete returns false instead of throwing when the file is missing or cannot be
        // removed, and a directory is removed only when empty.
        return file.delete();
    }

    @Override
    protected String defaultRootDirectory() {

        String root = Environment.getExternalStorageState();
        boolean exists = false;
        File rootDirectory;
        File file;

        if (!Environment.MEDIA_MOUNTED.equals(root)) {
            showDialogBoxOk(R.string.msg_no_sdcard);
            return null;
        }
        // checkDirectory may toast a duplicate name, but only its true or false result decides
        // whether mkdir runs.
        exists = checkDirectory();
        rootDirectory = Environment.getExternalStorageDirectory();
        boolean dirError = false;
        if (!exists) {
            file = new File(rootDirectory, "zalvetro");
            // mkdir creates only the last path level; on failure the caller gets null after an
            // error toast.
            if (!file.mkdir()) {
                dirError = true;
            }
        }

        if(dirError){
            showDialogBoxOk(R.string.msg_prj_new_local_error);
            return null;
        }else{
            file = new File(rootDirectory, "zalvetro");
            // Returns the absolute path string, which savePlain stores in dstDirectory.
            return file.getAbsolutePath();
        }
    }

    /**
     * Returns true when a "zalvetro" entry exists at the storage root; with overwrite off it also
     * toasts when that folder already holds an entry named srcFileName, without changing the
     * result.
     */
    private boolean checkDirectory(){
        boolean result = false;
        File rootDirectory = Environment.getExternalStorageDirectory();
        String filesInDir[] = rootDirectory.list();

        for (String file : Arrays.asList(filesInDir)) {
            if ("zalvetro".equals(file)) {
                result = true;
                if(!overwrite) {
                    // Comprobamos el fichero de salvado
                    File subDir = new File(rootDirectory, "zalvetro");
                    String filesInChildDir[] = subDir.list();
                    for (String child : Arrays.asList(filesInChildDir)) {
                        if (child.equals(srcFileName)) {
                            showDialogBoxOk(R.string.msg_prj_new_local_repeated);
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected boolean isValidPath(String path) {
        // Only existence and write permission are checked, so an existing writable file passes as
        // well as a directory.
        boolean result = true;
        File file = new File(path);
        if (!(file.exists() && file.canWrite())) {
            result = false;
        }
        return result;
    }

    /**
     * Recogemos el contenido del directorio pasado como parámetro
     *
     * @param directory Ruta del directorio que se quiere leer
     */
    @Override
    public List<ProjectFileInfo> getContent(String directory) {
        ProjectFileInfo pf;
        List<ProjectFileInfo> result = new ArrayList<>();

        // An invalid or unwritable directory, or unmounted storage, yields an empty list with no
        // ".." entry.
        if (isValidPath(directory)) {
            File subPath = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (!"".equals(directory)) {
                    subPath = new File(directory);
                }
                if (!subPath.exists()) {
                    subPath.mkdir();
                }

                String[] list = subPath.list();
                int add = 0;
                // Agregamos la opción de subir en la vista de árbol
                if (!"/".equalsIgnoreCase(subPath.getAbsolutePath())) {
                    pf = new ProjectFileInfo(0, "..");
                    pf.setPath(subPath.getParent());
                    pf.setDirectory(true);
                    result.add(0, pf);
                    add = 1;
                }

                if (list != null) {

                    // Directories are inserted at idx + add before any file, so they come first
                    // and each group keeps list() order. Example: entries [a.xml, sub, b.txt] in a
                    // non-root folder give .., sub (id 2), a.xml (id 1), and b.txt is dropped. Ids
                    // come from the list index plus add, not from the final position.
                    int idx = 0;
                    // Directorios
                    for (int i = 0; i < list.length; i++) {
                        File aux = new File(subPath, list[i]);
                        if (aux.isDirectory()) {
                            pf = new ProjectFileInfo(0 + i + add, list[i]);
                            // Directory entries carry their own full path, so selecting one can
                            // list it directly.
                            pf.setPath(subPath.getAbsolutePath() + File.separator + list[i]);
                            pf.setDirectory(true);
                            result.add(idx + add, pf);
                            idx++;
                        }
                    }

                    // Ficheros
                    for (int i = 0; i < list.length; i++) {
                        File aux = new File(subPath, list[i]);
                        if (!aux.isDirectory()) {
                            // Only names ending in .xml or .gan are kept, compared after
                            // lowercasing, so "A.XML" also matches.
                            if (aux.getName().toLowerCase(Locale.getDefault()).endsWith(".xml")
                                    || aux.getName().toLowerCase(Locale.getDefault()).endsWith(".gan")) {

                                pf = new ProjectFileInfo(0 + i + add, list[i]);
                                // File entries store only the containing directory as their path,
                                // unlike directory entries; the file name is passed to the
                                // constructor instead.
                                pf.setPath(subPath.getAbsolutePath());
                                pf.setDirectory(false);
                                result.add(idx + add, pf);
                                idx++;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void afterOpen() {
        // The post-open hook here only calls the inherited saveStatusOpen.
        super.saveStatusOpen();
    }
}
