/*
 * Parses a scene's local voice-command JSON ("_commands", "_fuzzy_words", "_scene", "_pre_scene")
 * into maps, and from those maps builds a second JSON string for Utility's LsOpen helpers, which
 * do similar-word matching. The constructor parses the input and builds that string right away.
 * changeToFuzzyList must be called separately, and it fills the derived lookup tables: slot names,
 * expanded phrases, the id-to-key map and the word-to-inner-key map. Matching then goes one of two
 * ways. In the first, getLsopenResult sends raw text plus the built JSON to Utility, and
 * getLsKeyMap turns that result into a key/value_key/value map using the derived tables. In the
 * second, getKeyFromRawText compares raw text directly against the nested fuzzy words.
 */
package com.iflytek.xiri.app.scanner;

import android.text.TextUtils;

import com.iflytek.xiri.Utility;
import com.iflytek.xiri.lsopen.LsOpenResult;
import com.iflytek.xiri.utility.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuzzyLocalData {

    private HashMap mCommondMap = new HashMap();  // key:key_1 value = ${W(value_key)}同义词
    private HashMap mFuzzyWordsMap = new HashMap(); //key:value_key valueL[同义词]
    private HashMap mFuzzyWordsArrayMap = new HashMap(); // key:value_key valueList[key2:[value]]
    /**
     * Commands that contain a slot or start with "$P(_CHAT_"; only changeToFuzzyList fills it, so
     * it stays empty until that call.
     */
    private List mDefCommondList = new ArrayList();
    private HashMap mCommondsToKeyMap = new HashMap(); // 缓存id 与key 关系 id = "keyword", value=key;
    private HashMap mKeyToSlotNameMap = new HashMap(); // 缓存 id 与value_key 关系
    private HashMap mKeyToSlotAllWordsMap = new HashMap(); // 缓存key 与 {key, 模糊词汇}关系
    private HashMap mKeyToSlotWordsMap = new HashMap(); // 缓存key 与 {key, value_key分解的关系}关系
    /**
     * Maps each word of a nested fuzzy-word entry back to the inner key that lists it; getLsKeyMap
     * uses it to recover that key.
     */
    private HashMap mFuzzyWordsArrayMapKeyToSlot = new HashMap();
    /**
     * Stays null when the input has no "_scene"; convertLsOpenJson then makes up a focus name.
     */
    private String mSceneMarker;
    private String mSceneFocus = "";

    /**
     * Set once by the constructor; later calls never rebuild it.
     */
    private String mLsOpenJson;
    private static final String TAG = FuzzyLocalData.class.getSimpleName();

    /**
     * Throws JSONException on malformed input or when a "_commands" entry is not an array.
     */
    public FuzzyLocalData(String myJson) throws JSONException {
        JSONObject localData = new JSONObject(myJson);
        // 解析命令句型
        if (localData.has("_commands")) {
            JSONObject commandMap = localData.getJSONObject("_commands");
            Iterator commandIterator = commandMap.keys();
            while (commandIterator.hasNext()) {
                String key = (String) commandIterator.next();
                JSONArray cmdList = commandMap.getJSONArray(key);
                List contextList = new ArrayList();
                for (int i = 0; i < cmdList.length(); i++) {
                    contextList.add(cmdList.getString(i));
                }
                mCommondMap.put(key, contextList);
            }
        }
        //解析模糊词汇量
        if (localData.has("_fuzzy_words")) {
            JSONObject fuzzyWordsMap = localData.getJSONObject("_fuzzy_words");
            Iterator commandIterator = fuzzyWordsMap.keys();
            while (commandIterator.hasNext()) {
                String key = (String) commandIterator.next();
                // A slot's value may be a plain word array or an object of inner keys mapped to
                // word arrays; a string or number value makes both lookups null, and that slot is
                // skipped.
                JSONArray valueList = fuzzyWordsMap.optJSONArray(key);
                JSONObject valueMap = fuzzyWordsMap.optJSONObject(key);
                if ((valueList != null) && (valueMap == null)) {
                    List valueList1 = new ArrayList();
                    for (int i = 0; i < valueList.length(); i++) {
                        valueList1.add(valueList.getString(i));
                    }
                    mFuzzyWordsMap.put(key, valueList1);
                    MyLog.logD(TAG, "fuzzywordhashmaplist " + key + " " + valueList1.toString());
                } else if ((valueList == null) && (valueMap != null)) {
                    Iterator iterator = valueMap.keys();
                    List fuzzyWordsArrays = new ArrayList();
                    while (iterator.hasNext()) {
                        // Each inner key gets its own single-entry map, so later code reads
                        // keySet().toArray()[0] as its one key.
                        HashMap valueArray = new HashMap();
                        String key1 = (String) iterator.next();
                        JSONArray keyList = valueMap.getJSONArray(key1);
                        List valueList1 = new ArrayList();
                        for (int i = 0; i < keyList.length(); i++) {
                            valueList1.add(keyList.getString(i));
                        }
                        valueArray.put(key1, valueList1);
                        fuzzyWordsArrays.add(valueArray);
                        // Re-put on every pass with the same list object, so once the loop ends
                        // the slot maps to all of its inner keys.
                        mFuzzyWordsArrayMap.put(key, fuzzyWordsArrays);
                        MyLog.logD(TAG, "fuzzyWordhashmapmpa " + key + " " + valueArray.toString());
                    }
                }
            }
        }
        // 解析场景标识符
        if (localData.has("_scene")) {
            mSceneMarker = localData.getString("_scene");
        }

        // parse the pre scene content
        if(localData.has("_pre_scene")){
            mSceneFocus = localData.getString("_pre_scene");
        }
        // Runs after "_scene" is read, because the focus field depends on mSceneMarker.
        convertLsOpenJson(myJson);
    }


    /**
     * Builds [{"focus":"...","phrase":[["key","cmd"],...],"list":[["slot",["w1","w2"]],...]}].
     * Each item is followed by a comma, and the last comma is cut once at least one item has been
     * written.
     */
    private void convertLsOpenJson(String myJson) {
        MyLog.logD("MHPP", "FuzzyLocalData:start convertLsOpenJson json:" + myJson);
        StringBuilder json = new StringBuilder();
        json.append("[{");
        json.append("\"focus\":");
        if (!TextUtils.isEmpty(mSceneMarker)) {
            json.append("\"" + mSceneMarker + "\"");
        } else {
            // The timestamp keeps focus from being empty when no scene marker was given.
            json.append("\"appname_" + System.currentTimeMillis() + "\"");
        }
        json.append(",");
        json.append("\"phrase\":");
        json.append("[");
        boolean isHasPhrase = false;
        if (mCommondMap.size() > 0) { //1.解析命令句型的json
            for (int i = 0; i < mCommondMap.keySet().toArray().length; i++) {
                String valueKey = (String) mCommondMap.keySet().toArray()[i];
                List cmdList = (List) mCommondMap.get(valueKey);
                for (int count = 0; count < cmdList.size(); count++) {
                    String command = (String) cmdList.get(count);
                    // break, not continue: once a command starting with "$P" appears, that command
                    // and every later command under the same key are left out of "phrase".
                    if (command.startsWith("$P")) {   //去掉语义部分
                        break;
                    }
                    isHasPhrase = true;
                    json.append("[");
                    json.append("\"" + valueKey + "\"");
                    json.append(",");
                    // Every "W" and "_" is stripped, so "play $W(song_name)" becomes "play
                    // $(songname)", which matches the slot name written to "list" as "songname".
                    json.append("\"" + command.replace("W", "").replace("_", "") + "\"");
                    json.append("]");
                    json.append(",");
                }
            }
            if (isHasPhrase) {
                // Only cut when something was appended; otherwise the character removed would be
                // the opening "[".
                json.delete(json.length() - 1, json.length());

            }
        }
        // The phrase array is closed even without commands, so "list" follows a well-formed
        // "phrase":[].
        json.append("]");
        json.append(",");
        //2.解析添加模糊词汇的json
        json.append("\"list\":");
        json.append("[");
        boolean isHasList = false;
        if (mFuzzyWordsMap.size() > 0) {
            for (int i = 0; i < mFuzzyWordsMap.keySet().toArray().length; i++) {
                String valueKey = (String) mFuzzyWordsMap.keySet().toArray()[i];
                json.append("[");
                // Underscores are removed so the slot name matches the form the phrases carry
                // after the replace above.
                json.append("\"" + valueKey.replace("_", "") + "\"");
                json.append(",");
                List value = (List) mFuzzyWordsMap.get(valueKey);
                json.append("[");
                boolean isAdd = false;
                for (int k = 0; k < value.size(); k++) {
                    isAdd = true;
                    json.append("\"" + value.get(k) + "\"");
                    json.append(",");
                }
                // An empty word list still yields [], because the cut happens only after at least
                // one word.
                if (isAdd) {
                    json.delete(json.length() - 1, json.length());
                }
                json.append("]");
                json.append("]");
                json.append(",");
            }
            // Safe to set after the loop because size() > 0 means at least one entry, each ending
            // in a comma.
            isHasList = true;
        }
        if (mFuzzyWordsArrayMap.size() > 0) {
            //开始的格式是"list":[["key",[]],["key1",["value"]],["key2",["value2","value3"]]],
            for (int i = 0; i < mFuzzyWordsArrayMap.keySet().toArray().length; i++) {
                String valueKey = (String) mFuzzyWordsArrayMap.keySet().toArray()[i];
                MyLog.logI("xiri_yan", "mFuzzyWordsArrayMap key:" + valueKey);
                List fuzzyWordsArrays = (List) mFuzzyWordsArrayMap.get(valueKey);
                //生成的格式["key",["value","value"]]
                json.append("[");
                json.append("\"" + valueKey.replace("_", "") + "\"");
                json.append(",");
                json.append("[");
                boolean isAdd = false;
                // Words from all inner keys of the slot are flattened into one array; the inner
                // keys themselves are not written out.
                for (int j = 0; j < fuzzyWordsArrays.size(); j++) {
                    HashMap valueMap = (HashMap) fuzzyWordsArrays.get(j);
                    for (int count = 0; count < valueMap.keySet().toArray().length; count++) {
                        String key = (String) valueMap.keySet().toArray()[count];
                        List keyArray = (List) valueMap.get(key);
                        for (int k = 0; k < keyArray.size(); k++) {
                            isAdd = true;
                            json.append("\"" + keyArray.get(k) + "\"");
                            json.append(",");
                        }
                    }

                }
                if (isAdd) {
                    json.delete(json.length() - 1, json.length());
                }
                json.append("]");
                json.append("]");
                json.append(",");
            }
            isHasList = true;
        }
        if (isHasList) {
            json.delete(json.length() - 1, json.length());
        }
        json.append("]");
        json.append("}]");
        mLsOpenJson = json.toString();
        MyLog.logD("MHPP", "FuzzyGlobal mLsOpenJson:" + mLsOpenJson);
    }

    /**
     * Must run after construction and before getLsKeyMap, getIdKeyHashMap, getmDefList or
     * isContainCmd can see any data. It is not idempotent: a second call appends the same commands
     * to mDefCommondList again and adds the expanded phrases a second time.
     */
    public void changeToFuzzyList() {
        MyLog.logD(TAG, "Change To Fuzzy LIst");
        for (int i = 0; i < mCommondMap.keySet().size(); i++) {
            String key = (String) mCommondMap.keySet().toArray()[i];
            List value = (List) mCommondMap.get(key);
            for (int j = 0; j < value.size(); j++) {
                String keyTmp = (String) value.get(j);
                MyLog.logD(TAG, "keyTmp " + keyTmp);
                // Uses the first "$" and the first ")", so only one slot per command is
                // considered.
                int slotStart = keyTmp.indexOf("$");
                int slotEnd = keyTmp.indexOf(")");
                // Chat commands are recorded whole; keyTmp stays the full command text, so the
                // fuzzy-word lookup below uses that text as its key.
                if (keyTmp.startsWith("$P(_CHAT_")) {
                    mDefCommondList.add(keyTmp);
                    mCommondsToKeyMap.put(keyTmp, key);
                } else if (slotStart >= 0 && slotEnd > slotStart) {
                    mDefCommondList.add(keyTmp);
                    mCommondsToKeyMap.put(keyTmp, key);
                    // Skips the three characters "$W(": for "play $W(song)", slotStart is 5 and
                    // slotEnd is 12, so keyTmp becomes "song".
                    keyTmp = keyTmp.substring(slotStart + 3, slotEnd);
                } else {
                    // A command with no slot is stored under its index in the key's list, so index
                    // "0" from a later key replaces an earlier key's entry.
                    mCommondsToKeyMap.put("" + j, key);
                }
                if (mFuzzyWordsMap.containsKey(keyTmp)) {  // 模糊词汇中存在命令中的模糊部分
                    List fuzzyList = (List) mFuzzyWordsMap.get(keyTmp);
                    List mixList = new ArrayList();
                    for (int k = 0; k < fuzzyList.size(); k++) { // 模糊词汇对命令进行顺序排列
                        // With "play $W(song)" and song = ["a","b"], this yields ["play a","play
                        // b"].
                        mixList.add(((String) value.get(j)).replace("$W(" + keyTmp + ")", ((String) fuzzyList.get(k))));
                    }
                    // Several slotted commands under one key add to one phrase list, while
                    // mKeyToSlotWordsMap and mKeyToSlotNameMap keep only the last slot seen.
                    if (mKeyToSlotAllWordsMap.containsKey(key)) {
                        mixList.addAll((List) mKeyToSlotAllWordsMap.get(key));
                    }
                    mKeyToSlotWordsMap.put(key, fuzzyList);
                    mKeyToSlotAllWordsMap.put(key, mixList);
                    mKeyToSlotNameMap.put(key, keyTmp);
                }
            }
        }
        if (mFuzzyWordsArrayMap.size() > 0) {
            for (int i = 0; i < mFuzzyWordsArrayMap.keySet().toArray().length; i++) {
                String key = (String) mFuzzyWordsArrayMap.keySet().toArray()[i];
                List fuzzyWordsArrays = (List) mFuzzyWordsArrayMap.get(key);
                for (int j = 0; j < fuzzyWordsArrays.size(); j++) {
                    HashMap valueMap = (HashMap) fuzzyWordsArrays.get(j);
                    for (int count = 0; count < valueMap.keySet().toArray().length; count++) {
                        String slotKey = (String) valueMap.keySet().toArray()[count];
                        List keyToArray = (List) valueMap.get(slotKey);
                        for (int k = 0; k < keyToArray.size(); k++) {
                            // If the same word appears under two inner keys, the one processed
                            // last wins.
                            mFuzzyWordsArrayMapKeyToSlot.put(keyToArray.get(k), slotKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live field, so a caller's changes affect this object.
     */
    public HashMap getIdKeyHashMap() {
        MyLog.logD(TAG, "getIdKeyHashMap " + mCommondsToKeyMap.toString());
        return mCommondsToKeyMap;
    }


    /**
     * Returns key, value_key and value only when rawText exactly equals a word in a nested
     * fuzzy-word entry. The map is built for the first command key, in HashMap order, whose
     * command text contains that slot name; otherwise it returns null.
     */
    public HashMap getKeyFromRawText(String rawText) {
        HashMap result = new HashMap();
        List allPhrasesWithoutKey = new ArrayList();
        if (mCommondMap.keySet().size() > 0) {
            Object[] keyId = mCommondMap.keySet().toArray();
            for (int i = 0; i < mCommondMap.keySet().size(); i++) {
                List commands = (List) mCommondMap.get(keyId[i]);
                allPhrasesWithoutKey.addAll(commands);
                MyLog.logD("ENGINE", "the key is " + keyId[i] + " the mList of commandMap is " + commands.toString());
            }
        }

        if (mKeyToSlotAllWordsMap.keySet().size() > 0) {
            for (int i = 0; i < mKeyToSlotAllWordsMap.keySet().size(); i++) {
                allPhrasesWithoutKey.addAll((List) mKeyToSlotAllWordsMap.get(mKeyToSlotAllWordsMap.keySet().toArray()[i]));
            }
        }
        if (mFuzzyWordsArrayMap.size() > 0) {
            for (int i = 0; i < mFuzzyWordsArrayMap.keySet().toArray().length; i++) {
                String valueKey = (String) mFuzzyWordsArrayMap.keySet().toArray()[i];
                MyLog.logD(TAG, "valuekey " + valueKey);
                List fuzzyWordsArrays = (List) mFuzzyWordsArrayMap.get(valueKey);
                for (int j = 0; j < fuzzyWordsArrays.size(); j++) {
                    HashMap valueMap = (HashMap) fuzzyWordsArrays.get(j);
                    // Safe because each map in these lists was built with a single entry.
                    String key = (String) valueMap.keySet().toArray()[0];
                    MyLog.logD(TAG, " id : " + key);
                    List valueList = (List) valueMap.get(key);
                    allPhrasesWithoutKey.addAll(valueList);
                }

            }
        }
        MyLog.logD("ENGINE", "The mFuzzyWordsArrayMap is " + mFuzzyWordsArrayMap.toString());
        if (mFuzzyWordsArrayMap.size() > 0) {
            for (int i = 0; i < mFuzzyWordsArrayMap.keySet().toArray().length; i++) {
                String valueKey = (String) mFuzzyWordsArrayMap.keySet().toArray()[i];
                MyLog.logD(TAG, "valuekey " + valueKey);
                List fuzzyWordsArrays = (List) mFuzzyWordsArrayMap.get(valueKey);
                for (int j = 0; j < fuzzyWordsArrays.size(); j++) {
                    HashMap valueMap = (HashMap) fuzzyWordsArrays.get(j);
                    String key = (String) valueMap.keySet().toArray()[0];
                    List valueList = (List) valueMap.get(key);
                    allPhrasesWithoutKey.addAll(valueList);
                    for (int count = 0; count < valueList.size(); count++) {
                        if (rawText.equals(valueList.get(count))) {
                            // find key; value_key
                            for (int k = 0; k < mCommondMap.keySet().toArray().length; k++) {
                                String commandKey = (String) mCommondMap.keySet().toArray()[k];
                                List commandList = (List) mCommondMap.get(commandKey);
                                boolean isContain = false;
                                for (Object aCommandList : commandList) {
                                    String command = (String) aCommandList;
                                    // Plain substring test, so the slot "song" also matches a
                                    // command that contains "$W(song_name)".
                                    if (command.contains(valueKey)) {
                                        isContain = true;
                                        break;
                                    }
                                }
                                // value is the inner key, not the spoken word: with color =
                                // {"red":["scarlet"]}, the text "scarlet" gives value "red".
                                if (isContain) {
                                    result.put("key", commandKey);
                                    result.put("value_key", valueKey);
                                    result.put("value", key);
                                    return result;
                                }
                            }
                        }
                    }
                }

            }
        }

        return null;

    }

    /**
     * Returns null when Utility yields no result or an empty key. value_key is null unless
     * changeToFuzzyList has run and that key had a slotted command.
     */
    public HashMap getLsKeyMap(String myJson) {
        HashMap keyHashMap = new HashMap();
        LsOpenResult lsOpenResult = Utility.getKeyFromLsOpenResult(myJson);
        if (lsOpenResult == null || TextUtils.isEmpty(lsOpenResult.key)) {
            return null;
        }
        keyHashMap.put("key", lsOpenResult.key);
        keyHashMap.put("value_key", mKeyToSlotNameMap.get(lsOpenResult.key));
        // The built JSON lists only the words of nested entries, so a matched word is mapped back
        // to its inner key ("scarlet" becomes "red"); words from plain lists pass through
        // unchanged.
        if (mFuzzyWordsArrayMapKeyToSlot.containsKey(lsOpenResult.value)) {
            lsOpenResult.value = (String) mFuzzyWordsArrayMapKeyToSlot.get(lsOpenResult.value);
        }
        keyHashMap.put("value", lsOpenResult.value);
        MyLog.logD("MHPP", "FuzzyLocalData:匹配成功返回的结果:key:" + lsOpenResult.key + ",value_key:" + lsOpenResult.value_key + ",value:" + lsOpenResult.value);
        return keyHashMap;
    }


    /**
     * scene is ignored; every call returns the JSON built in the constructor.
     */
    public String getLsOpenJson(String scene) {
        return mLsOpenJson;
    }

    /**
     * Sends raw text together with the built JSON to Utility and returns its answer unchanged;
     * getLsKeyMap can turn that answer into a key map.
     */
    public String getLsopenResult(String raw) {
        String lsopenRes = Utility.getSimilarWordLsOpen(raw, mLsOpenJson);
        MyLog.logD("MHPP", "FuzzyLocalData lsopenRes:" + lsopenRes);
        return lsopenRes;
    }


    public String getSceneString() {
        MyLog.logD(TAG, "getSceneString " + mSceneMarker);
        return mSceneMarker;
    }

    /**
     * Returns the live list, which stays empty until changeToFuzzyList runs.
     */
    public List getmDefList() {
        MyLog.logD(TAG, "getmDefList " + mDefCommondList.toString());
        return mDefCommondList;
    }

    public String getmSceneFocus() {
        return mSceneFocus;
    }

    /**
     * Same exact-membership check as isContainDefList, with logging added.
     */
    public boolean isContainCmd(String input){
        MyLog.logD("MHPP","FuzzyLocalData:input cmd is "+input);
        if(mDefCommondList.contains(input)){
            MyLog.logD("MHPP","FuzzyLocalData:contain cmd");
            return true;
        }
        return  false;
    }

    public boolean isContainDefList(String myCommond) {
        return mDefCommondList.contains(myCommond);
    }
}
