/*
 * Writes a string to a file in the app's private storage and locates or creates a "zalvetro"
 * folder at the external storage root, reporting outcomes with short toasts rather than return
 * values or exceptions. All fields are static, so the context, file name and content set through
 * any instance are shared by every instance and by the static helpers. A caller must set the
 * context, file name and content before saveFile, since saveFileLocal reads them directly.
 * rootSDdirectory uses the context for its toasts and the file name only for the duplicate check
 * in checkDirectory.
 */
package es.zalvetro.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import es.zalvetro.ZalvetroApplication;
import es.solbetor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class FileUtil implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static but assigned through an instance method, so the last setContext call on any instance
     * is the context that every instance and static helper uses; it is null until then.
     */
    private static Context ctx = null;
    private static String fileName, filePath, destPath, content;

    public FileUtil(){
        // Starts the shared file name empty, which also resets it for every existing instance.
        setFileName("");
    }

    public void setContext(Context ctx) {
        this.ctx = ctx;
    }

    public void setApp(ZalvetroApplication app) {
    }

    public boolean saveFile(boolean overWrite) {
        boolean ret = true;

        // ret is never changed, so the result is true whatever saveFileLocal shows.
        saveFileLocal(overWrite);

        return ret;
    }


    /**
     * Salva el fichero en el directorio de la app
     */
    private static void saveFileLocal(boolean overWrite) {
        try {
            // fileList gives the names in the app's private files directory, the same place
            // openFileOutput writes to, so a name match means the save would replace an existing
            // file.
            String[] files = ctx.fileList();

            if (!overWrite) {
                for (String file : Arrays.asList(files)) {
                    if (file.equals(fileName)) {
                        showDialogBox(R.string.msg_prj_new_local_repeated, ctx);
                        return;
                    }
                }
            }

            // MODE_PRIVATE replaces any existing file of that name; try-with-resources closes the
            // stream even when write throws.
            try (FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                // getBytes uses the platform default charset.
                fos.write(content.getBytes());
            }

            showDialogBox(R.string.msg_file_save_ok, ctx);
        } catch (FileNotFoundException e) {
            showDialogBox(R.string.msg_open_error, ctx);
        } catch (IOException e) {
            showDialogBox(R.string.msg_open_error, ctx);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /*
     * Calculates if the app root directory is present or not, and creates it in the
     * case of not exists
     *
     * @return File with the root's path
     */
    public static File rootSDdirectory() {

        String root = Environment.getExternalStorageState();
        boolean exists = false;
        File rootDirectory;
        File file;

        // Without mounted external storage there is no root to use, so the caller gets null after
        // a toast.
        if (!Environment.MEDIA_MOUNTED.equals(root)) {
            showDialogBox(R.string.msg_no_sdcard, ctx);
            return null;
        }

        // checkDirectory may already toast a duplicate name here, but only its true or false
        // result decides whether mkdir runs.
        exists = checkDirectory();
        rootDirectory = Environment.getExternalStorageDirectory();
        boolean dirError = false;
        if (!exists) {
            file = new File(rootDirectory, "zalvetro");
            // mkdir creates only the last path level and returns false on failure, which makes the
            // method return null.
            if (!file.mkdir()) {
                dirError = true;
            }
        }

        if(dirError){
            showDialogBox(R.string.msg_prj_new_local_error, ctx);
        }else{
            // The File is rebuilt here because file is unassigned on the branch where the folder
            // already existed.
            file = new File(rootDirectory, "zalvetro");

            return (file);
        }

        return null;
    }

    /**
     * Returns true when a "zalvetro" entry exists at the storage root. It stops at the first
     * clash with the shared fileName, but the clash does not change the result.
     */
    private static boolean checkDirectory(){
        boolean exists = false;
        File rootDirectory = Environment.getExternalStorageDirectory();
        String filesInDir[] = rootDirectory.list();

        for (String file : Arrays.asList(filesInDir)) {
            if ("zalvetro".equals(file)) {
                exists = true;

                // Comprobamos el fichero de salvado
                File subDir = new File(rootDirectory, "zalvetro");
                String filesInChildDir[] = subDir.list();
                for (String child : Arrays.asList(filesInChildDir)) {
                    if (child.equals(fileName)) {
                        showDialogBox(R.string.msg_prj_new_local_repeated, ctx);
                        return exists;
                    }
                }
            }
        }
        return exists;
    }

    /*
    * Shows a toast that displays the status of an operation
    *
    * @param msg Message to be shown
    * @param ctx The Android context
    */
    private static void showDialogBox(int msg, Context ctx) {

        // msg is a string resource id; success and error messages both use the short duration.
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        // Writes the static field, so the name changes for all instances.
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
