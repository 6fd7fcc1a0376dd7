/*
 * A lighter variant of the same parsing. It reads "_commands", "_fuzzy_words" and "_scene" from a
 * local command JSON into maps, but builds no LsOpen JSON, keeps no pre-scene and has no
 * word-to-inner-key table. After construction, changeToFuzzyList must be called to fill the
 * id-to-key map, the list of slotted or chat commands and the expanded phrase tables; the getters
 * return those live collections.
 */
package com.iflytek.xiri.app.scanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuzzyLocalDataSim {

    private HashMap mCommondMap = new HashMap();  //原始json串解析
    private HashMap mFuzzyWordsMap = new HashMap(); //key:value_key valueL[同义词]
    /**
     * Slot name mapped to a list of single-entry maps, each holding one inner key and its word
     * list.
     */
    private HashMap mFuzzyWordsArrayMap = new HashMap(); // key:value_key valueList[key2:[value]]
    private List mDefCommondList = new ArrayList();
    private HashMap mCommondsToKeyMap = new HashMap(); // 缓存id 与key 关系 id = "keyword", value=key;
    private HashMap mKeyToSlotNameMap = new HashMap(); // 缓存 id 与value_key 关系
    private HashMap mKeyToSlotAllWordsMap = new HashMap(); // 缓存key 与 {key, 模糊词汇}关系
    private HashMap mKeyToSlotWordsMap = new HashMap(); // 缓存key 与 {key, value_key分解的关系}关系
    /**
     * Defaults to "" so getSceneString returns an empty string, not null, when "_scene" is absent.
     */
    private String mSceneMarker ="";

    public FuzzyLocalDataSim(String myJson) throws JSONException {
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
                JSONArray valueList = fuzzyWordsMap.optJSONArray(key);
                JSONObject valueMap = fuzzyWordsMap.optJSONObject(key);
                // A slot's value is either a word array or an object of inner keys; any other JSON
                // type makes both lookups null, and the slot is skipped.
                if ((valueList != null) && (valueMap == null)) {
                    List valueList1 = new ArrayList();
                    for (int i = 0; i < valueList.length(); i++) {
                        valueList1.add(valueList.getString(i));
                    }
                    mFuzzyWordsMap.put(key, valueList1);
                } else if ((valueList == null) && (valueMap != null)) {
                    Iterator iterator = valueMap.keys();
                    List fuzzyWordsArrays = new ArrayList();
                    while (iterator.hasNext()) {
                        HashMap valueArray = new HashMap();
                        String key1 = (String) iterator.next();
                        JSONArray keyList = valueMap.getJSONArray(key1);
                        List valueList1 = new ArrayList();
                        for (int i = 0; i < keyList.length(); i++) {
                            valueList1.add(keyList.getString(i));
                        }
                        valueArray.put(key1, valueList1);
                        fuzzyWordsArrays.add(valueArray);
                        // The same list object is re-put on every pass, so the slot ends up
                        // holding all of its inner-key maps.
                        mFuzzyWordsArrayMap.put(key, fuzzyWordsArrays);
                    }
                }
            }
        }
        // 解析场景标识符
        if (localData.has("_scene")) {
            mSceneMarker = localData.getString("_scene");
        }
    }

    /**
     * Must run before the getters return anything but empty collections; a second call appends
     * duplicate commands and phrases.
     */
    public void changeToFuzzyList() {
        for (int i = 0; i < mCommondMap.keySet().size(); i++) {
            String key = (String) mCommondMap.keySet().toArray()[i];
            List value = (List) mCommondMap.get(key);
            for (int j = 0; j < value.size(); j++) {
                String keyTmp = (String) value.get(j);
                int slotStart = keyTmp.indexOf("$");
                int slotEnd = keyTmp.indexOf(")");
                // Chat commands are recorded whole, and keyTmp keeps the full text for the
                // fuzzy-word lookup.
                if (keyTmp.startsWith("$P(_CHAT_")) {
                    mDefCommondList.add(keyTmp);
                    mCommondsToKeyMap.put(keyTmp, key);
                } else if (slotStart >= 0 && slotEnd > slotStart) {
                    mDefCommondList.add(keyTmp);
                    mCommondsToKeyMap.put(keyTmp, key);
                    // Skips "$W(": for "open $W(app)", indexes 5 and 11 give "app".
                    keyTmp = keyTmp.substring(slotStart + 3, slotEnd);
                } else {
                    // A command with no slot is keyed by its index, so the same index under a
                    // later key replaces the earlier entry.
                    mCommondsToKeyMap.put("" + j, key);
                }
                if (mFuzzyWordsMap.containsKey(keyTmp)) {  // 模糊词汇中存在命令中的模糊部分
                    List fuzzyList = (List) mFuzzyWordsMap.get(keyTmp);
                    List mixList = new ArrayList();
                    for (int k = 0; k < fuzzyList.size(); k++) { // 模糊词汇对命令进行顺序排列
                        // With "open $W(app)" and app = ["mail","maps"], this yields ["open
                        // mail","open maps"].
                        mixList.add(((String) value.get(j)).replace("$W(" + keyTmp + ")", ((String) fuzzyList.get(k))));
                    }
                    // Phrases from several slotted commands under one key accumulate, while the
                    // slot-name and slot-word maps keep only the last slot.
                    if (mKeyToSlotAllWordsMap.containsKey(key)) {
                        mixList.addAll((List) mKeyToSlotAllWordsMap.get(key));
                    }
                    mKeyToSlotWordsMap.put(key, fuzzyList);
                    mKeyToSlotAllWordsMap.put(key, mixList);
                    mKeyToSlotNameMap.put(key, keyTmp);
                }
            }

        }

    }

    /**
     * Returns the live field; empty until changeToFuzzyList runs.
     */
    public HashMap getIdKeyHashMap() {
        return mCommondsToKeyMap;
    }

    public String getSceneString() {
        return mSceneMarker;
    }

    public List getmDefList() {
        return mDefCommondList;
    }

    /**
     * Exact list membership, so only whole slotted or chat commands match.
     */
    public boolean isContainDefList(String myCommond) {
        return mDefCommondList.contains(myCommond);
    }
}
