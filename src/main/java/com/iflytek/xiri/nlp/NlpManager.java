/*
 * Routes a parsed semantic-result XML document to the component that should act on it: an
 * on-screen scene, a third-party app, or one of the built-in focus handlers. initSceneData must
 * run first for each scene, because it stores the scene data, target package and token, and builds
 * the scene and global-word handlers that process tries before anything else. When neither handler
 * accepts, mspkSceneGlobleXml packs the cloud XML and every local open-command match into one JSON
 * array and asks Utility.getMspkResult to pick a winner. It then either fires an intent for a
 * local winner or lets getHandlerClassFromDoc dispatch the document by its focus values through
 * processClassMap. nlpProcess and cloud_scene_app route a single category straight to the scene's
 * broadcast or to an app's service.
 */
package com.iflytek.xiri.nlp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.xiri.Constants;
import com.iflytek.xiri.InnerXiri;
import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.Utility;
import com.iflytek.xiri.app.manager.MultiSelectManager;
import com.iflytek.xiri.app.manager.MultiSelectManager.IDOListener;
import com.iflytek.xiri.app.scanner.FuzzyAppLocalScanner;
import com.iflytek.xiri.app.scanner.FuzzyAppScanner;
import com.iflytek.xiri.app.scanner.FuzzyAppScanner.GloblePackageLsOpen;
import com.iflytek.xiri.app.scanner.FuzzyGlobalData;
import com.iflytek.xiri.app.scanner.FuzzyGlobalSceneData;
import com.iflytek.xiri.app.scanner.FuzzyLocalData;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.XiriUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One shared instance keeps the lookup tables built in the constructor, while the scene fields
 * change with every initSceneData call and are read by process and the intent builders.
 */
public class NlpManager {
	final static String TAG = NlpManager.class.getSimpleName();

	/* start app with intent after recognition */
	public static final String FUZZY_APP_SERVICE_ACTION = "com.iflytek.xiri2.app.NOTIFY";
	/* start scene with intent after recognition */
	public static final String FUZZY_SCENE_SERVICE_ACTION = "com.iflytek.xiri2.scenes.EXECUTE";

	/**
	 * Created on the first getInstance call; the context given then is kept for the life of the
	 * instance.
	 */
	private static NlpManager mNlpManager = null;
	/**
	 * Rebuilt by each process call as the scene handler followed by the global fuzzy word handler,
	 * possibly reordered by getOrderedList; countList holds the matching weights by position.
	 */
	private List allNlpHandlers = new ArrayList();
	Context mContext;

	/** 用来存储语义关键词对应的slot */
	private HashMap mKeyCodeSlotMap;

	/**
	 * 用来存储场景focus与云端结果focus的对应关系
	 */
	private HashMap mFocusSceneMap;
	/** 用来存储云端结果focus的中文含义 */
	private HashMap mFocusRawMap;
	/** 场景中有slot的list */
	private List sceneDefList;
	/**
	 * Same entries as sceneDefList without "$P(_PLAY)"; nlpProcess never hands these categories to
	 * third-party apps, so a play category the scene lacks can still go to an app.
	 */
	private List sceneDefListNew;
	/** 全局中有slot的list */
	private List globalDefList;
	/**
	 * Keyed by handler Class, with value 10 for every class named by a scene def slot; filled by
	 * getOrderedList and kept across calls.
	 */
	private HashMap hashMap;
	/**
	 * Maps a def slot name to the handler Class whose weight it raises in getOrderedList; several
	 * slots can share one class.
	 */
	private HashMap defHashMap;
	/**
	 * Weights parallel to allNlpHandlers: process adds 100 and 50, getOrderedList may raise them,
	 * and process clears the list before dispatching.
	 */
	private List countList;
	/**
	 * Maps the focus string from a cloud result to the handler instance that processes it;
	 * getHandlerClassFromDoc casts every value to NLPHandler.
	 */
	private HashMap processClassMap;
	private ActivityManager mActivityManager;

	/**
	 * Checked in insertion order by isGlobleXml, which stops at the first code it finds, so this
	 * order decides which slot is consulted when an XML holds several codes.
	 */
	private ArrayList<String> mKeyCodeList;
	/**
	 * Null until initSceneData parses a scene string, and set back to null when parsing fails;
	 * readers check for null, except the "scene" branch of mspkSceneGlobleXml, which only runs
	 * after a scene candidate was built from this object.
	 */
	private FuzzyLocalData mSceneData;

	/**
	 * Built by initSceneData; it stays null before the first call, and process skips null entries.
	 */
	private GlobalFuzzyWord mCloudWord;
	/**
	 * Built by initSceneData together with mCloudWord from the same scene data, package and token.
	 */
	private Scene mScene;
	/**
	 * Target package for scene broadcasts, set as the intent package in startIntent,
	 * cloud_scene_app and nlpProcess.
	 */
	private String mPackageNameFromScene;
	/**
	 * Sent as the "_objhash" extra on every scene broadcast.
	 */
	private String mTokenFromScene;
	/**
	 * Creates the instance lazily; the context argument matters only on the first call.
	 */
	public static NlpManager getInstance(Context context) {
		if (mNlpManager == null) {
			mNlpManager = new NlpManager(context);
		}

		return mNlpManager;
	}

