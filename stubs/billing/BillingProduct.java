package billing;

/** Stand-in for the app's Play Billing wrapper (Play Billing is not served): a product and its price. */
public class BillingProduct {
    private final String price;

    public BillingProduct(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
