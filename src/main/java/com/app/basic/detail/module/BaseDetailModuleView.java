/*
 * Base row view for detail page modules that adds a sideways focus trap to normal row key
 * handling. An arrow key goes to the row's own dispatch first. Only if that leaves the key
 * unhandled does the class ask the shared focus navigator for a next target. A left or right press
 * with no target is swallowed so focus cannot leave the row sideways.
 */
package com.app.basic.detail.module;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.helper.ViewFinder;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.quadarix.rowreuse.data.ItemData;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.baseview.RowView;

public abstract class BaseDetailModuleView<T extends RowData, E extends ItemData> extends RowView<T, E> implements
        DetailConstants.DetailState {

    public BaseDetailModuleView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int direction = KeyUtils.keyCodeToDirection(keyCode);

        //给子view优先响应的机会
        boolean dispatchKeyEvent = super.dispatchKeyEvent(event);
        if (!dispatchKeyEvent && direction != View.NO_ID) {
            // 查找下一个view
            View targetView = null;
            targetView = findFocusTargetView(direction);
            // 左右方向找不到下一个焦点时消费该按键
            if (targetView == null && targetView == null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                return true;
            }
        }
        return dispatchKeyEvent;
    }


    private View findFocusTargetView(int direction) {
        if (direction == View.NO_ID) {
            return null;
        }
        View focusedChild = KeyUtils.findFocusedView(this);
        // The navigator is consulted only when ViewFinder finds an ancestor of this row's runtime
        // class for the focused view; otherwise the search gives null.
        View focusParentContainer = ViewFinder.findAncestorOfClass(focusedChild, this.getClass());
        if (focusParentContainer == null) {
            return null;
        }
        return FocusNavigator.getInstance().findNextFocus(this, focusedChild, direction);
    }
}
