// Stand-in for the WeChat SDK's shared message.
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

public class WXMediaMessage {
    public interface IMediaObject {
        void serialize(Bundle bundle);
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;
    public Bitmap thumb;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * The real SDK compresses the bitmap to JPEG bytes in thumbData; this stub just keeps the
     * Bitmap.
     */
    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }
}
