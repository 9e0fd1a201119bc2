// Stand-in for the old WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.WXWebpageObject: a shared web page link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
