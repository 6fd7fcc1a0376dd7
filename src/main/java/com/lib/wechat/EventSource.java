/*
 * Contract for the object PlayRouter uses to turn pushed parameters into playback metadata and to
 * apply parameters, plus the map keys shared by that metadata and PlayRouter's JSON reply.
 */
package com.lib.wechat;

import java.util.Map;

public interface EventSource {
    public String commentsKey = "comments";

    public String colorKey = "color";

    public String statusKey = "status";

    public String sidKey = "sid";

    public String titleKey = "title";

    public String contentTypeKey = "contentType";

    public String iconKey = "icon";

    public String secondKey = "second";

    public String totalSecondKey = "totalSecond";

    /**
     * PlayRouter reads this key as a Boolean, so buildMetadata must put one there for the reply
     * and the same-content check to work.
     */
    public String sameKey = "same";

    /**
     * 命令名称
     * 
     * @return
     */
    public String getCommandName();

    /**
     * 回调名称
     * 
     * @return
     */
    public String getCallbackName();

    /**
     * 推送的数据
     * 
     * @return
     */
    public String getPayload();

    /**
     * 解析推送的数据
     * 
     * @param map
     * @return
     */
    public Map<String, Object> buildMetadata(Map<String, Object> map);

    /**
     * 解析推送的数据
     * 
     * @param map
     */
    public void applyMetadata(Map<String, Object> map);

}
