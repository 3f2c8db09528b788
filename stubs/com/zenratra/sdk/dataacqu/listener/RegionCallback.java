/* Part of the stand-in for the YFDataAgent analytics SDK: receives the device's region. */
package com.zenratra.sdk.dataacqu.listener;

public interface RegionCallback {
    void onRegFailed(String msg);

    void onRegSuccess(String region);
}
