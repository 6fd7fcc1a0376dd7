/*
 * Reads the QR-code login data from a 200 response into a ProductInfo, reusing its product fields:
 * backGroundImg goes to productCode, connectid to productDesc, normalurl to productName and
 * rightImg to productType.
 */
package com.lib.am.account.parser;

import com.lib.account.MemberTypes;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;

import org.json.JSONObject;

public class LoginQrcodeParser extends BaseParser {

    @Override
    public String getParserName() {
        return "LoginQrcodeParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult<MemberTypes.ProductInfo> jsonResult = new EventResult<>();
        try{
            JSONObject jsonObject = new JSONObject(mHttpTaskResult.getMessage());
            jsonResult.code = jsonObject.optInt("status");
            // These keys are read from the top level, not from a nested data object, and missing
            // keys become empty strings.
            if(SUCCESS_CODE == jsonResult.code){
                MemberTypes.ProductInfo qrcodeInfo = new MemberTypes.ProductInfo();
                qrcodeInfo.productCode = jsonObject.optString("backGroundImg");
                qrcodeInfo.productDesc = jsonObject.optString("connectid");
                qrcodeInfo.productName = jsonObject.optString("normalurl");
                qrcodeInfo.productType = jsonObject.optString("rightImg");
                jsonResult.data = qrcodeInfo;
            }
        }catch(Exception e){
            // On a parse error the code stays as last assigned and data stays null.
            e.printStackTrace();
        }
        return jsonResult;
    }

}
