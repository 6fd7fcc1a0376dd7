// Stand-in for the closed JCE protocol of the play-info CGI: the answer's fields that the player reads.
package com.tencent.qqlive.ona.protocol.jce;

import java.util.ArrayList;

public class TVK_GetInfoResponse {
    public ArrayList<TVK_FormatNode> formats = new ArrayList<TVK_FormatNode>();
    public VideoNode videoInfo = new VideoNode();
    public BaseNode baseInfo = new BaseNode();
    public ArrayList<UrlGroup> urlInfos = new ArrayList<UrlGroup>();
    public ArrayList<TVK_URLNode> urlList = new ArrayList<TVK_URLNode>();
    public ArrayList<TVK_FormatNode> formatList = new ArrayList<TVK_FormatNode>();
    public CommonNode commonInfo = new CommonNode();
    public ClientNode clientInfo = new ClientNode();
    public ArrayList<String> picList = new ArrayList<String>();
    public ArrayList<LogoNode> logoList = new ArrayList<LogoNode>();
    public ArrayList<SubtitleNode> subtitleList = new ArrayList<SubtitleNode>();

    public static class VideoNode {
        public float duration;
        public int status;
        public int type;
        public int clipCount;
        public String vid = "";
        public int dlType;
    }

    public static class BaseNode {
        public long testId;
        public String clientIp = "";
    }

    public static class UrlGroup {
        public ArrayList<UrlNode> urls = new ArrayList<UrlNode>();
    }

    public static class UrlNode {
        public String url = "";
        public int vt;
    }

    public static class CommonNode {
        public String vid = "";
        public String title = "";
        public String ifTag = "";
        public String actionUrl = "";
        public int containerType;
        public int clipNum;
        public int head;
        public int tail;
        public int preview;
        public int limit;
        public int mediaState;
        public int status;
        public String drmKey = "";
        public String link = "";
        public float duration;
    }

    public static class ClientNode {
        public String userIp = "";
    }

    public static class LogoNode {
        public int x;
        public int y;
        public int width;
        public int height;
        public int alpha;
        public String md5 = "";
        public String url = "";
    }

    public static class SubtitleNode {
        public String language = "";
        public String name = "";
        public ArrayList<String> urlList = new ArrayList<String>();
    }
}
