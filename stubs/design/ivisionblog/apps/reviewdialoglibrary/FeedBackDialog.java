// Stand-in for ivisionblog's review dialog library (not served here): a feedback dialog asking one question with three answers.
package design.ivisionblog.apps.reviewdialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class FeedBackDialog {
    private final Context context;
    private int backgroundColor, icon, iconColor, title, description, reviewQuestion;
    private int positiveText, positiveIcon, negativeText, negativeIcon, ambiguityText, ambiguityIcon;
    private FeedBackActionsListeners listener;
    private Dialog dialog;

    public FeedBackDialog(Context context) {
        this.context = context;
    }

    public FeedBackDialog setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public FeedBackDialog setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public FeedBackDialog setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public FeedBackDialog setTitle(int title) {
        this.title = title;
        return this;
    }

    public FeedBackDialog setDescription(int description) {
        this.description = description;
        return this;
    }

    public FeedBackDialog setReviewQuestion(int reviewQuestion) {
        this.reviewQuestion = reviewQuestion;
        return this;
    }

    public FeedBackDialog setPositiveFeedbackText(int positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public FeedBackDialog setPositiveFeedbackIcon(int positiveIcon) {
        this.positiveIcon = positiveIcon;
        return this;
    }

    public FeedBackDialog setNegativeFeedbackText(int negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public FeedBackDialog setNegativeFeedbackIcon(int negativeIcon) {
        this.negativeIcon = negativeIcon;
        return this;
    }

    public FeedBackDialog setAmbiguityFeedbackText(int ambiguityText) {
        this.ambiguityText = ambiguityText;
        return this;
    }

    public FeedBackDialog setAmbiguityFeedbackIcon(int ambiguityIcon) {
        this.ambiguityIcon = ambiguityIcon;
        return this;
    }

    public FeedBackDialog setOnReviewClickListener(FeedBackActionsListeners listener) {
        this.listener = listener;
        return this;
    }

    public FeedBackDialog show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        iconView.setColorFilter(ContextCompat.getColor(context, iconColor));
        layout.addView(iconView);
        TextView titleView = addText(layout, title, 0);
        titleView.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        titleView.setTextColor(Color.WHITE);
        addText(layout, description, 0);
        addText(layout, reviewQuestion, 0);
        addText(layout, positiveText, positiveIcon).setOnClickListener(v -> listener.onPositiveFeedback(this));
        addText(layout, negativeText, negativeIcon).setOnClickListener(v -> listener.onNegativeFeedback(this));
        addText(layout, ambiguityText, ambiguityIcon).setOnClickListener(v -> listener.onAmbiguityFeedback(this));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setOnCancelListener(listener::onCancelListener);
        dialog.show();
        return this;
    }

    private TextView addText(LinearLayout layout, int text, int icon) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        textView.setCompoundDrawablePadding(24);
        textView.setPadding(16, 16, 16, 16);
        layout.addView(textView);
        return textView;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
