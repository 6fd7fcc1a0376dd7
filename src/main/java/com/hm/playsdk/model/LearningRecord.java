/*
 * Holds a learner's state in one course: position fields, score and count totals, and a list of
 * units, each with its questions. The copyTo methods merge one record into another in place. First
 * some scalars are overwritten; then each target unit is matched by id to a source unit, and that
 * unit copies its questions matched by id in the same way. The target lists keep their own members
 * and order, and source items with no match are ignored.
 */
package com.hm.playsdk.model;

import java.util.List;

public class LearningRecord {

    public boolean valid;

    public String courseSid;
    public String lastLink;
    public String courseSubjectSid;


    public int lastIndex;
    public int unitCount;
    public String unitId;
    public String unitName;

    public List<UnitItem> units;

    public String linkValue;
    public int questionCount;
    public int contentStatus = 0;
    public int contentsCount = 0;
    public int score;
    public int durationTotal;

    public UnitItem currentUnit;



    public static class UnitItem {

        public String id;
        public String name;
        public int index;
        public int total;
        public String score;
        public String cover;
        public String desc;

        public List<QuestionItem> questions;

        public QuestionItem question;

        /** Copies this unit into the target; fails when a target question has no matching question here. */
        public boolean copyTo(UnitItem target) {
            // Only these five fields are copied; cover, desc and question keep the target's
            // values.
            target.id = this.id;
            target.score = this.score;
            target.name = this.name;
            target.index = this.index;
            target.total = this.total;

            // If either questions list is null, result stays true and only the scalars above are
            // copied; an empty target list also returns true.
            boolean result = true;
            if (questions != null && target.questions != null) {
                for (QuestionItem u : target.questions) {
                    // Reset for each target question and set true only by a source question with
                    // the same non-null id, so a target question with a null id fails the whole
                    // copy.
                    result = false;
                    for (QuestionItem up : questions) {
                        if (u.id != null && u.id.equals(up.id)) {
                            result = up.copyTo(u);
                            break;
                        }
                    }

                    // Stops at the first unmatched question, leaving earlier ones already updated:
                    // target [a,b,c] against source [a,c] copies a, fails on b, never reaches c
                    // and returns false.
                    if (!result) {
                        break;
                    }
                }
            }

            return result;
        }
    }

    public static class QuestionItem {
        public String id;
        public String type;
        public String answer;
        public String name;
        public String hint;
        public int score ;
        public List<String> options;

        public String link;

        /**
         * Copies all eight fields and always returns true; the target ends up sharing this options
         * list, not a copy of it.
         */
        public boolean copyTo(QuestionItem target) {
            target.id = this.id;
            target.name = this.name;
            target.type = this.type;
            target.answer = this.answer;
            target.score = this.score;
            target.hint = this.hint;
            target.link = this.link;
            target.options = this.options;
            return true;
        }
    }

    /** Copies this record into the target; fails when a target unit has no matching unit here. */
    public boolean copyTo(LearningRecord target) {
        // Only these four counters are copied; courseSid, lastIndex, currentUnit and the other
        // position fields keep the target's values.
        target.contentStatus = this.contentStatus;
        target.contentsCount = this.contentsCount;
        target.score = this.score;
        target.durationTotal = this.durationTotal;

        boolean result = true;
        // Same null and empty rules as UnitItem.copyTo. A unit counts as matched only if its own
        // copyTo succeeds, so one unmatched question also ends the loop.
        if (target.units != null && this.units != null) {
            for(UnitItem u : target.units) {
                result = false;
                for (UnitItem up : this.units) {
                    if (u.id != null && u.id.equals(up.id)) {
                        result = up.copyTo(u);
                        break;
                    }
                }

                if (!result) {
                    break;
                }
            }
        }

        return result;
    }
}
