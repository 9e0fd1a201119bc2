// Stand-in for the old WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.WXMediaMessage: the shared message (title, description, thumbnail, media object).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;
    public Bitmap thumbImage;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public final void setThumbImage(Bitmap bitmap) {
        this.thumbImage = bitmap;
    }

    /** The media a message carries: a web page or an image. */
    public interface IMediaObject {
    }
}
