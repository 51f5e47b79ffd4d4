package apk.installer.core;

import android.content.Context;

import java.util.Comparator;

/**
 * Orders APK items by file name, A to Z, ignoring case.
 */
public class NameComparator implements Comparator<ApkItem> {

    public NameComparator(Context context) {
    }

    @Override
    public int compare(ApkItem first, ApkItem second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
