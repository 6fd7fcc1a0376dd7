/*
 * Builds a two-level menu tree for the player: a title-less root whose children are groups, each
 * group holding the items of one menu section. Every build method creates its group through
 * createGroup, fills it using createItem and addChildren, then passes it to attachToRoot.
 * attachToRoot creates the root on first use and replaces any existing group with the same title.
 * Collect and single-cycle items share one More group kept in moreItem. Groups appear in attach
 * order, and reset drops the tree so the next build call starts a new one.
 */
package com.hm.playsdk.viewModule.menu.builder;

import android.text.TextUtils;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.menu.MenuHelper;
import com.hm.playsdk.viewModule.menu.model.MenuConstants;
import com.hm.playsdk.viewModule.menu.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder {
    // 菜单根元素
    private MenuItem root;
    // 更多分组
    private MenuItem moreItem;

    /**
     * 获取菜单树
     */
    public MenuItem getRoot() {
        // Null until the first group is attached, and again after reset.
        return root;
    }

    /**
     * 1、构建选集
     * 2、构建播放列表
     */
    public void buildEpisodeMenu() {
        IPlayListHelper playListHelper = PlayInfoCenter.getPlayListHelper();
        // The episode group is added only when the play list helper reports at least one item. It
        // is titled as a play list for short-list data and as episodes otherwise.
        if (playListHelper != null && playListHelper.getTotalCount() > 0) {
            String title = MenuConstants.EPISODE_TITLE;
            PlayData playData = PlayInfoCenter.getPlayData();
            if (playData != null && playData.isShortListType()) {
                title = MenuConstants.PLAY_LIST_TITLE;
            }
            // 创建分组 - 分组(选集/播放列表)
            MenuItem group = createGroup(title, MenuConstants.ItemMode.PLAIN, false);
            group.setCategory(MenuConstants.ItemCategory.EPISODE);
            // The group is attached with no children; this builder adds no episode items to it.
            addChildren(group, new ArrayList<MenuItem>());
            attachToRoot(group);
        }
    }

    /**
     * 构建精彩看点
     */
    public void buildTitbitsMenu() {
        if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
            VodPlayInfo playInfo = (VodPlayInfo) PlayInfoCenter.getPlayInfo();
            List<VodPlayInfoBuilder> titbitsInfos = playInfo.titbitsInfos;
            if (titbitsInfos != null && titbitsInfos.size() > 0) {
                // 创建分组 - 分组(精彩看点)
                MenuItem group = createGroup(MenuConstants.HIGHLIGHT_TITLE, MenuConstants.ItemMode.PLAIN, false);
                group.setCategory(MenuConstants.ItemCategory.TITBITS);
                MenuItem item;
                VodPlayInfoBuilder builder;
                List<MenuItem> children = new ArrayList<>();
                for(int i = 0; i < titbitsInfos.size(); i++) {
                    builder = titbitsInfos.get(i);
                    // Each titbit becomes a program-layout item whose payload is its
                    // VodPlayInfoBuilder; all are created unselected and disabled.
                    item = createItem(builder, builder.title, MenuConstants.ItemCategory.TITBITS, MenuConstants.ItemLayout.UNIVERSAL_PROGRAM, MenuConstants.ItemMode.SELECTABLE, false, false);
                    children.add(item);
                }
                addChildren(group, children);
                attachToRoot(group);
            }
        }
    }

    /**
     * 构建视频源
     */
    public void buildSourceMenu(List<PlaySource> sourceList, int index, MenuConstants.ItemLayout layout) {
        // A single source produces no group at all; the section appears only when there are at
        // least two sources to choose between.
        if(sourceList != null && sourceList.size() > 1) {
            MenuItem item;
            // 创建分组 - 分组(视频源)
            MenuItem group = createGroup(MenuConstants.VIDEO_SOURCE_TITLE, MenuConstants.ItemMode.PLAIN, false);
            group.setCategory(MenuConstants.ItemCategory.SOURCE);

            List<MenuItem> children = new ArrayList<>();
            for(int i = 0; i < sourceList.size(); i++) {
                boolean selected = false;
                if(index == i) {
                    selected = true;
                }
                PlaySource playSource = sourceList.get(i);
                // The item at index is both selected and enabled, and every other source item is
                // neither. An index outside the list selects nothing. The payload is the
                // PlaySource itself.
                item = createItem(playSource, PlayUtil.getPlaySrcName(playSource.getSource()), MenuConstants.ItemCategory.SOURCE, layout, MenuConstants.ItemMode.SELECTABLE, selected, selected);
                children.add(item);
            }
            // Different sources can share a display name, so repeated names get occurrence
            // suffixes; for example, two items named X become X1 and X2.
            MenuHelper.numberDuplicateTitles(children);
            addChildren(group, children);
            attachToRoot(group);
        }
    }

    /**
     * 构建清晰度
     */
    public void buildDefinitionMenu(List<PlayDefine.PrioritizedItem> definitionList, String url, MenuConstants.ItemLayout layout) {
        // Only null is rejected, so an empty list still attaches a definition group with no
        // children.
        if(definitionList != null) {
            MenuItem item;
            // 创建分组 - 分组(清晰度)
            MenuItem group = createGroup(MenuConstants.CLARITY_TITLE, MenuConstants.ItemMode.PLAIN, false);
            group.setCategory(MenuConstants.ItemCategory.DEFINITION);

            List<MenuItem> children = new ArrayList<>();
            for(int i = 0; i < definitionList.size(); i++) {
                boolean selected = false;
                PlayDefine.PrioritizedItem definition = definitionList.get(i);
                // Selection compares the url argument with each item's normalized url. An empty
                // url selects nothing, and every item with an equal url is marked selected and
                // enabled.
                if(!TextUtils.isEmpty(url) && url.equals(definition.url)) {
                    selected = true;
                }
                item = createItem(definition, definition.name, MenuConstants.ItemCategory.DEFINITION, layout, MenuConstants.ItemMode.SELECTABLE, selected, selected);
                children.add(item);
            }
            addChildren(group, children);
            attachToRoot(group);
        }
    }

    /**
     * 构建画面比例
     * 取值：0 - 原始，1 - 宽屏，2 - 16:9，3 - 4:3
     */
    public void buildScaleMenu(int index, MenuConstants.ItemLayout layout) {
        // 播放参数中的比例在有效范围内时，以其为准
        if(PlayInfoCenter.getPlayParams() != null) {
            // A scale mode from the play params within 0..3 overrides the index argument; any
            // other value leaves the argument in use.
            int playerIndex = PlayInfoCenter.getPlayParams().getScaleMode();
            if (playerIndex >= 0 && playerIndex <= 3) {
                index = playerIndex;
            }
        }
        // 创建分组 - 分组(画面比例)
        MenuItem group = createGroup(MenuConstants.ASPECT_RATIO_TITLE, MenuConstants.ItemMode.PLAIN, false);
        group.setCategory(MenuConstants.ItemCategory.SCALE);

        // Each payload is the integer mode 0 to 3 matching its title. Only the item equal to index
        // is selected and enabled, so an index outside 0..3 leaves all four unselected.
        MenuItem originalScale = createItem(0, MenuConstants.ORIGINAL_RATIO_TITLE, MenuConstants.ItemCategory.SCALE, layout, MenuConstants.ItemMode.SELECTABLE, index == 0, index == 0);
        MenuItem wideScreen = createItem(1, MenuConstants.WIDE_SCREEN_TITLE, MenuConstants.ItemCategory.SCALE, layout, MenuConstants.ItemMode.SELECTABLE, index == 1, index == 1);
        MenuItem ratio16To9 = createItem(2, MenuConstants.RATIO_16_9, MenuConstants.ItemCategory.SCALE, layout, MenuConstants.ItemMode.SELECTABLE, index == 2, index == 2);
        MenuItem ratio4To3 = createItem(3, MenuConstants.RATIO_4_3, MenuConstants.ItemCategory.SCALE, layout, MenuConstants.ItemMode.SELECTABLE, index == 3, index == 3);

        List<MenuItem> children = new ArrayList<>();
        children.add(originalScale);
        children.add(wideScreen);
        children.add(ratio16To9);
        children.add(ratio4To3);

        addChildren(group, children);
        attachToRoot(group);
    }

    /**
     * 构建解码设置
     *
     * @param supportHard 是否选中硬解播放器
     */
    public void buildPlayerMenu(boolean supportHard) {
        // 创建分组 - 分组(解码设置)
        MenuItem group = createGroup(MenuConstants.DECODE_SETTING_TITLE, MenuConstants.ItemMode.PLAIN, false);
        group.setCategory(MenuConstants.ItemCategory.PLAYER);

        // The hard item carries payload true and the soft item false; supportHard chooses which
        // one of the two is selected and enabled.
        MenuItem hardPlayer = createItem(true, MenuConstants.HARD_PLAYER_TITLE, MenuConstants.ItemCategory.PLAYER, MenuConstants.ItemLayout.UNIVERSAL_NORMAL, MenuConstants.ItemMode.SELECTABLE, supportHard, supportHard);
        MenuItem softPlayer = createItem(false, MenuConstants.SOFT_PLAYER_TITLE, MenuConstants.ItemCategory.PLAYER, MenuConstants.ItemLayout.UNIVERSAL_NORMAL, MenuConstants.ItemMode.SELECTABLE, !supportHard, !supportHard);

        List<MenuItem> children = new ArrayList<>();
        children.add(hardPlayer);
        children.add(softPlayer);

        addChildren(group, children);
        attachToRoot(group);
    }

    /**
     * 构建收藏节目
     *
     * @param isCollected 反应当前收藏节目状态
     */
    public void buildCollectMenu(boolean isCollected) {
        // isCollected == true - 取消收藏
        // isCollected == false - 收藏节目
        String title = isCollected ? MenuConstants.CANCEL_COLLECT_TITLE : MenuConstants.COLLECT_TITLE;
        // 收藏项
        MenuItem collectItem = createItem(true, title, MenuConstants.ItemCategory.COLLECT, MenuConstants.ItemLayout.UNIVERSAL_NORMAL, MenuConstants.ItemMode.PLAIN, isCollected, isCollected);

        // The single collect item carries payload true and uses PLAIN mode. Its selected and
        // enabled flags follow isCollected, which also switches the title between collect and
        // cancel-collect.
        List<MenuItem> children = new ArrayList<>();
        children.add(collectItem);

        // 判断更多是否为空，空 - 创建更多分组并添加到根节点；非空 - 追加到已有更多分组
        if(moreItem == null) {
            // The first caller creates the More group and attaches it. Later calls append to the
            // same group without re-attaching, so it keeps its place under the root. Each call
            // adds another item and none is removed, so repeated calls leave duplicates until
            // reset.
            MenuItem item = createGroup(MenuConstants.MORE_TITLE, MenuConstants.ItemMode.PLAIN, false);
            item.setCategory(MenuConstants.ItemCategory.MORE);
            addChildren(item, children);
            moreItem = item;
            attachToRoot(moreItem);
        } else {
            addChildren(moreItem, children);
        }
    }

    /**
     * 构建循环（单曲循环/列表循环）
     *
     * @param isSingleLoop 判断是否是单曲循环
     */
    public void buildSingleCycleMenu(boolean isSingleLoop) {
        // 单曲循环
        MenuItem singleCycleItem = createItem(true, MenuConstants.SINGLE_LOOP_TITLE, MenuConstants.ItemCategory.SINGLE_CYCLE, MenuConstants.ItemLayout.UNIVERSAL_NORMAL, MenuConstants.ItemMode.SELECTABLE, isSingleLoop, isSingleLoop);

        List<MenuItem> children = new ArrayList<>();
        children.add(singleCycleItem);

        // 判断更多是否为空，空 - 创建更多分组并添加到根节点；非空 - 追加到已有更多分组
        if(moreItem == null) {
            // Same shared More handling as buildCollectMenu; whichever of the two runs first
            // creates the group.
            MenuItem item = createGroup(MenuConstants.MORE_TITLE, MenuConstants.ItemMode.PLAIN, false);
            item.setCategory(MenuConstants.ItemCategory.MORE);
            addChildren(item, children);
            moreItem = item;
            attachToRoot(moreItem);
        } else {
            addChildren(moreItem, children);
        }
    }

    /**
     * 创建分组（用于分类）
     *
     * @param title
     * @param mode 可选项 0 - PLAIN，1 - SELECTABLE
     * @param enable 是否可用
     */
    private MenuItem createGroup(String title, final int mode, boolean enable) {
        // Groups start with GUIDE category, HAVE_CHILD layout, no payload and never selected.
        // Every caller here passes enable false and then replaces the category with its own
        // section's.
        return createItem(null, title, MenuConstants.ItemCategory.GUIDE, MenuConstants.ItemLayout.HAVE_CHILD, mode, false, enable);
    }

    /**
     * 创建菜单项
     *
     * @param payload
     * @param title
     * @param category
     * @param layoutMode
     * @param position 可选项 0 - PLAIN，1 - SELECTABLE
     * @param selected 是否选中
     * @param enable 是否可用
     * @param <T>
     */
    private <T> MenuItem createItem(final T payload, final String title, MenuConstants.ItemCategory category, MenuConstants.ItemLayout layoutMode, final int position, boolean selected, boolean enable) {
        // position receives an ItemMode value (PLAIN or SELECTABLE), not an index within the list.
        MenuItem item = new MenuItem();
        item.setPayload(payload);
        item.setCategory(category);
        item.setLayout(layoutMode);
        item.setTitle(title);
        item.setPosition(position);
        item.setSelected(selected);
        item.setEnabled(enable);
        return item;
    }

    /**
     * 添加分组节点（一级节点为空时，创建根节点）；若根节点存在相同标题分组，移除原分组节点
     *
     * @param item
     */
    private void attachToRoot(MenuItem item) {
        if(item != null) {
            if(root == null) {
                // The root is a bare MenuItem with no title, category or layout.
                root = new MenuItem();
            }
            // 移除相同标题菜单项
            for(int i = 0; i < root.getChildren().size(); i++) {
                MenuItem tempItem = root.getChildren().get(i);
                String title = tempItem.getTitle();
                if(!TextUtils.isEmpty(title) && title.equals(item.getTitle())) {
                    root.getChildren().remove(tempItem);
                    break;
                }
            }
            root.getChildren().add(item);
            item.setParent(root);
        }
    }

    /**
     * 添加子节点
     *
     * @param parent
     * @param children
     */
    private void addChildren(MenuItem parent, List<MenuItem> children) {
        // Null arguments are ignored and null children are skipped. Children are appended after
        // any existing ones, never replacing them.
        if(parent != null && children != null) {
            for(MenuItem child : children) {
                if(child != null) {
                    child.setParent(parent);
                    parent.getChildren().add(child);
                }
            }
        }
    }

    /**
     * Only the builder's references are dropped. A tree already taken from getRoot stays intact,
     * and the next build call starts a new root and a new More group.
     */
    public void reset() {
        if(root != null) {
            root = null;
        }
        if(moreItem != null) {
            moreItem = null;
        }
    }
}
