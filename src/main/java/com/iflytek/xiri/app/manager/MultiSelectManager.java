/*
 * Decides which installed app should take a voice category (intent) and keeps per-category
 * default-app choices in the "APP_SELECTOR" shared preferences. A single instance is handed out by
 * getInstance, which also rebinds the static context, preferences and editor, so it must be called
 * before any other method. In onMultiAppSelectViewShow, the apps that NlpManager reports for the
 * category are checked against the foreground package. The requested arguments are then checked
 * against that app's FuzzyGlobalData fields, and the call either passes a package to an
 * IDOListener or shows a feedback message. Preferences map a category to a package name and
 * category + "_select_time" to a timestamp string.
 */
package com.iflytek.xiri.app.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.iflytek.xiri.app.scanner.FuzzyAppScanner;
import com.iflytek.xiri.app.scanner.FuzzyGlobalData;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.nlp.NlpManager;
import com.iflytek.xiri.utility.MyLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
public class MultiSelectManager {

    public static final String APPSTORE = "_appstore";
    public static final String VIDEO = "_video";
    public static final String TV_LIVE = "_tv_live";
    public static final String TV_BACK = "_tv_back";

    public static final String VOICE_KEY = "_voicekey";
    private static final String TAG = MultiSelectManager.class
            .getSimpleName();

    // Static, so every caller and ComparatorList share them; each getInstance call replaces them
    // with ones built from the newest context.
    private static SharedPreferences mPreference;
    private static SharedPreferences.Editor mEditor;
    static Context mContext;

    private static MultiSelectManager mMultiSelectManager;
    private static boolean isAppStore = false;
    // Written by canCurrentAppProcess and read afterwards by onMultiAppSelectViewShow, so that
    // call must come first.
    private String currentPackage = "";
    // Set only by isSupportListContainItem and never cleared, so it keeps the item-mode package
    // found by any earlier scan.
    private String itemPackage = "";

    private boolean support = true;

    private MultiSelectManager() {
    }

    // Only scenes in "intent" mode check arguments, and there every entry of argusList must appear
    // in the app's fields. Example: fields [name, episode] with args [name, year] fails at "year"
    // and returns false. Other modes and a null argusList return true.
    private boolean canAppProcessArgus(FuzzyGlobalData fuzzyGlobalData,
            List argusList) {
        if (fuzzyGlobalData == null) {
            Log.d(TAG, "canAppProcessArgus null == fuzzyGlobalData false");
            return false;
        }

        fuzzyGlobalData.changeToFuzzyList();
        ArrayList fields = fuzzyGlobalData.getFields();
        MyLog.logD(TAG, "当前包名支持的argus是 " + fields.toString());

        // 当前Scene类型为Intent，且argusList不为空的就需要进行参数背包检测
        if (fuzzyGlobalData.getmMode().equals("intent")) {

            if (argusList != null) {

                for (int j = 0; j < argusList.size(); j++) {

                    if (!fields.contains(argusList.get(j))) {
                        return false;
                    }
                }
            }

        }

        return true;
    }

    // Creates the instance lazily on the first call. Every call reopens the preferences, replaces
    // the static context and editor and resets isAppStore to false, so the latest caller's context
    // is the one used.
    public static MultiSelectManager getInstance(Context context) {

        if (mMultiSelectManager == null) {
            mMultiSelectManager = new MultiSelectManager();
        }

        mPreference = context.getSharedPreferences("APP_SELECTOR",
                Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE);
        mEditor = mPreference.edit();

        mContext = context;

        isAppStore = false;

        return mMultiSelectManager;
    }

    // The list comes from NlpManager, not from preferences; a null result would
    // fail at the toString log.
    private List getRegisterAppList(String intent) {

        List ret = NlpManager.getInstance(mContext).getAppToProcessFocus(intent);

        MyLog.logD(TAG, "根据category 获取本地能处理该category的app "
                + ret.toString());

        return ret;

    }

    // Reads the top activity of the first task from getRunningTasks(1) and matches its class name
    // by substring, so the call needs at least one running task.
    private boolean isItemTopActivity() {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        MyLog.logD(TAG, "最上层的activity 时" + cn.getClassName());
        return cn.getClassName().contains(
                "com.iflytek.xiri.custom.ondemand.VideoSearchActivity");
    }

    // Walks the list in order and stops at the first package whose scanner mode is "item", storing
    // it in itemPackage. With no match it returns false and leaves itemPackage as it was.
    private boolean isSupportListContainItem(List supportList) {

        boolean ret = false;

        for (int i = 0; i < supportList.size(); i++) {

            FuzzyAppScanner scanner = FuzzyAppScanner.getInstance(mContext);

            FuzzyGlobalData globleData = scanner
                    .getFuzzyGlobleData((String) supportList.get(i));

            globleData.changeToFuzzyList();
            String mode = globleData.getmMode();
            MyLog.logD(TAG, "package " + supportList.get(i) + "  的mode是 "
                    + mode);

            if (mode.equals("item")) {
                itemPackage = (String) supportList.get(i);
                ret = true;
                break;
            }

        }

        return ret;
    }

