/*
 * Callback for a tapped card view, with the context to launch from.
 */
package com.raldarix.hinduweddinginvitation.cards;

import android.content.Context;
import android.view.View;

public interface HandleCardClick {
    void onCardClick(View v, Context context);
}
