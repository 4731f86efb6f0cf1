package billing;

import java.util.List;

/** Stand-in for the app's Play Billing wrapper (Play Billing is not served): price lookups. */
public interface SkuDetailsListener {
    void onSkuDetailsLoaded(List<BillingProduct> products);

    void onSkuDetailsError();
}
