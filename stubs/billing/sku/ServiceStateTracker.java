/*
 * Stand-in for the store billing service's state callback; the billing service itself is not
 * rebuilt (see BillingManager).
 */
package billing.sku;

public interface ServiceStateTracker {
}
