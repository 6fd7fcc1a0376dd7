/*
 * NaviTabLayout calls this only when focus is lost, passing true as active and a direction derived
 * from the last key pressed.
 */
package com.lib.view.widget.navi;

/**
 * Decides whether a tab keeps its selected look after a focus move. active is true when the focus
 * leaves the tab and false when it arrives; key is the focus direction, direct the tab row's
 * navigation path, altKey the last key code and position the tab's index.
 */
public interface INaviTabCalcDrawer {
	boolean calcDrawStatus(boolean active, int key, int direct, int altKey, int position);
}
