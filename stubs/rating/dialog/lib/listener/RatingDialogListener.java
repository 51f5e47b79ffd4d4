// Replacement for a rating dialog library, which is not served here: what its dialog tells the activity.
package rating.dialog.lib.listener;

public interface RatingDialogListener {

    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
