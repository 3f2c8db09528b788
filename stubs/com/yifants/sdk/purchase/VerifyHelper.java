/*
 * Stand-in for the purchase-verification SDK's helper, a billing service that a game brings. It
 * verifies no purchase: every request is answered unpaid, through onVerifyError with ERROR_UNPAID.
 */
package com.yifants.sdk.purchase;

import android.content.Context;
import android.util.Log;

public class VerifyHelper {
    public static final int ERROR_UNPAID = 402;
    private static final VerifyHelper INSTANCE = new VerifyHelper();

    private Context context;
    private VerifyPurchaseListener listener;

    public interface VerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int codeError, GooglePurchase purchase);
    }

    public static VerifyHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setOnVerifyPurchaseListener(VerifyPurchaseListener listener) {
        this.listener = listener;
    }

    public void verifyPurchase(String skuType, String sku, String price, long priceAmountMicros, String priceCurrencyCode,
                               String orderId, String purchaseToken, long purchaseTime, String notes) {
        GooglePurchase purchase = new GooglePurchase(skuType, sku, price, priceAmountMicros, priceCurrencyCode, orderId,
                purchaseToken, purchaseTime, notes, context.getPackageName());
        if (GIAPConfig.debugAble) {
            Log.d("VerifyHelper", "verifyPurchase " + skuType + " " + sku + " order " + orderId);
        }
        purchase.resultTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onVerifyError(ERROR_UNPAID, purchase);
        }
    }
}
