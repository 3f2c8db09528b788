/*
 * Part of the stand-in for the purchase-verification SDK, a billing service that a game brings: a
 * purchase as the request gave it. What only the store's server would say stays empty.
 */
package com.yifants.sdk.purchase;

public class GooglePurchase {
    public static final int STATE_NOT_VERIFIED = -1;

    private final String skuType;
    private final String productId;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final String notes;
    private final String packageName;
    private final long localTime = System.currentTimeMillis();
    long resultTime;

    public GooglePurchase(String skuType, String productId, String price, long priceAmountMicros, String priceCurrencyCode,
                          String orderId, String purchaseToken, long purchaseTime, String notes, String packageName) {
        this.skuType = skuType;
        this.productId = productId;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.notes = notes;
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return 0;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseType() {
        return 0;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getExpiryTimeMillis() {
        return 0;
    }

    public int getSubPaymentState() {
        return 0;
    }

    public long getServerTimeMillis() {
        return 0;
    }

    public long getStartTimeMillis() {
        return 0;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }

    public int getConsumptionState() {
        return 0;
    }

    public int getState() {
        return STATE_NOT_VERIFIED;
    }

    public int getBillingResponse() {
        return 0;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getLocalTime() {
        return localTime;
    }

    public String getNotes() {
        return notes;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getRequestToken() {
        return "";
    }

    public long getResultTime() {
        return resultTime;
    }
}
