// Stand-in for cachapa ExpandableLayout's interpolator (not served here): the fast-out-slow-in curve.
package net.cachapa.expandablelayout.util;

import android.view.animation.PathInterpolator;

public class FastOutSlowInInterpolator extends PathInterpolator {
    public FastOutSlowInInterpolator() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
