/*
 * Holds one match of a versus schedule as public fields: its image, titles, start time, league and
 * integrated-match names and logos, link target, status, tag data and the two competing teams. The
 * all-fields constructor sets every field from its parameters in declaration order, and TeamInfo
 * does the same for a team's name, score and logo.
 */
package com.app.basic.rec.model;

/**
 * 对战赛程中的一场比赛
 */
public class VsMatch {
    public String imgUrl;
    public String title;
    /**
     * The start time is kept as the text it arrived in, and nothing here parses it.
     */
    public String startTime;
    public String leagueLogo;
    public int linkType;
    public String linkValue;
    public int status;
    public String subtitle;
    public int index;
    public int recommendType;
    public TeamInfo leftTeam;
    public TeamInfo rightTeam;
    public String templateCode;
    public int type;
    public boolean isHaveFullCourt;
    public boolean isHaveCollection;
    public String leagueName;
    public String integrateMatchName;
    public String integrateMatchLogo;
    public String tagIconCode;
    public String tagUrl;
    public String titleSuffix;
    public String matchTag;

    /**
     * Many neighbouring parameters share a type, so callers must pass all 23 in exactly this
     * order; the compiler cannot catch two swapped Strings or ints.
     */
    public VsMatch(String imgUrl, String title, String startTime, String leagueLogo, int linkType,
            String linkValue, int status, String subtitle, int index, int recommendType,
            TeamInfo leftTeam, TeamInfo rightTeam, String templateCode, int type,
            boolean isHaveFullCourt, boolean isHaveCollection, String leagueName,
            String integrateMatchName, String integrateMatchLogo, String tagIconCode, String tagUrl,
            String titleSuffix, String matchTag) {
        this.imgUrl = imgUrl;
        this.title = title;
        this.startTime = startTime;
        this.leagueLogo = leagueLogo;
        this.linkType = linkType;
        this.linkValue = linkValue;
        this.status = status;
        this.subtitle = subtitle;
        this.index = index;
        this.recommendType = recommendType;
        this.leftTeam = leftTeam;
        this.rightTeam = rightTeam;
        this.templateCode = templateCode;
        this.type = type;
        this.isHaveFullCourt = isHaveFullCourt;
        this.isHaveCollection = isHaveCollection;
        this.leagueName = leagueName;
        this.integrateMatchName = integrateMatchName;
        this.integrateMatchLogo = integrateMatchLogo;
        this.tagIconCode = tagIconCode;
        this.tagUrl = tagUrl;
        this.titleSuffix = titleSuffix;
        this.matchTag = matchTag;
    }

    /**
     * 对战双方之一
     */
    public static class TeamInfo {
        public String name;
        /**
         * The score is an int, so a team without a score still reads as 0.
         */
        public int score;
        public String logoUrl;

        public TeamInfo(String name, int score, String logoUrl) {
            this.name = name;
            this.score = score;
            this.logoUrl = logoUrl;
        }
    }
}
