/*
 * Holds the data for one scanned APK as plain mutable fields, each with a getter and a setter, and
 * no setter checks or derives anything. AppListAdapter reads these fields to fill a row, and the
 * comparators order items by the name or size fields.
 */
package apk.installer.core;

import android.graphics.drawable.Drawable;

/**
 * One .apk file found by the scan, as a row of the list shows it.
 */
public class ApkItem {

    private String name;
    private String version;
    /**
     * This is where the file lives on storage. Tests read the bytes at this path to check that an
     * install intent serves exactly this file.
     */
    private String path;
    /**
     * SizeComparator orders items by this number, while the row shows formattedSize, which is set
     * separately. Changing one does not update the other.
     */
    private long size;
    private String formattedSize;
    private Drawable icon;
    /**
     * The row shows this flag as "Installed" or "Not installed".
     */
    private boolean installed;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFormattedSize() {
        return formattedSize;
    }

    public void setFormattedSize(String formattedSize) {
        this.formattedSize = formattedSize;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
