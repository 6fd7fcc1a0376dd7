/*
 * A mutable list-row model with an int type, three text fields and a selection flag that starts
 * false. TemplateCode holds the string codes for the four row templates.
 */
package com.app.kids.history.model;

public class HistoryItem {
    public int type;
    public String title;
    public String subtitle;
    public String extra;
    public boolean selected = false;

    public HistoryItem(int type, String title, String subtitle, String extra) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.extra = extra;
    }

    public interface TemplateCode {
        /* 单标题 */
        String TEMPLATE_CODE_SINGLE_TITLE = "template_code_single_title";
        /* 双标题（主标题+副标题） */
        String TEMPLATE_CODE_DOUBLE_TITLE = "template_code_double_title";
        /* 学科 */
        String TEMPLATE_CODE_SUBJECT = "template_code_subject";

        /* 学习记录 */
        String TEMPLATE_STUDY_RECORDS = "template_study_records";
    }
}
