/*
 * Parses the list of baby-learn accounts and refreshes the in-memory store. The list is saved
 * under key_baby_account_list, and the first account whose status is 1 becomes the online baby
 * account. Each JSON item is mapped by an anonymous Mapper that packs profile fields into
 * AccountInfo fields named for other things. The online keys are removed before the scan, so after
 * a successful response they hold either an account from this response or nothing.
 */
package com.lib.am.account.parser;

import com.lib.member.util.AccountMemberLog;
import com.lib.app.model.DataConstants;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;

import java.util.List;

import org.json.JSONObject;

public class BabyLearnAccountListParser extends BaseParser {

    @Override
    public String getParserName() {
        return "BabyLearnAccountListParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult result) {
        EventResult<List<DataConstants.AccountInfo>> jsonResult = new EventResult<>();
        try{
            JSONObject jsonObject = new JSONObject(mHttpTaskResult.getMessage());
            jsonResult.code = jsonObject.optInt("status");
            if(SUCCESS_CODE == jsonResult.code){
                // Field mapping is babyId to userId, nickname to accessToken, icon to icon, sex to
                // loginType, age to mail, birthday to name and status to expire; timestamp is
                // zeroed.
                CollectionUtils.Mapper<JSONObject, DataConstants.AccountInfo> mapper = new CollectionUtils.Mapper<JSONObject, DataConstants.AccountInfo>() {
                    @Override
                    public DataConstants.AccountInfo map(JSONObject src) {
                        DataConstants.AccountInfo account = new DataConstants.AccountInfo();
                        account.userId = src.optString("babyId");
                        account.accessToken = src.optString("nickname");
                        account.icon = src.optString("icon");
                        account.loginType = src.optInt("sex");
                        account.mail = src.optString("age");
                        account.name = src.optString("birthday");
                        account.expire = src.optInt("status");
                        account.timestamp = 0;
                        return account;
                    }
                };
                List<DataConstants.AccountInfo> babyLearnAccounts = CollectionUtils.parseObjects(jsonObject.optJSONArray("data"), mapper);
                // Clearing both online keys first means a list with no online entry leaves no
                // stale online account behind.
                StorageUtil.removeMemory("key_online_baby_accountid");
                StorageUtil.removeMemory("key_online_baby_account_info");
                boolean foundOnline = false;
                if(!CollectionUtils.isEmpty(babyLearnAccounts)){
                    for(DataConstants.AccountInfo accountInfo : babyLearnAccounts){
                        // Only the first entry with status 1 is taken, and the break skips any
                        // later ones. For example, statuses [0, 1, 1] make the second entry
                        // online.
                        if(1 == accountInfo.expire){
                            AccountMemberLog.logWarning(getParserName(), "Online baby account change to " + accountInfo.userId);
                            StorageUtil.putMemory("key_online_baby_accountid", accountInfo.userId);
                            StorageUtil.putMemory("key_online_baby_account_info", accountInfo);
                            foundOnline = true;
                            break;
                        }
                    }
                }
                // The list is stored whether or not an online entry was found.
                StorageUtil.putMemory("key_baby_account_list", babyLearnAccounts);
                if(!foundOnline){
                    AccountMemberLog.logWarning(getParserName(), "No baby learn account online!!!");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return jsonResult;
    }

}
