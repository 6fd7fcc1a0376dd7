/*
 * Presents the home page's recommended content as a scrolling list of poster rows beside a status
 * bar. attachTo must run first, because it builds the HomeView and status bar that most other
 * methods use without a null check. Page data arrives through the ContentUpdater hooks this class
 * overrides, and each hook forwards to a protected method. Those methods take the page's element
 * codes as the changed ids, create and merge rows, and pick the item recycle mode from the
 * recommendation count before building. They also watch built rows for the player row so the
 * preview area can be sized. One shared adapter pool creates both the row holders and the poster
 * views inside them.
 */
package com.app.launcher.viewpresenter.widget;

import android.view.ViewGroup;

import com.app.launcher.model.LauncherPageInfo;
import com.app.launcher.model.RecommendContentInfo;
import com.app.launcher.viewpresenter.base.DataCallback;
import com.app.launcher.viewpresenter.base.HomeItemStyle;
import com.app.launcher.viewpresenter.base.PresenterView;
import com.app.launcher.viewpresenter.statusBar.StatusBarPresenter;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.hm.playsdk.request.CourseTaskManager;
import com.lib.baseView.rowview.baseview.ContentListView;
import com.lib.baseView.rowview.contentupdate.ContentUpdater;
import com.lib.baseView.rowview.contentupdate.UpdateListener;
import com.lib.baseView.rowview.factory.RowViewFactory;
import com.lib.baseView.rowview.templete.PosterTemplateFactory;
import com.lib.baseView.rowview.templete.poster.base.ConverterHolder;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.PageInfo;
import com.lib.card.model.TableItemInfo;
import com.lib.card.model.ThemeData;
import com.lib.setting.SettingInfo;
import com.lib.share.AppShareManager;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.baseview.RowView;
import com.quadarix.rowreuse.recycler.ItemViewPool;
import com.quadarix.rowreuse.holder.RowViewHolder;

import java.util.List;
import java.util.Set;

/**
 * 聚合版块展示view
 *
 */

public class HomeWidgetPresenter extends ContentUpdater<LauncherPageInfo, ModuleInfo> implements PresenterView<LauncherPageInfo> {

    private HomeView homeView;
    private StatusBarPresenter statusBar;

    /**
     * Row holding the card with code homePlayer. It is kept from the build that finds it until the
     * next non-empty row is built, and is then cleared.
     */
    private RecommendContentInfo pendingRow;//播放转场那一行数据

