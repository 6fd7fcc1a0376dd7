/*
 * Static registry over a ComboConfigLoader. init loads the combos, and getGroupConfig returns one
 * combination's group-to-items map. resolvePresentId turns a group/key request into a presenter
 * tag, and createPresenter maps that tag to a new presenter instance. Resolution checks the given
 * combination first and falls back to the loader's base group. A tag is returned only if
 * containsItem then confirms it in the map where it was found. createPresenter and getGroupConfig
 * call checkInit and throw until init has run.
 */
package com.hm.playsdk.viewModule;

import android.content.Context;

import com.hm.playsdk.config2.ComboConfigLoader;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.base.PlayView;
import com.hm.playsdk.viewModule.exit.general.GeneralExitPresenter;
import com.hm.playsdk.viewModule.exit.movieexit.MovieExitController;
import com.hm.playsdk.viewModule.exit.shortexit.ShortExitController;
import com.hm.playsdk.viewModule.exit.tvexit.TvExitPresenter;
import com.hm.playsdk.viewModule.info.vod.VodInfoViewModule;
import com.hm.playsdk.viewModule.list.carousel.CarouselListModule;
import com.hm.playsdk.viewModule.menu.universal.UniversalPlayMenuController;
import com.hm.playsdk.viewModule.preload.vod.VodPreloadModule;
import com.hm.playsdk.viewModule.tips.courseexit.CourseExitTip;
import com.hm.playsdk.viewModule.tips.cycleGuide.CycleGuidePresenter;
import com.hm.playsdk.viewModule.tips.cycleInfoTip.CycleInfoTip;
import com.hm.playsdk.viewModule.tips.exception.ExceptionTip;
import com.hm.playsdk.viewModule.tips.loading.LoadingTip;
import com.hm.playsdk.viewModule.tips.noticetip.NoticeTipController;
import com.hm.playsdk.viewModule.tips.practice.PracticeTip;
import com.hm.playsdk.viewModule.tips.reward.RewardTip;
import com.hm.playsdk.viewModule.tips.singcycle.SingCyclePresenter;
import com.hm.playsdk.viewModule.tips.time.TimeTipsPresenter;
import com.hm.playsdk.viewModule.tips.tosee.PlayToSeeTipsPresenter;
import com.hm.playsdk.viewModule.tips.waitingLoading.WaitingLoadingPresenter;
import com.hm.playsdk.viewModule.tips.watermask.WatermaskPresenter;

import java.util.List;
import java.util.Map;

/**
 * 配置加载及解析
 */
public class ViewConfigManager  {

    private static ComboConfigLoader configLoader;

    /**
     * Set by init and never reset in this class.
     */
    private static boolean initialized  = false;

    /**
     * Each call builds and loads a new loader, replacing the previous configuration for all later
     * lookups.
     */
    public static void init(Context context,String... tags){
        PlayUtil.debugLog("initconfig = "+tags);
        configLoader = new ComboConfigLoader(tags);
        configLoader.load(context);
        initialized = true;
    }

