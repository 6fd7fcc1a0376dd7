/*
 * Parses a JSON result string into maps of command strings and fuzzy words, then calls listener
 * methods for each service section it finds. The constructor does all parsing and fires the
 * callbacks before it returns, so the listener already sees the parsed app name and id.
 * changeToFuzzyList runs afterwards and is what fills the definition list and the id-to-key map
 * that getmDefList, getIdKeyHashMap and isContainDefList read. Until it runs, those stay empty.
 */
package com.iflytek.xiri.app.scanner;

import com.iflytek.xiri.utility.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XIRI反馈的json解析工具类
 * 
 */
public class FuzzyGlobalDataSim {

	private static final String TAG = "FuzzyGlobalData";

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
	 * Each flag is set when its section is present in the result, whether or not a listener was
	 * given.
	 */
	public boolean mHaveVideo = false;
	public boolean mHaveTV = false;
	public boolean mHaveAppStore = false;
	public boolean mHaveTvBack = false;
	public boolean mHaveVoiceKey = false;

	/**
	 * 统计词
	 */

	private ArrayList fields = new ArrayList();

	/**
	 * Holds the "mode" string of "_video", or stays empty when there is no such section; optString
	 * yields an empty string when the key is missing.
	 */
	private String mMode = "";
	/**
	 * Command strings that contain a "$...)" placeholder or start with "$P(_CHAT_", filled only by
	 * changeToFuzzyList.
	 */
	private List mDefList = new ArrayList();

	/**
	 * Maps a placeholder command string, or the index of a plain command within its list as text,
	 * to its command key; plain commands at the same index under different keys overwrite one
	 * another.
	 */
	private HashMap id_keyHashMap = new HashMap();

