/*
 * Stand-in for the store's billing service, which is not rebuilt here. It answers unpaid: no
 * purchase completes, and only a test's own call to setPremium changes the answer.
 */
package billing.sku;

import android.app.Activity;
import android.content.Intent;

public final class BillingManager {
	private static final BillingManager instance = new BillingManager();

	private boolean premium;

	public static BillingManager getInstance() {
		return instance;
	}

	public void setup(Activity activity, ServiceStateTracker tracker) {
	}

	public void release() {
	}

	/** No purchase flow is ever started, so no result belongs to this manager. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** The store is not reachable: no payment completes. */
	public void purchase() {
	}

	public boolean isPremium() {
		return premium;
	}

	public boolean isPurchased() {
		return premium;
	}

	/** For tests only. */
	public void setPremium(boolean premium) {
		this.premium = premium;
	}
}
