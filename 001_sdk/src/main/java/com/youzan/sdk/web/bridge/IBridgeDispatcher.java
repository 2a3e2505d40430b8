package com.youzan.sdk.web.bridge;

/**
 * Handles the page's bridge calls; set by the SDK's caller on YouzanChromeClient. Runs off the main thread.
 */
public interface IBridgeDispatcher {
    /**
     * @param method the method the page called
     * @param params its params as JSON text
     */
    void dispatch(String method, String params);
}
