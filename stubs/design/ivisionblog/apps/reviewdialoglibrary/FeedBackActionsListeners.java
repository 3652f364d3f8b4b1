// Stand-in for ivisionblog's review dialog library (not served here): the answers of the feedback dialog.
package design.ivisionblog.apps.reviewdialoglibrary;

import android.content.DialogInterface;

public interface FeedBackActionsListeners {
    void onPositiveFeedback(FeedBackDialog dialog);

    void onNegativeFeedback(FeedBackDialog dialog);

    void onAmbiguityFeedback(FeedBackDialog dialog);

    void onCancelListener(DialogInterface dialog);
}
