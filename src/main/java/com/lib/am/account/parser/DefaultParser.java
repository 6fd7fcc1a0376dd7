/*
 * Serves as a generic parser whose result code is the response's status field. Its log name is the
 * path of the request URL, so log lines show which endpoint answered.
 */
package com.lib.am.account.parser;

import android.net.Uri;
import android.text.TextUtils;

import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import org.json.JSONObject;

public class DefaultParser extends BaseParser {
    private String parserName = "DefaultParser";

    public DefaultParser(String url) {
        // An empty URL keeps the name "DefaultParser"; a URL whose path is /user/info names the
        // parser "/user/info".
        if(!TextUtils.isEmpty(url) && Uri.parse(url) != null){
            parserName = Uri.parse(url).getPath();
        }
    }

    @Override
    public String getParserName() {
        return parserName;
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult jsonResult = new EventResult();
        try{
            JSONObject jsonObject = new JSONObject(result.getMessage());
            int status = jsonObject.optInt("status");
            jsonResult.code = status;
        }catch(Exception e){
        }
        return jsonResult;
    }

}
