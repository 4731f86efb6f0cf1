package billing;

/** Stand-in for the app's Play Billing wrapper (Play Billing is not served): purchase outcomes. */
public interface BillingListener {
    void onPurchaseCancelled();

    void onPurchaseFailed();

    void onPurchaseSuccess();
}
