/*
 * Covers the taps, long presses and action-mode menu on a list of three scanned APKs. Each test
 * checks the started intents, the selection highlight and count, the deleted files, and the rows
 * that remain. No search is active, so row positions match indexes in activity.apkItems.
 */
package galtanix.apps.apkinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import apk.installer.core.ApkItem;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

/** Jobs 6 to 9: tap to install, select, delete and install the selected rows. */
public class ListActionsTest extends AppTestBase {

    /**
     * listThreeApks launches this afresh before every test, so each test starts with three
     * unselected rows.
     */
    MainActivity activity;

    @Before
    public void listThreeApks() throws Exception {
        activity = launchWithThreeApks();
    }

    /**
     * Calls the list's long-click listener directly with a null view and passes the position as
     * the id. This matches the adapter, whose getItemId returns the position.
     */
    void longPress(int position) {
        activity.listView.getOnItemLongClickListener().onItemLongClick(activity.listView, null, position, position);
    }

    /** Checks an install intent and returns the name of the listed file the installer reads through it. */
    String installedName(Intent intent) throws Exception {
        // These four checks describe an install request: a view of an APK MIME type, served
        // through the app's file provider. The read-permission grant lets the installer open that
        // content URI.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("galtanix.apps.apkinstaller.file.provider", intent.getData().getAuthority());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        String name = intent.getData().getLastPathSegment();
        for (ApkItem item : activity.apkItems) {
            if (item.getName().equals(name)) {
                // Reading through the content resolver and comparing with the bytes on disk proves
                // that the provider URI resolves to that item's file.
                try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
                    assertArrayEquals(Files.readAllBytes(Paths.get(item.getPath())), in.readAllBytes());
                }
            }
        }
        return name;
    }

    @Test
    public void tapStartsTheInstallerForTheRowsFile() throws Exception {
        // Taps row 1. With no filter, that row is apkItems.get(1).
        activity.listView.performItemClick(null, 1, 1);

        assertEquals(activity.apkItems.get(1).getName(), installedName(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void longPressSelectsAndTapsToggleUntilTheLastClearCloses() {
        longPress(0);
        assertEquals("1 selected", activity.mActionMode.getTitle());
        assertEquals(Color.LTGRAY, ((ColorDrawable) rows(activity).get(0).getBackground()).getColor());

        // While the action mode is open, a tap toggles the row instead of starting the installer,
        // so no activity is started.
        activity.listView.performItemClick(null, 2, 2);
        assertEquals("2 selected", activity.mActionMode.getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clearing both selected rows brings the count to 0, which closes the mode and removes the
        // grey background.
        activity.listView.performItemClick(null, 0, 0);
        activity.listView.performItemClick(null, 2, 2);
        assertNull(activity.mActionMode);
        assertEquals(0, activity.appListAdapter.getSelectedCount());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) rows(activity).get(2).getBackground()).getColor());
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndRows() {
        // The paths and the kept name are read before deleting, because removal shifts the
        // positions. After rows 0 and 2 go, only the old row 1 is left.
        File first = new File(activity.apkItems.get(0).getPath());
        File last = new File(activity.apkItems.get(2).getPath());
        String kept = activity.apkItems.get(1).getName();
        longPress(0);
        activity.listView.performItemClick(null, 2, 2);

        activity.mActionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);

        assertFalse(first.exists());
        assertFalse(last.exists());
        assertEquals(Arrays.asList(kept), rowNames(activity));
        assertEquals(1, activity.apkItems.size());
        assertNull(activity.mActionMode);
    }

    @Test
    public void installStartsOneIntentForEachSelectedRow() throws Exception {
        longPress(0);
        activity.listView.performItemClick(null, 2, 2);

        activity.mActionMode.getMenu().performIdentifierAction(R.id.menu_install, 0);

        // A set is used because the test does not fix the order of the two intents. The final null
        // proves that exactly two intents were started.
        HashSet<String> names = new HashSet<>();
        names.add(installedName(shadowOf(activity).getNextStartedActivity()));
        names.add(installedName(shadowOf(activity).getNextStartedActivity()));
        assertEquals(new HashSet<>(Arrays.asList(activity.apkItems.get(0).getName(), activity.apkItems.get(2).getName())), names);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
