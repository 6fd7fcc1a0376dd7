/*
 * Parses an app's JSON result into command and fuzzy-word maps in the same way as
 * FuzzyGlobalDataSim. It then renders them into one JSON text that getLsOpenJson and
 * getLsopenResult hand out, and maps matched words back to command keys and sub-key ids. The
 * constructor parses and builds the text once; mAppName is read before the build because the
 * text's "focus" field uses it. changeToFuzzyList must run before getLsKeyMap, since it fills the
 * placeholder-name and word-to-id maps that method reads. getKeyFromRawText works straight from
 * the maps the constructor fills.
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

/**
 * 解析APP接入XIRI的json
 * 
 * 
 */
public class FuzzyGlobalSceneData {

	private String mAppName;

	private final static String TAG = "FuzzyGlobalData";

	/**
	 * 指令词 list
	 */
	private HashMap mCommondMap = new HashMap();
	/**
	 * 模糊词hashmap
	 */
	private HashMap mFuzzyWordsMap = new HashMap();
	/**
	 * 模糊词 hashmap 的array及list
	 */
	private HashMap mFuzzyWordsArrayMap = new HashMap();
	/**
	 * 模糊词为key的键值对
	 */
	private HashMap wordKeyMap = new HashMap();
	/**
	 * 所有的模糊词+指令词
	 */
	private HashMap fuzzyMap = new HashMap();
	/**
	 * 引擎 key 扩充
	 */
	private HashMap fuzzyRawMap = new HashMap();

	/**
	 * 存储valuefmap 的key value（id）对应关系 方便返回给runtime
	 */
	private HashMap mFuzzyWordsArrayMapKeyToSlot = new HashMap();

	/**
	 * Maps a placeholder command string, or a plain command's list index as text, to its command
	 * key; filled by changeToFuzzyList.
	 */
	private HashMap id_keyHashMap = new HashMap();

	/**
	 * 按照引擎格式转换后的json
	 */
	private String mLsOpenJson;

	/**
	 * Throws JSONException for malformed text or a section of the wrong type; unlike
	 * FuzzyGlobalDataSim, the app name is optional and no app id is read.
	 */
	public FuzzyGlobalSceneData(String xiriResult) throws JSONException {
		super();
		JSONObject xiriresult = new JSONObject(xiriResult);
		if (xiriresult.has("_commands")) {
			JSONObject mCommonds = xiriresult.getJSONObject("_commands");

			Iterator itr = mCommonds.keys();
			while (itr.hasNext()) {
				String key = (String) itr.next();

				JSONArray mCommondArray = mCommonds.getJSONArray(key);
				List mCommondLists = new ArrayList();
				for (int i = 0; i < mCommondArray.length(); i++) {
					mCommondLists.add(mCommondArray.getString(i));
				}
				mCommondMap.put(key, mCommondLists);

			}
		}

		if (xiriresult.has("_fuzzy_words")) {
			// 所有的模糊词
			JSONObject mFuzzyWords = xiriresult.getJSONObject("_fuzzy_words");
			// 模糊词映射表
			Iterator itr3 = mFuzzyWords.keys();
			while (itr3.hasNext()) {
				String key = (String) itr3.next();
				JSONArray mFuzzyWordsArray = mFuzzyWords.optJSONArray(key);
				JSONObject mFuzzyWordsObject = mFuzzyWords.optJSONObject(key);
				if (mFuzzyWordsArray != null && mFuzzyWordsObject == null) {
					List mFuzzyWordsList = new ArrayList();
					for (int i = 0; i < mFuzzyWordsArray.length(); i++) {
						mFuzzyWordsList.add(mFuzzyWordsArray.getString(i));
					}

					mFuzzyWordsMap.put(key, mFuzzyWordsList);
					MyLog.logD(TAG, "fuzzywordhashmaplist " + key + " "
							+ mFuzzyWordsList.toString());
				} else if (mFuzzyWordsArray == null && mFuzzyWordsObject != null) {
					Iterator itr5 = mFuzzyWordsObject.keys();
					List fuzzyarraylist = new ArrayList();
					while (itr5.hasNext()) {
						HashMap mFuzzy = new HashMap();
						String key5 = (String) itr5.next();
						JSONArray fuzzyarray = mFuzzyWordsObject
								.getJSONArray(key5);

						ArrayList fuzzylist = new ArrayList();
						for (int i = 0; i < fuzzyarray.length(); i++) {
							fuzzylist.add(fuzzyarray.getString(i));
						}

						mFuzzy.put(key5, fuzzylist);
						fuzzyarraylist.add(mFuzzy);

						mFuzzyWordsArrayMap.put(key, fuzzyarraylist);
						MyLog.logD(TAG, "fuzzyWordhashmapmpa " + key + " "
								+ mFuzzy.toString());
					}
				}
			}
		}
		// Read before convertLsOpenJson because the built text needs it; a missing name gives an
		// empty string.
		mAppName = xiriresult.optString("_appname", "");
		MyLog.logD(TAG, "seatch appname " + mAppName);

		// The argument is only logged; the text is built from the maps filled above.
		convertLsOpenJson(xiriResult);
	}

