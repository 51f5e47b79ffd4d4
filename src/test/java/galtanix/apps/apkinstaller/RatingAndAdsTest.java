/*
 * Relaunches the app as one user several times and checks which launches show the rating dialog.
 * It also checks how each answer changes later launches and which ad events each launch logs.
 * Dialogs and log lines are read from Robolectric shadows.
 */
package galtanix.apps.apkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 14 and 15: the rating dialog every second launch until it is answered, and the ads. */
public class RatingAndAdsTest extends AppTestBase {

    /**
     * This always holds the latest launch, so intents are checked on the activity that showed the
     * dialog.
     */
    MainActivity activity;

    /** Launches the app once more, as the same user, and returns the dialog it shows, or null. */
    AlertDialog relaunch() {
        // The list of shown dialogs keeps growing across launches within a test. Only an increase
        // shows that this launch opened a dialog.
        int before = ShadowDialog.getShownDialogs().size();
        activity = launch();
        // Runs the tasks the launch posted, so a dialog shown after setup is counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.size() > before ? (AlertDialog) shown.get(shown.size() - 1) : null;
    }

    static void answer(AlertDialog dialog, int stars, int button) {
        // Sets the stars on the dialog's RatingBar before pressing the button. The assertion then
        // checks that this button closes the dialog.
        find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Each launch here must show no dialog. Four launches span two every-second cycles, so "for
     * good" is tested.
     */
    void assertNoDialogIn(int launches) {
        for (int i = 0; i < launches; i++) {
            assertNull(relaunch());
        }
    }

    @Test
    public void secondLaunchAsksForARatingAndFiveStarsOpenTheStoreForGood() {
        // The first launch shows no dialog. The second does, with the rating preset to 4 stars.
        assertNull(relaunch());
        AlertDialog dialog = relaunch();
        assertEquals(4, find(dialog.getWindow().getDecorView(), RatingBar.class).getRating(), 0);

        // A five-star answer shows a toast and opens the app's store page. After that, no later
        // launch asks again.
        answer(dialog, 5, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Please give us 5 stars on Google Play!!!", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=galtanix.apps.apkinstaller"), store.getData());
        assertNoDialogIn(4);
    }

    @Test
    public void lowRatingSendsTheTypedCommentByMail() {
        relaunch();
        AlertDialog dialog = relaunch();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("It stops on my phone");

        // Two stars with the positive button sends the typed comment as the mail body, instead of
        // opening the store.
        answer(dialog, 2, DialogInterface.BUTTON_POSITIVE);

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("It stops on my phone", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("We'd love to hear your feedback. Let me know about your issue!!!", ShadowToast.getTextOfLatestToast());
        assertNoDialogIn(4);
    }

    @Test
    public void laterAsksAgainTwoLaunchesOnAndCancelStopsForGood() {
        relaunch();
        // "Later" skips one launch, and the launch after that asks again. "Cancel" on that dialog
        // then stops the asking.
        answer(relaunch(), 3, DialogInterface.BUTTON_NEUTRAL);
        assertNoDialogIn(1);

        answer(relaunch(), 3, DialogInterface.BUTTON_NEGATIVE);
        assertNoDialogIn(4);
    }

    @Test
    public void bannerOnEveryLaunchAndTheInterstitialShownOnTheThird() {
        for (int launch = 1; launch <= 3; launch++) {
            ShadowLog.clear();
            relaunch();
            List<String> ads = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
                ads.add(item.msg);
            }
            // remove returns whether the interstitial line was logged, so it must appear on the
            // third launch only. What remains must be exactly one banner request.
            assertEquals(launch == 3, ads.remove("interstitial shown: ca-app-pub-0000000000000000/0000000000"));
            assertEquals(List.of("banner requested"), ads);
        }
    }
}
