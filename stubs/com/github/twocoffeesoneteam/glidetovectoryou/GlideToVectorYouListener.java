// Stand-in for GlideToVectorYou (not served here): told when an SVG has been drawn or has failed.
package com.github.twocoffeesoneteam.glidetovectoryou;

public interface GlideToVectorYouListener {
    void onLoadFailed();

    void onResourceReady();
}
