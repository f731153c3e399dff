/*
 * Parses the map an auth task returns. resultStatus and memo are copied, and result_code and
 * auth_code are taken from the "&"-joined "result" string. Fields not found stay null, as do all
 * four when the map is null.
 */
package org.cocos2dx.plugin;

import java.util.Map;

/**
 * The map Alipay's auth task returns; result_code and auth_code come out of the "result" string,
 * whose values may stand in quotes or braces.
 */
public class AuthResult {
    private String resultStatus;
    private String memo;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            // Pieces without "=" are skipped; the split is at the first "=", so a value may itself
            // contain "=".
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                // Strips leading and trailing runs of quotes and braces: a quoted abc becomes abc
                // and {200} becomes 200.
                value = value.replaceAll("^[\"{]+|[\"}]+$", "");
            }
            String key = pair.substring(0, eq);
            // Other keys are ignored, and a repeated key keeps its last value.
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getMemo() {
        return memo;
    }
}