	/**
	 * 将XIRI的json 按照引擎的格式封装下
	 * 
	 * @param json
	 */
	private void convertLsOpenJson(String json) {
		MyLog.logD("MHPP", "FuzzyGlobalData:start convertLsOpenJson json:"
				+ json);
		StringBuilder sb = new StringBuilder();
		sb.append("[{");
		sb.append("\"focus\":");
		if (!TextUtils.isEmpty(mAppName)) {
			sb.append("\"" + mAppName + "\"");
		} else {
			// Without an app name, "focus" becomes "appname_" followed by the current time in
			// milliseconds.
			sb.append("\"appname_" + System.currentTimeMillis() + "\"");
		}

		sb.append(",");
		sb.append("\"phrase\":[");

		// Tracks whether any phrase entry was written, since each one leaves a trailing comma that
		// must be removed.
		boolean haveWords = false;
		// 遍历指令词多层map
		if (mCommondMap.size() > 0) {
			for (int i = 0; i < mCommondMap.keySet().toArray().length; i++) {
				// 键值
				String key = (String) mCommondMap.keySet().toArray()[i];
				// 多层map的每层list
				List command = (List) mCommondMap.get(key);
				// 每个list的每一项判断是否含有$
				for (int j = 0; j < command.size(); j++) {
					// 指令词的key指代词命令词
					String commandtext = (String) command.get(j);

					// break leaves the loop over this key's list, so commands listed after a "$P"
					// entry under the same key are also left out of the phrases.
					if (commandtext.startsWith("$P")) {
						// 去除$(_CHAT_打开 nextfeature) 带$的指令词 默认支持的XIRI指令词
						break;
					} else {
						sb.append("[");
						sb.append("\"" + key + "\"");
						sb.append(",");
						// Every letter W and every underscore is removed, so "播放$W(_name)" becomes
						// "播放$(name)", which lines up with the list names written below.
						sb.append("\""
								+ commandtext.replace("W", "").replace("_", "")
								+ "\"");
						sb.append("]");
						sb.append(",");
						haveWords = true;
					}
				}

			}

			if (haveWords) {
				// 上面如果有内容，就把后面的,删除
				sb.delete(sb.length() - 1, sb.length());
			}
		}
		// The phrase array is closed even without commands, so the output always holds both
		// "phrase" and "list".
		sb.append("]");
		sb.append(",");

		sb.append("\"list\":[");
		// haveList is shared by both loops below, so one comma, after the last entry of either
		// loop, is removed at the end.
		boolean haveList = false;
		if (mFuzzyWordsMap.size() > 0) {
			for (int i = 0; i < mFuzzyWordsMap.keySet().toArray().length; i++) {
				// 多层map的每层key
				String commandkey = (String) mFuzzyWordsMap.keySet().toArray()[i];
				sb.append("[");
				// Underscores are dropped from the key to match the phrase text; each entry is
				// written as ["name",["w1","w2"]].
				sb.append("\"" + commandkey.replace("_", "") + "\"");
				sb.append(",");

				// 模糊词的key map的id列表
				List fuzzyList = (List) mFuzzyWordsMap.get(commandkey);
				sb.append("[");
				boolean haveItems = false;
				for (int k = 0; k < fuzzyList.size(); k++) {
					String itemstext = (String) fuzzyList.get(k);
					sb.append("\"" + itemstext + "\"");
					sb.append(",");
					haveItems = true;
				}

				if (haveItems) {
					// 上面如果有内容，就把后面的,删除
					sb.delete(sb.length() - 1, sb.length());
				}
				sb.append("]");
				sb.append("]");
				sb.append(",");
				haveList = true;
			}
		}
		// Object-valued entries are flattened: the words of all sub-keys go into one array and the
		// sub-keys themselves are not written; changeToFuzzyList records which sub-key each word
		// belongs to.
		if (mFuzzyWordsArrayMap.size() > 0) {
			for (int i = 0; i < mFuzzyWordsArrayMap.keySet().toArray().length; i++) {
				// 多层map的每层key
				String commandkey = (String) mFuzzyWordsArrayMap.keySet()
						.toArray()[i];
				MyLog.logI("xiri_yan", "mFuzzyWordsArrayMap key:" + commandkey);
				// 模糊词的key map的id列表
				List fuzzyList = (List) mFuzzyWordsArrayMap.get(commandkey);

				sb.append("[");
				sb.append("\"" + commandkey.replace("_", "") + "\"");
				sb.append(",");
				sb.append("[");
				boolean haveItems = false;

				for (int j = 0; j < fuzzyList.size(); j++) {
					// 存储模糊词的map
					HashMap mFuzzyMap = (HashMap) fuzzyList.get(j);

					for (int z = 0; z < mFuzzyMap.keySet().toArray().length; z++) {
						// 模糊词的key map的id
						String mCommandsItemKey = (String) mFuzzyMap.keySet()
								.toArray()[z];

						// 模糊词的id对应的list
						List itemsList = (List) mFuzzyMap.get(mCommandsItemKey);

						for (int k = 0; k < itemsList.size(); k++) {
							// 模糊词的值
							String itemstext = (String) itemsList.get(k);

							sb.append("\"" + itemstext + "\"");
							sb.append(",");
							haveItems = true;
						}
					}
				}
				if (haveItems) {
					// 上面如果有内容，就把后面的,删除
					sb.delete(sb.length() - 1, sb.length());
				}
				sb.append("]");
				sb.append("]");
				sb.append(",");
				haveList = true;
			}
		}
		if (haveList) {
			sb.delete(sb.length() - 1, sb.length());
		}
		// The finished text has the shape
		// [{"focus":...,"phrase":[[key,text],...],"list":[[name,[words]],...]}], with names and
		// words copied in as they are.
		sb.append("]");
		sb.append("}]");
		mLsOpenJson = sb.toString();
		MyLog.logD("MHPP", "FuzzyGlobalData:按照引擎转换后的格式:" + mLsOpenJson);
	}

