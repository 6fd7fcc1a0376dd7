/*
 * Parses one app's scene JSON into command lists and fuzzy word lists, reports which scene
 * sections it declares, and builds a JSON string in the format the matching engine expects. The
 * constructor reads "_commands" and "_fuzzy_words", the required "_appname" and "_appid", and the
 * optional "_video", "_tv_live", "_tv_back", "_appstore", "_voicekey" and "_pre_scene"; it calls
 * the listener for each section it finds and then calls convertLsOpenJson. changeToFuzzyList is a
 * separate step that fills the definition list and the lookup maps, and getLsKeyMap, getmPreScene
 * and isContainDefList depend on it having run. getLsKeyMap turns engine results from
 * getLsopenResult into key/value maps, while getKeyFromRawText matches raw text directly.
 */
package com.iflytek.xiri.app.scanner;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.xiri.Utility;
import com.iflytek.xiri.lsopen.LsOpenResult;
import com.iflytek.xiri.utility.MyLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuzzyGlobalData {
	/**
	 * Maps each command key to its list of pattern strings from "_commands", kept in array order.
	 */
	private HashMap mCommondMap = new HashMap();
	private String mLsOpenJson;
	
	/**
	 * Maps a fuzzy name to a plain word list, for "_fuzzy_words" entries given as arrays.
	 */
	private HashMap mFuzzyWordsMap = new HashMap();
	/**
	 * Maps a fuzzy name to a list of single-entry maps (id to words), for "_fuzzy_words" entries
	 * given as objects; each map holds exactly one id.
	 */
	private HashMap mFuzzyWordsArrayMap = new HashMap();
	
	/**
	 * Maps a command key to the slot name found in its pattern; filled by changeToFuzzyList and
	 * read by getLsKeyMap for "value_key".
	 */
	private HashMap wordKeyMap = new HashMap();
	/**
	 * Maps a command key to its patterns expanded with every word of the matching fuzzy list.
	 */
	private HashMap fuzzyMap = new HashMap();
	private HashMap fuzzyRawMap = new HashMap();
	
	/**
	 * Maps a word to the id it was listed under, so a word in an engine result can be reported as
	 * its id; if a word appears under two ids, the last one stored is kept.
	 */
	private HashMap mFuzzyWordsArrayMapKeyToSlot = new HashMap();
	
	private ArrayList fields = new ArrayList();

	public boolean mHaveVideo = false;
	public boolean mHaveTV = false;
	public boolean mHaveAppStore = false;
	public boolean mHaveTvBack = false;
	public boolean mHaveVoiceKey = false;
	
	private String mMode = "";
	private String mPreScene = "";
	
	private String mAppName;
	private String mAppId;
	private final static String TAG="FuzzyGlobalData";
	
	/**
	 * Holds patterns that contain a "$...)" slot, kept whole (for example "$P(_MUSIC)");
	 * getmPreScene checks membership in this list.
	 */
	private List mDefList = new ArrayList();
	/**
	 * Maps a pattern to the command key it came from; for patterns without a slot, the key is the
	 * pattern's index as a string.
	 */
	private HashMap id_keyHashMap = new HashMap();

	public interface FuzzyGlobalDataListener {
		public void onVideoSearched(String videoJson, String mAppName, String mAppId);
		public void onTvSearched(String mAppName, String mAppId);
		public void onAppStoreSearched(String mAppName, String mAppId);
		public void onTvBackSearched(String mAppName, String mAppId);
		public void onVoiceKeySearched();
	}

	/**
	 * Throws JSONException if "_appname" or "_appid" is missing or if a "_commands" entry is not
	 * an array; the listener may be null.
	 */
	public FuzzyGlobalData(String commond, FuzzyGlobalDataListener listener) throws JSONException {
		JSONObject rootJsonObject = new JSONObject(commond);
        if (rootJsonObject.has("_commands")) {
            JSONObject json = rootJsonObject.getJSONObject("_commands");
            Iterator<String> keyIter = json.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                JSONArray values = json.getJSONArray(key);
                List valuesList = new ArrayList();
                for(int i=0;i<values.length();i++){
                	valuesList.add(values.getString(i));	
                }
                mCommondMap.put(key, valuesList);
            }
        }

        if (rootJsonObject.has("_fuzzy_words")) {
            JSONObject json = rootJsonObject.getJSONObject("_fuzzy_words");
            Iterator<String> keyIter = json.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                
		        JSONArray arr = json.optJSONArray(key);
		        JSONObject obj = json.optJSONObject(key);
            	// Each fuzzy entry is either an array, stored as a flat list, or an object of ids
            	// to arrays; a value of any other type is skipped.
            	if(arr != null && obj == null){
            		List valuesList = new ArrayList();
            		for(int i=0;i<arr.length();i++){
            			valuesList.add(arr.getString(i));
            		}
            		mFuzzyWordsMap.put(key, valuesList);
            		MyLog.logD(TAG, "fuzzywordhashmaplist " + key + " "+valuesList.toString());
            	}else if(arr == null && obj != null){
            		Iterator<String> objkeyIter = obj.keys();
            		List valuesList = new ArrayList();
            		while (objkeyIter.hasNext()) {
            			HashMap objkeyMap = new HashMap();
            			String id = objkeyIter.next();
            			JSONArray objArr = obj.getJSONArray(id);
            			ArrayList objArrList = new ArrayList();
            			for(int i=0;i<objArr.length();i++){
            				objArrList.add(objArr.getString(i));
            			}
            			objkeyMap.put(id, objArrList);
            			valuesList.add(objkeyMap);
            			// The list is put again for every id, so the key is registered as soon as
            			// one id is read; an empty object leaves the key absent.
            			mFuzzyWordsArrayMap.put(key, valuesList);
            			MyLog.logD(TAG, "fuzzyWordhashmapmpa " + key + " "+objkeyMap.toString());
            		}

            	}
            }
        }
        mAppName = rootJsonObject.getString("_appname");
        MyLog.logD(TAG, "seatch appname " + mAppName);
        mAppId = rootJsonObject.getString("_appid");
        MyLog.logD(TAG, "seatch appid " + mAppId);
        JSONObject video;
        if(rootJsonObject.has("_video")){
        	video = rootJsonObject.getJSONObject("_video");
        	// optString yields "" when "_video" has no mode.
        	mMode = video.optString("mode");
        	MyLog.logD(TAG, "the mode is " + mMode);
        	if(video.has("fields")){
        		JSONArray fieldsArray = video.getJSONArray("fields");
        		fields.clear();
        		for(int i=0;i<fieldsArray.length();i++){
        			fields.add(fieldsArray.getString(i));
        		}
        	}
        	mHaveVideo = true;
        	if(listener != null){
        		listener.onVideoSearched(video.toString(), mAppName, mAppId);
                MyLog.logD(TAG, "search video");
        	}
        }
        if(rootJsonObject.has("_tv_live")){
            mHaveTV = true;
            if(listener != null){
            	listener.onTvSearched(mAppName, mAppId);
                MyLog.logD(TAG, "search tv");
            }	
        }
        if(rootJsonObject.has("_tv_back")){
        	mHaveTvBack = true;
            if(listener != null){
            	listener.onTvBackSearched(mAppName, mAppId);
                MyLog.logD(TAG, "search tv back");
            }	
        }
        if(rootJsonObject.has("_appstore")){
            mHaveAppStore = true;
            if(listener != null){
            	listener.onAppStoreSearched(mAppName, mAppId);
                MyLog.logD(TAG, "search appstore");
            }	
        }
        if(rootJsonObject.has("_voicekey")){
            mHaveVoiceKey = true;
            if(listener != null){
            	listener.onVoiceKeySearched();
                MyLog.logD(TAG, "search voicekey");
            }	
        }        
		if(rootJsonObject.has("_pre_scene"))
		{
			mPreScene = rootJsonObject.getString("_pre_scene");
		}
		
		     // This runs last because it reads mAppName and the two parsed fuzzy maps.
		     convertLsOpenJson(commond);
	}
	
	//将原始的def和commands的json转换为引擎需要的Ls_Open的格式
	private void convertLsOpenJson(String originalJson)
	{
		 MyLog.logD("MHPP", "FuzzyGlobalData:start convertLsOpenJson json:" + originalJson);
		 
		 // The output shape is
		 // [{"focus":"<app>","phrase":[["<key>","<pattern>"],...],"list":[["<name>",["<word>",...]],...]}],
		 // and the order of entries follows HashMap iteration, which is unspecified.
		 StringBuilder lsOpenJsonSb = new StringBuilder();
		 
		 lsOpenJsonSb.append("[{");
		 
		 lsOpenJsonSb.append("\"focus\":");		 
		 if(!TextUtils.isEmpty(mAppName))
		 {
			 lsOpenJsonSb.append("\""+mAppName+"\"");
		 }else
		 {
			 // Without an app name, the focus gets the value "appname_" followed by the current
			 // time in milliseconds.
			 lsOpenJsonSb.append("\""+"appname"+"_"+ (System.currentTimeMillis()) + "\"");
		 }
		 lsOpenJsonSb.append(",");
		 
		 lsOpenJsonSb.append("\"phrase\":");
		 lsOpenJsonSb.append("[");
		 boolean globalWritten = false;
		 if(mCommondMap.size()>0)
		 {
			 for(int i=0;i<mCommondMap.keySet().toArray().length;i++)
			 {
				 String mapkey = (String)(mCommondMap.keySet().toArray()[i]);				
				 List<String> mapvaluelist = (List)(mCommondMap.get(mapkey));
				 
				 for(int j=0; j<mapvaluelist.size();j++)
				 {
					 String mapvalue = mapvaluelist.get(j);
					 // The break ends this key's list at its first "$P" pattern, so any later
					 // patterns of the same key are also left out of "phrase".
					 if(mapvalue.startsWith("$P"))
					 {
						 break;
					 }
					 
					 lsOpenJsonSb.append("[");
					 lsOpenJsonSb.append("\""+mapkey+"\"");
					 lsOpenJsonSb.append(",");
					 // Every 'W' and every '_' is removed, so "$W(_SONG)" becomes "$(_SONG)" and
					 // then "$(SONG)".
					 lsOpenJsonSb.append("\""+mapvalue.replace("W", "").replace("_", "")+"\"");
					 lsOpenJsonSb.append("]");
					 
					 lsOpenJsonSb.append(",");
					 
					 // This flag is true when something was written; it gates
					 // removal of the trailing comma. The same pattern holds for the other
					 // *Written flags.
					 globalWritten = true;
				 }
			 }
			 if(globalWritten)
			 {
				lsOpenJsonSb.delete(lsOpenJsonSb.length()-1, lsOpenJsonSb.length());
			 }
		 }
		 // The "phrase" array is closed even without commands, so "list" follows a well-formed
		 // "phrase":[].
		 lsOpenJsonSb.append("]");	
		 
		 lsOpenJsonSb.append(",");
		 
		 lsOpenJsonSb.append("\"list\":");
		 lsOpenJsonSb.append("[");
		 boolean sceneWritten = false;
		 if(mFuzzyWordsMap.size()>0)
		 {
			 for(int i=0;i<mFuzzyWordsMap.keySet().toArray().length;i++)
			 {
				 String mapkey = (String)(mFuzzyWordsMap.keySet().toArray()[i]);
				 
				 lsOpenJsonSb.append("[");
				 // The list name drops its underscores, so "_SONG" becomes "SONG", matching the
				 // "$(SONG)" form written into phrases.
				 lsOpenJsonSb.append("\""+mapkey.replace("_","")+"\"");
				 lsOpenJsonSb.append(",");
				 List<String> mapvaluelist = (List)(mFuzzyWordsMap.get(mapkey));
				 
				 lsOpenJsonSb.append("[");
				 boolean simpleWritten = false;
				 for(int j=0; j<mapvaluelist.size();j++)
				 {
					 String mapvalue = mapvaluelist.get(j);
					 lsOpenJsonSb.append("\""+mapvalue+ "\"");
					 lsOpenJsonSb.append(",");
					 
					 simpleWritten=true;
				 }
				 if(simpleWritten)
				 {
					 lsOpenJsonSb.delete(lsOpenJsonSb.length()-1, lsOpenJsonSb.length());
				 }
				 
				 lsOpenJsonSb.append("]");
				 lsOpenJsonSb.append("]");	
				 
				 lsOpenJsonSb.append(",");			 
			 }	
			 
			 sceneWritten = true;
		 }
		 if(mFuzzyWordsArrayMap.size()>0)
		 {
			 for(int i=0;i<mFuzzyWordsArrayMap.keySet().toArray().length;i++)
			 {
				 String mapkey = (String)(mFuzzyWordsArrayMap.keySet().toArray()[i]);
				 MyLog.logI("xiri_yan", "mFuzzyWordsArrayMap key:" + mapkey);
				 
				 List<HashMap<String,List<String>>> mapvaluelist = (List<HashMap<String,List<String>>>)(mFuzzyWordsArrayMap.get(mapkey));
                 
				 lsOpenJsonSb.append("[");
				 lsOpenJsonSb.append("\""+mapkey.replace("_", "")+"\"");
				 lsOpenJsonSb.append(",");
				 
				 // For object-form entries, the words of all ids are flattened into one list and
				 // the ids are not written; getLsKeyMap later maps words back to their ids.
				 lsOpenJsonSb.append("[");
				 boolean simpleWritten = false;
				 for(int j=0; j<mapvaluelist.size();j++)
				 {
					HashMap<String,List<String>> hm = mapvaluelist.get(j);
					 
					 for(int k=0;k<hm.keySet().toArray().length;k++)
					 {
						String key = (String)(hm.keySet().toArray()[k]);
						List<String> valuelist = (List)(hm.get(key));
						
						for(int m=0; m<valuelist.size();m++)
						{
							String value = valuelist.get(m);
							
						 	lsOpenJsonSb.append("\""+value+ "\"");
						 	lsOpenJsonSb.append(",");
						 	
						 	simpleWritten=true;
						}
					 }
				 }
				 
				 if(simpleWritten)
				 {
					 lsOpenJsonSb.delete(lsOpenJsonSb.length()-1, lsOpenJsonSb.length());
				 }
				 
				 lsOpenJsonSb.append("]");
				 lsOpenJsonSb.append("]");	
				 
				 lsOpenJsonSb.append(",");		
				 sceneWritten = true;
			 }					 

		 }
		 // Removes the comma after the last list entry, whichever of the two maps wrote it.
		 if(sceneWritten)
		 {
			 lsOpenJsonSb.delete(lsOpenJsonSb.length()-1, lsOpenJsonSb.length());
		 }		 
		 lsOpenJsonSb.append("]");	
		 
		 lsOpenJsonSb.append("}]");
		 
		 mLsOpenJson = lsOpenJsonSb.toString(); 
		 MyLog.logD("MHPP", "FuzzyGlobalData:按照引擎转换后的格式:" + mLsOpenJson); 
	}
	
	/**
	 * Call this once after construction, because repeated calls append duplicates to mDefList and
	 * to the expanded lists in fuzzyMap.
	 */
	public void changeToFuzzyList() {
		for(int i=0;i<mCommondMap.keySet().size();i++){
			String key = (String) mCommondMap.keySet().toArray()[i];
			List values = (List) mCommondMap.get(key);
			
			for(int j=0; j<values.size(); j++) {
				String commond = (String) values.get(j);

				int startIndex = commond.indexOf("$");
				int endIndex = commond.indexOf(")");
				// Chat patterns are kept whole, and their full text is used unchanged for the
				// fuzzy lookup below.
				if(commond.startsWith("$P(_CHAT_")){
					mDefList.add(commond);
					id_keyHashMap.put(commond, key);
				}else if(startIndex >= 0 && endIndex > startIndex) {
					mDefList.add(commond);
					id_keyHashMap.put(commond, key);
					// The slot name is taken as starting three characters after "$": in
					// "$W(_SONG)", "$" is at 0 and ")" at 8, so substring(3, 8) gives "_SONG".
					commond = commond.substring(startIndex + 3, endIndex);
				} else {
					// Slotless patterns are keyed by their index, so plain patterns at the same
					// index under different command keys share one entry and the last key
					// processed wins.
					id_keyHashMap.put(j + "", key);
				}
				
				
				if(mFuzzyWordsMap.containsKey(commond)) {				
					List commondList = (List) mFuzzyWordsMap.get(commond);

					List fuzzyList = new ArrayList();
					for(int k=0; k<commondList.size(); k++) {
						// For example, "play $W(_SONG)" with the words ["a","b"] yields "play a"
						// and "play b".
						fuzzyList.add(((String) values.get(j)).replace("$W(" + commond + ")", (String) commondList.get(k)));
					}
					// Expansions from earlier patterns of the same key are appended after the new
					// ones, while fuzzyRawMap and wordKeyMap keep only the latest slot.
					if(fuzzyMap.containsKey(key)){
						fuzzyList.addAll((Collection) fuzzyMap.get(key));
					}
					fuzzyRawMap.put(key, commondList);
					fuzzyMap.put(key, fuzzyList);
					wordKeyMap.put(key, commond);
				}
			}
		}
		if(mFuzzyWordsArrayMap.size()>0)
		 {
			 for(int i=0;i<mFuzzyWordsArrayMap.keySet().toArray().length;i++)
			 {
				 String key = (String)(mFuzzyWordsArrayMap.keySet().toArray()[i]);
				 
				 List<HashMap<String,List<String>>> valuelist = (List<HashMap<String,List<String>>>)(mFuzzyWordsArrayMap.get(key));
				 
				 for(int j=0; j<valuelist.size();j++)
				 {
					HashMap<String,List<String>> hm = valuelist.get(j);
					 
					 for(int k=0;k<hm.keySet().toArray().length;k++)
					 {
						 String id = (String)(hm.keySet().toArray()[k]);
						 List<String> values = hm.get(id);
						 
						 for( int m=0;m<values.size();m++)
						 {
							 String value = values.get(m);
							 
							 mFuzzyWordsArrayMapKeyToSlot.put(value, id);
						 }
					 }
				 }
			 }
		 }
	}
	
	public String getAppname(){
		return mAppName;
	}
	
	public String getAppid(){
		return mAppId;
	}
	
	/**
	 * An explicit "_pre_scene" takes precedence; otherwise the first match in the order video,
	 * music, app, weather, stock is cached, and if none matches, "" is returned and the check is
	 * repeated on the next call.
	 */
	public String getmPreScene(Context context) {
		if (mPreScene.isEmpty()) {
			if (mHaveVideo) {
				mPreScene = "_VIDEO";
			} else if(isContainDefList("$P(_MUSIC)"))
			{
				mPreScene = "_MUSIC";
			}else if(isContainDefList("$P(_APP)")){
				mPreScene = "_APP";
			}else if(isContainDefList("$P(_WEATHER)")){
				mPreScene = "_WEATHER";
			}else if(isContainDefList("$P(_STOCK)")){
				mPreScene = "_STOCK";
			}
		}
		return mPreScene;
	}
	/**
	 * Returns null when the engine result has no key. Otherwise "key" is the command key,
	 * "value_key" is its slot name from changeToFuzzyList (null when that key had no fuzzy slot),
	 * and "value" is the matched word, replaced by its id when it came from an object-form fuzzy
	 * list.
	 */
	public HashMap getLsKeyMap( String mixedResult)
	{
		HashMap map=new HashMap(); 
		
		LsOpenResult result = Utility.getKeyFromLsOpenResult(mixedResult);
		if(result==null || TextUtils.isEmpty(result.key)) {
			return null;
		} else {
			map.put("key",result.key);
			MyLog.logD("ENGINE_DEBUG", "the wordkeymap is " + wordKeyMap.toString());
			String keyWord = (String) wordKeyMap.get(result.key);
			map.put("value_key",keyWord);

			if(mFuzzyWordsArrayMapKeyToSlot.containsKey(result.value))
			{
				result.value = (String) mFuzzyWordsArrayMapKeyToSlot.get(result.value);
			}
			map.put("value",result.value);
			
			MyLog.logD("MHPP", "FuzzyGlobalData:匹配成功返回的结果:key:"+ result.key+",value_key:"+result.value_key+",value:"+result.value);
		}
		
		return map;
	}
	/**
	 * Compares the whole text, exactly, against each object-form fuzzy word. For a matching word
	 * it returns the first command whose pattern contains that fuzzy name, with "value" set to the
	 * word's id; if no command contains the name, the search goes on, and null is returned when
	 * nothing matches.
	 */
	public HashMap getKeyFromRawText(String text){
		HashMap map=new HashMap();
		if(mFuzzyWordsArrayMap.size()>0)
		{
		 for(int i=0;i<mFuzzyWordsArrayMap.keySet().toArray().length;i++)
		 {
			 String key = (String)(mFuzzyWordsArrayMap.keySet().toArray()[i]);
			 MyLog.logD(TAG, "valuekey " + key);

			 List<HashMap<String,List<String>>> valuelist = (List<HashMap<String,List<String>>>)(mFuzzyWordsArrayMap.get(key));
			 
			 for(int j=0; j<valuelist.size();j++)
			 {
				HashMap<String,List<String>> hm = valuelist.get(j);
				// Each map in these lists was built with exactly one id, so the entry at index 0
				// is that id.
				String value_key = (String)(hm.keySet().toArray()[0]);
				 MyLog.logD(TAG, " id : " + value_key);
				 List<String> values = hm.get(value_key);
				 for( int m=0;m<values.size();m++)
				 {
					 String value = values.get(m);
					 MyLog.logD(TAG, "value : " + value);

					 if(text.equals(value))
					 {
						 for(int n=0;n<mCommondMap.keySet().toArray().length;n++)
						 {
							 String mapkey = (String)(mCommondMap.keySet().toArray()[n]);
							 List<String> mapvalues = (List<String>)(mCommondMap.get(mapkey));
							 for (String mapvalue : mapvalues) {
							 	// The check uses contains rather than equals, so the fuzzy name
							 	// "_SONG" matches a pattern such as "play $W(_SONG)".
							 	if(mapvalue.contains(key))
							 	{
							 		map.put("key",mapkey);
									map.put("value_key",key);
									map.put("value",value_key);
							 		return map;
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
	 * Sends the text to the engine helper together with the JSON built in the constructor.
	 */
	public String getLsopenResult( String rawText)
	{
		 MyLog.logD(TAG, "getLsOpenResult  rawText is " + rawText + " mLsOpenJson is" + mLsOpenJson);
		 return Utility.getSimilarWordLsOpen(rawText, mLsOpenJson);
	}	
	
	public String getLsOpenJson(String rawText){
		return mLsOpenJson;
	}
	
	public String getmMode() {
		return mMode;
	}
	
	public ArrayList getFields(){
		return fields;
	}
	
	public List getmDefList(){
		return mDefList;
	}
	public HashMap getIdKeyHashMap(){
		return id_keyHashMap;
	}
	public boolean isContainDefList(String value) {
		return mDefList.contains(value);
	}	
}
