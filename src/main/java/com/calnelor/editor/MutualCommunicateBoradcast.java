/*
 * Receives the broadcasts registered by AppGameMutualCommunicate and passes their "data" string
 * extra on to onMutualCommunicateResult; broadcasts without one are dropped.
 */
package com.calnelor.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MutualCommunicateBoradcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 将广播中的data转发给游戏
		String data = intent.getStringExtra("data");
		if (data != null) {
			AppGameMutualCommunicate.onMutualCommunicateResult(data);
		}
	}

}
