// Stand-in for the closed JCE protocol of the play-info CGI: one clip of the answer, with its urls.
package com.tencent.qqlive.ona.protocol.jce;

import java.util.ArrayList;

public class TVK_URLNode {
    public float duration;
    public String keyId = "";
    public long fileSize;
    public ArrayList<TVK_GetInfoResponse.UrlNode> urlList = new ArrayList<TVK_GetInfoResponse.UrlNode>();
}