    // Resolves the package to its scanner data first; a package with no data yields null and
    // therefore false.
    public boolean canAppProcessArgus(String scenePackage, List argusList) {

        Log.d(TAG, "canAppProcessArgus packageName: " + scenePackage);
        FuzzyAppScanner scanner = FuzzyAppScanner.getInstance(mContext);

        FuzzyGlobalData globleData = scanner
                .getLocalDataFromPackageName(scenePackage);

        return canAppProcessArgus(globleData, argusList);

    }

    // Because && binds tighter than ||, this reads A || (B && C && D). Example: foreground
    // "com.iflytek.xiri" not in the list is accepted only if some listed app is in item mode and
    // VideoSearchActivity is on top. currentPackage is updated even when the result is false.
    protected boolean canCurrentAppProcess(List supportlist) {

        currentPackage = getTopActivityPkg();

        if (currentPackage.isEmpty() || supportlist == null) {
            return false;
        }

        MyLog.logD(TAG,
                "getTopActivity package is " + currentPackage
                        + " and supportlist is " + supportlist.toString());

        return supportlist.contains(currentPackage)
                || (currentPackage.equals("com.iflytek.xiri"))
                && (isSupportListContainItem(supportlist) && isItemTopActivity());

    }

    // Yields an empty string when no default is stored for the category.
    public String getDefaultAppFromPreference(String intent) {
        return mPreference.getString(intent, "");
    }

    // The map holds every key, including the "_select_time" entries, not only category defaults.
    public HashMap getPreferenceMap() {
        return (HashMap) mPreference.getAll();
    }

    // Returns an empty string when the task list is null, which canCurrentAppProcess treats as "no
    // app can process".
    public String getTopActivityPkg() {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> mTaskList = am.getRunningTasks(1);
        if (mTaskList == null) {
            return "";
        }
        ComponentName cn = mTaskList.get(0).topActivity;
        String packageName = cn.getPackageName();
        return packageName.toString();
    }

