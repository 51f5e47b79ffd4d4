/*
 * Scans the device's storage roots for APK archives on a background task and lists them with icon,
 * version, size and installed state, so the user can install, delete, sort or filter them.
 * onCreate opens preferences first, because showFeedbackDialog and updateAdCounter both read and
 * write stored counters through preferences and preferencesEdit. initViews then builds
 * setOfStorages and the views before any ScanTask runs. ScanTask appends each found item to the
 * shared apkItems list on the UI thread and notifies appListAdapter, which was built around that
 * list. Long clicks start a contextual action mode through updateSelection, and while mActionMode
 * is non-null plain taps toggle selection instead of launching the installer.
 */
package galtanix.apps.apkinstaller;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apk.installer.core.ApkItem;
import apk.installer.core.AppListAdapter;
import apk.installer.core.InterstitialAdListener;
import apk.installer.core.NameComparator;
import apk.installer.core.SizeComparator;
import apk.installer.core.RefreshListener;
import apk.installer.core.StorageUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import es.dmoral.toasty.Toasty;

import rating.dialog.lib.RatingDialog;
import rating.dialog.lib.listener.RatingDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, RatingDialogListener {

    /**
     * Splits the external storage path into folder names so getStorageDirectories can test whether
     * the last one is a numeric user id.
     */
    public static final Pattern DIR_SEPARATOR = Pattern.compile("/");
    /**
     * Lower-case suffix compared against lower-cased file names in scanDirectory, so names ending
     * in ".APK" also match.
     */
    public String APK_EXT = ".apk";

    /**
     * Roots the scan starts from, built by initViews from de-duplicated path strings; it must be
     * set before a ScanTask executes, since doInBackground reads it directly.
     */
    public File[] setOfStorages;
    /**
     * Shared result list: initViews replaces it with an empty list, onProgressUpdate appends to it
     * on the UI thread, and the sort menu items reorder it in place.
     */
    public List<ApkItem> apkItems;

    public ListView listView;
    public TextView txtTotalApps, txtFreeSpace, mNoFile;
    public AppListAdapter appListAdapter;
    public ProgressBar mProgressBar;
    /**
     * Set by updateSelection when the first row is selected and cleared in onDestroyActionMode;
     * onItemClick reads it to choose between installing and toggling selection.
     */
    public ActionMode mActionMode;
    public SwipeRefreshLayout swipeRefreshLayout;

    public InterstitialAd interstitialAd;
    /**
     * Last counter value read by updateAdCounter, which cycles the stored value through 1, 2 and
     * 3.
     */
    public int ad_count;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEdit;

    public AdView adView;

    /**
     * Stored counter value at which showFeedbackDialog shows the rating dialog; with 2 the dialog
     * appears on every second launch until a Submit or Cancel tap stores the shown flag.
     */
    public int feedback_threshold = 2;
    public String mFeedbackCountKey = "galtanix.apps.apkinstaller.feedback_count";
    public String mHasShownFeedbackKey = "galtanix.apps.apkinstaller.has_show_feedback";


    /**
     * Returns all available SD-Cards in the system (include emulated)
     *
     * @return paths to all available SD-Cards in the system (include emulated)
     */
    public static String[] getStorageDirectories() {

        // Gathers candidate roots from the EXTERNAL_STORAGE, SECONDARY_STORAGE and
        // EMULATED_STORAGE_TARGET environment variables into a set, so a path named by several
        // variables appears once. Any exception is logged and an empty array is returned, which
        // leaves initViews with only the StorageUtils paths.
        try {
            // Final set of paths
            final Set<String> availableDirectoriesSet = new HashSet<>();
            final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
            final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

            final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
            if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
                // Device has physical external storage; use plain paths.
                if (TextUtils.isEmpty(rawExternalStorage)) {
                    // EXTERNAL_STORAGE undefined; falling back to default.
                    availableDirectoriesSet.add("/storage/sdcard0");
                } else {
                    availableDirectoriesSet.add(rawExternalStorage);
                }
            } else {
                // Device has emulated storage; external storage paths should have
                // userId burned into them.
                final String rawUserId;
                // On API 17 and later the per-user folder is the last segment of the external
                // storage directory; for example "/storage/emulated/0" splits into "", "storage",
                // "emulated" and "0", and "0" parses as an integer, so rawUserId becomes "0".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    final String[] folders = DIR_SEPARATOR.split(path);
                    final String lastFolder = folders[folders.length - 1];
                    boolean isDigit = false;
                    try {
                        // Parsed only as a numeric test; the resulting value is discarded.
                        Integer.valueOf(lastFolder);
                        isDigit = true;
                    } catch (NumberFormatException ignored) {
                    }
                    rawUserId = isDigit ? lastFolder : "";
                } else {
                    rawUserId = "";
                }
                // /storage/emulated/0[1,2,...]
                if (TextUtils.isEmpty(rawUserId)) {
                    availableDirectoriesSet.add(rawEmulatedStorageTarget);
                } else {
                    // For example, target "/storage/emulated" with user id "0" gives
                    // "/storage/emulated/0".
                    availableDirectoriesSet.add(rawEmulatedStorageTarget + File.separator + rawUserId);
                }
            }

            // Add all secondary storages
            if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                // All Secondary SD-CARDs split into array
                final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
                // The variable holds several roots joined by File.pathSeparator, which is ":" on
                // Android, so "/storage/sdcard1:/storage/usbdisk" adds two entries.
                Collections.addAll(availableDirectoriesSet, rawSecondaryStorages);
            }
            String[] storageDirectories = new String[availableDirectoriesSet.size()];
            return availableDirectoriesSet.toArray(storageDirectories);
        } catch (Exception ex) {
            Log.i("Error GetFile", ex.getMessage());
            return new String[]{};
        }
    }

    /**
     * Marks the rating dialog as answered so showFeedbackDialog skips it on later launches; commit
     * writes the preference synchronously.
     */
    @Override
    public void onNegativeButtonClicked() {

        try {
            preferencesEdit.putBoolean(mHasShownFeedbackKey, true);
            preferencesEdit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background scan over setOfStorages: onPreExecute binds a fresh adapter around apkItems,
     * doInBackground walks the tree off the UI thread and publishes each archive, onProgressUpdate
     * adds it to the list, and onPostExecute updates the total and hides both progress indicators.
     */
    public class ScanTask extends AsyncTask<Void, ApkItem, Void> {

        @Override
        public void onPreExecute() {
            try {
                appListAdapter = new AppListAdapter(MainActivity.this, apkItems);
                listView.setAdapter(appListAdapter);
                // During a pull-to-refresh the swipe spinner already shows progress, so the centre
                // progress bar stays hidden.
                if (!swipeRefreshLayout.isRefreshing()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            scanDirectory(setOfStorages);
            return null;
        }

        /**
         * Depth-first walk: a directory recurses into listFiles, which returns null for unreadable
         * folders and is then skipped by the null check. Each ".apk" file is parsed with
         * getPackageArchiveInfo, and any exception for one file, such as a null PackageInfo from a
         * damaged archive, is caught per file so the scan continues with the next one.
         */
        public final void scanDirectory(File[] files) {
            PackageManager packageManager = getPackageManager();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    String path = file.getAbsolutePath();
                    try {
                        if (file.isDirectory()) {
                            scanDirectory(file.listFiles());
                        }
                        if (name.toLowerCase().endsWith(APK_EXT)) {
                            ApkItem item = new ApkItem();
                            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
                            item.setName(name);
                            item.setVersion(packageInfo.versionName);
                            item.setPath(path);
                            item.setSize(file.length());
                            item.setFormattedSize(Formatter.formatShortFileSize(MainActivity.this, file.length()));
                            // Points the ApplicationInfo at the archive path so loadIcon can read
                            // the icon resources from a file that is not installed.
                            packageInfo.applicationInfo.sourceDir = path;
                            packageInfo.applicationInfo.publicSourceDir = path;
                            item.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));

                            // Installed means a package with the same package name is present on
                            // the device, whatever its version.
                            if (isPackageInstalled(packageInfo.packageName)) {
                                item.setInstalled(true);
                            } else {
                                item.setInstalled(false);
                            }

                            // publishProgress hands the item to onProgressUpdate on the UI thread,
                            // so apkItems and the adapter are only touched from that thread.
                            publishProgress(item);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

        }

        @Override
        public void onProgressUpdate(ApkItem... values) {
            // Each publishProgress call carries a single item, so only the first value is used.
            super.onProgressUpdate(values[0]);
            try {
                apkItems.add(values[0]);
                appListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPostExecute(Void result) {
            try {
                mProgressBar.setVisibility(View.GONE);

                // An empty result shows the mNoFile view instead of refreshing the list.
                if (apkItems.size() > 0) {
                    txtTotalApps.setText("Total " + apkItems.size() + " apps");
                    mNoFile.setVisibility(View.GONE);
                    appListAdapter.notifyDataSetChanged();
                } else {
                    txtTotalApps.setText("Total 0 apps");
                    mNoFile.setVisibility(View.VISIBLE);
                }

                // Stops the pull-to-refresh spinner if a refresh started this scan; it has no
                // effect otherwise.
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Toggles the row in the adapter's selection, then keeps the action mode in step with the
     * count: the first selection starts it, and clearing the last one finishes it, which runs
     * onDestroyActionMode and resets mActionMode to null. While the mode is open its title shows
     * the count, for example "2 selected".
     */
    public final void updateSelection(int position) {
        try {
            appListAdapter.toggleSelection(position);
            boolean hasCheckedItems = appListAdapter.getSelectedCount() > 0;

            if (hasCheckedItems && mActionMode == null)
                // there are some selected items, start the actionMode
                mActionMode = MainActivity.this.startActionMode(new ActionModeCallback());
            else if (!hasCheckedItems && mActionMode != null)
                // there no selected items, finish the actionMode
                mActionMode.finish();

            if (mActionMode != null)
                mActionMode.setTitle(appListAdapter.getSelectedCount() + " selected");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used as the subject of the share message and inside the feedback mail subject.
     */
    public String getAppName() {
        return getString(getBaseContext().getApplicationInfo().labelRes);
    }

    /**
     * A lookup by package name where NameNotFoundException is the signal that the package is
     * absent, so the result starts as true and flips only on that exception.
     */
    public final boolean isPackageInstalled(String packagename) {

        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Merges the environment paths and the StorageUtils paths, removes exact duplicate strings
     * through a HashSet, which drops their order, turns them into File roots and wires the views
     * and listeners. It must run before a ScanTask, which reads setOfStorages, apkItems, listView
     * and the progress views.
     */
    public final void initViews() {

        try {
            List<String> setOfStorages = new ArrayList<>();
            setOfStorages.addAll(Arrays.asList(getStorageDirectories()));
            setOfStorages.addAll(StorageUtils.getStoragePaths(this, true));

            // Removes duplicates
            Set<String> storageSet = new HashSet<>();
            storageSet.addAll(setOfStorages);
            setOfStorages.clear();
            setOfStorages.addAll(storageSet);

            apkItems = new ArrayList<>();

            List<File> setOfDirectories = new ArrayList<>();
            for (String path : setOfStorages)
                setOfDirectories.add(new File(path));

            mProgressBar = findViewById(R.id.progressBar);
            txtTotalApps = findViewById(R.id.txtTotalApps);
            txtFreeSpace = findViewById(R.id.txtFreeSpace);
            // The free space shown is that of the partition holding the app's private files
            // directory.
            File internalStorage = new File(getFilesDir().getAbsoluteFile().toString());
            String freeSpace = Formatter.formatFileSize(this, internalStorage.getFreeSpace());
            txtFreeSpace.setText("ROM Available " + freeSpace);

            swipeRefreshLayout = findViewById(R.id.swipeContainer);
            // Swipe refresh is handled by RefreshListener, which receives this activity.
            swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            // The list of roots is copied into the field the background scan reads.
            this.setOfStorages = setOfDirectories.toArray(new File[setOfDirectories.size()]);

            listView = findViewById(R.id.listApps);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);

            mNoFile = findViewById(R.id.mNoFile);
        } catch (Exception e) {
            Log.i("Exception 123", e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            MobileAds.initialize(this, getString(R.string.app_id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Must run before showFeedbackDialog and updateAdCounter, which both read preferences
            // and write through preferencesEdit.
            preferences = getSharedPreferences("galtanix.apps.apkinstaller.SETTING", Context.MODE_PRIVATE);
            preferencesEdit = preferences.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            showFeedbackDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Lookup your AdView
            adView = findViewById(R.id.adView);

            // Create an AdRequest to show the ad
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background
            adView.loadAd(adRequest);

            // Counts this launch toward the interstitial cycle.
            updateAdCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Views and roots must be ready before either branch below starts a ScanTask.
            initViews();

            // From API 23 storage access is granted at runtime, so the scan waits for
            // onRequestPermissionsResult with request code 345345; earlier versions grant it at
            // install and scan at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 345345);
            } else {
                new ScanTask().execute();
            }
        } catch (Exception e) {
            Log.i("Exception 123", e.getMessage());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Wires search so this activity receives query text and expand or collapse events;
        // setIconified(false) shows the search field open rather than as an icon.
        try {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.action_bar, menu);
            MenuItem searchMenuItem = menu.findItem(R.id.menu_item_search);
            searchMenuItem.setOnActionExpandListener(this);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setOnQueryTextListener(this);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            searchView.setIconified(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Without an action mode a tap opens the system installer for that archive. From API 24 a
     * FileProvider content URI with authority "<package>.file.provider" and
     * FLAG_GRANT_READ_URI_PERMISSION is used, because plain file URIs may not be passed to other
     * apps there. In selection mode the tap toggles the row instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mActionMode == null) {
            try {
                ApkItem item = (ApkItem) parent.getItemAtPosition(position);
                Intent toInstall = new Intent(Intent.ACTION_VIEW);
                toInstall.setDataAndType((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                ? FileProvider.getUriForFile(getBaseContext(),
                                getBaseContext().getApplicationContext().getPackageName() + ".file.provider",
                                new File(item.getPath().replace("file://", "content://")))
                                : Uri.fromFile(new File(item.getPath())),
                        "application/vnd.android.package-archive");

                toInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    toInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(toInstall);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateSelection(position);
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no click event follows the selection toggle.
        updateSelection(position);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search view expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing search filters with an empty query so every row shows again; the adapter is
        // null until the first scan has started.
        if (appListAdapter != null) {
            appListAdapter.getFilter().filter("");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share and more launch external intents; the two sort items reorder apkItems in place and
        // notify the adapter. Unknown ids return false without calling the superclass.
        switch (item.getItemId()) {
            case R.id.menu_item_share: {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getAppName());
                intent.putExtra(Intent.EXTRA_TEXT, getAppName() + " - http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                startActivity(Intent.createChooser(intent, "Share app with friends..."));
                break;
            }
            case R.id.menu_item_more: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:ExampleDev"));
                startActivity(intent);
                break;
            }
            case R.id.sortName: {

                // Both comparators receive the activity as their context.
                Collections.sort(apkItems, new NameComparator(MainActivity.this));
                appListAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.sortSize: {

                Collections.sort(apkItems, new SizeComparator(MainActivity.this));
                appListAdapter.notifyDataSetChanged();
                break;
            }
            default:
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        try {
            if (appListAdapter != null) {
                // Submit applies the same filter as typing; returning false leaves the
                // SearchView's default submit handling in place.
                appListAdapter.getFilter().filter(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        try {
            if (appListAdapter != null) {
                // Filtering on every change makes the list narrow while the user types.
                appListAdapter.getFilter().filter(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 345345, the one sent by onCreate and re-sent below, is handled.
        switch (requestCode) {
            case 345345: {
                try {
                    // Only the first result, READ_EXTERNAL_STORAGE, is checked. On denial the same
                    // request is made again, unless the user chose not to be asked again, so no scan
                    // runs until read access is granted.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        new ScanTask().execute();

                    } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 345345);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Contextual bar for multi-selection with delete and install actions; destroying it clears the
     * adapter's selection and mActionMode, so plain taps install again.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            try {
                // Maps adapter positions, the keys, to their selection flags.
                SparseBooleanArray selected = appListAdapter.getSelectedIds();

                switch (item.getItemId()) {
                    // Walks selections from the highest position down, so removing a row never
                    // shifts the positions of rows still to be processed.
                    case R.id.menu_delete:
                        // Selected ids come from getSelectedIds of AppListAdapter
                        // Loop all selected ids
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                // Remove selected items following the ids
                                ApkItem selecteditem = appListAdapter.getItem(selected.keyAt(i));
                                File file = new File(selecteditem.getPath());
                                file.delete();
                                appListAdapter.remove(selecteditem);
                            }
                        }
                        // Close CAB
                        mode.finish();
                        return true;
                    // Launches one installer intent per selected archive, using the same URI rules
                    // as onItemClick, and leaves the action mode open.
                    case R.id.menu_install:
                        // Selected ids come from getSelectedIds of AppListAdapter
                        // Loop all selected ids
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                ApkItem selecteditem = appListAdapter.getItem(selected.keyAt(i));

                                Intent toInstall = new Intent(Intent.ACTION_VIEW);
                                toInstall.setDataAndType((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                                ? FileProvider.getUriForFile(getBaseContext(),
                                                getBaseContext().getApplicationContext().getPackageName() + ".file.provider",
                                                new File(selecteditem.getPath().replace("file://", "content://")))
                                                : Uri.fromFile(new File(selecteditem.getPath())),
                                        "application/vnd.android.package-archive");

                                toInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    toInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                startActivity(toInstall);
                            }
                        }
                        return true;
                    default:
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception was caught above.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // remove selection
            try {
                // Clearing mActionMode here is what lets updateSelection start a new mode on the
                // next selection.
                appListAdapter.removeSelection();
                mActionMode = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The stored counter cycles 1, 2, 3 across launches: the value is read, then the next one is
     * written, so launches read 1, 2, 3, 1 and so on, and only a read of 3 loads the interstitial,
     * which gives one load every third launch.
     */
    public final void updateAdCounter() {

        ad_count = preferences.getInt("galtanix.apps.apkinstaller.AD_COUNT", 1);

        if (ad_count < 3) {
            preferencesEdit.putInt("galtanix.apps.apkinstaller.AD_COUNT", ad_count + 1);
            preferencesEdit.commit();
        } else {
            preferencesEdit.putInt("galtanix.apps.apkinstaller.AD_COUNT", 1);
            preferencesEdit.commit();
        }

        if (ad_count == 3) {
            loadInterstitialAd();
        }
    }

    /**
     * Until the shown flag is stored, the counter alternates 1 and 2 across launches, starting at
     * 1: a launch reading 1 stores 2, and a launch reading 2 stores 1 and shows the dialog. So the
     * rating dialog appears on the second launch, the fourth, and so on.
     */
    public final void showFeedbackDialog() {

        Boolean has_shown_feedback = preferences.getBoolean(mHasShownFeedbackKey, false);

        if (!has_shown_feedback) {

            int feedback_counter = preferences.getInt(mFeedbackCountKey, 1);

            if (feedback_counter < feedback_threshold) {
                preferencesEdit.putInt(mFeedbackCountKey, feedback_counter + 1);
                preferencesEdit.commit();
            } else {
                preferencesEdit.putInt(mFeedbackCountKey, 1);
                preferencesEdit.commit();
            }

            if (feedback_counter == feedback_threshold) {
                try {
                    RatingDialog.Builder builder = new RatingDialog.Builder();
                    builder.setPositiveButtonText("Submit");
                    builder.setNegativeButtonText("Cancel");
                    builder.setNeutralButtonText("Later");
                    builder.setNoteDescriptions(Arrays.asList("Very Bad", "Not good", "Quite ok", "Very Good", "Excellent !!!"));
                    // Starts at 4 stars, which is the lowest rating onPositiveButtonClicked sends
                    // to the store page.
                    builder.setDefaultRating(4);
                    builder.setTitle("Rate this application");
                    builder.setDescription("Please select some stars and give your feedback");
                    builder.setDefaultComment("This app is pretty cool !");
                    builder.setStarColor(R.color.yellow);
                    builder.setNoteDescriptionTextColor(R.color.hintTextColor);
                    builder.setTitleTextColor(R.color.titleTextColor);
                    builder.setDescriptionTextColor(R.color.contentTextColor);
                    builder.setHint("Please write your comment here ...");
                    builder.setHintTextColor(R.color.hintTextColor);
                    builder.setCommentTextColor(R.color.commentTextColor);
                    builder.setCommentBackgroundColor(R.color.colorPrimaryDark);
                    builder.setWindowAnimation(R.style.MyDialogFadeAnimation);
                    builder.create(this).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Creates a new interstitial on each call and starts loading it; the listener receives this
     * activity. Any exception is swallowed, so a launch may pass without an ad.
     */
    public final void loadInterstitialAd() {
        try {
            // Create an ad.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

            AdRequest adIRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adIRequest);

            // Set the AdListener.
            interstitialAd.setAdListener(new InterstitialAdListener(MainActivity.this));
        } catch (Exception ignored) {
        }
    }

    /**
     * Later stores no flag, so the counter keeps cycling and the dialog returns two launches
     * later.
     */
    @Override
    public void onNeutralButtonClicked() {
    }

    /**
     * Ratings of 4 or more open the store page, and lower ratings open a mail chooser with the
     * comment as the body. The shown flag is stored afterwards, except when opening the store
     * throws, where the early return leaves it unset so the dialog can appear again.
     */
    @Override
    public void onPositiveButtonClicked(int rating, String comment) {

        if (rating >= 4) {
            try {
                Toasty.success(getBaseContext(), "Please give us 5 stars on Google Play!!!").show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=galtanix.apps.apkinstaller"));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            try {
                Toasty.info(getBaseContext(), "We'd love to hear your feedback. Let me know about your issue!!!").show();
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - " + getAppName());
                intent.putExtra(Intent.EXTRA_TEXT, comment);
                startActivity(Intent.createChooser(intent, "Send feedback..."));
            } catch (Exception e) {
            }
        }
        try {

            preferencesEdit.putBoolean(mHasShownFeedbackKey, true);
            preferencesEdit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
