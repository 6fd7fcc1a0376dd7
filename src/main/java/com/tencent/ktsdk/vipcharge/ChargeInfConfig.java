/*
 * Reads the remote config entry "charge_inf_flg" as JSON and returns its "flag" string, or "0"
 * when the entry is empty, unparsable or has no flag.
 */
package com.tencent.ktsdk.vipcharge;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.report.CommonConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeInfConfig {


    public static String getVipChargeInfFlag()
    {
        final String ACTION_NODE = "charge_inf_flg";
        String ret = "";
        String config = CommonConfigManager.getConfig(ACTION_NODE);
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                ret = jsonObject.optString("flag");
            } catch (JSONException e) {
                TVCommonLog.e("VipChargeInfConfig", "getVipChargeInfFlag error, err msg= " + e.toString());
            }
        }

        // optString gives an empty string for a missing key, so this one check covers absent
        // config, bad JSON and a missing field alike.
        if (TextUtils.isEmpty(ret))
            ret = "0";

        TVCommonLog.i("VipChargeInfConfig", "### get getVipChargeInfFlag return flag:" + ret);
        return ret;
    }

}
