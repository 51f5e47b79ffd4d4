package apk.installer.core;

import android.content.Context;

import java.util.Comparator;

/**
 * Orders APK items by file size, smallest first.
 */
public class SizeComparator implements Comparator<ApkItem> {

    public SizeComparator(Context context) {
    }

    @Override
    public int compare(ApkItem first, ApkItem second) {
        return Long.compare(first.getSize(), second.getSize());
    }
}
