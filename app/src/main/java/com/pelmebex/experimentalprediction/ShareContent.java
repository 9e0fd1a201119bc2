package com.pelmebex.experimentalprediction;

/**
 * What the share sheet sends: texts, target page and image, plus the channel the user picked and
 * the event type that is logged for the share.
 */
public class ShareContent {
    public String title;
    public String summary;
    public String targetUrl;
    public String imageUrl;
    public int shareType;
    public String channel;
    public String eventType;

    public ShareContent(String title, String summary, String targetUrl, String imageUrl,
                        int shareType, String eventType) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.shareType = shareType;
        this.eventType = eventType;
    }
}