	/**
	 * Does the same placeholder expansion as in FuzzyGlobalDataSim, without the chat case, then
	 * builds the word-to-sub-key map for object-valued fuzzy words. Calling it again appends the
	 * same expansions to fuzzyMap a second time.
	 */
	public void changeToFuzzyList() {

		// 遍历指令词多层map
		for (int i = 0; i < mCommondMap.keySet().size(); i++) {
			String key = (String) mCommondMap.keySet().toArray()[i];
			// 多层map的每层list
			List command = (List) mCommondMap.get(key);
			// 每个list的每一项判断是否含有$
			for (int j = 0; j < command.size(); j++) {
				String commandtext = (String) command.get(j);
				int start = commandtext.indexOf("$");
				int end = commandtext.indexOf(")");

				if (start >= 0 && end > start) {
					id_keyHashMap.put(commandtext, key);
					// Skips "$W(" to get the placeholder name, e.g. "_name" from "播放$W(_name)"; a
					// "$P(" command is cut the same way here.
					commandtext = commandtext.substring(start + 3, end);
				} else {
					id_keyHashMap.put("" + j, key);
				}
				if (mFuzzyWordsMap.containsKey(commandtext)) {
					List fuzzyList = (List) mFuzzyWordsMap.get(commandtext);
					List finallist = new ArrayList();
					for (int k = 0; k < fuzzyList.size(); k++) {
						finallist.add(((String) command.get(j)).replace("$W("
								+ commandtext + ")", (String) fuzzyList.get(k)));
					}
					// Earlier expansions for the key are appended; wordKeyMap keeps only the last
					// placeholder name per key, which getLsKeyMap returns as value_key.
					if (fuzzyMap.containsKey(key)) {
						finallist.addAll((List) fuzzyMap.get(key));
					}
					fuzzyRawMap.put(key, fuzzyList);
					fuzzyMap.put(key, finallist);
					wordKeyMap.put(key, commandtext);
				}
			}
		}

		if (mFuzzyWordsArrayMap.size() > 0) {
			for (int i = 0; i < mFuzzyWordsArrayMap.keySet().toArray().length; i++) {
				String keyOfValueMap = (String) mFuzzyWordsArrayMap.keySet()
						.toArray()[i];
				List fuzzyListMap = (List) mFuzzyWordsArrayMap
						.get(keyOfValueMap);
				for (int j = 0; j < fuzzyListMap.size(); j++) {
					HashMap itemMap = (HashMap) fuzzyListMap.get(j);
					for (int z = 0; z < itemMap.keySet().toArray().length; z++) {
						String keyOfCommands = (String) itemMap.keySet()
								.toArray()[z];
						List valuesList = (List) itemMap.get(keyOfCommands);
						for (int itemList = 0; itemList < valuesList.size(); itemList++) {
							// Each word maps to its sub-key: for {"_ch":{"1":["CCTV1","央视一套"]}}
							// both words map to "1", and a word listed under two sub-keys keeps
							// the one visited last.
							String idKey = (String) valuesList.get(itemList);
							mFuzzyWordsArrayMapKeyToSlot.put(idKey,
									keyOfCommands);
						}
					}
				}
			}
		}
	}

