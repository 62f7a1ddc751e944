// Stand-in for the support library's GravityCompat (support-v4 is not served; the served swipelayout 1.2.0
// calls it): the member SwipeLayout calls, done by AndroidX's GravityCompat.
package android.support.v4.view;

public class GravityCompat {

    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return androidx.core.view.GravityCompat.getAbsoluteGravity(gravity, layoutDirection);
    }
}
