/*
 * Lets a view store and report the list position it is bound to.
 */
package com.app.basic.rec.widget;

/**
 * holder position
 */

public interface PositionHolder {

    int getPosition();

    void setPosition(int position);
}
