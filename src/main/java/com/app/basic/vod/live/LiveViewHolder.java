/*
 * Common base for both list holders: each reports its row type, and reset is an empty hook that
 * the adapter calls when a view is recycled.
 */
package com.app.basic.vod.live;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;

public abstract class LiveViewHolder extends FocusRecyclerView.ViewHolder {

    public LiveViewHolder(View itemView) {
        super(itemView);
    }

    public abstract int getItemType();

    public void reset() {

    }

}
