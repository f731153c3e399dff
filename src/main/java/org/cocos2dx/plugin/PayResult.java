/*
 * Reads the resultStatus entry from a payment result map; a null map leaves the status null.
 */
package org.cocos2dx.plugin;

import java.util.Map;

/**
 * The map Alipay's pay task returns.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