    // Returns 0 when the package is not installed, after logging the exception.
    public int getVersionCode(String packageString) {
        int versionCode = 0;
        PackageManager pm = mContext.getPackageManager();
        try {
            versionCode = pm.getPackageInfo(packageString, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // A key stored with an empty value counts as having no default.
    public boolean isContainDef(String flag) {

        return mPreference.getString(flag, "").isEmpty() ? false : true;

    }

    // Uses getAppsSupportCategory, while the other queries here use getAppToProcessFocus. A null
    // or empty scene package returns false before NlpManager is asked.
    public boolean isSceneSupportCategory(String scenePackage, String intent) {

        Log.d(TAG, "---->isSceneSupportCategory");

        if (scenePackage == null || "".equals(scenePackage)) {
            Log.d(TAG, "<----isSceneSupportCategory false");
            return false;
        }

        // get current intent support list
        List packageList = NlpManager.getInstance(mContext)
                .getAppsSupportCategory(intent);

        Log.d(TAG, "isSceneSupportCategory: " + packageList.toString());

        for (int i = 0; i < packageList.size(); i++) {

            Log.d(TAG, "isSceneSupportCategory: " + packageList.get(i));

            if (scenePackage.equals(packageList.get(i))) {
                Log.d(TAG, "<----isSceneSupportCategory true");
                return true;
            }
        }

        Log.d(TAG, "<----isSceneSupportCategory false");
        return false;
    }

    public boolean isSupport() {
        return support;
    }

    // Sets support to true, gathers the apps registered for the category and decides between the
    // foreground app and the item-mode app. Failures go to XiriView.feedback with code 4 rather
    // than to the listener's other callbacks.
    public void onMultiAppSelectViewShow(String category,
            final MultiSelectManager.IDOListener listener, List argusList) {

        support = true;

        String defaultApp = getDefaultAppFromPreference(category);
        MyLog.logD(TAG, "默认应用是" + defaultApp);

        List registerAppList = getRegisterAppList(category);
        MyLog.logD(TAG, "支持该category " + category + " 的应用是： "
                + registerAppList.toString());

        support = true;

        if (canCurrentAppProcess(registerAppList)) { // current app
                                                                   // can
                                                                   // process

            if (TV.getAppPackage().equals(currentPackage)
                    && (!itemPackage.isEmpty()) && isItemTopActivity()) {
                listener.onDo(itemPackage);
            } else {
                MyLog.logD(TAG, "当前的应用可以支持这些category " + category);
                // The foreground app is chosen only if it also accepts every requested argument;
                // otherwise the user gets the unsupported message.
                if (canAppProcessArgus(currentPackage, argusList)) {

                    listener.onDo(currentPackage);

                } else {

                    MyLog.logD(TAG, "暂不支持该功能 A");
                    XiriView.getInstance(mContext).feedback("暂不支持该功能",
                            4);
                }
            }

        } else {

            MyLog.logD(TAG, "暂不支持该功能 B");
            XiriView.getInstance(mContext).feedback("暂不支持该功能",
                    4);
        }

    }

    // Returns true as soon as any app from the focus list accepts all the arguments. A null list
    // or no match gives false.
    public boolean queryAppSupportArgus(String category, List argusList) {

        List ret = NlpManager.getInstance(mContext).getAppToProcessFocus(category);

        if (ret != null) {

            for (int i = 0; i < ret.size(); i++) {
                if (canAppProcessArgus((String) ret.get(i), argusList)) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    // False when no app handles the category, and also when this application's own package is
    // among them. Example: [own, other] gives false, while [other] gives true.
    public boolean queryAppSupportCategory(String intent) {

        List appToProcessFocus = NlpManager.getInstance(mContext)
                .getAppToProcessFocus(intent);

        if (appToProcessFocus == null || appToProcessFocus.size() == 0) { // 如果本地没有应用支持该category
            MyLog.logD(TAG, "本地没有应用支持category " + intent);
            return false;
        }

        if (appToProcessFocus.contains(mContext.getApplicationContext()
                .getPackageName())) {
            return false;
        }

        MyLog.logD(TAG, "queryAppSupportCategory: size"
                + appToProcessFocus.size());

        return true;
    }

    // Compares every stored value with the package and removes each matching category key together
    // with its "_select_time" key, committing after each match. Keys are read from the map fetched
    // before the loop.
    public void removeDef(String package_name) {

        MyLog.logD(TAG, "remove def " + package_name);

        HashMap<String, String> map = (HashMap) mPreference.getAll();
        MyLog.logD(TAG, "map " + map.toString());

        for (int i = 0; i < map.keySet().size(); i++) {

            String first = (String) map.keySet().toArray()[i];

            if (package_name.equals(map.get(first))) {
                mEditor.remove(first);
                mEditor.remove(first + "_select_time");
                mEditor.commit();
                MyLog.logD(TAG, "remove apps " + first + " package "
                        + package_name);
            }
        }
    }

    // Removes only the named key; a companion "_select_time" entry stays.
    public void removeTag(String tag_name) {
        mEditor.remove(tag_name);
        mEditor.commit();
    }

    // An empty package name clears the category's default instead of storing "".
    public void setDefaultApp(String package_name, String defWord) {
        MyLog.logD(TAG, "setDefaultApp " + package_name + " defWord "
                + defWord);

        if (package_name.isEmpty()) {
            mEditor.remove(defWord);
        } else {
            mEditor.putString(defWord, package_name);
        }

        mEditor.commit();

    }

    // Returns this so the flag can be set in a chain after getInstance.
    public MultiSelectManager setIsAppStore(boolean is) {
        isAppStore = is;
        return this;
    }

    // Stores the time as a decimal string. Example: def "_video" with time 1000 writes key
    // "_video_select_time" = "1000".
    public void setTime(String def, long time) {
        mEditor.putString(def + "_select_time", time + "");
        mEditor.commit();
    }

    // Sorts package names by lastUpdateTime, newest first, reading package info through the static
    // context.
    static class ComparatorList
        implements Comparator
    {
        final MultiSelectManager manager;

        ComparatorList(MultiSelectManager manager)
        {
            this.manager = manager;
        }

        /**
         * The raw Comparator entry point casts both arguments to String before delegating.
         */
        public int compare(Object lhs, Object rhs)
        {
            return compare((String) lhs, (String) rhs);
        }

        // Orders the most recently updated package first
        public int compare(String lhs, String rhs)
        {
            // The result starts at 1 and becomes -1 only when lhs is newer. Equal times and any
            // lookup failure therefore also give 1, and 0 is never returned.
            int result = 1;
            try
            {
                long lhsUpdateTime = MultiSelectManager.mContext.getPackageManager().getPackageInfo(lhs, 8192).lastUpdateTime;
                long rhsUpdateTime = MultiSelectManager.mContext.getPackageManager().getPackageInfo(rhs, 8192).lastUpdateTime;
                if (lhsUpdateTime > rhsUpdateTime) {
                    result = -1;
                }
            }
            catch (Exception e)
            {
            }
            return result;
        }
    }

    // In onMultiAppSelectViewShow, only onDo is called, with the chosen package.
    public abstract interface IDOListener
    {
        public abstract void onArgusNotSupport(List argusList);

        public abstract void onDo(String packageName);

        public abstract void onNothingSupport();
    }

    public abstract interface IMultiAppListener
    {
        public abstract void onDefaultCheckBoxSelect(String packageName);

        public abstract void onNormalAppSelect(String packageName);

        public abstract void onNothingSelect();
    }

    // Receives the candidate list together with an IMultiAppListener and a time value; its
    // implementation lives outside this class.
    public abstract interface IViewListener
    {
        public abstract void onSelectApp(Context context, List registerAppList, MultiSelectManager.IMultiAppListener listener, long insetTime);
    }
}
