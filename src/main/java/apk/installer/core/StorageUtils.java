package apk.installer.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the roots of the device's storage volumes.
 */
public class StorageUtils {

    /**
     * Each volume has a folder for this app's files, at {root}/Android/data/{package}/files; the
     * part before "/Android/" is the volume's root. With mountedOnly, a volume that is not mounted
     * is left out.
     */
    public static List<String> getStoragePaths(Context context, boolean mountedOnly) {
        List<String> paths = new ArrayList<>();
        for (File filesDir : context.getExternalFilesDirs(null)) {
            if (filesDir == null) {
                continue;
            }
            if (mountedOnly && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(filesDir))) {
                continue;
            }
            String path = filesDir.getAbsolutePath();
            int end = path.indexOf("/Android/");
            paths.add(end > 0 ? path.substring(0, end) : path);
        }
        return paths;
    }
}
