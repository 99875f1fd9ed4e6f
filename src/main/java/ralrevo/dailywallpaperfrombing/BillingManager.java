package ralrevo.dailywallpaperfrombing;

import android.app.Activity;
import android.widget.Toast;

import ralrevo.dailywallpaperfrombing.iab.IabHelper;

/**
 * In-app billing of the premium item for MainActivity; premium is only what the billing helper
 * reports as owned.
 */
public class BillingManager {
    private static final String SKU_PREMIUM = "premium";
    private static final int RC_REQUEST = 10001;

    private final Activity activity;
    private IabHelper helper;
    private boolean premium;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the billing helper; once setup ends, successful or not, MainActivity updates its
     * premium status. A failed setup leaves no helper.
     */
    public void setup() {
        final IabHelper iabHelper = new IabHelper(activity);
        iabHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabHelper.Result result) {
                if (result.isSuccess()) {
                    // Only a successful setup publishes the helper. Until then getHelper returns
                    // null, and purchasePremium must not be called.
                    helper = iabHelper;
                    premium = helper.queryOwned(SKU_PREMIUM);
                }
                ((MainActivity) activity).updatePremiumStatus();
            }
        });
    }

    public IabHelper getHelper() {
        return helper;
    }

    public void setHelper(IabHelper helper) {
        this.helper = helper;
    }

    public boolean isPremium() {
        return premium;
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Once the purchase flow ends, premium is asked from the helper again.
     */
    public void purchasePremium() {
        helper.launchPurchaseFlow(activity, SKU_PREMIUM, RC_REQUEST, new IabHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(IabHelper.Result result) {
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                }
                // Asked after every outcome, failed or not, so premium always mirrors what the
                // helper reports as owned.
                premium = helper.queryOwned(SKU_PREMIUM);
                ((MainActivity) activity).updatePremiumStatus();
            }
        });
    }
}
