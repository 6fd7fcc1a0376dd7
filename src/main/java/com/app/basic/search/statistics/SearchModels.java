/*
 * Plain data holders for the search feature: hot-search recommendations, association suggestions
 * and search results with their sections and groups. It also holds string constants used as
 * section titles, item categories and storage keys. The request tasks fill these objects from JSON
 * and cache them in memory. SearchRequests reads their keyword and contentType fields back to
 * decide whether a cached object can answer a new request.
 */
package com.app.basic.search.statistics;

import com.lib.app.model.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class SearchModels {
    public static class HotSearchResult {
        public List<SearchItem> courseSubjects;
        public List<AppConstants.RouterInfo> details;
        /**
         * Compared by requestHotSearch, ignoring case, to decide whether the cached object can be
         * reused.
         */
        public String keyword;

        public static class HotSearchTag {
            public String name;
            public String value;
        }
    }

    public static class SearchItem {
        public String title;
        public String image;
        public String highLight;
        public String markCode;
        /**
         * Filled through optInt or a -1 default, so an absent value is 0 or -1 depending on the
         * parser.
         */
        public int linkType;
        public String linkValue;

        public String extraInfo;

        public String sid;
        /**
         * Set only by HotSearchTask, from courseSubjectSid; SearchResultTask's course parsing puts
         * that value in sid instead.
         */
        public String subjectSid;
        //查询是来源
        public String category;
        //节目类型
        public String contentType;
    }


    //节目
    public static class SearchResult {
        /**
         * True unless the program section holds at least one item; subjects and courses do not
         * affect it.
         */
        public boolean empty;
        /**
         * Either the server's searchkey or, when that is absent, the requested keyword.
         */
        public String keyword;
        public String contentType;

        public String biz;
        public String alg;

        public SubjectGroup subjectGroup;
        public CourseGroup courseGroup;
        /**
         * SearchResultTask adds at most one entry here, the program section.
         */
        public ArrayList<ResultSection> sections;

        public static class CourseGroup {
            public String title;
            public ArrayList<SearchItem> items;
        }

        public static class SubjectGroup {
            public String title;
            public ArrayList<SearchItem> items;
        }

        public static class ResultSection {
            public String title;
            public ArrayList<SearchResultItem> items;
        }

        public static class SearchResultItem {
            public int linkType;
            public String linkValue;
            public String sid;
            public String image;
            public String title;

            public String doubanScore;
            public String contentType;
            public String programInfo;

            public String iconCode;
            public String iconUrl;

            public String highLight;
            public String area;
            public String year;
            public String duration;
            public String markCode;
            public String markUrl;

            public ArrayList<String> directors;
            public ArrayList<String> cast;
            public ArrayList<String> hosts;
            /**
             * False only when the item's logicType is short.
             */
            public boolean longForm;
        }
    }


    //联想词
    public static class AssociateResult {
        /**
         * The server's searchKey, which requestAssociate matches against the new keyword, ignoring
         * case.
         */
        public String keyword;
        public String contentType;
        public String biz;
        public String alg;
        public List<AssociateItem> results;

        public static class AssociateItem {
            public String title;
            public String highLight;
        }
    }

    /**
     * typeProgram, typeSubject and typeCourse serve as section and group titles, and the latter
     * two also as item categories.
     */
    public final static String typeProgram = "节目";
    public final static String typeSubject = "专题";
    public final static String typeCourse = "科目";
    public final static String typeHistory = "历史记录";

    public static String associateWordPositionKey = "SEARCH_ASSOCIATE_WORD_POSITION";
    public static String historyRecordKey = "SEARCH_HISTOYR_RECORD";
}
