// Stand-in for Google Play Billing, which is not here. It connects at once, returns each product
// asked for and reports no purchase, so the app sees its product unpaid. launchBillingFlow only
// opens a flow: nothing is bought until a test's own completeLaunchedPurchase() call, which reaches
// the PurchasesUpdatedListener as the store's reply would.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean ready;
    private String launchedProductId;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored. The real client uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The parameters are ignored here.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Becomes ready at once and calls back synchronously, unlike the real client, which connects
     * in the background and calls back later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(ok());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        responseListener.onProductDetailsResponse(ok(), new QueryProductDetailsResult(details));
    }

    /**
     * Only the first product is recorded, and no purchase dialog is shown.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedProductId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        return ok();
    }

    /** Stands in for the buyer paying in the store's dialog; only tests call it. */
    public void completeLaunchedPurchase() {
        if (launchedProductId == null) {
            throw new IllegalStateException("no billing flow was launched");
        }
        Purchase purchase = new Purchase(launchedProductId, "token-" + launchedProductId);
        launchedProductId = null;
        purchases.add(purchase);
        listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                responseListener.onAcknowledgePurchaseResponse(ok());
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token"));
    }

    /**
     * Lists only purchases completed on this instance, so a new client reports nothing bought,
     * unlike the store, which keeps purchases for the account.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(ok(), new ArrayList<>(purchases));
    }
}
