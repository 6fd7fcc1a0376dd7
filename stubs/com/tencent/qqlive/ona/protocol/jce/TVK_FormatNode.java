// Stand-in for the closed JCE protocol of the play-info CGI: one format (definition) of the answer.
package com.tencent.qqlive.ona.protocol.jce;

public class TVK_FormatNode {
    public int id;
    public int selected;
    public RateInfo rateInfo;
    public String defn = "";
    public int defnId;
    public String defnName = "";
    public long fileSize;
    public int vip;
    public int videoCodec;
    public int audioCodec;
    public int drm;
    public int convType;
    public FileInfo fileInfo;

    public static class RateInfo {
        public int bitrate;
    }

    public static class FileInfo {
        public int width;
        public int height;
        public String sha = "";
        public String fileName = "";
        public int bitrate;
    }
}
