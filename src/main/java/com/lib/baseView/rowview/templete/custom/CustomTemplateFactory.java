/*
 * Contract for custom templates: one method names the template for a module's card item, the other
 * builds that item's row view inside a container.
 */
package com.lib.baseView.rowview.templete.custom;

import android.view.ViewGroup;

import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.quadarix.rowreuse.base.IRowItemView;

/**
 * 自定义的图片模版选取工厂
 */
public interface CustomTemplateFactory {
    public String getTemplateName(ModuleInfo module, CardViewItem viewItem);
    public IRowItemView<CardViewItem> createView(ViewGroup container, CardViewItem data);
}
