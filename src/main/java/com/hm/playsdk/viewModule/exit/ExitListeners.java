/*
 * Callback interfaces for exit-panel items. ExitItemListener merges click, focus-change and
 * FocusDrawer callbacks into one object; the others report a clicked item's IPlayInfo or bind
 * course data to a view.
 */
package com.hm.playsdk.viewModule.exit;

import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.model.CourseData;

public class ExitListeners {
    /**
     * One implementation can be handed over as the click, focus and drawing callback at once.
     */
    public interface ExitItemListener extends View.OnClickListener, View.OnFocusChangeListener, FocusDrawer {
    }

    /**
     * 列表项点击事件监听，回调当前view绑定的数据
     */
    public interface ExitItemClickListener {
        void onItemClick(IPlayInfo info);
    }

    public interface ExitItemBindListener {
        void bind(View view, CourseData.CourseItem course);
    }

}
