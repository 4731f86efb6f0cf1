package billing;

import android.app.Activity;

import java.util.List;

/**
 * Stand-in for the app's Play Billing wrapper (Play Billing is not served). With no store to ask,
 * the price lookup fails and every purchase fails unpaid; only a test's own call to
 * setPaidForTest makes a purchase succeed.
 */
public class BillingHelper {
    private static boolean paid = false;
    private final BillingListener listener;

    public BillingHelper(Activity activity, List<String> skus, BillingListener listener, SkuDetailsListener skuDetailsListener) {
        this.listener = listener;
        skuDetailsListener.onSkuDetailsError();
    }

    /** For tests only: whether the next purchases are paid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public void launchPurchase(String sku) {
        if (paid) {
            listener.onPurchaseSuccess();
        } else {
            listener.onPurchaseFailed();
        }
    }
}
