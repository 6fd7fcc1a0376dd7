/*
 * Holds one program comment: its text, author, vote count and score, all kept as strings.
 */
package com.app.basic.detail.model;

/**
 * 节目评论
 */
public class CommentInfo {
    public String content;
    public String providerId;
    public String userName;
    public String voteNum;
    public String score;
}
