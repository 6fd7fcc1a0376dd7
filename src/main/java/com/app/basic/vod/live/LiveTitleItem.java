/*
 * Day header row: holds the text shown above one day's programs and reports TYPE_TITLE so the
 * adapter builds a title holder for it.
 */
package com.app.basic.vod.live;

public class LiveTitleItem implements LiveItem {
    public String title;
    public int position;

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public int getItemType() {
        return LiveAdapter.TYPE_TITLE;
    }
}
