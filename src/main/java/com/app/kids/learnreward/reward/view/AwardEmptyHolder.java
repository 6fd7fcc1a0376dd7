/*
 * Wraps an item view for a row that has nothing to bind, adding nothing to the base holder.
 */
package com.app.kids.learnreward.reward.view;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;

public class AwardEmptyHolder extends FocusRecyclerView.ViewHolder {

    public AwardEmptyHolder(View itemView) {
        super(itemView);
    }


}