	/**
	 * Builds every table once; the handlers in processClassMap are created here and reused for
	 * every document.
	 */
	private NlpManager(Context context) {
		allNlpHandlers = new ArrayList();
		mKeyCodeSlotMap = new HashMap();
		mFocusSceneMap = new HashMap();
		mFocusRawMap = new HashMap();
		sceneDefList = new ArrayList();
		sceneDefListNew = new ArrayList();
		globalDefList = new ArrayList();
		hashMap = new HashMap();
		defHashMap = new HashMap();
		countList = new ArrayList();
		processClassMap = new HashMap();
		
		
		mContext = context;
		mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		mKeyCodeList = new ArrayList<String>();
		// Both scanner singletons are initialised once, when this instance is first created.
		FuzzyAppScanner.getInstance(mContext).init();
		FuzzyAppLocalScanner.getInstance(mContext).init();
		// Slot-to-class table used only by getOrderedList; a slot with no class here, such as
		// "$P(_EPISODE)", adds no weight.
		defHashMap.put("$P(_MUSIC)", Music.class);
		defHashMap.put("$P(_KTV)", Music.class);
		defHashMap.put("$P(_PAGE)", Command.class);
		defHashMap.put("$P(_VIDEO)", Command.class);
		defHashMap.put("$P(_PLAY)", Command.class);
		defHashMap.put("$P(_FLIGHT)", Flight.class);
		defHashMap.put("$P(_TRAIN)", Train.class); // train对应火车票
		defHashMap.put("$P(_MAP)", Map.class);
		defHashMap.put("$P(_WEATHER)", Weather.class);
		defHashMap.put("$P(_STOCK)", Stock.class);
		defHashMap.put("$P(_MEMO)", Memo.class);
		defHashMap.put("$P(_EPG)", Epg.class);
		defHashMap.put("$P(_AIRCONTROL)", Command.class);
		defHashMap.put("$P(_FANCONTROL)", Command.class);
		// Categories the scene may claim in nlpProcess; a category is sent to the scene only when
		// it is both here and in the scene's own def list.
		sceneDefList.add("$P(_PLAY)");
		sceneDefList.add("$P(_PAGE)");
		sceneDefList.add("$P(_EPISODE)");
		sceneDefList.add("$P(_SELECT)");

		sceneDefListNew.add("$P(_PAGE)");
		sceneDefListNew.add("$P(_EPISODE)");
		sceneDefListNew.add("$P(_SELECT)");

		globalDefList.add("$P(_MUSIC)");
		globalDefList.add("$P(_KTV)");
		globalDefList.add("$P(_FLIGHT)");
		globalDefList.add("$P(_TRAIN)");
		globalDefList.add("$P(_SEARCH)");
		globalDefList.add("$P(_CHAT");
		globalDefList.add("$P(_MAP)");
		globalDefList.add("$P(_WEATHER)");
		globalDefList.add("$P(_STOCK)");
		globalDefList.add("$P(_MEMO)");
		globalDefList.add("$P(_EPG)");
		globalDefList.add("$P(_AIRCONTROL)");
		globalDefList.add("$P(_FANCONTROL)");

		// Each keycode is added to both the ordered list and the slot map, so every code
		// isGlobleXml can find has a slot to check.
		mKeyCodeList.add("KON00008");
		mKeyCodeSlotMap.put("KON00008", "$P(_PLAY)");
		mKeyCodeList.add("KON00009");
		mKeyCodeSlotMap.put("KON00009", "$P(_PLAY)");
		mKeyCodeList.add("KON00010");
		mKeyCodeSlotMap.put("KON00010", "$P(_PLAY)");

		mKeyCodeList.add("KON00093");
		mKeyCodeSlotMap.put("KON00093", "$P(_PLAY)");
		mKeyCodeList.add("KON00113");
		mKeyCodeSlotMap.put("KON00113", "$P(_PLAY)");
		mKeyCodeList.add("KON00106");
		mKeyCodeSlotMap.put("KON00106", "$P(_PLAY)");
		mKeyCodeList.add("KON00108");
		mKeyCodeSlotMap.put("KON00108", "$P(_PLAY)");
		mKeyCodeList.add("KON00011");
		mKeyCodeSlotMap.put("KON00011", "$P(_PLAY)");
		mKeyCodeList.add("KON00013");
		mKeyCodeSlotMap.put("KON00013", "$P(_PAGE)");
		mKeyCodeList.add("KON00012");
		mKeyCodeSlotMap.put("KON00012", "$P(_PAGE)");
		mKeyCodeList.add("KON00014");
		mKeyCodeSlotMap.put("KON00014", "$P(_PAGE)");
		mKeyCodeList.add("KON00091");
		mKeyCodeSlotMap.put("KON00091", "$P(_EPISODE)");
		mKeyCodeList.add("KON00092");
		mKeyCodeSlotMap.put("KON00092", "$P(_EPISODE)");
		mKeyCodeList.add("KON00111");
		mKeyCodeSlotMap.put("KON00111", "$P(_EPISODE)");
		mKeyCodeList.add("KON00114");
		mKeyCodeSlotMap.put("KON00114", "$P(_EPISODE)");
		mKeyCodeList.add("KON00086");
		mKeyCodeSlotMap.put("KON00086", "$P(_EPISODE)");
		mKeyCodeList.add("KON00241");
		mKeyCodeSlotMap.put("KON00241", "$P(_EPISODE)");

		// Keys are the focus strings found in result elements; getHandlerClassFromDoc calls
		// onbegin on the matching handler and treats true as handled.
		processClassMap.put("cmd", new Command(mContext));
		processClassMap.put("match", new Match(mContext));
		processClassMap.put("tvchannel", new TVChannel(mContext));
		processClassMap.put("epg", new Epg(mContext));
		processClassMap.put("video", new Video(mContext));
		processClassMap.put("cinemas", new Cinemas(mContext));
		processClassMap.put("weather", new Weather(mContext));
		processClassMap.put("stock", new Stock(mContext));
		processClassMap.put("train", new Train(mContext));
		processClassMap.put("flight", new Flight(mContext));
		processClassMap.put("schedule", new Memo(mContext));
		processClassMap.put("app", new AppLauncher(mContext));
		processClassMap.put("website", new OpenWebsite(mContext));
		processClassMap.put("merchandise", new Merchandise(mContext));
		processClassMap.put("other", new Search(mContext));
		processClassMap.put("dialog", new Dialog(mContext));
		processClassMap.put("air_control", new AirControl(mContext));
		processClassMap.put("map", new Map(mContext));
		processClassMap.put("music", new Music(mContext));

		// Only these six scene focuses can be translated; any other scene focus maps to null and
		// so never matches a focus list.
		mFocusSceneMap.put("_VIDEO", "video");
		mFocusSceneMap.put("_MUSIC", "music");
		mFocusSceneMap.put("_WEATHER", "weather");
		mFocusSceneMap.put("_STOCK", "stock");
		mFocusSceneMap.put("_APP", "app");
		mFocusSceneMap.put("_WEBSITE", "website");

		mFocusRawMap.put("video", "影视");
		mFocusRawMap.put("music", "音乐");
		mFocusRawMap.put("weather", "天气");
		mFocusRawMap.put("stock", "股票");
		mFocusRawMap.put("app", "应用");
		mFocusRawMap.put("website", "网站");
		mFocusRawMap.put("tvchannel", "电视");
	}

	/**
	 * Collects the text of the first focus child of each result element, in document order,
	 * skipping results without one and keeping duplicates. Example: results with focus "video",
	 * none, then "cmd" give ["video", "cmd"].
	 */
	private List getFocusStringsFromDoc(Document doc) {
		NodeList nlResult = doc.getElementsByTagName("result");
		List lists = new ArrayList();
		for (int i = 0; i < nlResult.getLength(); i++) {
			Element resultItem = (Element) nlResult.item(i);

			if (resultItem.getElementsByTagName("focus").getLength() > 0) {
				String focusItem = resultItem.getElementsByTagName("focus")
						.item(0).getTextContent();
				lists.add(focusItem);
			}
		}
		return lists;
	}

