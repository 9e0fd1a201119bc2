package com.pelmebex.common.model;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Likes and comment counts that this device has changed, kept for the app's run so that lists
 * show them before the server reports them. Keys are post ids, or comment ids for comment likes.
 */
public class PraiseManager {
    private static final PraiseManager INSTANCE = new PraiseManager();

    private final HashMap<String, Integer> likeCounts = new HashMap<>();
    private final HashSet<String> liked = new HashSet<>();
    private final HashMap<String, Integer> commentCounts = new HashMap<>();
    private final HashMap<String, Integer> commentLikeCounts = new HashMap<>();
    private final HashSet<String> likedComments = new HashSet<>();

    public static PraiseManager getInstance() {
        return INSTANCE;
    }

    /** The post's like count kept here, or 0. */
    public synchronized int getLikeCount(String id) {
        return getLikeCount(id, 0);
    }

    /** The post's like count kept here, or the given count (the server's) when none is kept. */
    public synchronized int getLikeCount(String id, int serverCount) {
        Integer count = likeCounts.get(id);
        return count == null ? serverCount : count;
    }

    public synchronized void setLikeCount(String id, int count) {
        likeCounts.put(id, count);
    }

    public synchronized boolean isLiked(String id) {
        return liked.contains(id);
    }

    public synchronized void setLiked(String id, boolean isLiked) {
        if (isLiked) liked.add(id); else liked.remove(id);
    }

    public synchronized int getCommentCount(String id, int serverCount) {
        Integer count = commentCounts.get(id);
        return count == null ? serverCount : count;
    }

    public synchronized void setCommentCount(String id, int count) {
        commentCounts.put(id, count);
    }

    public synchronized int getCommentLikeCount(String commentId) {
        Integer count = commentLikeCounts.get(commentId);
        return count == null ? 0 : count;
    }

    public synchronized void setCommentLikeCount(String commentId, int count) {
        commentLikeCounts.put(commentId, count);
    }

    public synchronized boolean isCommentLiked(String commentId) {
        return likedComments.contains(commentId);
    }

    public synchronized void setCommentLiked(String commentId, boolean isLiked) {
        if (isLiked) likedComments.add(commentId); else likedComments.remove(commentId);
    }
}
