package apk.installer.core;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import galtanix.apps.apkinstaller.MainActivity;

/**
 * Pull to refresh: forgets the listed items and scans the storage again from scratch.
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MainActivity activity;

    public RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.apkItems.clear();
        activity.new ScanTask().execute();
    }
}
