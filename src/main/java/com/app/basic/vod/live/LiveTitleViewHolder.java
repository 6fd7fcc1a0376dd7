/*
 * Holder for a day header row; it keeps the item view cast to LiveTitleItemView and forwards the
 * bound title text to it.
 */
package com.app.basic.vod.live;

import android.view.View;

public class LiveTitleViewHolder extends LiveViewHolder {
    private LiveTitleItemView titleView;

    public LiveTitleViewHolder(View itemView) {
        super(itemView);
        this.titleView = (LiveTitleItemView) itemView;
    }

    public void bindTitle(String title) {
        this.titleView.setTitle(title);
    }

    @Override
    public int getItemType() {
        return LiveAdapter.TYPE_TITLE;
    }
}