    /**
     * Returns a new instance on every call, so PresenterManager keeps the result to reuse it. Tags
     * not listed here go to PresenterFactory, which returns null.
     */
    public static PlayView createPresenter(Map<String, List<String>> groupItems,
                                           String group, String key){
        checkInit();
        String tag = resolvePresentId(groupItems,group,key);
        PlayUtil.debugLog("presentId = "+tag);
        if(tag == null)return null;
        if ("vodpreload".equals(tag)) {
            return new VodPreloadModule();
        } else if ("exitgeneral".equals(tag)) {
            return new GeneralExitPresenter();
        } else if ("vodinfo".equals(tag)) {
            return new VodInfoViewModule();
        } else if ("loading".equals(tag)) {
            return new LoadingTip();
        } else if ("time".equals(tag)) {
            return new TimeTipsPresenter();
        } else if ("exitmovie".equals(tag)) {
            return new MovieExitController();
        } else if ("exittv".equals(tag)) {
            return new TvExitPresenter();
        } else if ("exitshort".equals(tag)) {
            return new ShortExitController();
        } else if ("exitcourse".equals(tag)) {
            return new CourseExitTip();
        } else if ("singcycle".equals(tag)) {
            return new SingCyclePresenter();
        } else if ("universalmenu".equals(tag)) {
            return new UniversalPlayMenuController();
        } else if ("cycleinfotip".equals(tag)) {
            return new CycleInfoTip();
        } else if ("playtosee".equals(tag)) {
            return new PlayToSeeTipsPresenter();
        } else if ("noticetip".equals(tag)) {
            return new NoticeTipController();
        } else if ("watermask".equals(tag)) {
            return new WatermaskPresenter();
        }  else if ("waitingloading".equals(tag)) {
            return new WaitingLoadingPresenter();
        } else if ("exceptiontip".equals(tag))	{
            return new ExceptionTip();
        } else if ("cycleguide".equals(tag)){
            return new CycleGuidePresenter();
        } else if("carousellist".equals(tag)){
            return new CarouselListModule();
        } else if("reward".equals(tag)){
            return new RewardTip();
        } else if("practice".equals(tag)){
            return new PracticeTip();
        }
        return PresenterFactory.create(tag);
    }

    /**
     * For example, group "tips" with key "time" returns "time" if the current map's "tips" list
     * holds it. Otherwise the same lookup is repeated on the base group. A null groupItems returns
     * null before the base group is consulted.
     */
    public static String resolvePresentId(Map<String, List<String>> groupItems,
                                  String group, String key){
        String tag = null;
        if(groupItems==null)return tag;
        //当前配置中找不到时，到基础配置中查找
        boolean fromBase = false;
        String itemKey = findItemKey(groupItems,group,key);
        if(itemKey==null){
            itemKey = findItemKey(configLoader.getBaseGroup(),group,key);
            fromBase = true;
        }
        // A null itemKey from both lookups still reaches containsItem, which then logs and returns
        // false, leaving tag null.
        if(fromBase){
            if(containsItem(configLoader.getBaseGroup(),group,itemKey))
                tag = itemKey;
        }else if(containsItem(groupItems,group,itemKey)){
            tag = itemKey;
        }
        return tag;
    }

    /**
     * A group present in the map checks only that group's list; a null or unknown group scans
     * every list. The error is logged only when that scan finds nothing.
     */
    private static boolean containsItem(Map<String, List<String>> groupItems, String group,
                                        String tag) {
        if(groupItems==null)return false;
        if(group!=null && groupItems.containsKey(group))
            return groupItems.get(group).contains(tag);
        else
            for(Map.Entry<String,List<String>> entry:groupItems.entrySet()){
                List<String> items = entry.getValue();
                if(items!=null&&items.contains(tag)){
                    return true;
                }
            }

        PlayUtil.errorLog(group+":"+tag+" is not enable in config,will ignore");
        return false;
    }


    /**
     * Three cases. A known group with a null key returns its only item, but only when the list has
     * exactly one element. A known group with a key returns the key if it is listed. A null group
     * with a key scans all groups. An unknown non-null group returns null without scanning.
     */
    private static String findItemKey(Map<String, List<String>> groupItems,
                                      String group, String key){
        String tag = null;
        if(groupItems == null ){
            return null;
        }else if(group!=null && groupItems.containsKey(group)){
            List<String> items = groupItems.get(group);
            if(key==null){
                if(items!=null&&items.size()==1)
                    tag = items.get(0);
            }else if(items!=null&&items.contains(key)){
                tag=key;
            }
        }else if(group==null&&key!=null){
            label:for(Map.Entry<String,List<String>> entry:groupItems.entrySet()){
                List<String> items = entry.getValue();
                if(items!=null&&items.contains(key)){
                    tag = key;
                    break label;
                }
            }
        }

        return tag;
    }

    /**
     * Returns null when the loader has no entry for the tag, which leaves the caller's viewConfig
     * null.
     */
    public static Map<String, List<String>> getGroupConfig(String tag) {
        checkInit();
        return configLoader.getGroups().get(tag);
    }

    public static void checkInit(){
        if(configLoader==null){
            throw new RuntimeException("need init viewConfig first.");
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
