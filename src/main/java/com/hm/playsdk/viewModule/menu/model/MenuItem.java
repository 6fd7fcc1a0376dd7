/*
 * Node of the menu tree built by MenuBuilder. It holds a back-reference to its parent, a mutable
 * child list, and display state (title, selected, enabled). It also holds the layout and category
 * from MenuConstants, an ItemMode value stored in position, and an arbitrary payload.
 */
package com.hm.playsdk.viewModule.menu.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuItem {

    // 菜单项可选模式（MenuConstants.ItemMode）
    private int position;
    private boolean enabled;
    // 是否选中
    private boolean selected;
    // 归属菜单项
    private MenuItem parent;
    // 标题
    private String title;
    // 扩展字段
    private int extra;
    // 菜单项类型
    private MenuConstants.ItemCategory category;
    // 菜单项布局类型
    private MenuConstants.ItemLayout layout;
    // 子菜单项集合
    private List<MenuItem> children = new ArrayList<>();
    // 任意对象
    private Object payload;

    public int getPosition() {
        return position;
    }

    public MenuItem getParent() {
        return parent;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the live list, which MenuBuilder adds to and removes from directly.
     */
    public List<MenuItem> getChildren() {
        return children;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Never returns null: a null or empty title reads as "", which numberDuplicateTitles and
     * attachToRoot rely on.
     */
    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public MenuConstants.ItemLayout getLayout() {
        return layout;
    }

    public MenuConstants.ItemCategory getCategory() {
        return category;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setParent(MenuItem parent) {
        this.parent = parent;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Null clears the current list in place instead of storing null. A non-null list is stored by
     * reference, so later changes to it show up in this item.
     */
    public void setChildren(List<MenuItem> children) {
        if(children == null)
            this.children.clear();
        else
            this.children = children;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Stores "" for null, so the field is never null after this call.
     */
    public void setTitle(String title) {
        this.title = TextUtils.isEmpty(title) ? "" : title;
    }

    public void setLayout(MenuConstants.ItemLayout layout) {
        this.layout = layout;
    }

    public void setCategory(MenuConstants.ItemCategory category) {
        this.category = category;
    }

    public boolean hasNoChildren() { return children == null || children.size() == 0; }

    public void clearChildren() { if(children != null) children.clear(); }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }
}