	/**
	 * Throws JSONException if the text is not a JSON object, if "_appname" or "_appid" is missing,
	 * or if a section read with a get method has the wrong type.
	 */
	public FuzzyGlobalDataSim(String xiriResult,
			FuzzyGlobalDataListener listener) throws JSONException {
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
				// optJSONArray and optJSONObject return null for the other type, so at most one
				// branch runs; a value that is neither an array nor an object is skipped.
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

						// The same list is stored again on each pass, so the map ends up with the
						// whole list; an object with no keys stores nothing.
						mFuzzyWordsArrayMap.put(key, fuzzyarraylist);
						MyLog.logD(TAG, "fuzzyWordhashmapmpa " + key + " "
								+ mFuzzy.toString());
					}
				}
			}
		}

		// getString throws when the key is absent, so every result must carry both the app name
		// and the app id.
		mAppName = xiriresult.getString("_appname");
		MyLog.logD(TAG, "seatch appname " + mAppName);

		mAppId = xiriresult.getString("_appid");
		MyLog.logD(TAG, "seatch appid " + mAppId);

		// Callbacks run inside the constructor in the order video, live TV, TV back, app store,
		// voice key, each only when its section exists.
		if (xiriresult.has("_video")) {
			JSONObject mVideos = xiriresult.getJSONObject("_video");
			String mode = mVideos.optString("mode");
			mMode = mode;
			MyLog.logD(TAG, "the mode is " + mode);
			if (mVideos.has("fields")) {
				JSONArray arrayfield = mVideos.getJSONArray("fields");

				fields.clear();
				for (int i = 0; i < arrayfield.length(); i++) {
					fields.add(arrayfield.getString(i));
				}
			}

			mHaveVideo = true;
			if (listener != null) {
				listener.onVideoSearched(mVideos.toString(), mAppName, mAppId);
				MyLog.logD(TAG, "search video");
			}
		}

		if (xiriresult.has("_tv_live")) {
			mHaveTV = true;
			if (listener != null) {
				listener.onTvSearched(mAppName, mAppId);
				MyLog.logD(TAG, "search tv");
			}
		}

		if (xiriresult.has("_tv_back")) {
			mHaveTvBack = true;
			if (listener != null) {
				listener.onTvBackSearched(mAppName, mAppId);
				MyLog.logD(TAG, "search tv back");
			}
		}

		if (xiriresult.has("_appstore")) {
			mHaveAppStore = true;
			if (listener != null) {
				listener.onAppStoreSearched(mAppName, mAppId);
				MyLog.logD(TAG, "search appstore");
			}
		}
		if (xiriresult.has("_voicekey")) {
			mHaveVoiceKey = true;
			if (listener != null) {
				listener.onVoiceKeySearched();
				MyLog.logD(TAG, "search voicekey");
			}
		}
	}

	private String mAppId;
	private String mAppName;

	public void changeToFuzzyList() {

		// 遍历指令词多层map
		for (int i = 0; i < mCommondMap.keySet().size(); i++) {
			// The key set is turned into an array on each pass; the map is not changed in this
			// loop, so the order stays the same.
			String key = (String) mCommondMap.keySet().toArray()[i];
			// 多层map的每层list
			List command = (List) mCommondMap.get(key);
			// 每个list的每一项判断是否含有$
			for (int j = 0; j < command.size(); j++) {
				String commandtext = (String) command.get(j);
				int start = commandtext.indexOf("$");
				int end = commandtext.indexOf(")");

				// Chat commands keep their full text, so the fuzzy lookup below matches only if
				// the whole string is a fuzzy-word key.
				if (commandtext.startsWith("$P(_CHAT_")) {
					mDefList.add(commandtext);
					id_keyHashMap.put(commandtext, key);
				} else if (start >= 0 && end > start) {
					mDefList.add(commandtext);
					id_keyHashMap.put(commandtext, key);
					// Skips the three characters "$W(" to get the placeholder name: for
					// "播放$W(_name)" start is 2 and end is 10, giving "_name".
					commandtext = commandtext.substring(start + 3, end);
				} else {
					id_keyHashMap.put("" + j, key);
				}
				if (mFuzzyWordsMap.containsKey(commandtext)) {
					List fuzzyList = (List) mFuzzyWordsMap.get(commandtext);
					// 最终每个命令的词
					List finallist = new ArrayList();
					// Each fuzzy word replaces the "$W(name)" token in the original command;
					// "播放$W(_name)" with words ["A","B"] gives "播放A" and "播放B".
					for (int k = 0; k < fuzzyList.size(); k++) {
						finallist.add(((String) command.get(j)).replace("$W("
								+ commandtext + ")", (String) fuzzyList.get(k)));
					}
					// Expansions from earlier commands of the same key are appended after the new
					// ones, while fuzzyRawMap and wordKeyMap keep only the last placeholder seen
					// for the key.
					if (fuzzyMap.containsKey(key)) {
						finallist.addAll((List) fuzzyMap.get(key));
					}
					fuzzyRawMap.put(key, fuzzyList);

					fuzzyMap.put(key, finallist);
					wordKeyMap.put(key, commandtext);
				}
			}
		}

	}

	public String getAppid() {

		return mAppId;
	}

	public String getAppname() {

		return mAppName;
	}

	/**
	 * Returns the list object itself, so changes by the caller show here.
	 */
	public ArrayList getFields() {
		return fields;
	}

	public HashMap getIdKeyHashMap() {

		return id_keyHashMap;
	}

	public List getmDefList() {

		return mDefList;
	}

	public String getmMode() {

		return mMode;
	}

	/**
	 * Exact string match; false for every text until changeToFuzzyList has run.
	 */
	public boolean isContainDefList(String text) {

		return mDefList.contains(text);

	}

	/**
	 * Implemented by the caller to learn which sections a parsed result holds; each method is
	 * called at most once, from the constructor.
	 */
	public interface FuzzyGlobalDataListener {
		void onVideoSearched(String json, String appName, String appId);

		void onTvSearched(String appName, String appId);

		void onTvBackSearched(String appName, String appId);

		void onAppStoreSearched(String appName, String appId);

		void onVoiceKeySearched();

	}
}
