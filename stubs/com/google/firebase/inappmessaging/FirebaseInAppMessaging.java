// Stand-in for Firebase In-App Messaging (not served here): registers click listeners and delivers message clicks to them.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();
    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.remove(listener);
    }

    /**
     * Firebase has no such public method; its SDK reports clicks itself, but here callers pass
     * them in.
     */
    public void onMessageClicked(InAppMessage inAppMessage, Action action) {
        for (FirebaseInAppMessagingClickListener listener : clickListeners) {
            listener.messageClicked(inAppMessage, action);
        }
    }
}
