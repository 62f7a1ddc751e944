/*
 * Builds a BillingManager in a plain Robolectric activity and starts a purchase. The purchase
 * callback records which of its four outcomes fires. After the main looper is idled, the test
 * expects exactly one outcome, and that outcome must not be the paid one.
 */
package com.selmetec.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The diamonds store's purchase path when Play billing can't be reached: nothing is paid. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void purchaseWithoutBillingServiceIsNotPaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        BillingManager manager = new BillingManager(activity, "player1", "https://backend.example/verify");
        // Each callback method adds its own tag, so the list shows both how many outcomes fired
        // and which ones.
        manager.purchase("com.selmetec.diamond_100", new BillingCallback() {
            @Override public void onPurchaseSuccess(PurchaseInfo purchaseInfo) { events.add("paid"); }
            @Override public void onBillingError(int errorCode) { events.add("error"); }
            @Override public void onUserCancelled() { events.add("cancelled"); }
            @Override public void onProductNotFound() { events.add("notfound"); }
        }, false);
        // Runs the work posted to the main looper, so any outcome is recorded before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one guards against both silence and a double report; error, cancelled and not
        // found are all accepted.
        assertEquals(1, events.size());
        assertTrue(!events.contains("paid"));
    }
}
