// Stand-in for the cocos2d-x engine's activity (the engine itself is not part of this project).
// It shows the view from onCreateView() with the engine's edit box, and runs "GL thread" work on
// the main looper, where this stand-in's game side lives.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;
    private static final Handler sGLHandler = new Handler(Looper.getMainLooper());
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        FrameLayout frame = new FrameLayout(this);
        mEditText = new EditText(this);
        frame.addView(mEditText);
        frame.addView(onCreateView());
        setContentView(frame);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public static Context getContext() {
        return sContext;
    }

    public EditText getEditbox() {
        return mEditText;
    }

    public void runOnGLThread(Runnable runnable) {
        sGLHandler.post(runnable);
    }
}
