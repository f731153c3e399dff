// Stand-in for Alipay's pay task (billing is not rebuilt). It answers unpaid (resultStatus "6001",
// the user left the cashier) unless a test's own call to answerNext sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> sNextAnswer = null;

    public PayTask(Activity activity) {
    }

    public static void answerNext(String resultStatus, String result, String memo) {
        sNextAnswer = answer(resultStatus, result, memo);
    }

    static Map<String, String> answer(String resultStatus, String result, String memo) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        map.put("memo", memo);
        return map;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = sNextAnswer;
        sNextAnswer = null;
        if (answer == null) {
            answer = answer("6001", "", "用户中途取消");
        }
        return answer;
    }
}
