// Stand-in for Alipay's auth task (sign-in is not rebuilt). Without auth info it answers "4001"
// (bad parameters); otherwise the user leaves Alipay ("6001") unless a test's own call to
// answerNext plays the user's answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    private static Map<String, String> sNextAnswer = null;

    public AuthTask(Activity activity) {
    }

    public static void answerNext(String resultStatus, String result, String memo) {
        sNextAnswer = PayTask.answer(resultStatus, result, memo);
    }

    public synchronized Map<String, String> authV2(String authInfo, boolean showLoading) {
        if (authInfo == null || authInfo.isEmpty()) {
            return PayTask.answer("4001", "", "参数错误");
        }
        Map<String, String> answer = sNextAnswer;
        sNextAnswer = null;
        return answer != null ? answer : PayTask.answer("6001", "", "用户中途取消");
    }
}
