/*
 * Binds navigation data into a recycler item view that may be a tab layout, a navi item view, or
 * both. The constructor gives tab layouts a rule that decides from a focus move whether the tab
 * should change how it draws. bindData first applies theme colors to tab layouts and then passes
 * the item and position to the view. setContentListener and reset forward to the view only when it
 * implements INaviItemView and otherwise do nothing.
 */
package com.app.launcher.viewpresenter.widget.navitab;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import com.app.launcher.model.TableItemInfo;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.card.model.ThemeData;
import com.lib.view.widget.navi.IContentListener;
import com.lib.view.widget.navi.INaviItemInfo;
import com.lib.view.widget.navi.INaviItemView;
import com.lib.view.widget.navi.INaviTabCalcDrawer;
import com.lib.view.widget.navi.NaviTabLayout;

public class NaviItemHolder extends FocusRecyclerView.ViewHolder {

    public NaviItemHolder(View itemView) {
        super(itemView);
        if (itemView instanceof NaviTabLayout) {
            NaviTabLayout layout = (NaviTabLayout) itemView;
            layout.setCalcDrawer(new INaviTabCalcDrawer() {
                @Override
                public boolean calcDrawStatus(boolean active, int key, int direct, int altKey, int position) {
                    // direct flips left and right: with direct 0 an active tab answers true on a
                    // leftward focus move, with any other value on a rightward one.
                    if (active && key == (direct == 0 ? View.FOCUS_LEFT : View.FOCUS_RIGHT)) {
                        return true;
                    }
                    // The tab at position 0 also answers true when active and focus moves down.
                    if (active && position == 0 && key == View.FOCUS_DOWN) {
                        return true;
                    }
                    // Inactive tabs test the focus direction and the raw key code, so a DPAD key
                    // counts even when key holds another value; directions are the reverse of the
                    // active case.
                    if (!active && (key == (direct == 0 ? View.FOCUS_RIGHT : View.FOCUS_LEFT) || altKey == (direct == 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT))) {
                        return true;
                    }
                    // Example: an inactive tab at position 0 with altKey KEYCODE_DPAD_UP returns
                    // true whatever key is.
                    if (!active && position == 0 && (key == View.FOCUS_UP || altKey == KeyEvent.KEYCODE_DPAD_UP)) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void setContentListener(IContentListener listener) {
        if (itemView instanceof INaviItemView) {
            INaviItemView naviItemView = (INaviItemView) itemView;
            naviItemView.setContentListener(listener);
        }
    }

    public void bindData(TableItemInfo itemInfo, int position) {
        if (itemView instanceof INaviItemView) {
            // Colors are applied only to tab layouts whose item has a theme; Color.parseColor
            // throws on a null or malformed string, so all three theme colors must be valid.
            if (itemView instanceof NaviTabLayout && itemInfo != null && itemInfo.getTheme() != null) {
                ThemeData data = itemInfo.getTheme();
                int selectedTextColor = Color.parseColor(data.focusTabColor);
                int focusedTextColor = Color.parseColor(data.selectedTabColor);
                int normalTextColor = Color.parseColor(data.tabTextColor);
                ((NaviTabLayout) itemView).setColor(normalTextColor, focusedTextColor, selectedTextColor);
            }
            INaviItemInfo info = itemInfo;
            INaviItemView naviItemView = (INaviItemView) itemView;
            naviItemView.setData(info, position);
        }
    }

    public void reset() {
        if (itemView instanceof INaviItemView) {
            INaviItemView naviItemView = (INaviItemView) itemView;
            // Clears the selection; for NaviButtonView this sets selected to false and image
            // status to 0.
            naviItemView.resetStatus();
        }
    }
}
