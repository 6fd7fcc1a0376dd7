/*
 * Manages the presenters drawn inside a PlayerView. A group/key request is resolved through the
 * combination map set by setCombination, and the presenter is created lazily through
 * ViewConfigManager. It then passes a fixed chain of filters, is attached at a z-order taken from
 * its layer, and is shown while the previous active one is paused. Two lists share the state.
 * presenters holds enabled presenters front-first and drives lookup, filtering and fallback.
 * orderedPresenters is sorted by layer and only decides attach positions. setCombination must run
 * first, because while viewConfig is null every lookup resolves to nothing.
 */
package com.hm.playsdk.viewModule;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.IPlayBase;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.base.PlayView;
import com.hm.playsdk.viewModule.filter.ViewFilter;
import com.hm.playsdk.viewModule.filter.impl.ExitMenuFilter;
import com.hm.playsdk.viewModule.filter.impl.ListLimitFilter;
import com.hm.playsdk.viewModule.filter.impl.LoadingAdFilter;
import com.hm.playsdk.viewModule.filter.impl.ScaleFilter;
import com.hm.playsdk.viewModule.filter.impl.SingCycleFilter;
import com.hm.playsdk.viewModule.filter.impl.TipFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 负责view的创建、attach、detach等
 */
public class PresenterManager implements IPlayBase {
    /**
     * Maps each group name to its item tags for the current combination; it stays null before
     * setCombination or when the loader has no entry for the combination tag.
     */
    private Map<String,List<String>> viewConfig;
    /**
     * Every created presenter, with enabled ones inserted or moved to the front and disabled ones
     * appended, so the first enabled entry in state 1 or 2 is what getTopPresenter picks.
     */
    private List<PlayView> presenters;
    private List<ViewFilter> filters;
    private FocusManagerLayout focusLayout;
    private PlayerView owner;
    /**
     * Attached presenters sorted ascending by getLayer; a presenter's index here plus zBase is the
     * z-order it was attached with.
     */
    private List<PlayView> orderedPresenters;
    //attach时的层级基数
    private int zBase = 2;
    private Context context;

    /**
     * findFocusLayout below walks the owner's parents, so the PlayerView must already sit inside a
     * FocusManagerLayout when this is constructed, or the constructor throws.
     */
    public PresenterManager(Context context, PlayerView owner){

        this.context = context;
        this.owner = owner;

        // Adds an empty view sized -1 by -1, which is MATCH_PARENT for both width and height.
        owner.addView(new View(context), -1, -1);

        focusLayout = findFocusLayout(owner);
        DrawableUtil.setManagerLayout(focusLayout);
        presenters = new ArrayList<>();
        createFilters();
        orderedPresenters = new ArrayList<>();
    }

    /**
     * A null combination on the data falls back to PlayUtil's default; getGroupConfig throws if
     * ViewConfigManager.init has not run.
     */
    public void setCombination(PlayData data){
        String tag = data.getCombination();
        if(tag == null){
            tag = PlayUtil.getDefaultCombination(data);
        }
        PlayUtil.criticalLog("combination:"+tag);
        viewConfig = ViewConfigManager.getGroupConfig(tag);
    }

    /**
     * showPresenter stops at the first filter that returns true, so filters earlier in this list
     * are consulted first and can prevent later ones from seeing the request.
     */
    private void createFilters(){
        filters = new ArrayList<>();
        filters.add(new ExitMenuFilter());
        filters.add(new ListLimitFilter());
        filters.add(new ScaleFilter());
        filters.add(new SingCycleFilter());
        filters.add(new LoadingAdFilter());
        filters.add(new TipFilter());
    }

    /**
     * Recurses up through View parents and throws at the first non-View or missing parent, so a
     * missing FocusManagerLayout fails construction instead of leaving focusLayout null.
     */
    private FocusManagerLayout findFocusLayout(View tc) {
        //向上查找view树中的FocusManagerLayout
        if(tc instanceof FocusManagerLayout) {
            return (FocusManagerLayout) tc;
        }else {
            ViewParent parent = tc.getParent();
            if(parent!=null && parent instanceof View){
                View v = (View) parent;
                return findFocusLayout(v);
            }else {
                throw new RuntimeException("player view must has a parent named FocusManagerLayout");
            }
        }
    }

