/*
 * Holds a navigation tab row and passes the tab's label text to it on bind.
 */
package com.app.kids.learnreward.reward.view;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;

public class AwardNaviHolder extends FocusRecyclerView.ViewHolder {

    public AwardNaviHolder(View itemView) {
        super(itemView);
    }

    /**
     * Assumes itemView is an AwardNaviItemView, and a null label is passed on without a check.
     */
    public void bindData(String data) {
       ((AwardNaviItemView) itemView).setData(data);
    }

}
