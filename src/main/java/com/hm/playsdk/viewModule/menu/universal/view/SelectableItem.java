package com.hm.playsdk.viewModule.menu.universal.view;

import com.hm.playsdk.viewModule.menu.model.MenuItem;

/**
 * 选择过程中菜单默认接口
 */
public interface SelectableItem {
    // 正常
    int STATE_NORMAL = 0;
    // 焦点
    int STATE_FOCUSED = 1;
    // 选中
    int STATE_SELECTED = 2;
    // 非选中
    int STATE_DESELECTED = 3;

    /**获取该当前数据*/
    MenuItem getItemInfo();

    /**
     * 设置列表数据
     *
     * @param data              传入的数据
     * @param position          在列表中的位置
     */
    void setData(Object data, int position);

    /**
     * 设置选中状态
     *
     */
    void setSelectStatus();

    /**
     * 设置当前item为非选中状态
     *
     */
    void setDeselected();

    /**
     * 设置item的状态
     *
     * @param state             状态编号
     */
    void setState(int state);

    /**
     * @param listener
     * 设置item事件监听
     */
    void setContentListener(ContentListener listener);
}
