/*
 * Contract every list row implements: a stored position and the row type the adapter switches on.
 */
package com.app.basic.vod.live;

public interface LiveItem {
    int getPosition();

    void setPosition(int position);

    int getItemType();
}
