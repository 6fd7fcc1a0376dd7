/*
 * Builds the JSON reply string for a JavaScript API call: an object with "ret", "msg" (empty when
 * null) and a "data" object copied from the given map.
 */
package com.tencent.ktsdk.vipcharge;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApiResult {


    public static String buildJsApiReturn(int nResult, String msg, HashMap<String, Object> hashMapData)
    {
        JSONObject jsonObject = new JSONObject();
        String strResponse = "";
        try
        {
            jsonObject.putOpt("ret", nResult);
            jsonObject.putOpt("msg", msg == null ? "" : msg);

            JSONObject jsonData = new JSONObject();
            // A null or empty map still produces an empty "data" object, so the key is always
            // present; putOpt skips entries whose key or value is null.
            if (hashMapData != null && !hashMapData.isEmpty())
            {
                Iterator<Entry<String, Object>> iterator = hashMapData.entrySet().iterator();
                Entry<String, Object> entry;

                while (iterator.hasNext())
                {
                    entry = (Entry<String, Object>) iterator.next();
                    jsonData.putOpt(entry.getKey(), entry.getValue());
                }
            }

            jsonObject.putOpt("data", jsonData);

            strResponse = jsonObject.toString();
        }
        catch (JSONException err)
        {
            // On a JSONException the empty string is returned, never a partly built object,
            // because strResponse is only assigned after every put succeeds.
            TVCommonLog.e("H5Utils", "getJSAPIReturnMsg error:" + err.getMessage());
        }

        TVCommonLog.i("H5Utils", "getJSAPIReturnMsg,value:" + strResponse);
        return strResponse;
    }
}