    private PlayView getPresenter(String group, String key) {
        PlayView tv = getOrCreatePresenter(group, key,true);

        return tv;
    }
    /**
     * With autoCreate false this is a pure lookup. On creation the result can still be null when
     * the tag does not resolve or is unknown to ViewConfigManager, and then nothing is stored.
     */
    private PlayView getOrCreatePresenter(String group, String key,boolean autoCreate){

        PlayView existing = findActivePresenter(group,key);
        if(autoCreate&&existing == null) {
            existing = ViewConfigManager.createPresenter(viewConfig,group,key);//这里可能为null
            if (existing != null && presenters!=null) {
                if(existing.isEnabled()) {
                    presenters.add(0, existing);
                }else {
                    presenters.add(existing);
                }
            }
        }
        return existing;
    }

    /**
     * Matches on the resolved tag rather than on the raw key; for example group "exit" whose list
     * is only ["exitmovie"] with a null key resolves to "exitmovie" and finds that presenter.
     */
    private PlayView findActivePresenter(String group,String key){
        String tag = ViewConfigManager.resolvePresentId(viewConfig,group,key);
        PlayView existing = null;
        if(tag==null|| presenters==null)return existing;
        for(PlayView tv:presenters){
            if(tag.equals(tv.getTag())){
                existing = tv;
                break ;
            }
        }

        return existing;
    }

    /**
     * Order: resolve or create, run filters, find the current state-1 presenter, attach, pause the
     * old one, then show. A filter rejection returns before anything is attached or paused.
     */
    public void showPresenter(String group, String key, Object data){
        PlayUtil.debugLog("PresenterManager show groupId:"+group+" itemId:"+key);
        PlayView presenter = getPresenter(group,key);

        if(filters!=null){
            for(ViewFilter f:filters){
                // Filters see the whole presenters list, which already contains the candidate if
                // it was just created.
                if(presenters!=null && f.shouldFilter(presenter,presenters)) {
                    PlayUtil.debugLog(group+":"+key+"  filter by:"+f);
                    return;
                }
            }
        }
        //查找当前正在显示的view
        PlayView active = null;
        // The first presenter in list order with state 1 is taken as the one currently displayed.
        if(presenters!=null)
            for(PlayView pv:presenters){
                if(pv.getState()==1){
                    active = pv;
                    break;
                }
            }
        // attachPresenter returns false only for a null presenter, so an unresolved group/key ends
        // here.
        if(!attachPresenter(presenter))
            return;
        // Only an enabled presenter pauses the active one and moves to the front. A disabled one
        // is shown on top without touching the active presenter or the list order.
        if(active!=null&&presenter.isEnabled()) {
            //将已有的页面暂停，而非发送隐藏命令
            active.pause(data);
            moveToFront(presenter);
        }
        presenter.show(data);

    }

    /**
     * Never creates a presenter; ones not yet created or in state -1 ignore the update.
     */
    public void updatePresenter(String group, String key, Object data){
        PlayUtil.debugLog("PresenterManager update groupId:"+group+" itemId:"+key);
        PlayView presenter = getOrCreatePresenter(group,key,false);
        if(presenter == null || presenter.getState()==-1)
            return;
        presenter.resume(data);
    }

    public void resetPresenter(String group, String key, Object data){
        PlayUtil.debugLog("PresenterManager reset groupId:"+group+" itemId:"+key);
        // Null group and null key together mean every presenter; otherwise only an already
        // existing one is reset.
        if(group==null && key==null&&presenters!=null){
            for(PlayView p:presenters){
                if(p!=null){
                    p.resetAnimation(data);
                }
            }
        }else {
            PlayView presenter = getOrCreatePresenter(group, key,false);
            if (presenter != null) {
                presenter.resetAnimation(data);
            }
        }
    }

