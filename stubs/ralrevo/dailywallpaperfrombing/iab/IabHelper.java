/*
 * Stand-in for Google Play's in-app billing helper (Play billing is not served here; plain
 * stand-in). It answers unpaid: setup succeeds, nothing is owned, and a purchase flow ends unpaid
 * with a failed result. Results arrive on the main looper, as the real helper's do. Only a test's
 * own call to setOwnedForTest may make an item owned; nothing in the app calls it. No key is made or
 * checked.
 */
package ralrevo.dailywallpaperfrombing.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
    private static String ownedForTest;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public IabHelper(Context context) {
    }

    /**
     * Only for tests: makes the item sku owned, or nothing owned again when sku is null.
     */
    public static void setOwnedForTest(String sku) {
        ownedForTest = sku;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new Result(true, "Setup successful."));
            }
        });
    }

    /**
     * Whether the item sku is owned; nothing is, unless a test said so.
     */
    public boolean queryOwned(String sku) {
        return sku != null && sku.equals(ownedForTest);
    }

    /**
     * No purchase screen exists here, so the flow ends unpaid at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnPurchaseFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new Result(false, "Billing is not available."));
            }
        });
    }

    /**
     * The purchase flow starts no activity, so no activity result is this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * After dispose no more results are delivered.
     */
    public void dispose() {
        // Later calls still run here and only lose their results, unlike the real helper, which
        // throws once disposed.
        disposed = true;
    }

    private void post(final Runnable result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    result.run();
                }
            }
        });
    }

    public static class Result {
        private final boolean success;
        private final String message;

        Result(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(Result result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(Result result);
    }
}
