// Replacement for a rating dialog library, which is not served here: a title, a description, five
// stars with a note for the chosen number, a comment field and three buttons, all set through the
// Builder. Each button closes the dialog and answers the activity that created it.
package rating.dialog.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import rating.dialog.lib.listener.RatingDialogListener;

/**
 * The constructor builds the whole view from the Builder at once. The activity given to create
 * must therefore implement RatingDialogListener, or the cast throws. Every colour field must also
 * be set to a colour resource, because a field left unset stays 0 and ContextCompat.getColor
 * cannot resolve it.
 */
public class RatingDialog extends AlertDialog {

    private RatingDialog(Activity activity, Builder builder) {
        super(activity);
        RatingDialogListener listener = (RatingDialogListener) activity;
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        TextView title = addText(layout, builder.title, builder.titleTextColor);
        title.setTextSize(20);
        addText(layout, builder.description, builder.descriptionTextColor);
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, builder.starColor)));
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView note = addText(layout, null, builder.noteDescriptionTextColor);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            int stars = (int) rating;
            // The note shows the noteDescriptions entry at index stars minus one, so three stars
            // shows index 2, while zero stars or more stars than entries leave it empty. The
            // listener is attached before setRating, so a nonzero default rating fills the note at
            // once.
            note.setText(stars > 0 && stars <= builder.noteDescriptions.size() ? builder.noteDescriptions.get(stars - 1) : "");
        });
        ratingBar.setRating(builder.defaultRating);
        EditText comment = new EditText(activity);
        comment.setHint(builder.hint);
        comment.setHintTextColor(ContextCompat.getColor(activity, builder.hintTextColor));
        comment.setTextColor(ContextCompat.getColor(activity, builder.commentTextColor));
        comment.setBackgroundColor(ContextCompat.getColor(activity, builder.commentBackgroundColor));
        comment.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        comment.setText(builder.defaultComment);
        layout.addView(comment);
        setView(layout);

        setButton(BUTTON_POSITIVE, builder.positiveButtonText, (dialog, which) ->
                listener.onPositiveButtonClicked((int) ratingBar.getRating(), comment.getText().toString()));
        setButton(BUTTON_NEGATIVE, builder.negativeButtonText, (dialog, which) -> listener.onNegativeButtonClicked());
        setButton(BUTTON_NEUTRAL, builder.neutralButtonText, (dialog, which) -> listener.onNeutralButtonClicked());
        getWindow().setWindowAnimations(builder.windowAnimation);
    }

    private static TextView addText(LinearLayout layout, String text, int colorRes) {
        Context context = layout.getContext();
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(ContextCompat.getColor(context, colorRes));
        layout.addView(view);
        return view;
    }

    public static class Builder {

        private String positiveButtonText, negativeButtonText, neutralButtonText;
        private List<String> noteDescriptions;
        private int defaultRating;
        private String title, description, defaultComment, hint;
        private int starColor, noteDescriptionTextColor, titleTextColor, descriptionTextColor;
        private int hintTextColor, commentTextColor, commentBackgroundColor, windowAnimation;

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setNeutralButtonText(String text) {
            neutralButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> descriptions) {
            noteDescriptions = descriptions;
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setDescription(String text) {
            description = text;
            return this;
        }

        public Builder setDefaultComment(String text) {
            defaultComment = text;
            return this;
        }

        public Builder setHint(String text) {
            hint = text;
            return this;
        }

        public Builder setStarColor(int colorRes) {
            starColor = colorRes;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int colorRes) {
            noteDescriptionTextColor = colorRes;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            titleTextColor = colorRes;
            return this;
        }

        public Builder setDescriptionTextColor(int colorRes) {
            descriptionTextColor = colorRes;
            return this;
        }

        public Builder setHintTextColor(int colorRes) {
            hintTextColor = colorRes;
            return this;
        }

        public Builder setCommentTextColor(int colorRes) {
            commentTextColor = colorRes;
            return this;
        }

        public Builder setCommentBackgroundColor(int colorRes) {
            commentBackgroundColor = colorRes;
            return this;
        }

        public Builder setWindowAnimation(int styleRes) {
            windowAnimation = styleRes;
            return this;
        }

        public RatingDialog create(Activity activity) {
            return new RatingDialog(activity, this);
        }
    }
}
