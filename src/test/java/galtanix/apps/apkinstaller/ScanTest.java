/*
 * Checks the first screen, the permission request, the recursive scan of storage and the rows it
 * produces. It also covers the empty case, a refused permission and pull to refresh. Each test
 * places built APKs on the mounted storage first, then launches and answers the prompt.
 */
package galtanix.apps.apkinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 1 to 5: the start, the scan and its list, nothing found, a refused permission, refresh. */
public class ScanTest extends AppTestBase {

    @Test
    public void startShowsTheScreenAndAsksForStorage() {
        // Launches without answering the prompt, so nothing is scanned yet.
        MainActivity activity = launch();

        // The free-space line is filled before any scan.
        assertTrue(activity.txtFreeSpace.getText().toString().startsWith("ROM Available "));
        assertNotNull(activity.adView);
        assertNotNull(actionBarMenu(activity).findItem(R.id.menu_item_search));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 345345 is the same request code that answerPermissions replies with.
        assertEquals(345345, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
    }

    @Test
    public void scanListsEachApkInNestedFoldersAndSkipsJunk() throws Exception {
        // The scan descends into nested folders and accepts an upper-case extension. junk.apk is a
        // build file under an .apk name and is expected to be left out, which gives a total of 2.
        addApk("a/b/self.apk", "resources.apk");
        addApk("c/other.APK", "not-installed.apk");
        addApk("a/junk.apk", "../pom.xml");

        MainActivity activity = launchAndAllow();

        assertEquals("Total 2 apps", activity.txtTotalApps.getText().toString());
        assertEquals(View.GONE, activity.mNoFile.getVisibility());
        List<String> names = rowNames(activity);
        // The names are sorted because the test does not rely on the scan order.
        Collections.sort(names);
        assertEquals(Arrays.asList("other.APK", "self.apk"), names);
        for (View row : rows(activity)) {
            boolean self = text(row, R.id.txtName).equals("self.apk");
            // The version names come from the built packages. self.apk is the app's own package
            // and so counts as installed.
            assertEquals(self ? "Version 1.0" : "Version 2.5", text(row, R.id.txtVersion));
            assertEquals(self ? "Installed" : "Not installed", text(row, R.id.txtInstalled));
            assertFalse(text(row, R.id.txtSize).isEmpty());
            assertNotNull(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable());
        }
    }

    @Test
    public void nothingFoundShowsTheNoFileText() {
        MainActivity activity = launchAndAllow();

        assertEquals("Total 0 apps", activity.txtTotalApps.getText().toString());
        assertEquals(View.VISIBLE, activity.mNoFile.getVisibility());
    }

    @Test
    public void refusedPermissionIsAskedAgainUntilNotToBeAskedAndNothingIsScanned() throws Exception {
        addApk("self.apk", "resources.apk");
        MainActivity activity = launch();
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // With a rationale to show, the system can still prompt, so a refusal should lead to a new
        // request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);

        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // A condition that never holds runs all 200 idle rounds, giving any wrongly started scan
        // time to show.
        idleUntil(() -> false);

        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A new request object with the same code means the app asked again. The empty item list
        // and empty total show that no scan ran.
        assertNotSame(first, again);
        assertEquals(345345, again.requestCode);
        assertTrue(activity.apkItems.isEmpty());
        assertEquals("", activity.txtTotalApps.getText().toString());

        // "Don't ask again": the system refuses at once, so asking again would loop.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // The same request object as before means no new prompt was made.
        assertSame(again, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void pullToRefreshScansAgainFromScratch() throws Exception {
        addApk("kept.apk", "resources.apk");
        File removed = addApk("removed.apk", "not-installed.apk");
        MainActivity activity = launchAndAllow();
        // The storage changes after the first scan. A refresh must drop removed.apk and find the
        // newly nested added.apk.
        removed.delete();
        addApk("new/added.apk", "not-installed.apk");

        // The pull shows the spinner; SwipeRefreshLayout calls its listener when the spinner's
        // animation ends, which Robolectric does not run, so the test calls that listener.
        SwipeRefreshLayout swipe = activity.swipeRefreshLayout;
        swipe.setRefreshing(true);
        // Reads SwipeRefreshLayout's private listener field, because the layout offers no getter
        // for it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The wait ends once the scan has turned the spinner off.
        idleUntil(() -> !swipe.isRefreshing());

        List<String> names = rowNames(activity);
        Collections.sort(names);
        assertEquals(Arrays.asList("added.apk", "kept.apk"), names);
        assertEquals("Total 2 apps", activity.txtTotalApps.getText().toString());
        assertFalse(swipe.isRefreshing());
    }
}
