package galtanix.apps.apkinstaller;

import android.view.View;

import org.junit.Test;

/**
 * The app's start in its host, Robolectric (README: "Start the app"); not one of the tests. It opens
 * MainActivity, answers the storage prompt with "allow", lets the scan end and prints the screen.
 */
public class Launcher extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = launchAndAllow();
        System.out.println(activity.txtFreeSpace.getText());
        System.out.println(activity.txtTotalApps.getText());
        if (activity.mNoFile.getVisibility() == View.VISIBLE) {
            System.out.println(activity.mNoFile.getText());
        }
        for (View row : rows(activity)) {
            System.out.println(text(row, R.id.txtName) + " | " + text(row, R.id.txtVersion) + " | "
                    + text(row, R.id.txtSize) + " | " + text(row, R.id.txtInstalled));
        }
    }
}
