// Stand-in for the host's part of Razorpay's loader spinner (Robolectric shadow of com.razorpay.CircularProgressView): the
// spinner restarts its endless animation when it ends, which this host runs within one frame for ever; here it stands still.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@Implements(className = "com.razorpay.CircularProgressView", isInAndroidSdk = false)
public class ShadowCircularProgressView extends ShadowView {

    @Implementation
    protected void resetAnimation() {
    }
}
