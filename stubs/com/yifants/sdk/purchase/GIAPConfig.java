/* Part of the stand-in for the purchase-verification SDK, a billing service that a game brings. */
package com.yifants.sdk.purchase;

public class GIAPConfig {
    static boolean debugAble;
    static int maxVerifyTime;

    public static void setDebugAble(boolean debugAble) {
        GIAPConfig.debugAble = debugAble;
    }

    public static void setMaxVerifyTime(int maxVerifyTime) {
        GIAPConfig.maxVerifyTime = maxVerifyTime;
    }
}
