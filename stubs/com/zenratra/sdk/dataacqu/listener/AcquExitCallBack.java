/* Part of the stand-in for the YFDataAgent analytics SDK: told when the SDK has finished its exit. */
package com.zenratra.sdk.dataacqu.listener;

public interface AcquExitCallBack {
    void onExit();
}
