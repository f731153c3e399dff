package org.cocos2dx.sgsbase;

import android.app.Activity;
import android.content.Intent;

/**
 * Holds the activity for image picks. Nothing opens a picker through it yet, so results it did
 * not ask for are passed over.
 */
public class ImagePicker {
    private static ImagePicker sInstance = null;
    private Activity mActivity = null;

    public static ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
