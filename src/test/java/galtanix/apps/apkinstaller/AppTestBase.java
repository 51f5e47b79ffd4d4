package galtanix.apps.apkinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import apk.installer.core.StorageUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Launches MainActivity over the device's storage volume, which StorageUtils finds, as a user would.
 * The APKs come from the build: target/resources.apk is the app's own, which is installed, and
 * target/not-installed.apk is one whose package is not.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    File storage;

    @Before
    public void mountStorage() {
        // The scan then runs on the thread that starts it, so a test sees its end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        storage = new File(StorageUtils.getStoragePaths(context, false).get(0));
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
    }

    File addApk(String path, String builtApk) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("target", builtApk), file.toPath());
        return file;
    }

    /** Lists alpha.apk, the app's own and the largest, and Beta.apk and gamma.apk, which are not installed. */
    MainActivity launchWithThreeApks() throws IOException {
        addApk("alpha.apk", "resources.apk");
        addApk("more/Beta.apk", "not-installed.apk");
        addApk("gamma.apk", "not-installed.apk");
        return launchAndAllow();
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MainActivity launchAndAllow() {
        MainActivity activity = launch();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        idleUntil(() -> activity.txtTotalApps.length() > 0);
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** The user's answer to the permission prompt, as the system hands it back to the activity. */
    static void answerPermissions(MainActivity activity, int result) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 345345, Activity.RESULT_OK, answer);
    }

    /** Runs the main thread's tasks until done holds; a filter answers from its own thread. */
    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static List<View> rows(MainActivity activity) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < activity.listView.getAdapter().getCount(); i++) {
            rows.add(activity.listView.getAdapter().getView(i, null, activity.listView));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> rowNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(text(row, R.id.txtName));
        }
        return names;
    }

    static Menu actionBarMenu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
