// Stand-in for Bugly's log: keeps the lines that go with a crash report.
package com.tencent.bugly.crashreport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BuglyLog {
    public static final List<String> lines = new ArrayList<String>();

    public static void v(String tag, String msg) {
        lines.add(tag + ": " + msg);
        Log.v(tag, msg);
    }
}
