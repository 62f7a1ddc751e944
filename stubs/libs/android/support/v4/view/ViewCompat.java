// Stand-in for the support library's ViewCompat (support-v4 is not served; the served swipelayout 1.2.0
// calls it): the members SwipeLayout calls, done by AndroidX's ViewCompat.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static int getLayoutDirection(View view) {
        return androidx.core.view.ViewCompat.getLayoutDirection(view);
    }

    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
