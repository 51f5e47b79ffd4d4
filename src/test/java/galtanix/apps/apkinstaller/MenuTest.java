/*
 * Drives the action bar menu over three listed APKs. It searches by name, sorts by name and by
 * size, and checks the intents for sharing the app and opening the store. Search results arrive
 * asynchronously, so the search helper polls the main thread before asserting.
 */
package galtanix.apps.apkinstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Jobs 10 to 13: search, sort, share the app and more apps, from the action bar. */
public class MenuTest extends AppTestBase {

    MainActivity activity;
    /**
     * This is the toolbar's menu, fetched once after launch; each test acts on its items.
     */
    Menu menu;

    @Before
    public void listThreeApks() throws Exception {
        activity = launchWithThreeApks();
        menu = actionBarMenu(activity);
    }

    /**
     * Sets the query on the search view, submitted or not. The filter publishes from another
     * thread, so idleUntil polls until the rows match. The assertion afterwards turns a timeout
     * into a failure.
     */
    void search(String query, boolean submit, List<String> expected) {
        ((SearchView) menu.findItem(R.id.menu_item_search).getActionView()).setQuery(query, submit);
        idleUntil(() -> rowNames(activity).equals(expected));
        assertEquals(expected, rowNames(activity));
    }

    @Test
    public void searchFiltersByNameAndClosingShowsAll() {
        MenuItem item = menu.findItem(R.id.menu_item_search);
        item.expandActionView();

        // The adapter lowercases both the query and each name, so "bET" matches "Beta.apk" only.
        search("bET", false, Arrays.asList("Beta.apk"));
        // "ma" occurs only in "gamma.apk". A submitted query filters the same way as a typed one.
        search("ma", true, Arrays.asList("gamma.apk"));

        // Collapsing the search view brings back all three rows once the filter has answered.
        item.collapseActionView();
        idleUntil(() -> rowNames(activity).size() == 3);
        assertEquals(3, rowNames(activity).size());
    }

    @Test
    public void sortsReorderTheRowsAfterASearch() {
        MenuItem item = menu.findItem(R.id.menu_item_search);
        item.expandActionView();
        search("gamma", false, Arrays.asList("gamma.apk"));
        item.collapseActionView();
        idleUntil(() -> rowNames(activity).size() == 3);

        // Sorting by name ignores case, so "Beta.apk" falls between alpha and gamma instead of
        // coming first.
        menu.performIdentifierAction(R.id.sortName, 0);
        assertEquals(Arrays.asList("alpha.apk", "Beta.apk", "gamma.apk"), rowNames(activity));
        // alpha.apk is a copy of the app's own build, which is the largest, so it goes last. Beta
        // and gamma come from the same built file and have equal size; the test expects them to
        // keep their name order.
        menu.performIdentifierAction(R.id.sortSize, 0);
        assertEquals(Arrays.asList("Beta.apk", "gamma.apk", "alpha.apk"), rowNames(activity));
    }

    @Test
    public void shareOpensAMailChooserWithTheAppsNameAndStoreLink() {
        menu.performIdentifierAction(R.id.menu_item_share, 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("APK Installer", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body text is the app's title followed by its store link.
        assertEquals("APK Installer - http://play.google.com/store/apps/details?id=galtanix.apps.apkinstaller",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensTheMarketSearch() {
        menu.performIdentifierAction(R.id.menu_item_more, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://search?q=pub:ExampleDev"), intent.getData());
    }
}
