package com.pelmebex.common.model;

public class CommentListInfo {
}
