package com.pelmebex.push.message;

/**
 * 推送消息。A pushed message as PushManager.parseMessage reads it from the push payload (JSON with the same
 * names): the notification's title and text, and the in-app link it opens (see PushManager.handleIntent).
 */
public class PushMessageBase {
    public String id;       // 消息id
    public String title;    // 通知标题
    public String content;  // 通知内容
    public String url;      // 点击后打开的链接
    public String source;   // 消息来源，如 "push"
}
