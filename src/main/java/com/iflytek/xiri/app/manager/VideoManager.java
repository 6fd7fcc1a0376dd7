/*
 * Routes a video on-demand voice request to one app chosen by MultiSelectManager and turns it into
 * an action for that app. execute passes MultiSelectManager the names of the request fields that
 * are present, and once an app is picked, _doApp reads that app's scanned FuzzyGlobalData. By its
 * mode, _doApp either sends an EXECUTE service intent with the fields the app accepts, builds a
 * search URL and sends SEARCH, or asks the server for a match and opens a detail item or
 * VideoSearchActivity. The static fields carry state between these steps, so init must supply
 * mContext before the search or item paths run.
 */
package com.iflytek.xiri.app.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.iflytek.xiri.Constants;
import com.iflytek.xiri.Feedback;
import com.iflytek.xiri.app.scanner.FuzzyAppScanner;
import com.iflytek.xiri.app.scanner.FuzzyGlobalData;
import com.iflytek.xiri.custom.ondemand.VideoSearchActivity;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.ServerHelper;
import com.iflytek.xiri.utility.ServerHelper.ServerListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoManager {

	static final String TAG = VideoManager.class.getSimpleName();
	/**
	 * Name of the shared-preferences file that getOndemandDomain reads to map an appid to its
	 * server base URL.
	 */
	public static final String ITVDOMAINLIST = "itvdomainlist";

	/**
	 * Set only by init; used by the server listener, by callDetail and for the device id in search
	 * mode.
	 */
	static Context mContext;
	/**
	 * Request saved by item mode so the asynchronous listener can copy its extras into the
	 * fallback search screen.
	 */
	static Intent mIntent;
	/**
	 * Created on the first execute call and reused afterwards.
	 */
	static Feedback mFeedback;
	/**
	 * Package last handled by _doApp; getOndemandDomain looks up its appid, and it stays empty
	 * until the first dispatch.
	 */
	private static String mActivePackageName = "";
	private static String mDetailPackageName;
	/**
	 * Branches on the mode stored for packageName: "intent", "search" or "item"; any other mode
	 * does nothing. Any exception in the body, including one from a null lookup result, is caught
	 * and only printed, so nothing is sent.
	 */
	static void _doApp(Context context,String packageName, Intent intent) {
		// Set before the search branch runs, because getOndemandDomain reads it to choose the
		// appid and base URL.
		mActivePackageName = packageName;
		MyLog.logD(TAG, "_doApp  mActivePackageName="+mActivePackageName);
		try {
			FuzzyGlobalData fuzzyGlobalData = null;
			fuzzyGlobalData = FuzzyAppScanner.getInstance(context).getLocalDataFromPackageName(packageName);
			// Intent mode copies a request field only when it is non-empty and the app lists that
			// field name in getFields.
			if("intent".equals(fuzzyGlobalData.getmMode())){
				Intent intent_xiri = new Intent("com.iflytek.xiri2.app.NOTIFY");
				intent_xiri.putExtra("_command", "_video");
				intent_xiri.putExtra("_action", "EXECUTE");
				ArrayList fields = fuzzyGlobalData.getFields();
				String category = "";
				if(intent.getStringExtra("category")!=null){
					category = intent.getStringExtra("category");
				}
				String modifier = "";
				if(intent.getStringExtra("modifier")!=null){
					modifier = intent.getStringExtra("modifier");
				}
				String area = "";
				if(intent.getStringExtra("area")!=null){
					area = intent.getStringExtra("area");
				}
				String popularity = "";
				if(intent.getStringExtra("popularity")!=null){
					popularity = intent.getStringExtra("popularity");
				}
				String name = "";
				if(intent.getStringExtra("name")!=null){
					name = intent.getStringExtra("name");
				}
				String startyear = "";
				if(intent.getStringExtra("startyear")!=null){
					startyear = intent.getStringExtra("startyear");
				}
				String endyear = "";
				if(intent.getStringExtra("endyear")!=null){
					endyear = intent.getStringExtra("endyear");
				}
				ArrayList<String> personlist = intent.getStringArrayListExtra("personlist");
				ArrayList<String> teamlist = intent.getStringArrayListExtra("teamlist");

				// -1 marks an episode that is absent or not numeric; parseInt of a null or bad
				// string throws and is swallowed here.
				int episode = -1;
				try {
					episode = Integer.parseInt(intent.getStringExtra("episode"));
				} catch (Exception e) {}

				int season = -1;
				try {
					season = Integer.parseInt(intent.getStringExtra("season"));
				} catch (Exception e) {}

				// Becomes 1 once any field is copied; the service is started only then. With only
				// area set and "area" missing from fields, flag stays 0 and the intent is just
				// logged.
				int flag = 0;
				if (personlist != null && personlist.size() > 0 && fields.contains("person")) {
					// The first person goes in as the single "person" extra and the whole list
					// goes in as "persons".
					intent_xiri.putExtra("person", personlist.get(0));
					intent_xiri.putStringArrayListExtra("persons", personlist);
					flag = 1;
				}
				if (teamlist != null && teamlist.size() > 0 && fields.contains("team")) {
					intent_xiri.putStringArrayListExtra("teams", teamlist);
					flag = 1;
				}
				if (!"".equals(area) && fields.contains("area")) {
					intent_xiri.putExtra("area", area);
					flag = 1;
				}
				if (!"".equals(category) && fields.contains("category")) {
					intent_xiri.putExtra("category", category);
					flag = 1;
				}
				if (episode!=-1 && fields.contains("episode")) {
					intent_xiri.putExtra("episode", episode);
					flag = 1;
				}
				if (!"".equals(modifier) && fields.contains("modifier")) {
					intent_xiri.putExtra("modifier", modifier);
					flag = 1;
				}
				if (!"".equals(name) && fields.contains("name")) {
					intent_xiri.putExtra("name", name);
					flag = 1;
				}
				if (!"".equals(popularity) && fields.contains("popularity")) {
					intent_xiri.putExtra("popularity", popularity);
					flag = 1;
				}
				if (season!=-1 && fields.contains("season")) {
					intent_xiri.putExtra("season", season);
					flag = 1;
				}
				// Both the start year and the end year are gated by the single "year" field name.
				if (!"".equals(startyear) && fields.contains("year")) {
					intent_xiri.putExtra("startyear", startyear);
					flag = 1;
				}
				if (!"".equals(endyear) && fields.contains("year")) {
					intent_xiri.putExtra("endyear", endyear);
					flag = 1;
				}	
				if (season!=-1 && fields.contains("season")) {
					intent_xiri.putExtra("season", season);
					flag = 1;
				}	
				if (flag == 1) {
					intent_xiri.setPackage(packageName);
					context.startService(intent_xiri);
				}
				MyLog.logD(TAG, "execute intent "+ Uri.decode(intent_xiri.toURI()));

			}else if("search".equals(fuzzyGlobalData.getmMode())){
				// Search mode builds a query URL on the domain's base URL. With base "B/" and
				// appid "7", it becomes "B/videosearch/?config=<config>&appid=7".
				String url = (String) getOndemandDomain(context).get("url") + "videosearch/?config=" 
				+ Constants.getConfig() + "&appid=" + (String) getOndemandDomain(context).get("appid");
				String category = intent.getStringExtra("category") != null ? intent.getStringExtra("category") : "";
				String modifier = intent.getStringExtra("modifier") != null ? intent.getStringExtra("modifier") : "";
				String area = intent.getStringExtra("area") != null ? intent.getStringExtra("area") : "";
				String popularity = intent.getStringExtra("popularity") != null ? intent.getStringExtra("popularity") : "";
				String name = intent.getStringExtra("name") != null ? intent.getStringExtra("name") : "";
				String startyear = intent.getStringExtra("startyear") != null ? intent.getStringExtra("startyear") : "";
				String endyear = intent.getStringExtra("endyear") != null ? intent.getStringExtra("endyear") : "";
				String season = intent.getStringExtra("season") != null ? intent.getStringExtra("season") : "";
				String episode = intent.getStringExtra("episode") != null ? intent.getStringExtra("episode") : "";
				String operation = intent.getStringExtra("operation") != null ? intent.getStringExtra("operation") : "";
				String estartday = intent.getStringExtra("estartday") != null ? intent.getStringExtra("estartday") :"";
				String eendday = intent.getStringExtra("eendday") != null ? intent.getStringExtra("eendday") : "";
				ArrayList<String> personlist = intent.getStringArrayListExtra("personlist");
				// Each person and each team is added as its own repeated query parameter.
				if (personlist != null && personlist.size() > 0) {
					for (String per : personlist) {
						url += "&person=" + URLEncoder.encode(per);
					}
				}
				ArrayList<String> teamlist = intent.getStringArrayListExtra("teamlist");
				if (teamlist != null && teamlist.size() > 0) {
					for (String team : teamlist) {
						url += "&team=" + URLEncoder.encode(team);
					}
				}
				// nolucky=1 is sent only for the "query" and "search" operations.
				if("query".equals(operation) || "search".equals(operation)){
					url += "&nolucky=1";
				}
				// Empty values are still sent as "key=". popularity goes out as sort, and
				// startyear, endyear and season are appended without URL encoding.
				url += "&category="+URLEncoder.encode(category)
				+"&modifier="+URLEncoder.encode(modifier)
				+"&area="+URLEncoder.encode(area)
				+"&sort="+URLEncoder.encode(popularity)
				+"&name="+URLEncoder.encode(name) 
				+"&startyear="+startyear
				+"&endyear="+endyear
				+"&season="+season
				+"&estartday="+URLEncoder.encode(estartday)
				+"&eendday="+URLEncoder.encode(eendday);

				url += "&episode="+episode;
				url += "&deviceid="+Constants.getDvcID(mContext);
				// The URL ends in "&" before it is handed to the app.
				url += "&";
				// info supplies both the title and the prompt that the target app receives.
				String info = intent.getStringExtra("info") != null ? intent.getStringExtra("info") :"";
				Intent intent_xiri = new Intent("com.iflytek.xiri2.app.NOTIFY");
				intent_xiri.putExtra("_command", "_video");
				intent_xiri.putExtra("_action", "SEARCH");	
				intent_xiri.putExtra("url", url);
				intent_xiri.putExtra("title", info);
				intent_xiri.putExtra("prompt", info);
				intent_xiri.setPackage(packageName);
				context.startService(intent_xiri);

			}else if("item".equals(fuzzyGlobalData.getmMode())){
				// These are saved for getOndemandListLsn and callDetail, which run after the
				// server replies.
				mIntent = intent;
				mDetailPackageName = packageName;
				String category = intent.getStringExtra("category") != null ? intent.getStringExtra("category") : "";
				String modifier = intent.getStringExtra("modifier") != null ? intent.getStringExtra("modifier") : "";
				String area = intent.getStringExtra("area");
				String popularity = intent.getStringExtra("popularity");
				String name = intent.getStringExtra("name");
				String startyear = intent.getStringExtra("startyear");
				String endyear = intent.getStringExtra("endyear");
				String operation = intent.getStringExtra("operation");
				intent.getStringExtra("info");
				String episode = intent.getStringExtra("episode");
				String season = intent.getStringExtra("season");
				String estartday = intent.getStringExtra("estartday");
				String eendday = intent.getStringExtra("eendday");
				ArrayList<String> personlist = intent.getStringArrayListExtra("personlist");
				ArrayList<String> teamlist = intent.getStringArrayListExtra("teamlist");
				// Query for the server lookup: count is fixed at 12, and category is always
				// present because it defaults to "" above.
				Map<String, String> params = new HashMap<String, String>();
				params.put("category", category);
				params.put("count", "12");
				if (area!= null && !area.equals("")) {
					params.put("area", area);
				}
				if (modifier != null && !modifier.equals("")) {
					params.put("modifier", modifier);
				}
				if (category != null && !category.equals("")) {
					params.put("category", category);
				}
				if (name != null && !"".equals(name)) {
					params.put("name",name);
				}
				if (popularity != null && !popularity.equals("")) {
					params.put("sort", popularity);
				}
				if (startyear != null && !startyear.equals("")) {
					params.put("startyear", startyear);
				}
				if (endyear != null && !endyear.equals("")) {
					params.put("endyear", endyear);
				}
				if (episode != null && !episode.equals("")) {
					params.put("episode", episode);
				}
				if (season != null && !season.equals("")) {
					params.put("season", season);
				}
				if("query".equals(operation)|| "search".equals(operation)){
					params.put("nolucky", "1");
				}
				if (estartday != null && !estartday.equals("")) {
					params.put("estartday", estartday);
				}
				if (eendday != null && !eendday.equals("")) {
					params.put("eendday", eendday);
				}
				// The server is asked only when a name is given; otherwise the search screen opens
				// at once with the request's extras. FLAG_ACTIVITY_NEW_TASK is needed to start an
				// activity from a non-activity context.
				if (name != null && !"".equals(name)) {
					ServerHelper.getOndemandList(mContext, params, personlist, teamlist, getOndemandListLsn);
				} else {
					Intent searchIntent = new Intent(mContext, VideoSearchActivity.class);
					searchIntent.putExtras(mIntent.getExtras());
					searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(searchIntent);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every outcome except a reply holding a "lucky" object opens VideoSearchActivity with the
	 * saved request's extras.
	 */
	private static ServerListener getOndemandListLsn = new ServerListener() {

		@Override
		public void onError() {
			Intent intent = new Intent(mContext, VideoSearchActivity.class);
			intent.putExtras(mIntent.getExtras());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

		@Override
		public void onOK(String responseStr) {
			MyLog.logD(TAG, "getOndemandListLsn  onOK "+responseStr);
			try {
				JSONObject jobj = new JSONObject(responseStr);
				// The "extends" string of the lucky match is passed to callDetail; if that key is
				// missing, getString throws and the catch falls back to the search screen.
				if(jobj.has("lucky")){
					String extra = jobj.getJSONObject("lucky").getString("extends");	
					callDetail(extra);
				}else{
					Intent intent = new Intent(mContext, VideoSearchActivity.class);
					intent.putExtras(mIntent.getExtras());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				Intent intent = new Intent(mContext, VideoSearchActivity.class);
				intent.putExtras(mIntent.getExtras());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}

		@Override
		public void onBitmapOK(Bitmap bitmap) {

		}
	};

	/**
	 * Sends an OPENITEM service intent carrying extra under the key "extrac" to the package saved
	 * by item mode. It needs both mDetailPackageName and mContext to be set first.
	 */
	public static void callDetail(String extra) {
		Intent intent = new Intent("com.iflytek.xiri2.app.NOTIFY");
		intent.putExtra("_command", "_video");
		intent.putExtra("_action", "OPENITEM");
		intent.putExtra("extrac", extra);
		intent.setPackage(mDetailPackageName);
		mContext.startService(intent);
	}

	/**
	 * Entry point for a video request: registers callbacks and the list of present fields with
	 * MultiSelectManager, then reports "点播" plus info at level 2 when isSupport returns true
	 * afterwards.
	 */
	public static void execute(final Context context, final Intent intent, final boolean isLocalDuer) {
		MyLog.logD(TAG, "receive the intent " + Uri.decode(intent.toURI()));
		if(mFeedback == null){
			mFeedback = new Feedback(context);
		}
		MultiSelectManager.getInstance(context).onMultiAppSelectViewShow("_video", new MultiSelectManager.IDOListener() {

			@Override
			public void onNothingSupport() {
				String info = intent.getStringExtra("info");
				// Tells the user that no app can play the requested info.
				mFeedback.feedback("没有可用的应用点播" + info + "！", 4);
			}

			@Override
			public void onDo(String packageName) {
				_doApp(context, packageName, intent);
			}

			@Override
			public void onArgusNotSupport(List argus) {
				MyLog.logD(TAG, "onArgusNotSupport "+argus.toString());
				// "&" is a sentinel, so replace removes the first separator. With person and area
				// unsupported, "&、人名、地区" becomes "人名、地区".
				String feedback = "&";
				if(argus.contains("person")){
					feedback += "、人名";
				}
				if(argus.contains("area")){
					feedback += "、地区";
				}
				if(argus.contains("name")){
					feedback += "、影视名称";
				}
				if(argus.contains("category")){
					feedback += "、类型";
				}
				if(argus.contains("modifier")){
					feedback += "、分类";
				}
				if(argus.contains("popularity")){
					feedback += "、热度";
				}
				if(argus.contains("episode")){
					feedback += "、集数";
				}
				feedback = feedback.replace("&、", "");
				mFeedback.feedback("您默认的应用只支持搜索" + feedback + ",选择其他应用搜索！", 4);
			}
		}, getArgusFromIntent(intent));
		// isSupport is checked after onMultiAppSelectViewShow has been given this request's
		// fields.
		if(MultiSelectManager.getInstance(context).isSupport()){
			mFeedback.feedback("点播" + intent.getStringExtra("info"), 2);
		}
	}

	/**
	 * Returns the names of the request fields that have values, in a fixed order. "person" is
	 * counted from person, from director when person is empty, or from personlist, and it can
	 * appear twice when both sources are set.
	 */
	private static List getArgusFromIntent(Intent intent){
		MyLog.logD(TAG, "getArgusFromIntent intent "+Uri.decode(intent.toURI()));
		List keyArgus = new ArrayList();
		String category = intent.getStringExtra("category") != null ? intent.getStringExtra("category") : "";
		if (!category.isEmpty()) {
			keyArgus.add("category");
		}
		String modifier = intent.getStringExtra("modifier") != null ? intent.getStringExtra("modifier") : "";
		if (!modifier.isEmpty()) {
			keyArgus.add("modifier");
		}
		String person = intent.getStringExtra("person") != null ? intent.getStringExtra("person") : "";
		if (person == null || "".equals(person)) {
			person = intent.getStringExtra("director") != null ? intent.getStringExtra("director") : "";
		}
		if (!person.isEmpty()) {
			keyArgus.add("person");
		}
		String area = intent.getStringExtra("area") != null ? intent.getStringExtra("area") : "";
		if (!area.isEmpty()) {
			keyArgus.add("area");
		}
		String popularity = intent.getStringExtra("popularity") != null ? intent.getStringExtra("popularity") : "";
		if (!popularity.isEmpty()) {
			keyArgus.add("popularity");
		}
		ArrayList<String> teamlist = intent.getStringArrayListExtra("teamlist") != null ? intent.getStringArrayListExtra("teamlist") : null;
		if (teamlist != null && teamlist.size() > 0) {
			keyArgus.add("team");
		}
		ArrayList<String> personlist = intent.getStringArrayListExtra("personlist") != null ? intent.getStringArrayListExtra("personlist") : null;
		if (personlist != null && personlist.size() > 0) {
			keyArgus.add("person");
		}
		String name = intent.getStringExtra("name") != null ? intent.getStringExtra("name") : "";		
		if (!name.isEmpty()) {
			keyArgus.add("name");
		}
		MyLog.logD(TAG, "getArgusFromIntent "+keyArgus.toString());
		return keyArgus;
	}

	/**
	 * Returns a new map with "appid" and "url" for the last dispatched package. An app with no
	 * appid gets an empty appid and the default base URL. Otherwise the URL stored under that
	 * appid in ITVDOMAINLIST is used, and an empty stored value also falls back to the default.
	 */
	public static Map getOndemandDomain(Context context) {
		Map domainMap = new HashMap();
		domainMap.clear();
		MyLog.logD(TAG, "getOndemandDomain mActivePackageName="+mActivePackageName);
		domainMap.put("appid", "");
		FuzzyGlobalData mFuzzyGlobalData = FuzzyAppScanner.getInstance(context).getLocalDataFromPackageName(mActivePackageName);
		if(mFuzzyGlobalData!=null && mFuzzyGlobalData.getAppid()!=null && !"".equals(mFuzzyGlobalData.getAppid())){
			String appid = mFuzzyGlobalData.getAppid();
			domainMap.put("appid", appid);
			SharedPreferences sharedPreferences=context.getSharedPreferences(ITVDOMAINLIST, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);  
			String url = sharedPreferences.getString(appid, "");
			MyLog.logD(TAG, "url="+url);
			if("".equals(url)){
				domainMap.put("url", "http://itv2.openspeech.cn/v3/");
			}else{
				domainMap.put("url", url);
			}
		}else{
			domainMap.put("url", "http://itv2.openspeech.cn/v3/");
		}
		return domainMap;
	}


	/**
	 * Must be called before the search, item or callDetail paths, all of which use mContext.
	 */
	public static void init(Context context) {
		VideoManager.mContext = context;
	}
}