	public String getAppname() {

		return mAppName;
	}

	public HashMap getIdKeyHashMap() {

		return id_keyHashMap;
	}

	/**
	 * 返回的内容key value_key value
	 * 
	 * @param rawText
	 */
	public HashMap getKeyFromRawText(String rawText) {

		// Finds the object-valued fuzzy word equal to rawText, then returns the first command key
		// whose text contains that word's fuzzy key, along with that fuzzy key and the sub-key;
		// returns null, not an empty map, when nothing matches.
		HashMap mReturn = new HashMap();

		if (mFuzzyWordsArrayMap.size() > 0) {
			for (int i = 0; i < mFuzzyWordsArrayMap.keySet().toArray().length; i++) {
				String keyOfValueMap = (String) mFuzzyWordsArrayMap.keySet()
						.toArray()[i];
				MyLog.logD(TAG, "valuekey " + keyOfValueMap);
				List fuzzyListMap = (List) mFuzzyWordsArrayMap
						.get(keyOfValueMap);

				for (int j = 0; j < fuzzyListMap.size(); j++) {
					HashMap itemMap = (HashMap) fuzzyListMap.get(j);
					// Takes only the first key, as the constructor puts exactly one sub-key in
					// each of these maps.
					String idKey = (String) itemMap.keySet().toArray()[0];
					MyLog.logD(TAG, " id : " + idKey);
					List valuesList = (List) itemMap.get(idKey);

					for (int z = 0; z < valuesList.size(); z++) {
						MyLog.logD(TAG, "value : " + (String) valuesList.get(z));
						if (rawText.equals(valuesList.get(z))) {

							for (int mCommands = 0; mCommands < mCommondMap
									.keySet().toArray().length; mCommands++) {
								String keyOfCommands = (String) mCommondMap
										.keySet().toArray()[mCommands];
								List commandsList = (List) mCommondMap
										.get(keyOfCommands);

								for (String string : (List<String>) commandsList) {

									// A plain substring test: for fuzzy key "_ch" the command
									// "换到$W(_ch)" matches, and so does any text containing "_ch",
									// such as "$W(_channel)"; the first hit in map order wins.
									if (string.contains(keyOfValueMap)) {
										mReturn.put("key", keyOfCommands);
										mReturn.put("value_key", keyOfValueMap);
										mReturn.put("value", idKey);
										return mReturn;
									}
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
	 * 得到key 返回到runtim 用
	 * 
	 * @param lsWord
	 *            LSOPEN 返回的词
	 */
	public HashMap getLsKeyMap(String lsWord) {

		HashMap mParam = new HashMap();

		// The word is parsed by Utility.getKeyFromLsOpenResult; a null result or an empty key
		// makes this method return null.
		LsOpenResult lsOpenResult = Utility.getKeyFromLsOpenResult(lsWord);
		if (lsOpenResult != null && !TextUtils.isEmpty(lsOpenResult.key)) {
			mParam.put("key", lsOpenResult.key);
			MyLog.logD("ENGINE_DEBUG", "the wordkeymap is "
					+ wordKeyMap.toString());
			// Comes from wordKeyMap, so it is null unless changeToFuzzyList has run and this key
			// had a placeholder with fuzzy words.
			mParam.put("value_key", wordKeyMap.get(lsOpenResult.key));
			// A value that is an object-valued fuzzy word is swapped for its sub-key; any other
			// value passes through unchanged.
			if (mFuzzyWordsArrayMapKeyToSlot
					.containsKey(lsOpenResult.value)) {
				lsOpenResult.value = (String) mFuzzyWordsArrayMapKeyToSlot
						.get(lsOpenResult.value);
			}
			mParam.put("value", lsOpenResult.value);
			MyLog.logD("MHPP", "FuzzyGlobalData:匹配成功返回的结果:key:"
					+ lsOpenResult.key + ",value_key:" + lsOpenResult.value_key
					+ ",value:" + lsOpenResult.value);
		} else {
			mParam = null;
		}

		return mParam;
	}

	/**
	 * 传给引擎的json
	 */
	public String getLsOpenJson(String sc) {

		// The argument is ignored; the text built in the constructor is returned on every call.
		return mLsOpenJson;
	}

	/**
	 * 在场景中匹配相似度词
	 * 
	 * @param key
	 *            XIRI识别结果
	 */
	public String getLsopenResult(String key) {

		// Hands the recognized text and the prebuilt text to Utility.getSimilarWordLsOpen and
		// returns its answer unchanged.
		return Utility.getSimilarWordLsOpen(key, mLsOpenJson);

	}

}
