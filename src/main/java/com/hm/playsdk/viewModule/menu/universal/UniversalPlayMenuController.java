/*
 * Builds the universal playback menu's item tree with a MenuBuilder and pushes its root into a
 * UniversalPlayMenuView. attach creates the view and the builder, then fills the menu. show and
 * resume recreate the builder whenever it is null. resume also takes update messages: a HashMap
 * carries a type code under key 0 and its value under key 1, an Integer 8 drops the builder, and
 * any other object rebuilds the whole menu.
 */
package com.hm.playsdk.viewModule.menu.universal;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.viewModule.base.DelegateViewModule;
import com.hm.playsdk.viewModule.menu.MenuHelper;
import com.hm.playsdk.viewModule.menu.builder.MenuBuilder;
import com.hm.playsdk.viewModule.menu.click.MenuClickHelper;
import com.hm.playsdk.viewModule.menu.model.MenuConstants;
import com.hm.playsdk.viewModule.menu.model.MenuItem;

import java.util.HashMap;
import java.util.List;

/**
 * Universal menu view module entry.
 */
public class UniversalPlayMenuController extends DelegateViewModule<UniversalPlayMenuView> {

    private Context menuContext;
    /**
     * Nullable shared state: it is set to null by a type-8 resume, and show, resume type 9 and the
     * fallback branch of resume each recreate it before use.
     */
    private MenuBuilder menuDataManager;

    public UniversalPlayMenuController() {
        this("universalmenu");
    }

    public UniversalPlayMenuController(String name){
        super("menu", name);
    }

    @Override
    public void attach(Context context, RelativeLayout container, int zOrder) {
        this.menuContext = context;
        // Both target and the builder must exist before refreshMenu at the end of attach, because
        // refreshMenu dereferences both without null checks.
        this.target = new UniversalPlayMenuView(menuContext);
        this.menuDataManager = new MenuBuilder();
        super.attach(context, container, zOrder);
        refreshMenu();
    }

    @Override
    public void show(Object param) {
        // An Integer param sets the focus type of the menu view
        if (param instanceof Integer && target != null) {
            target.setFocusType((Integer)param);
        }

        // The builder is null here only after a type-8 resume, so the menu data is rebuilt before
        // the view is shown again.
        if (menuDataManager == null) {
            menuDataManager = new MenuBuilder();
            refreshMenu();
        }
        super.show(param);
    }

    @Override
    public void resetAnimation(Object param) {
        if(menuDataManager != null) {
            menuDataManager.reset();
        }
        super.resetAnimation(param);
    }

    /**
     * Releases the held context.
     */
    @Override
    public void destroy(){
        super.destroy();
        this.menuContext = null;
    }

    @Override
    public int getLayer() {
        return 90;
    }

    /**
     * load the menu data
     */
    private void refreshMenu(){

        // Each call rebuilds the data and installs a new MenuClickHelper listener before handing
        // the root item to the view, so target and menuDataManager must both be non-null.
        buildMenuData();
        MenuItem menuItem=menuDataManager.getRoot();
        target.setMenuItemClickListener(new MenuClickHelper().getListener());
        target.setData(menuItem);
    }

    /**
     * init the menu item data
     */
    private void buildMenuData(){
        // reset runs first, then the menus are added in a fixed order: episode, titbits, source,
        // definition, scale and, only on a condition, single cycle.
        menuDataManager.reset();
        menuDataManager.buildEpisodeMenu();
        menuDataManager.buildTitbitsMenu();

        List<PlaySource> sourceList= MenuHelper.getSourceList();
        // The source menu marks its selection by the current play index, while the definition menu
        // below marks it by the current id.
        menuDataManager.buildSourceMenu(sourceList, PlayInfoCenter.getPlayParams().getCurrentIndex(), MenuConstants.ItemLayout.UNIVERSAL_NORMAL);

        List<PlayDefine.PrioritizedItem> definitionList= MenuHelper.getDefinitionList();
        menuDataManager.buildDefinitionMenu(definitionList, PlayInfoCenter.getPlayParams().getCurrentId(), MenuConstants.ItemLayout.UNIVERSAL_NORMAL);

        menuDataManager.buildScaleMenu(0, MenuConstants.ItemLayout.UNIVERSAL_NORMAL);

        // The single-cycle menu is added only when the content type is "mv" or the play data
        // requests it; calling equals on the literal also copes with a null content type.
        if("mv".equals(PlayInfoCenter.getPlayInfo().getContentType()) || PlayInfoCenter.getPlayData().isNeedSingleCycleMenu()){
            menuDataManager.buildSingleCycleMenu(PlayInfoCenter.getPlayParams().loopPlay);
        }
    }

    /**
     * Handles update requests for the menu.
     */
    @Override
    public void resume(Object resumeObj) {
        super.resume(resumeObj);
        // Map messages carry the update type under key 0 and the new value under key 1; values are
        // cast to the type each branch expects.
        if(resumeObj instanceof HashMap){
            HashMap<Integer,Object> hashMap = (HashMap<Integer,Object>) resumeObj;
            Integer type = (Integer) hashMap.get(0);
            if(type == 2){
                //change definition
                target.setSelectedDefinition((String)hashMap.get(1));
            }else if(type == 3){
                //show/cancel collect
                target.setCollectChecked((Boolean)hashMap.get(1));
            }else if(type == 4){
                //change episode
                target.setSelectedEpisode((int)hashMap.get(1));
            }
            else if(type == 5){
                //change single cycle
                target.setSingleCycleChecked((Boolean)hashMap.get(1));
            }else if(type == 6){
                //change scale
                target.setSelectedScale((int)hashMap.get(1));
            }else if(type==7){
                //switch player
                target.setSelectedPlayer((Boolean)hashMap.get(1));
            }
            else if(type==9){
                //change program
                if (menuDataManager == null) {
                    menuDataManager = new MenuBuilder();
                }
                if (target != null){
                    // A visible menu keeps its listener and only refreshes its data in place; a
                    // hidden one goes through refreshMenu, which also re-sets the data and the
                    // click listener.
                    if (target.getVisibility()==View.VISIBLE){
                        buildMenuData();
                        target.refreshData(menuDataManager.getRoot());
                    }else {
                        refreshMenu();
                    }
                }
            }
        }else if(resumeObj instanceof Integer){
            //reset
            int type = (int)resumeObj;
            if(type == 8){
                // Dropping the builder makes the next show or non-8 resume build a fresh one.
                if(menuDataManager != null) {
                    menuDataManager.reset();
                    menuDataManager = null;
                }
            }
        }else {
            // Any other object, including null, rebuilds the full menu from a builder that is
            // created if needed.
            if (menuDataManager == null) {
                menuDataManager = new MenuBuilder();
            }
            refreshMenu();
        }
    }
}
