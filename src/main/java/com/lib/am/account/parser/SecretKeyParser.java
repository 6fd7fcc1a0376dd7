/*
 * Handles the key-exchange response. On HTTP 200 and status 200 it initialises the Security signer
 * with the device key pair. It then stores the secret key, the server public key and both device
 * keys in a map under security_center_secret_info and sets the device uuid. The map is also
 * returned as data. Every failure path sets ERROR_CODE, so BaseParser.doTask returns false.
 */
package com.lib.am.account.parser;

import com.lib.member.util.AccountMemberLog;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.DeviceInfo;
import com.lib.util.StorageUtil;

import com.belravex.security.Security;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecretKeyParser extends BaseParser {

    @Override
    public String getParserName() {
        return "SecretKeyParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult jsonResult = new EventResult();
        try {
            // This is the transport code of the HTTP result, checked before the body is parsed.
            if (200 == result.getCode()) {
                Map map = new HashMap();
                JSONObject jsonObject = new JSONObject(result.getMessage());
                int status = jsonObject.optInt("status");
                jsonResult.code = status;
                // A status other than 200 is returned as it is, with no data.
                if (SUCCESS_CODE == jsonResult.code) {
                    String devicePrivateKey = jsonObject.optString("devicePrivateKey");
                    String devicePublicKey = jsonObject.optString("devicePublicKey");
                    Security security = Security.GetInstance();
                    // Storage happens only after the signer accepts the keys, so a rejected pair
                    // leaves any earlier stored map and uuid unchanged.
                    if (security.initSignParam(devicePrivateKey, devicePublicKey, Security.ALG_USER)) {
                        String secretKey = jsonObject.optString("secretKey");
                        String serverPublicKey = jsonObject.optString("serverPublicKey");
                        String uuid = jsonObject.optString("uuid");
                        AccountMemberLog.logWarning(getParserName(), "parse GenerateSecretKey : uuid = " + uuid);
                        map.put("secretKey", secretKey);
                        map.put("serverPublicKey", serverPublicKey);
                        map.put("devicePrivateKey", devicePrivateKey);
                        map.put("devicePublicKey", devicePublicKey);
                        DeviceInfo.setUuid(uuid);
                        StorageUtil.putMemory("security_center_secret_info", map);
                        jsonResult.code = SUCCESS_CODE;
                        jsonResult.data = map;
                    } else {
                        AccountMemberLog.logWarning(getParserName(), "initSignParam error");
                        jsonResult.code = ERROR_CODE;
                    }
                }
            } else {
                jsonResult.code = ERROR_CODE;
            }
        } catch (Exception e) {
            jsonResult.code = ERROR_CODE;
            // The log holds only the exception text, not the keys.
            AccountMemberLog.logWarning(getParserName(), "parse GenerateSecretKey error: " + e.toString());
        }
        return jsonResult;
    }

}
