/*
 * Forwards Google Play purchase verification between a Unity game and VerifyHelper. initVerify
 * configures and initialises the helper and registers a listener. verifyPurchase then turns a JSON
 * request from Unity into a verification call. When verification finishes or fails, the listener
 * turns the GooglePurchase into a JSON object, and callback wraps that object as a string and
 * sends it to Unity.
 */
package com.zenratra.iapengin;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.yifants.sdk.purchase.GIAPConfig;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyHelper;

import org.json.JSONObject;

public class GameEngineApi {
    public static void unity3dSendMessage(String jsonResult) {
        Log.d("GameEngineApi","unity3dSendMessage 通知到Unity的信息：" + jsonResult);
        // Targets the Unity object "VerifyHelper" and its method "SDKListener", so results go
        // nowhere unless that object exists in the scene.
        UnityPlayer.UnitySendMessage("VerifyHelper","SDKListener", jsonResult);
    }
    /**
     * Data here is always a string that itself holds JSON, so Unity must parse JSON_TAG_Data a
     * second time. Any exception is swallowed and nothing is sent.
     */
    public static void callback(String callbackType, int code, Object data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("JSON_TAG_CallbackType", callbackType);
            jsonObject.put("JSON_TAG_Code", code);
            jsonObject.put("JSON_TAG_Data", data);
            unity3dSendMessage(jsonObject.toString());
        } catch (Throwable e) {
        }
    }

    public void initVerify(Context context){
        // Debug mode is forced on and the maximum verify time is set to 12, both before init.
        GIAPConfig.setDebugAble(true);
        GIAPConfig.setMaxVerifyTime(12);
        VerifyHelper.getInstance().init(context);
        // Results from verifyPurchase reach Unity only through this listener, so initVerify has to
        // run before purchases are verified.
        VerifyHelper.getInstance().setOnVerifyPurchaseListener(verifyPurchaseListener);
    }

    /**
     * An instance field that is created when the bridge object is constructed, so it already
     * exists when initVerify registers it.
     */
    VerifyHelper.VerifyPurchaseListener verifyPurchaseListener = new VerifyHelper.VerifyPurchaseListener() {
        @Override
        public void onVerifyFinish(GooglePurchase purchase) {
            try {
                JSONObject data = new JSONObject();
                // Every field of the purchase is copied under a fixed key. A null purchase or a
                // failing getter drops the whole result without any message to Unity.
                data.put("ProductId",purchase.getProductId());
                data.put("PurchaseState",purchase.getPurchaseState());
                data.put("PurchaseTime",purchase.getPurchaseTime());
                data.put("PurchaseToken",purchase.getPurchaseToken());
                data.put("PurchaseType",purchase.getPurchaseType());
                data.put("OrderId",purchase.getOrderId());
                data.put("ExpiryTimeMillis",purchase.getExpiryTimeMillis());
                data.put("SubPaymentState",purchase.getSubPaymentState());
                data.put("ServerTimeMillis",purchase.getServerTimeMillis());
                data.put("StartTimeMillis",purchase.getStartTimeMillis());
                data.put("PriceCurrencyCode",purchase.getPriceCurrencyCode());
                data.put("Price",purchase.getPrice());
                data.put("ConsumptionState",purchase.getConsumptionState());
                data.put("State",purchase.getState());
                data.put("BillingResponse",purchase.getBillingResponse());
                data.put("SkuType",purchase.getSkuType());
                data.put("PackageName",purchase.getPackageName());
                data.put("LocalTime",purchase.getLocalTime());
                data.put("Notes",purchase.getNotes());
                data.put("PriceAmountMicros",purchase.getPriceAmountMicros());
                data.put("RequestToken",purchase.getRequestToken());
                data.put("ResultTime",purchase.getResultTime());
                // Success is reported with code 200 and the serialized purchase as data.
                callback("onVerifyFinish", 200,data.toString());
            }catch (Throwable e){

            }
        }

        @Override
        public void onVerifyError(int codeError, GooglePurchase purchase) {
            try {
                JSONObject data = new JSONObject();
                // Copies the same fields and key names as onVerifyFinish, so Unity can parse both
                // results with one shape.
                data.put("ProductId",purchase.getProductId());
                data.put("PurchaseState",purchase.getPurchaseState());
                data.put("PurchaseTime",purchase.getPurchaseTime());
                data.put("PurchaseToken",purchase.getPurchaseToken());
                data.put("PurchaseType",purchase.getPurchaseType());
                data.put("OrderId",purchase.getOrderId());
                data.put("ExpiryTimeMillis",purchase.getExpiryTimeMillis());
                data.put("SubPaymentState",purchase.getSubPaymentState());
                data.put("ServerTimeMillis",purchase.getServerTimeMillis());
                data.put("StartTimeMillis",purchase.getStartTimeMillis());
                data.put("PriceCurrencyCode",purchase.getPriceCurrencyCode());
                data.put("Price",purchase.getPrice());
                data.put("ConsumptionState",purchase.getConsumptionState());
                data.put("State",purchase.getState());
                data.put("BillingResponse",purchase.getBillingResponse());
                data.put("SkuType",purchase.getSkuType());
                data.put("PackageName",purchase.getPackageName());
                data.put("LocalTime",purchase.getLocalTime());
                data.put("Notes",purchase.getNotes());
                data.put("PriceAmountMicros",purchase.getPriceAmountMicros());
                data.put("RequestToken",purchase.getRequestToken());
                data.put("ResultTime",purchase.getResultTime());
                // Sends the SDK error code in JSON_TAG_Code in place of 200. Unity tells failure
                // apart by the callback type and this code.
                callback("onVerifyError", codeError,data.toString());
            }catch (Throwable e){

            }
        }
    };

    public void verifyPurchase(String params){
        try {
            Log.d("GameEngineApi","verifyPurchase: " + params);
            // Malformed JSON is logged and no verification starts.
            JSONObject paramsObj = new JSONObject(params);
            // Every field is optional. Missing text fields become "" and missing numbers become 0.
            String skuType = "";
            if(paramsObj.has("skuType")){
                skuType = paramsObj.optString("skuType");
            }
            String sku = "";
            if(paramsObj.has("sku")){
                sku = paramsObj.optString("sku");
            }
            String price = "";
            if(paramsObj.has("price")){
                price = paramsObj.optString("price");
            }
            long priceAmountMicros = 0;
            if(paramsObj.has("priceAmountMicros")){
                // optLong falls back to 0 when the value cannot be read as a number, so
                // {"priceAmountMicros":"abc"} is sent as 0.
                priceAmountMicros = paramsObj.optLong("priceAmountMicros");
            }
            String priceCurrencyCode = "";
            if(paramsObj.has("priceCurrencyCode")){
                priceCurrencyCode = paramsObj.optString("priceCurrencyCode");
            }
            String orderId = "";
            if(paramsObj.has("orderId")){
                orderId = paramsObj.optString("orderId");
            }
            String purchaseToken = "";
            if(paramsObj.has("purchaseToken")){
                purchaseToken = paramsObj.optString("purchaseToken");
            }
            long purchaseTime = 0;
            if(paramsObj.has("purchaseTime")){
                purchaseTime = paramsObj.optLong("purchaseTime");
            }
            String notes = "";
            if(paramsObj.has("notes")){
                notes = paramsObj.optString("notes");
            }
            // The values are passed in a fixed order that must match the private overload and
            // VerifyHelper.verifyPurchase. Swapping same-typed strings such as orderId and
            // purchaseToken would compile but send the wrong values.
            this.verifyPurchase(skuType,sku,price,priceAmountMicros,priceCurrencyCode,orderId,purchaseToken,purchaseTime,notes);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void verifyPurchase(String skuType, String sku, String price, long priceAmountMicros, String priceCurrencyCode, String orderId, String purchaseToken, long purchaseTime, String notes){
        // Only forwards the values to the helper singleton. The result comes back later through
        // the registered listener.
        VerifyHelper.getInstance().verifyPurchase(skuType,sku,price,priceAmountMicros,priceCurrencyCode,orderId,purchaseToken,purchaseTime,notes);
    }
}