    /**
     * Hiding runs first so a state-1 presenter hands focus to the fallback, and only then is it
     * destroyed and dropped from both lists.
     */
    public void removePresenter(String group, String key, Object data){
        PlayView presenter = getOrCreatePresenter(group,key,false);

        if(presenter==null||presenters==null||orderedPresenters==null)
            return ;

        hidePresenter(group, key, data);
        presenter.destroy();
        presenters.remove(presenter);
        orderedPresenters.remove(presenter);

    }

    public void resizePresenter(String group, String key, Object data){

        // Data that is not a Rect becomes a null rect, and the first onRectChanged argument is
        // then true.
        Rect rect = null;
        if(data instanceof Rect){
            rect = (Rect) data;
        }
        // The broadcast form ignores state, while the targeted form below only reaches presenters
        // in state 1 or 2.
        if(group==null && key==null&&presenters!=null){
            for(PlayView p:presenters){
                if(p!=null){
                    p.onRectChanged(rect==null,rect);
                }
            }
        }else {

            PlayView presenter = getOrCreatePresenter(group, key,false);
            if (presenter == null) return;
            int state = presenter.getState();
            if (state != 2 && state != 1) {
                return;
            }
            presenter.onRectChanged(rect == null, rect);
        }
    }

    public boolean isPresenterShowing(String group,String key){
        PlayView presenter = getOrCreatePresenter(group, key, false);
        return presenter != null &&
                (presenter.getState() == 2
                        ||presenter.getState() == 1);
    }

    /**
     * Attaches only when the presenter has no view yet or is in state -1 or 4; otherwise it counts
     * as attached and returns true without reattaching.
     */
    private boolean attachPresenter(PlayView presenter) {
        if(presenter == null){
            return false;
        }else if(presenter.getView()==null
                || presenter.getState()==-1
                || presenter.getState() == 4) {
            int index = findInsertIndex(presenter);
            presenter.attach(context, owner, zBase + index);
            if(orderedPresenters!=null)
                orderedPresenters.add(index,presenter);
        }
        return true;
    }

    /**
     * Returns the first index whose layer is greater than or equal to the new one, so it goes
     * ahead of equal layers. With layers [1,3,3,5] a layer-3 presenter gets index 1, giving
     * z-order 2+1 = 3.
     */
    private int findInsertIndex(PlayView presenter) {
        if(orderedPresenters!=null) {
            int i = 0;
            for (; i < orderedPresenters.size(); i++) {
                PlayView tv = orderedPresenters.get(i);
                if (presenter.getLayer() <= tv.getLayer()) {
                    return i;
                }
            }
            return i;
        }
        return 0;
    }

    /**
     * States 2 and 5 only hide. State 1 also hides and then shows the next enabled presenter or
     * focuses the player. Other states are left alone apart from the loading rule below.
     */
    public void hidePresenter(String group, String key, Object data){
        PlayUtil.debugLog("PresenterManager hide groupId:"+group+" itemId:"+key);
        PlayView presenter = getOrCreatePresenter(group,key,false);
        if(presenter == null) {
            return;
        }
        switch (presenter.getState()){
            case 2:
            case 5:
                presenter.hide(data);
                break;
            case 1:
                presenter.hide(data);
                //显示下一个可用的view
                showFallback(data);
                break;
            default:
                break;
        }
        //loading总是隐藏，状态3除外
        if("loading".equals(presenter.getTag())
                &&presenter.getState()!=3) {
            presenter.hide(data);
        }
    }

    /**
     * When no enabled presenter is in state 1 or 2, or the top one is already state 1, focus goes
     * to the player view instead.
     */
    public void showFallback(Object data) {
        PlayView top = getTopPresenter();
        if(top!=null&&top.getState()!=1) {
            moveToFront(top);
            top.show(data);
        }else {
            focusPlayerView();
        }

    }

