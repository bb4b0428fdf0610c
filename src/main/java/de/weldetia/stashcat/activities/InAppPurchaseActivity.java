/*
 * Opens a billing connection when created and shows a progress bar until the first state is known.
 * The setup result, a disconnect and each purchase update all end in showState, which hides the
 * progress bar, shows the content and enables the purchase button only when billing is available
 * and nothing is bought yet. startPurchase launches the store's subscription flow, and the store
 * answers through onPurchasesUpdated. The connection is ended in onDestroy.
 */
package de.weldetia.stashcat.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import de.weldetia.stashcat.R;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.List;

/**
 * Shows whether the account's subscription is bought, as the billing service of the store says,
 * and starts the store's purchase flow. Only a purchase the store reports counts as paid.
 */
public class InAppPurchaseActivity extends BaseActivity implements PurchasesUpdatedListener {

    private static final String TAG = "InAppPurchaseActivity";

    private BillingClient billingClient;
    private ProgressBar progressBar;
    private View content;
    private Button currentButton;
    private Button purchaseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.pb_recycler_purchase);
        content = findViewById(R.id.ll_purchase_content);
        currentButton = findViewById(R.id.btn_billing_current);
        purchaseButton = findViewById(R.id.btn_purchase);
        purchaseButton.setOnClickListener(v -> startPurchase());
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);

        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Billing counts as available only on an OK setup response; the && skips the
                // purchase query when setup failed, so a failed setup shows unpaid.
                boolean available = responseCode == BillingClient.BillingResponse.OK;
                boolean paid = available && isPaid();
                // The views are changed through runOnUiThread, so the update runs on the main
                // thread whichever thread calls the listener.
                runOnUiThread(() -> showState(paid, available));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection shows unpaid and unavailable, which disables the purchase
                // button; nothing here connects again.
                runOnUiThread(() -> showState(false, false));
            }
        });
    }

    /**
     * Paid only when the store lists a bought subscription.
     */
    private boolean isPaid() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> purchases = result.getPurchasesList();
        // Paid needs an OK response and a non-empty list: an error code, a null list or an empty
        // list all give false.
        return result.getResponseCode() == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty();
    }

    private void showState(boolean paid, boolean available) {
        StashLogger.info(TAG, "billing available: %b, paid: %b", available, paid);
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        currentButton.setText(paid ? R.string.purchase_state_paid : R.string.purchase_state_unpaid);
        // The current-state button only shows a label, so it is never clickable.
        currentButton.setEnabled(false);
        // For example, available and unpaid enables the button; paid, or billing unavailable,
        // disables it.
        purchaseButton.setEnabled(available && !paid);
    }

    private void startPurchase() {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(getString(R.string.billing_product_id))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // The button is disabled first so a second tap cannot start a second flow; only showState
        // enables it again.
        purchaseButton.setEnabled(false);
        billingClient.launchBillingFlow(this, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A cancelled or failed flow reports a non-OK code, so it shows unpaid, and the button
        // comes back on if the client is still ready.
        boolean paid = responseCode == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty();
        showState(paid, billingClient.isReady());
    }

    @Override
    protected void onDestroy() {
        // The connection is ended before super.onDestroy so the listener gets no updates after the
        // activity is gone.
        billingClient.endConnection();
        super.onDestroy();
    }
}
