/*
 * Status result for course submissions, the type handed to submitContentStatus handlers: a reward
 * count, flags for questions, task and course completion, progress, and an optional RewardDetail
 * that ties a titled count to a QuestionDetail.
 */
package com.hm.playsdk.model;

public class CourseStatus {
    public static class RewardDetail {
        public String title;
        public int count;
        public QuestionDetail item;
    }

    public int    contentRewards;
    public boolean hasQuestions;
    public boolean hasTaskDone;
    public boolean hasCourseDone;
    public boolean alreadyRec;
    public boolean finished;
    public int     progress;
    public RewardDetail rewardDetail;
    public boolean completed;

    public boolean locked;
    public boolean hasContent;

    @Override
    public String toString() {
        // Writes JSON-style text for only contentRewards, hasQuestions, hasTaskDone, hasCourseDone
        // and alreadyRec, e.g. {"contentRewards":2,"hasQuestions":true,...}; progress,
        // rewardDetail and the other fields are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"").append("contentRewards").append("\":").append(this.contentRewards);
        sb.append(",\"").append("hasQuestions").append("\":").append(hasQuestions);
        sb.append(",\"").append("hasTaskDone").append("\":").append(hasTaskDone);
        sb.append(",\"").append("hasCourseDone").append("\":").append(hasCourseDone);
        sb.append(",\"").append("alreadyRec").append("\":").append(alreadyRec);
        sb.append("}");

        return sb.toString();
    }
}