	/**
	 * Chooses and runs the handler for the cloud result and returns whether it handled the
	 * document. With several focus values it tries them in a fixed priority: selected command
	 * keycodes, an installed app, the scene focus, the foreground app's previous scene, the stored
	 * previous scene, then general fallbacks. It usually moves on when a handler returns false,
	 * and it ends with a spoken tip or the video handler.
	 */
	private boolean getHandlerClassFromDoc(Document doc, String sceneFocus) {
		boolean flag = false;
		Log.d(TAG, "---->getHandlerClassFromDoc");
		List lists = getFocusStringsFromDoc(doc);
		MyLog.logD("LOG_FOR_TEST", "lists is " + lists.toString());
		// A single focus runs its handler when one is registered; with no focus at all nothing
		// runs and false is returned.
		if (lists.size() == 1) {
			String str = (String) lists.get(0);
			if (processClassMap.containsKey(str)) {
				MyLog.logD("LOG_FOR_TEST", "focus " + str + " 可以直接处理");
				NLPHandler nlpHandler = (NLPHandler) processClassMap.get(str);
				flag = nlpHandler.onbegin(doc);
			} else {
				MyLog.logD("LOG_FOR_TEST", "focus " + str + "不可以直接处理");
			}
		} else if (lists.size() == 0) {

		} else {
			// Only the listed keycodes let the command handler go first; if it declines, the other
			// focuses are still tried.
			if (lists.contains("cmd")) {
				// Returns "" when there is no cmd result with a keycode, so the equals calls below
				// compare against an empty string.
				String keycode = getKeycodeFromDoc(doc);
				MyLog.logD("LOG_FOR_TEST", "The keycode is " + keycode);
				if (keycode.equals("KON00008") || keycode.equals("KON00009")
						|| keycode.equals("KON00010")
						|| keycode.equals("KON00093")
						|| keycode.equals("KON00113")
						|| keycode.equals("KON00106")
						|| keycode.equals("KON00108")
						|| keycode.equals("KON00011")
						|| keycode.equals("KON00013")
						|| keycode.equals("KON00012")
						|| keycode.equals("KON00014")
						|| keycode.equals("KON00092")
						|| keycode.equals("KON00091")
						|| keycode.equals("KON00086")
						|| keycode.equals("KON00133")) {
					flag = ((NLPHandler) processClassMap.get("cmd")).onbegin(doc);
					if (flag) {
						return flag;
					}
				}
			}
			// An app present in the scanner's getAllApp keys is opened right away. Otherwise, when
			// an app store is available, "app" stays in the list only when its name came from
			// "list". With no store, "app" is dropped and a single remaining focus is dispatched
			// directly.
			if(lists.contains("app")){
				MyLog.logD("LOG_FOR_TEST", "如果包含了app,那么走app逻辑");
				HashMap<String, String> allAPP = FuzzyAppScanner.getInstance(mContext)
						.getAllApp();
				AppDocInfo appDocInfo = getAppNameFromDoc(doc);
				if (appDocInfo != null) {
					if(allAPP != null && allAPP.containsKey(appDocInfo.mAppName)){
						MyLog.logD("LOG_FOR_TEST", "如果喊的是可以直接打开的应用，则直接打开");
						flag = ((NLPHandler) processClassMap.get("app")).onbegin(doc);
						if (flag) {
							return flag;
						}
					}else if(MultiSelectManager
							.getInstance(mContext).queryAppSupportCategory("_appstore")){
						MyLog.logD("LOG_FOR_TEST", "有应用商城");
						if(!appDocInfo.mNameSrc.equals("list")){
							// Removing "app" here also makes containsApp false for the tip text at
							// the end.
							lists.remove("app");
						}
					}else{
						MyLog.logD("LOG_FOR_TEST", "没有有应用商城");
						lists.remove("app");
						if (lists.size() == 1) {
							String str = (String) lists.get(0);
							if (processClassMap.containsKey(str)) {
								MyLog.logD("LOG_FOR_TEST", "focus " + str + " 可以直接处理");
								NLPHandler nlpHandler = (NLPHandler) processClassMap.get(str);
								// This result is returned even when false, so none of the later
								// fallbacks run in this case.
								return nlpHandler.onbegin(doc);
							}
						}
					}
				}
			}
			// sceneFocus is "" without scene data and null when the scene focus has no mapping,
			// and neither matches a focus value. When it does match, that handler's answer is
			// final and no fallback runs.
			if (lists.contains(sceneFocus)) {
				MyLog.logD("LOG_FOR_TEST", "场景focus " + sceneFocus + " 可以直接处理");
				flag = ((NLPHandler) processClassMap.get(sceneFocus))
						.onbegin(doc);
			} else {
				MyLog.logD("LOG_FOR_TEST", "场景focus " + sceneFocus + " 不可以直接处理");
				// The global focus comes from the foreground app's stored previous scene, mapped
				// through mFocusSceneMap; it stays "" when the app has no global data or the scene
				// has no mapping.
				String packageName = MultiSelectManager.getInstance(mContext)
						.getTopActivityPkg();
				FuzzyGlobalData fgd = FuzzyAppScanner.getInstance(mContext)
						.getFuzzyGlobleData(packageName);
				String globalFocus = "";
				if (fgd != null) {
					String prescene = fgd.getmPreScene(mContext);
					globalFocus = (String) mFocusSceneMap.get(prescene);
					globalFocus = (globalFocus == null ?"":globalFocus);
				}
				MyLog.logD("LOG_FOR_TEST", "全局focus " + globalFocus);
				// With a known global focus, a command with keycode KON00129, a TV channel focus
				// or an EPG focus wins, and its answer is returned as is; otherwise the global
				// focus handler runs if it is listed.
				if (!globalFocus.isEmpty()) {
					MyLog.logD("LOG_FOR_TEST", "全局focus不为空");
					if (lists.contains("cmd")) {
						String keycode = getKeycodeFromDoc(doc);
						if ("KON00129".equals(keycode)) {
							return ((NLPHandler) processClassMap.get("cmd")).onbegin(doc);
						}
					}
					if(lists.contains("tvchannel")){
						return ((NLPHandler) processClassMap.get("tvchannel")).onbegin(doc);
					}
					if(lists.contains("epg")){
						return ((NLPHandler) processClassMap.get("epg")).onbegin(doc);
					}
					if (lists.contains(globalFocus)) {
						MyLog.logD("LOG_FOR_TEST", "全局focus不为空可以直接处理");
						flag = ((NLPHandler) processClassMap.get(globalFocus))
								.onbegin(doc);
						return flag;
					}
				}
				// The second source of context is the stored previous scene. When it is empty,
				// command (only two keycodes), tvchannel, epg, match and then video are tried,
				// stopping at the first that handles the document; video runs even when it is not
				// a listed focus. When it is set and its mapped focus is listed, that handler
				// decides. Otherwise control falls through.
				String halFocus = Constants.getPreScene(mContext);
				MyLog.logD("LOG_FOR_TEST", "hal focus " + halFocus);
				if(halFocus.isEmpty()){
					if(lists.contains("cmd")){
						String keycode = getKeycodeFromDoc(doc);
						if("KON00129".equals(keycode) || "KON00104".equals(keycode)){
							MyLog.logD("LOG_FOR_TEST", "其他情况cmd处理");
							flag = ((NLPHandler) processClassMap.get("cmd")).onbegin(doc);
							MyLog.logD("LOG_FOR_TEST", "flag: " + flag);
							if (flag) {
								return flag;
							}
						}
					}
					if(lists.contains("tvchannel")){
						MyLog.logD("LOG_FOR_TEST", "其他情况tvchannel处理");
						flag = ((NLPHandler) processClassMap.get("tvchannel")).onbegin(doc);
						if (flag) {
							return flag;
						}
					}
					if(lists.contains("epg")){
						MyLog.logD("LOG_FOR_TEST", "其他情况epg处理");
						flag = ((NLPHandler) processClassMap.get("epg")).onbegin(doc);
						if (flag) {
							return flag;
						}
					}
					if(lists.contains("match")){
						MyLog.logD("LOG_FOR_TEST", "其他情况match处理");
						flag = ((NLPHandler) processClassMap.get("match")).onbegin(doc);
						if (flag) {
							return flag;
						}
					}
					if(processClassMap.containsKey("video")){
						MyLog.logD("LOG_FOR_TEST", "其他情况video处理");
						MyLog.logD("LOG_FOR_TEST", "video containsKey1");
						flag = ((NLPHandler) processClassMap.get("video")).onbegin(doc);
						MyLog.logD("LOG_FOR_TEST", "video flag: " + flag);
						if (flag) {
							return flag;
						}
					}
				}else if(lists.contains(mFocusSceneMap.get(halFocus))){
					MyLog.logD("LOG_FOR_TEST", "hal focus 可以直接处理");
					return ((NLPHandler) processClassMap
							.get(mFocusSceneMap.get(halFocus)))
							.onbegin(doc);
				}
				if(lists.contains("cmd")){
					MyLog.logD("LOG_FOR_TEST", "其他情况cmd处理");
					flag = ((NLPHandler) processClassMap.get("cmd")).onbegin(doc);
					if (flag) {
						return flag;
					}
				}
				if(lists.contains("tvchannel")){
					MyLog.logD("LOG_FOR_TEST", "其他情况tvchannel处理");
					flag = ((NLPHandler) processClassMap.get("tvchannel")).onbegin(doc);
					if (flag) {
						return flag;
					}
				}
				if(lists.contains("epg")){
					MyLog.logD("LOG_FOR_TEST", "其他情况epg处理");
					flag = ((NLPHandler) processClassMap.get("epg")).onbegin(doc);
					if (flag) {
						return flag;
					}
				}
				if(lists.contains("match")){
					MyLog.logD("LOG_FOR_TEST", "其他情况match处理");
					flag = ((NLPHandler) processClassMap.get("match")).onbegin(doc);
					if (flag) {
						return flag;
					}
				}
				// If ConvertUtil builds a non-empty suggestion text, it is shown through XiriView
				// feedback and the document counts as handled; otherwise the video handler gets a
				// last try.
				boolean containsApp = lists.contains("app");
				MyLog.logD("LOG_FOR_TEST", "如果其他都不可以的话。。保险起见这儿加了个反馈");
				String tips = ConvertUtil.getOtherTip(doc, "", containsApp);
				if (XiriUtil.isNotEmpty(tips)) {
					XiriView.getInstance(mContext).feedback("您可以这么说：\n" + tips,
							3);
					flag = true;
				} else {
					if(processClassMap.containsKey("video")){
						MyLog.logD("LOG_FOR_TEST", "其他情况video处理");
						MyLog.logD("LOG_FOR_TEST", "video containsKey0");
						flag = ((NLPHandler) processClassMap.get("video")).onbegin(doc);
						MyLog.logD("LOG_FOR_TEST", "video flag: " + flag);
						if (flag) {
							return flag;
						}
					}
					Log.d(TAG, "<----getHandlerClassFromDoc");
				}
			}

		}
		return flag;
	}