    /**
     * Data that is not a String gives a null tag, which TextUtils.equals matches only to
     * presenters whose tag is null. Every non-matching presenter gets hide(null) whatever its
     * state. If several match, the last one is kept as top.
     */
    public void showActiveOnly(Object data){
        PlayView top = null;
        String tag = null;
        if(data instanceof  String){
            tag = (String) data;
        }
        if(presenters!=null) {
            for (PlayView pv : presenters) {
                if(TextUtils.equals(pv.getTag(),tag)){
                    top = pv;
                }else {
                    //做hide命令
                    pv.hide(null);
                }
            }
        }
        // With no kept presenter, or a disabled one, focus returns to the player.
        if(top==null||!top.isEnabled()) {
            focusPlayerView();
        }
    }

    public PlayView getTopPresenter() {
        PlayView top = null;
        if(presenters!=null) {
            for (PlayView pv : presenters) {
                if(pv.isEnabled() && (pv.getState() == 1 ||
                    pv.getState() == 2)){
                    top = pv;
                    break;
                }
            }
        }
        return top;
    }

    /**
     * Disabled presenters are never reordered, which keeps them out of the front position used by
     * getTopPresenter.
     */
    private void moveToFront(PlayView active) {
        if(presenters!=null && active.isEnabled()) {
            if(presenters.contains(active)) {//极端情况可能不在
                presenters.remove(active);
                presenters.add(0, active);
            }
        }
    }

    /**
     * Focus moves only when the play params show controls.
     */
    private void focusPlayerView(){
        PlayUtil.debugLog("no active view,focus player view");
        if(PlayInfoCenter.getPlayParams().isShowControls()&&focusLayout != null && owner!=null)
            focusLayout.setFocusedView(owner, 0);
    }

    /**
     * Creates if needed and attaches at its layer position, but runs no filter and does not show,
     * pause or reorder.
     */
    public void attachExisting(String group, String key, Object data) {
        PlayView presenter = getPresenter(group, key);
        //不处理filter
        attachPresenter(presenter);
    }

    /**
     * Destroys presenters and releases filters but keeps owner and the list objects. Later
     * showPresenter calls therefore run with an empty filter list, unlike after releaseAll.
     */
    @Override
    public void release() {
        clearFilters();

        DrawableUtil.clearCache();
        if(owner!=null) {
            PlayStateHolder holder = PlayInfoCenter.getPlayParams();
            if(holder!=null&&holder.getFrameLayout()!=null)
                owner.removeView(holder.getFrameLayout());
        }
    }
    private void clearFilters(){
        clearPresenters();
        if(filters!=null){
            filters.clear();
        }
    }

    /**
     * orderedPresenters is emptied but kept, so presenters attached later are still ordered by layer.
     */
    public void clearPresenters(){
        if(presenters!=null){//需要关闭，destroy
            for(PlayView pv:presenters){
                pv.destroy();
            }
            presenters.clear();
        }
        // Filters are released here but stay in the list; clearFilters empties it afterwards.
        if(filters!=null){
            for(ViewFilter vf:filters){
                vf.release();
            }
        }
        if(orderedPresenters!=null){
            orderedPresenters.clear();
        }
    }
    /**
     * Nulls owner and all three lists. Afterwards the null checks mean lookups find nothing and
     * newly created presenters are not stored.
     */
    public void releaseAll(){
        DrawableUtil.clearCache();
        if(owner!=null) {
            PlayStateHolder holder = PlayInfoCenter.getPlayParams();
            if(holder!=null&&holder.getFrameLayout()!=null)
                owner.removeView(holder.getFrameLayout());
            owner = null;
        }
        if(presenters!=null){//需要关闭，destroy
            for(PlayView pv:presenters){
                pv.destroy();
            }
            presenters.clear();
            presenters = null;
        }
        if(filters!=null){
            for(ViewFilter vf:filters){
                vf.release();
            }
            filters.clear();
            filters = null;
        }
        if(orderedPresenters!=null){
            orderedPresenters.clear();
            orderedPresenters = null;
        }

    }
}
