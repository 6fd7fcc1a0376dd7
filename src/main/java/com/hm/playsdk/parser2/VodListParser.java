/*
 * Parses a VOD list response from the raw HTTP message into VodPlayInfoBuilder objects, one per
 * element of the data array, using a CollectionUtils mapper. The JSON status becomes the result
 * code, and only a status of 200 triggers mapping. Each builder gets a random 15-character albumId
 * and a running play index. Link type 68 entries also get a PlaySource parsed from their linkValue
 * JSON.
 */
package com.hm.playsdk.parser2;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.CollectionUtils;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class VodListParser extends AbstractPlayRequestParser {

    @Override
    public EventResult<?> doTask(HttpTaskResult httpResult) {
        EventResult result = new EventResult<List<VodPlayInfoBuilder>>();
        try {
            JSONObject jsonObject = new JSONObject(httpResult.getMessage());
            // When status is not 200, e.g. 500, the result keeps that code and carries no data.
            result.code = jsonObject.optInt("status");
            if (200 == result.code) {
                CollectionUtils.Mapper<JSONObject, VodPlayInfoBuilder> mapper = new CollectionUtils.Mapper<JSONObject, VodPlayInfoBuilder>() {
                    // The counter lives in the mapper instance, so playIndex counts map calls from
                    // 0 for this response only.
                    int index = 0;

                    @Override
                    public VodPlayInfoBuilder map(JSONObject object) {
                        VodPlayInfoBuilder builder = new VodPlayInfoBuilder();
                        builder.sid = object.optString("programSid");
                        builder.albumId = randomId();
                        builder.imgUrl = object.optString("imgUrl");
                        builder.title = object.optString("title");
                        builder.contentType = object.optString("contentType");
                        builder.linkType = object.optInt("linkType");
                        builder.playJson = object.optString("linkValue");
                        builder.source = object.optString("subType");
                        // Builder fields are filled from differently named keys, e.g. duration
                        // into pageId and markCode into sortName.
                        builder.pageId = object.optString("duration");
                        builder.sortName = object.optString("markCode");
                        builder.playIndex = index;
                        index++;
                        // link type 68 carries the play source as JSON in linkValue
                        if (68 == builder.linkType) {
                            // A linkValue that is not valid JSON is ignored: playItem stays unset
                            // while the builder is still returned.
                            try {
                                JSONObject jsonObject1 = new JSONObject(builder.playJson);
                                PlaySource source = new PlaySource();
                                source.name = builder.title;
                                source.title = builder.imgUrl;
                                source.source = jsonObject1.optString("source");
                                source.url = jsonObject1.optString("url");
                                // Times are scaled by 1000, e.g. headTime 15 becomes 15000 in
                                // bitrate.
                                source.bitrate = jsonObject1.optInt("headTime") * 1000;
                                source.index = jsonObject1.optInt("tailTime") * 1000;
                                source.tencentVid = jsonObject1.optString("videoId");
                                builder.playItem = source;
                            } catch (Exception e) {
                            }
                        }
                        return builder;
                    }
                };
                List<VodPlayInfoBuilder> builderList = CollectionUtils.parseObjects(jsonObject.optJSONArray("data"), mapper);
                result.data = builderList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Invalid JSON in the message, or a failure while mapping, gives code -1 and no data.
            result.code = -1;
        }
        return result;
    }

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";

    /**
     * Draws 15 characters from the 62-symbol ALPHABET using a fresh Random on each call; the ids
     * are not checked for uniqueness.
     */
    private String randomId() {
        Random random = new Random();
        char[] code = new char[15];
        for (int i = 0; i < code.length; i++) {
            code[i] = ALPHABET.charAt(random.nextInt(ALPHABET.length()));
        }
        return new String(code);
    }

}
