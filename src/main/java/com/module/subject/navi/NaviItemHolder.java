/*
 * Recycler view holder for navigation items that forwards listener setup, data binding and status
 * reset to its item view.
 */
package com.module.subject.navi;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.app.model.AppConstants;
import com.lib.view.widget.navi.IContentListener;
import com.lib.view.widget.navi.INaviItemView;

/**
 * 导航item的ItemHolder
 */

public class NaviItemHolder extends FocusRecyclerView.ViewHolder{
    public NaviItemHolder(View itemView) {
        super(itemView);
    }

    public void setContentListener(IContentListener listener){
        // Each call forwards only when the item view implements INaviItemView; for any other view
        // it does nothing.
        if(itemView instanceof INaviItemView){
            ((INaviItemView) itemView).setContentListener(listener);
        }
    }

    public void bindData(AppConstants.NaviItem data ,int position) {
        if(itemView instanceof INaviItemView){
            ((INaviItemView) itemView).setData(data ,position);
        }
    }

    public void resetStatus() {
        if(itemView instanceof INaviItemView){
            ((INaviItemView) itemView).resetStatus();
        }
    }
}
