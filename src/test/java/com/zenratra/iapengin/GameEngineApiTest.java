/*
 * Checks how the purchase bridge turns a JSON purchase request into a verification call and relays
 * the answer to the game through UnityPlayer. In the VerifyHelper stub every request comes back
 * through onVerifyError with ERROR_UNPAID, so the paid path is reached by calling the bridge's own
 * listener directly. Each test calls initVerify first, because the stub's verifyPurchase reads the
 * stored context for the package name and answers only a listener that has been set. The data
 * field of each message to the game is itself a JSON string, so it is parsed a second time.
 */
package com.zenratra.iapengin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameEngineApiTest {
    private final GameEngineApi api = new GameEngineApi();
    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONObject lastSentToGame() throws Exception {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnityPlayer");
        String message = sent.get(sent.size() - 1).msg;
        assertTrue(message.startsWith("VerifyHelper.SDKListener "));
        // The payload follows the first space; "VerifyHelper.SDKListener" holds no space, so
        // indexOf finds the separator.
        return new JSONObject(message.substring(message.indexOf(' ') + 1));
    }

    @Test
    public void verifyPurchaseIsAnsweredUnpaid() throws Exception {
        api.initVerify(context);
        api.verifyPurchase("{\"skuType\":\"inapp\",\"sku\":\"gems\",\"price\":\"$1\",\"priceAmountMicros\":1000000,"
                + "\"priceCurrencyCode\":\"USD\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok\","
                + "\"purchaseTime\":1700000000000,\"notes\":\"n\"}");
        JSONObject sent = lastSentToGame();
        assertEquals("onVerifyError", sent.getString("JSON_TAG_CallbackType"));
        assertEquals(VerifyHelper.ERROR_UNPAID, sent.getInt("JSON_TAG_Code"));
        JSONObject data = new JSONObject(sent.getString("JSON_TAG_Data"));
        // 22 is the full count of keys the bridge writes for one purchase. The paid test checks
        // the same count, so both callbacks carry one layout.
        assertEquals(22, data.length());
        assertEquals("inapp", data.getString("SkuType"));
        assertEquals("gems", data.getString("ProductId"));
        assertEquals("$1", data.getString("Price"));
        assertEquals(1000000, data.getLong("PriceAmountMicros"));
        assertEquals("USD", data.getString("PriceCurrencyCode"));
        assertEquals("GPA.1", data.getString("OrderId"));
        assertEquals("tok", data.getString("PurchaseToken"));
        assertEquals(1700000000000L, data.getLong("PurchaseTime"));
        assertEquals("n", data.getString("Notes"));
        assertEquals(context.getPackageName(), data.getString("PackageName"));
        // The stub always reports STATE_NOT_VERIFIED, so this shows only that the state is passed
        // through.
        assertEquals(GooglePurchase.STATE_NOT_VERIFIED, data.getInt("State"));
    }

    @Test
    public void paidAnswerReachesTheGameWithTheSameKeys() throws Exception {
        api.initVerify(context);
        // Calling the listener by hand simulates a paid answer, which the stub never gives.
        api.verifyPurchaseListener.onVerifyFinish(new GooglePurchase("subs", "vip", "$5", 5000000, "USD", "GPA.2", "t2",
                1700000000000L, "", context.getPackageName()));
        JSONObject sent = lastSentToGame();
        assertEquals("onVerifyFinish", sent.getString("JSON_TAG_CallbackType"));
        assertEquals(200, sent.getInt("JSON_TAG_Code"));
        JSONObject data = new JSONObject(sent.getString("JSON_TAG_Data"));
        assertEquals(22, data.length());
        assertEquals("vip", data.getString("ProductId"));
        assertEquals("GPA.2", data.getString("OrderId"));
    }

    @Test
    public void missingFieldsGoEmptyAndMalformedJsonStartsNothing() throws Exception {
        api.initVerify(context);
        // Traced: "abc" is not a number and is expected to become 0, while the absent orderId,
        // purchaseToken and purchaseTime become "", "" and 0.
        api.verifyPurchase("{\"sku\":\"coins\",\"priceAmountMicros\":\"abc\"}");
        JSONObject data = new JSONObject(lastSentToGame().getString("JSON_TAG_Data"));
        assertEquals("coins", data.getString("ProductId"));
        assertEquals("", data.getString("OrderId"));
        assertEquals("", data.getString("PurchaseToken"));
        assertEquals(0, data.getLong("PriceAmountMicros"));
        assertEquals(0, data.getLong("PurchaseTime"));

        api.verifyPurchase("{not json");
        // Only the message from the well-formed call above was logged, so a malformed request must
        // send nothing to the game.
        assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
    }
}