	/**
	 * Gives weight 10 to each handler class named by a def slot and adds it to the countList entry
	 * of any element of list that is a key of hashMap. It then sorts countList ascending and
	 * rebuilds the list by looking up each sorted weight with indexOf. It needs countList to hold
	 * one entry per list element, which process sets up just before calling.
	 */
	private List getOrderedList(List defList, List list) {
		for (int i = 0; i < defList.size(); i++) {
			if (defHashMap.containsKey(defList.get(i))) {
				hashMap.put(defHashMap.get(defList.get(i)), 10);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			if (hashMap.containsKey(list.get(i))) {
				countList.set(i,
						(Integer) countList.get(i) + (Integer) hashMap.get(list.get(i))// weight
																				// of
																				// def
				);
			}
		}
		List tempList = new ArrayList();
		List tempCount = countList;
		Collections.sort(countList);
		for (int i = 0; i < countList.size(); i++) {
			tempList.add(list.get(tempCount.indexOf(countList.get(i))));
		}

		return tempList;
	}

	/**
	 * Decides scope from the first keycode of mKeyCodeList found anywhere in the XML text: scene
	 * if the scene supports that code's slot, otherwise global; no code found also means global.
	 * Example: text containing "KON00013" looks up "$P(_PAGE)", and the result is scene only when
	 * mSceneData.isContainCmd("$P(_PAGE)") is true.
	 */
	private boolean isGlobleXml(String xmlString) {
		boolean isGlobal = true;
		for (int i = 0; i < mKeyCodeList.size(); i++) {
			// 判断xml中是否含有任何KeyCode
			String keyCode = mKeyCodeList.get(i);
			if (xmlString.contains(keyCode)) {
				// 判断keycode在场景中的合法性
				if (mSceneData != null
						&& mSceneData.isContainCmd((String) mKeyCodeSlotMap
								.get(keyCode))) {
					isGlobal = false;
				}
				// Only the first matching code is considered, whatever the scene answers.
				break;
			}
		}
		return isGlobal;
	}

	/**
	 * Returns true when the cloud XML should go to the built-in handlers and false when a local
	 * open command won and its intent was sent. typeList records the kind of each array entry in
	 * the same order, so the winning index maps straight to a kind. A missing "index", a JSON
	 * error, or an app_global index outside the list also leave true.
	 */
	private boolean mspkSceneGlobleXml(Document doc) {
		boolean flag = true;
		ArrayList<String> typeList = new ArrayList<String>();
		/**** transform dom to string ****/
		String xmlString = null;
		// On any transform failure xmlString stays null and the cloud entry is left out of the
		// array.
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(doc), new StreamResult(output));
			xmlString = output.toString();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		MyLog.logD("MHPP", "NLPManager:XML:" + xmlString);
		// The raw recognised text is the query for all three kinds of local open-command lookup
		// below.
		NodeList nodeList = doc.getElementsByTagName("rawtext");
		Element rawText = (Element) nodeList.item(0);
		String text = rawText.getTextContent();

		/**** get all lsopen ****/

		String sceneLsOpenResult = "";
		if (mSceneData != null) {
			sceneLsOpenResult = mSceneData.getLsopenResult(text);
		}

		List<GloblePackageLsOpen> globleLsopenList = FuzzyAppScanner
				.getInstance(mContext).getAllLsOpenList(text);
		// The foreground package selects which app's own global scene data is asked for a match.
		String packageName = mActivityManager.getRunningTasks(1).get(0).topActivity
				.getPackageName();
		FuzzyGlobalSceneData appGlobalData = FuzzyAppLocalScanner.getInstance(mContext).getFuzzyGlobleSceneData(packageName);
		String appSceneLsOpen = "";
		if (appGlobalData != null) {
			appSceneLsOpen = appGlobalData.getLsopenResult(text);
		}

		// Post mspk json
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		/*** add cloud xml to mspk json ****/
		if (!TextUtils.isEmpty(xmlString)) {
			StringBuilder sb1 = new StringBuilder();
			String score = "0.0";
			// Takes the score by text search, from just after the "score": marker up to the next
			// "}". Example: ..."score":0.82}... gives "0.82". A marker at position 0, or no
			// marker, keeps "0.0".
			int pos = xmlString.indexOf("\"score\":");
			if (pos > 0) {
				score = xmlString.substring(pos + 8);
				pos = score.indexOf("}");
				score = score.substring(0, pos);
			}
			// The entry's result value is the whole XML with double quotes backslash-escaped so it
			// sits inside a JSON string.
			sb1.append("{");
			/**
			 * type, scope
			 */
			sb1.append("\"type\":" + "\"fixed\"" + ",");
			if (isGlobleXml(xmlString)) {
				MyLog.logD("MHPP", "NLPManager:XML is global");
				sb1.append("\"scope\":" + "\"global\"" + ",");
			} else {
				MyLog.logD("MHPP", "NLPManager:XML is scene");
				sb1.append("\"scope\":" + "\"scene\"" + ",");
			}
			/**
			 * score
			 */
			sb.append(sb1.append("\"score\":" + score + ",")
					.append("\"result\":\"" + xmlString.replace("\"", "\\\"")
							+ "\"").append("}").toString());
			typeList.add("xml");
		}
		/** add scene lsopen result to mspk json **/

		if (!TextUtils.isEmpty(sceneLsOpenResult)) {
			// Scene candidate: the score is read from the match's own JSON "score" field and falls
			// back to "0.0" when it is missing or unparsable.
			sb.append(",");
			sb.append("{");
			sb.append("\"type\":\"open\",\"scope\":\"scene\",\"score\":");
			String score = "0.0";
			try {
				JSONObject jsonObject = new JSONObject(sceneLsOpenResult);
				if (jsonObject.has("score")) {
					score = jsonObject.getString("score");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sb.append(score);
			sb.append(",");
			sb.append("\"result\":\"");
			sb.append(sceneLsOpenResult.replace("\"", "\\\"") + "\"");
			sb.append("}");
			typeList.add("scene");
		}
		
		/***begin:add globl scene lsopen result ***/
		if(!TextUtils.isEmpty(appSceneLsOpen)){
			// App-global candidate from the foreground app's scene data, recorded as
			// "scene_global" in typeList.
			MyLog.logD("MHPP", "current appGlobalData:" +  appGlobalData);
			sb.append(",");
			sb.append("{");
			sb.append("\"type\":\"open\",\"scope\":\"app_global\",\"score\":");
			String score = "0.0";
			try {
				JSONObject jsonObject = new JSONObject(appSceneLsOpen);
				if (jsonObject.has("score")) {
					score = jsonObject.getString("score");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sb.append(score);
			sb.append(",");
			sb.append("\"result\":\"");
			sb.append(appSceneLsOpen.replace("\"", "\\\"") + "\"");
			sb.append("}");
			typeList.add("scene_global");
		}
		
		/***start:add globel lsopen result ***/
		for (int i = 0; i < globleLsopenList.size(); i++) {
			// One entry per app that matched globally, each recorded as "app_global", which keeps
			// typeList aligned with array positions.
			sb.append(",");
			sb.append("{");
			sb.append("\"type\":\"open\",\"scope\":\"global\",\"score\":");
			String score = "0.0";
			String lsopenResult = globleLsopenList.get(i).lsOpenResult;
			try {
				JSONObject jsonObject = new JSONObject(lsopenResult);
				if (jsonObject.has("score")) {
					score = jsonObject.getString("score");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sb.append(score);
			sb.append(",");
			sb.append("\"result\":\"");
			sb.append(lsopenResult.replace("\"", "\\\"") + "\"");
			sb.append("}");
			typeList.add("app_global");
		}
		
		/*** end:add globel lsopen result ***/

		sb.append("]");
		MyLog.logD("MHPP", "NlpManager:mspk input is:" + sb.toString());
		/**** post mspk ****/
		String mspkResult = Utility.getMspkResult(sb.toString());
		MyLog.logD("MHPP", "NlpManager:mspk result is:" + mspkResult);
		try {
			// The decision service answers with JSON whose "index" is the position of the winning
			// entry in the posted array.
			JSONObject jsonObject = new JSONObject(mspkResult);
			if (jsonObject.has("index")) {
				String index = jsonObject.getString("index");
				String type = typeList.get(Integer.parseInt(index));
				// Cloud win: true is kept so process dispatches the document by focus.
				if (type.equals("xml")) {
					flag = true;
				} else if (type.equals("scene")) {
					HashMap returnHashMap = mSceneData
							.getLsKeyMap(sceneLsOpenResult);
					startIntent(returnHashMap);
					flag = false;

				}else if(type.equals("scene_global")){
					// The foreground app's own match is sent as a service intent to that package.
					HashMap returnHashMap = appGlobalData
							.getLsKeyMap(appSceneLsOpen);
					MyLog.logD("ENGINE_DEBUG", "the scenegloballsopen is " + appSceneLsOpen);
					MyLog.logD("ENGINE_DEBUG", "the return map is "	+ returnHashMap);
					startGlobleSceneIntent(returnHashMap, packageName);
					flag = false;
				}  else if (type.equals("app_global")) {
					// Converts the array position into a position in globleLsopenList by
					// subtracting the entries placed before all app_global ones; xml, scene and
					// scene_global each appear at most once. Example: typeList [xml, scene,
					// app_global, app_global] with index 3 gives 3-1-1 = 1, the second global
					// match.
					int temp = Integer.parseInt(index);
					if (typeList.contains("xml")) {
						temp = temp - 1;
					}
					if (typeList.contains("scene")) {
						temp = temp - 1;
					}
					if (typeList.contains("scene_global")) {
						temp = temp - 1;
					}
					int globleIndex = temp;

					MyLog.logD("MHPP", "globleIndex:" + globleIndex
							+ ";globleLsopenList.size:"
							+ globleLsopenList.size());
					// An out-of-range position sends nothing and leaves true.
					if (globleIndex < globleLsopenList.size()) {
						String globalPackageName = globleLsopenList.get(
								globleIndex).packageName;
						FuzzyGlobalData data = FuzzyAppScanner
								.getInstance(mContext).getFuzzyGlobleData(
										globalPackageName);
						HashMap returnHashMap = data
								.getLsKeyMap(globleLsopenList
										.get(globleIndex).lsOpenResult);
						MyLog.logD("ENGINE_DEBUG",
								"the globallspenresult is "
										+ globleLsopenList.get(globleIndex).lsOpenResult);
						MyLog.logD("ENGINE_DEBUG", "the global return map is "
								+ returnHashMap);
						startGlobleIntent(returnHashMap, globalPackageName);
						flag = false;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Starts the app's fuzzy-command service with the matched key as "_command" and the current
	 * talk id as "_token". The value goes under its own extra name only when value_key is
	 * non-empty.
	 */
	private void startGlobleIntent(HashMap returnHashMap, String packageName) {
		Intent intent = new Intent();
		String key = (String) returnHashMap.get("key");
		String value_key = (String) returnHashMap.get("value_key");
		String value = (String) returnHashMap.get("value");
		intent.setPackage(packageName);
		intent.putExtra("_command", key);
		intent.putExtra("_token", InnerXiri.getInstance().getTalkid());
		MyLog.logD(TAG, "The key is " + key);
		if (value_key != null && !value_key.isEmpty()) {
			intent.putExtra(value_key, value);
		}
		intent.setAction(FUZZY_APP_SERVICE_ACTION);
		mContext.startService(intent);
	}

	/**
	 * Same as startGlobleIntent but adds a fixed "_localtype" extra; used for the foreground app's
	 * scene-global match.
	 */
	private void startGlobleSceneIntent(HashMap returnHashMap, String packageName){
		Intent intent = new Intent();
		String key = (String) returnHashMap.get("key");
		String value_key = (String) returnHashMap.get("value_key");
		String value = (String) returnHashMap.get("value");
		intent.setPackage(packageName);
		intent.putExtra("_localtype", "localtype");
		intent.putExtra("_command", key);
		intent.putExtra("_token", InnerXiri.getInstance().getTalkid());
		MyLog.logD(TAG, "The key is " + key);
		if (value_key != null && !value_key.isEmpty()) {
			intent.putExtra(value_key, value);
		}
		intent.setAction(FUZZY_APP_SERVICE_ACTION);
		mContext.startService(intent);
	}
	
	/**
	 * Broadcasts the scene command to the package and token stored by initSceneData; nothing is
	 * sent when the map is null or has no non-empty "key". The current scene string goes in
	 * "_scene" when there is one.
	 */
	private void startIntent(HashMap returnHashMap) {
		Intent intent = new Intent();
		intent.setAction(FUZZY_SCENE_SERVICE_ACTION);
		String key = "";
		if (returnHashMap != null) {
			key = (String) returnHashMap.get("key");
		}
		if (key != null && !key.isEmpty()) {
			String value_key = (String) returnHashMap.get("value_key");
			String value = (String) returnHashMap.get("value");

			if (mSceneData != null
					&& !TextUtils.isEmpty(mSceneData.getSceneString())) {
				intent.putExtra("_scene", mSceneData.getSceneString());
			}
			intent.setPackage(mPackageNameFromScene);
			intent.putExtra("_objhash", mTokenFromScene);
			intent.putExtra("_command", key);
			intent.putExtra("_token", InnerXiri.getInstance().getTalkid());
			MyLog.logD(TAG, "The key is " + key);
			if (value_key != null && !value_key.isEmpty()) {
				intent.putExtra(value_key, value);
			}
			mContext.sendBroadcast(intent);
			MyLog.logD(TAG, Uri.decode(intent.toURI()));
		}
	}

	/**
	 * Routes one category using the scene string passed in rather than mSceneData. If that scene
	 * defines the category, its key is broadcast to the stored scene package; otherwise the first
	 * app supporting it gets a service intent. Returns whether an intent was sent. A JSONException
	 * from the FuzzyLocalData constructor leaves sceneFuzzyList null, so only the app route can
	 * run.
	 */
	public boolean cloud_scene_app(Intent intent, String category, String scene) {
		List packageName = getAppToProcessFocus(category);
		MyLog.logD(TAG, "sceneText here is " + scene);
		FuzzyLocalData sceneFuzzyList = null;
		try {
			sceneFuzzyList = new FuzzyLocalData(scene);
			sceneFuzzyList.changeToFuzzyList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		boolean isExist = false;
		if (sceneFuzzyList != null
				&& sceneFuzzyList.isContainDefList(category)) {
			String mKey = (String) sceneFuzzyList.getIdKeyHashMap()
					.get(category);
			intent.putExtra("_command", mKey);
			intent.setAction(FUZZY_SCENE_SERVICE_ACTION);
			if (!sceneFuzzyList.getSceneString().isEmpty()) {
				intent.putExtra("_scene", sceneFuzzyList.getSceneString());
			}
			intent.setPackage(mPackageNameFromScene);
			intent.putExtra("_objhash", mTokenFromScene);
			intent.putExtra("_token", InnerXiri.getInstance().getTalkid());
			MyLog.logD(TAG, "云端获胜场景处理");
			mContext.sendBroadcast(intent);
			MyLog.logD("XiriScene", Uri.decode(intent.toURI()));
			isExist = true;
		} else if (packageName != null && packageName.size() > 0) {
			// Only the first supporting package is used; unlike nlpProcess there is no chooser
			// here.
			FuzzyGlobalData data = FuzzyAppScanner.getInstance(mContext)
					.getLocalDataFromPackageName(packageName.get(0)
							.toString());
			data.changeToFuzzyList();
			String key = (String) data.getIdKeyHashMap().get(category);
			MyLog.logD(TAG, "接入应用处理 key is " + key);

			intent.putExtra("_command", key);
			intent.putExtra("_token", InnerXiri.getInstance().getTalkid());
			intent.setPackage(packageName.get(0).toString());
			intent.setAction(FUZZY_APP_SERVICE_ACTION);
			mContext.startService(intent);
			MyLog.logD("XiriScene", Uri.decode(intent.toURI()));
			isExist = true;
		}
		return isExist;

	}

	/**
	 * Finds the first result whose focus is "app" and reads name and name_src from its first
	 * object element. Returns null when there is no such result or no object; missing children
	 * leave those fields at their defaults. Exceptions are caught and the object built so far is
	 * returned.
	 */
	public AppDocInfo getAppNameFromDoc(Document doc) {
		AppDocInfo appDocInfo = null;
		try {
			NodeList nlResult = doc.getElementsByTagName("result");

			Element resultItem = null;
			String category = "";
			for (int i = 0, nLen = nlResult.getLength(); i < nLen; i++) {
				resultItem = (Element) nlResult.item(i);
				if (resultItem.getElementsByTagName("focus").getLength() > 0) {
					if ("app".equals(resultItem.getElementsByTagName("focus")
							.item(0).getTextContent())) {
						category = resultItem.getElementsByTagName("focus").item(0)
								.getTextContent();
						break;
					}
				}
			}
			MyLog.logD("Search", "focus=" + category);
			// If the loop found no app focus, category is still "" and this returns null, even
			// though resultItem then points at the last result.
			if (!("app".equals(category.toLowerCase()) && resultItem
					.getElementsByTagName("object").getLength() > 0)) {
				return null;
			} else {
				appDocInfo = new AppDocInfo();
				Element objectElement = (Element) resultItem
						.getElementsByTagName("object").item(0);
				if (objectElement.getElementsByTagName("name").getLength() > 0)
					appDocInfo.mAppName = ((Element) objectElement.getElementsByTagName(
							"name").item(0)).getTextContent();
				if (objectElement.getElementsByTagName("name_src").getLength() > 0)
					appDocInfo.mNameSrc = ((Element) objectElement.getElementsByTagName(
							"name_src").item(0)).getTextContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appDocInfo;
	}

	/**
	 * Lists packages from the scanner's package-to-categories map that support the category: exact
	 * matches, plus, for categories starting with "$P(_CHAT", any declared entry contained in the
	 * category. Returns an empty list rather than null when nothing matches. A package can appear
	 * more than once if several of its entries match. Example: a package declaring "$P(_MUSIC)" is
	 * returned for "$P(_MUSIC)" only.
	 */
	public List getAppToProcessFocus(String category) {
		HashMap allDefAppLists = FuzzyAppScanner.getInstance(mContext)
				.getAllDefAppLists();
		if (allDefAppLists != null) {
			MyLog.logD(TAG,
					"获取所有alldefapplists " + allDefAppLists.toString());
		}
		List packageList = new ArrayList();
		if (allDefAppLists != null && allDefAppLists.size() > 0) {
			for (int i = 0; i < allDefAppLists.keySet().size(); i++) {
				String key = allDefAppLists.keySet().toArray()[i].toString();
				List category_list = (List) allDefAppLists.get(key);
				for (int j = 0; j < category_list.size(); j++) {
					if (category.equals(category_list.get(j))) {
						packageList.add(key);
					} else if (category.contains(category_list.get(j)
							.toString())
							&& category.startsWith("$P(_CHAT")) {
						packageList.add(key);
					}
				}

			}
		}
		return packageList;
	}

	/**
	 * Delegates to the shared instance, which is this one once created.
	 */
	public List getAppsSupportCategory(String category) {
		return getInstance(mContext).getAppToProcessFocus(category);
	}

	/**
	 * 解析语义结果,并得到KEYCODE
	 * 
	 * @param doc
	 * @return
	 */
	public String getKeycodeFromDoc(Document doc) {
		// Same search as getAppNameFromDoc but for focus "cmd"; returns the first keycode of its
		// first object, or "" when there is none or any exception occurs.
		String keycode = "";
		try {
			NodeList nlResult = doc.getElementsByTagName("result");

			Element resultItem = null;
			String category = "";
			for (int i = 0, nLen = nlResult.getLength(); i < nLen; i++) {
				resultItem = (Element) nlResult.item(i);
				if (resultItem.getElementsByTagName("focus").getLength() > 0) {
					if ("cmd".equals(resultItem.getElementsByTagName("focus")
							.item(0).getTextContent())) {
						category = resultItem.getElementsByTagName("focus").item(0)
								.getTextContent();
						break;
					}
				}
			}
			// If no cmd focus was found, category is "" and the method returns "".
			if (!("cmd".equals(category.toLowerCase()) && resultItem
					.getElementsByTagName("object").getLength() > 0)) {
				return "";
			} else {
				Element objectElement = (Element) resultItem
						.getElementsByTagName("object").item(0);
				if (objectElement.getElementsByTagName("keycode").getLength() > 0) {
					return ((Element) objectElement.getElementsByTagName("keycode").item(0))
							.getTextContent();
				}
			}
		} catch (Exception e) {

		}
		return keycode;
	}

	// 数据处理
	public void initSceneData(String sceneString, String packageNameFromScene,String tokenFromScene) {
		/** deal with scene data */
		MyLog.logD(TAG, "NlpManager initSceneData " + sceneString
				+ " packagenamefromscene " + packageNameFromScene
				+ " tokenfromScene " + tokenFromScene);
		// The package and token are kept for every later scene broadcast until the next call.
		mPackageNameFromScene = packageNameFromScene;
		mTokenFromScene = tokenFromScene;

		// A parse failure sets mSceneData to null, so later scene checks are skipped; the scene
		// and global-word handlers are still rebuilt on each call with whatever data there is.
		try {
			mSceneData = new FuzzyLocalData(sceneString);
			if (mSceneData != null) {
				mSceneData.changeToFuzzyList();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mSceneData = null;
		}
		mScene = new Scene(mContext, mSceneData, mPackageNameFromScene,
				mTokenFromScene);
		mCloudWord = new GlobalFuzzyWord(mContext);
	}

	/**
	 * Routes a category in one of three ways. It broadcasts to the scene when the scene defines
	 * the category and it is in sceneDefList; sends a service intent to the single supporting app;
	 * or, when several apps support it, goes through MultiSelectManager's chooser. The app routes
	 * are closed to categories in sceneDefListNew. Example: "$P(_PLAY)" not defined by the scene
	 * can still go to an app, while "$P(_PAGE)" never can. Returns whether a route was taken.
	 */
	public boolean nlpProcess(Intent intent, String category) {
		boolean flag = false; // 位true则表示处理了
		List alist = getAppToProcessFocus(category);
		MyLog.logD(TAG, "Package here is " + alist);
		// 如果在场景def中，就直接交给场景处理
		if (mSceneData != null && mSceneData.isContainDefList(category) && sceneDefList.contains(category)) {
			String mKey = (String) mSceneData.getIdKeyHashMap().get(category);
			intent.putExtra("_command", mKey);
			if (!mSceneData.getSceneString().isEmpty()) {
				intent.putExtra("_scene", mSceneData.getSceneString());
			}
			intent.setAction(FUZZY_SCENE_SERVICE_ACTION);
			intent.setPackage(mPackageNameFromScene);
			intent.putExtra("_objhash", mTokenFromScene);
			intent.putExtra("_token", InnerXiri.getInstance().getTalkid());
			MyLog.logD(TAG, "云端获胜场景处理");
			mContext.sendBroadcast(intent);
			MyLog.logD("XiriScene", Uri.decode(intent.toURI()));
			flag = true;
		} else if (alist.size() == 1 && !sceneDefListNew.contains(category)) {
			/* 如果接入app中支持这个cat，就用接入app处理 */
			FuzzyGlobalData data = FuzzyAppScanner.getInstance(mContext)
					.getLocalDataFromPackageName((String) alist.get(0));
			data.changeToFuzzyList();
			String key = (String) data.getIdKeyHashMap().get(category);
			MyLog.logD(TAG, "接入应用处理 key is " + key);

			intent.putExtra("_command", key);
			intent.putExtra("_token", InnerXiri.getInstance().getTalkid());
			intent.setPackage((String) alist.get(0));
			intent.setAction(FUZZY_APP_SERVICE_ACTION);
			mContext.startService(intent);
			MyLog.logD("XiriScene", Uri.decode(intent.toURI()));
			flag = true;
		} else if (alist.size() > 1 && !sceneDefListNew.contains(category)) {
			MyLog.logD("APPTEST",
					"packagename  "
							+ MultiSelectManager.getInstance(mContext).getDefaultAppFromPreference(category)
							+ " package size " + alist.size() + " categorty "
							+ category);

			// The chooser calls onDo with the chosen package, which then gets the same kind of
			// service intent as the single-app route, reusing this method's intent.
			MultiSelectManager.getInstance(mContext)
					.onMultiAppSelectViewShow(category,
							new MultiSelectManager.IDOListener() {
								@Override
								public void onArgusNotSupport(List _pkgNameList) {
								}

								@Override
								public void onDo(String _pkgName) {
									FuzzyGlobalData data = FuzzyAppScanner
											.getInstance(mContext)
											.getLocalDataFromPackageName(
													_pkgName);
									data.changeToFuzzyList();
									String key = (String) data
											.getIdKeyHashMap().get(category);
									MyLog.logD(TAG, "接入应用处理 key is " + key);
									intent.putExtra("_command", key);
									intent.putExtra("_token", InnerXiri
											.getInstance().getTalkid());
									intent.setPackage(_pkgName);
									intent.setAction(FUZZY_APP_SERVICE_ACTION);
									mContext.startService(intent);
									MyLog.logD("XiriScene",
											Uri.decode(intent.toURI()));
								}

								@Override
								public void onNothingSupport() {
								}

							}, null);
			// Reported as handled as soon as the chooser is requested, before any choice is made.
			flag = true;
		}
		return flag;
	}

	/** 真正处理doc过程 */
	public boolean process(Document doc) {
		// Starts true, so a local win in mspkSceneGlobleXml, which returns false after sending its
		// intent, still reports the document as handled.
		boolean flag = true;
		MyLog.logD(TAG, "NlpManager "
				+ (mSceneData == null ? " mSceneData is null "
						: " mSceneData is not null"));
		// Handlers and their weights are rebuilt on every call; the weights 100 and 50 line up by
		// position with the scene and global-word handlers.
		allNlpHandlers.clear();
		countList.add(100);
		allNlpHandlers.add(mScene);
		countList.add(50);
		allNlpHandlers.add(mCloudWord);
		// Reordering happens only when the scene declares def slots.
		if (mSceneData != null && mSceneData.getmDefList() != null
				&& mSceneData.getmDefList().size() > 0) {
			allNlpHandlers = getOrderedList(mSceneData.getmDefList(),
					allNlpHandlers);
		} // weight adjust
		// Clearing here keeps countList from growing between calls.
		countList.clear();
		for (int i = 0; i < allNlpHandlers.size(); i++) {
			MyLog.logD(TAG, "allNlpHandlers size is " + allNlpHandlers.size()
					+ " i is " + i);
			// Both handlers are null until initSceneData has run.
			if (allNlpHandlers.get(i) == null) {
				continue;
			}
			// The first handler that accepts ends processing; cloud arbitration runs only when all
			// decline.
			if (((NLPHandler) allNlpHandlers.get(i)).onbegin(doc)) {
				MyLog.logD(TAG, ((NLPHandler) allNlpHandlers.get(i)).toString()
						+ " process the doc");
				return true;
			}
		}
		/**** mspk scene & global xml ****/
		if (mspkSceneGlobleXml(doc)) {
			MyLog.logD("MHPP", "NlpManager:云端获胜了");
			String sceneFocus = "";
			if (mSceneData != null) {
				MyLog.logD("LOG_FOR_TEST", "场景不为空");
				// Translated through mFocusSceneMap; an unmapped scene focus becomes null and
				// cannot match any focus value later.
				sceneFocus = mSceneData.getmSceneFocus();
				sceneFocus = (String) mFocusSceneMap.get(sceneFocus);
				MyLog.logD("LOG_FOR_TEST", "sceneFocus is " + sceneFocus);

			}

			flag = getHandlerClassFromDoc(doc, sceneFocus);

		}

		return flag;
	}

	/**
	 * True when at least one package declares the category.
	 */
	public boolean queryAppSupportCategory(String category) {
		Log.d(TAG, "---->queryAppSupportCategory: " + category);
		List a = NlpManager.getInstance(mContext).getAppToProcessFocus(
				category);
		if (a == null || a.size() == 0) {
			MyLog.logD(TAG, "本地没有应用支持category " + category);
			return false;
		}
		Log.d(TAG, "<----queryAppSupportCategory true");
		return true;
	}

}