    @Override
    public void attachTo(ViewGroup viewGroup) {//主要相当于onCreateView方法

        homeView = new HomeView(viewGroup.getContext());

        // The status bar must exist before bindAdapter below, which takes the status bar's view.
        statusBar = new StatusBarPresenter();
        statusBar.attach(viewGroup.getContext(), homeView.getRightView());//把statusBar和rightView关联起来
        viewGroup.addView(homeView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The pool passed here is the same one getLayoutConfig returns to the base class.
        homeView.bindAdapter(adapter, statusBar.getStatusBarView());//绑定adapter

    }

    @Override
    public void setVisibility(int visibility) {//显示或隐藏
        homeView.setVisibility(visibility);
    }

    @Override
    protected void onItemMerged(ModuleInfo dataItem, ModuleInfo tableInfo) {
        // newRowModel is declared to return RecommendContentInfo, which is the type this cast
        // expects.
        bindRow((RecommendContentInfo) dataItem, tableInfo);//强制转化为推荐内容对象
    }

    @Override
    protected void onBeforeBuild(LauncherPageInfo pageInfo) {
        updateLauncherState(pageInfo);
    }

    @Override
    protected void onItemBuilt(TableItemInfo rowModel, ModuleInfo dataProvider) {
        handleRowsChanged(rowModel, (RecommendContentInfo) dataProvider);
    }

    @Override
    protected Set<String> getChangedIds(LauncherPageInfo data) {
        return extractKeys(data);
    }

    @Override
    protected ModuleInfo createItem() {
        return newRowModel();
    }


    public void reload() {
        homeView.release();
    }

    /**
     * Calls increaseCounts with both flags true, then resumes the home view and tells the status
     * bar it is shown again.
     */
    public void releasePlayback() {
        CourseTaskManager.getInstance().increaseCounts(true, true);
        homeView.resume();
        statusBar.onShow();
    }

    /**
     * The base class updates HomeView's right view, which is the same view the status bar was
     * attached to.
     */
    @Override
    protected ContentListView getListView() {
        return homeView.getRightView();
    }

    @Override
    protected ItemViewPool getLayoutConfig() {
        // The pool is created when the field is initialised, before any constructor body runs, so
        // it is ready when attachTo binds it.
        return adapter;
    }

    /**
     * 初始化adapter
     */
    private ItemViewPool<RecommendContentInfo, CardViewItem> adapter =
            new ItemViewPool<RecommendContentInfo, CardViewItem>() {

                // A created view gets the shared HomeItemStyle converter only when it is a
                // ConverterHolder; other views are returned unchanged.
                @Override
                protected IRowItemView<CardViewItem> createItemView(ViewGroup parent,
                                                                    CardViewItem cardModel) {
                    IRowItemView<CardViewItem> cardView =
                            PosterTemplateFactory.createItemView(parent, cardModel);//创建view
                    if (cardView instanceof ConverterHolder) {
                        ((ConverterHolder) cardView).setConverter(HomeItemStyle.getInstance());
                    }
                    return cardView;
                }

                @Override
                protected RowViewHolder<RecommendContentInfo, CardViewItem> createHolder(
                        ViewGroup parent, int viewType) {//创建holder
                    // The pool passes itself to the factory, so every row holder shares this one
                    // pool.
                    RowViewHolder<RecommendContentInfo, CardViewItem> holder =
                            RowViewFactory.createRowView(parent, viewType, adapter);
                    //对holder内部的rowView作出设置
                    if (holder.itemView instanceof RowView) {
                        ((RowView) holder.itemView).setDisableRightParentFocusSearch(true);
                        // 禁止因在RecyclerView中找不到下一个焦点的情况下,
                        // 在FocusManagerLayout中搜索同级下一个焦点
                    }
                    return holder;
                }

                @Override
                protected String getImgRecycleTag() {
                    return "launcherImg";
                }
            };

    /**
     * 创建对象模型
     */
    protected RecommendContentInfo newRowModel() {
        RecommendContentInfo content = new RecommendContentInfo();//表格（横向一行)
        return content;
    }

    /**
     * 行数据绑定
     */
    protected void bindRow(RecommendContentInfo rowModel, ModuleInfo dataProvider) {
        // The base merge runs first, before the position is touched.
        super.onItemMerged(rowModel, dataProvider);
        rowModel.setPosition(rowModel.getPosition());
    }

    /**
     * 返回页面的元素code集合
     */
    protected Set<String> extractKeys(LauncherPageInfo data) {
        // Returns the page's own elementCodes set as it is, including when it is null.
        return data.elementCodes;
    }


    public void setPosterClickListener(DataCallback callback) {
        homeView.setPosterClickListener(callback);
    }

    public void setScrollListener(UpdateListener scrollListener) {
        homeView.setScrollStateListener(scrollListener);
    }

    /**
     * 数据变化后，重置View
     */
    @Override
    protected void onNotifyDataChanged(ThemeData pageInfo, List tableItems, boolean isScrollingDown, int emptyStartIndex, int emptyEndIndex) {
        // The base class updates its state first; HomeView then gets the same theme, items, scroll
        // direction and empty range.
        super.onNotifyDataChanged(pageInfo, tableItems, isScrollingDown, emptyStartIndex, emptyEndIndex);
        homeView.setData(pageInfo, tableItems, isScrollingDown, emptyStartIndex, emptyEndIndex);
    }

    /**
     * 播放转场动画中，黑屏区域大小变化
     */
    protected void handleRowsChanged(TableItemInfo rowInfo, RecommendContentInfo elementInfo) {
        // Base processing runs before the row is inspected.
        super.onItemBuilt(rowInfo, elementInfo);

        // Rows with no elements match neither branch, so they leave pendingRow as it is. While
        // nothing is pending, the row is scanned for a card with code homePlayer and remembered if
        // one is found; the adjustment then waits for the next non-empty row.
        if (pendingRow == null && elementInfo.elements.size() > 0) {//获取播放转场那一行数据
            for (CardViewItem cardItem : elementInfo.elements) {
                if (cardItem != null && "homePlayer".equals(cardItem.getCard().code)) {
                    pendingRow = elementInfo;
                    break;
                }
            }
        } else if (pendingRow != null && elementInfo.elements.size() > 0) {
            //调整预览区域的上下边距
            for (CardViewItem cardItem : pendingRow.elements) {
                // Each card of the player row gets a top length of 144 plus the card's own top,
                // scaled.
                cardItem.setPreviewTopLength(ScaleUtil.scale(144 + cardItem.getBounds().top));
            }
            // Cards of the following row with a positive height get top and bottom lengths from an
            // offset of 166. For top 20 and height 300, the top length is scale(186) and the
            // bottom length is screenHeight minus scale(486). Cards with zero height keep their
            // values.
            for (CardViewItem cardItem : elementInfo.elements) {
                int height = cardItem.getBounds().height();
                if (height > 0) {
                    cardItem.setPreviewTopLength(ScaleUtil.scale(166 + cardItem.getBounds().top));
                    cardItem.setPreviewBottomLength(ScaleUtil.screenHeight - ScaleUtil.scale(166 + cardItem.getBounds().top +
                            height));
                }
            }
            // Clearing lets a later build find a player row again.
            pendingRow = null;
        }
    }

    /**
     * 根据推荐数量设置item view的回收模式
     */
    protected void updateLauncherState(LauncherPageInfo pageInfo) {

        // The config is chosen by whether the player is high-config.
        SettingInfo.TableConfig config =
                AppShareManager.getInstance().getLoadConfig(AppShareManager.getInstance().isPlayerHighConfig(), true);

        if (config != null) {
            // More recommendations than maxLoadTotalRows selects mode 2. With a limit of 10, 12
            // recommendations give mode 2 and 10 give mode 1. A missing config always falls back
            // to mode 1.
            if (pageInfo.recommendCount > config.maxLoadTotalRows) {
                adapter.setRecycleMode(2);
            } else {
                adapter.setRecycleMode(1);
            }
        } else {
            adapter.setRecycleMode(1);
        }
    }

    /**
     * 修复首页焦点
     */
    public void refreshFocus() {
        // Nothing happens before attachTo or when no FocusManagerLayout is found above homeView.
        // Focus is restored only when that layout reports that focus is lost.
        if (null != homeView) {
            FocusManagerLayout fmLayout =
                    KeyUtils.findFocusManagerLayout(homeView);
            if (null != fmLayout && fmLayout.isFocusLost()) {
                homeView.getRightView().ensureFocus();
            }
        }
    }

    /**
     * 更新搜索状态栏
     */
    public void updateStatus(LauncherPageInfo pageInfo) {
        // The null check lets this be called before attachTo; the data is then ignored.
        if (null != statusBar) {
            statusBar.setData(pageInfo);
        }
    }

    /**
     * initView, recycle and onThemeChanged have empty bodies; the views are built in attachTo.
     */
    @Override
    public void initView() {
        //do nothing
    }

    @Override
    public void recycle() {
        // do nothing
    }

    @Override
    public void onThemeChanged(ThemeData pageInfo, boolean isReset) {
        //do nothing
    }
}
