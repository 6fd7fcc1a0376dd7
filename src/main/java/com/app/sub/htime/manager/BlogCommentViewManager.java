/*
 * Drives the comment panel under the timeline. bindView wires the list and an up-arrow button, and
 * setData requests the subject's weibo comments. The feedback callback fills the list and tells
 * the page manager the comments loaded. The page manager then calls noticeScrollEnd as the
 * timeline slides away or back, switching between showing the arrow with focus in the list and
 * hiding the arrow. Key handling only claims vertical keys while the list or arrow is focused and
 * leaves the rest to the page manager.
 */
package com.app.sub.htime.manager;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.app.sub.R;
import com.app.sub.content.LayoutDimens;
import com.app.sub.weibo.WeiboLauncher;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.listener.FocusScrollListener;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

public class BlogCommentViewManager extends BasePage {
    private Context context;
    private FocusListView listView;
    private FocusTextView titleView;
    private FocusImageView arrowUp;
    private List<AppConstants.Record> weiboList;
    private BlogListAdapter adapter;
    private AppConstants.ProgramInfo subjectInfo;
    private FocusManagerLayout rootLayout;

    @Override
    public void bindView(View showView) {
        context = showView.getContext();
        // The bound view must itself be the focus layout, since noticeScrollEnd moves focus
        // through it.
        rootLayout = (FocusManagerLayout) showView;
        listView = (FocusListView) showView.findViewById(R.id.htimeline_blog_listview);
        titleView = (FocusTextView) showView.findViewById(R.id.htime_line_hotblog_title);
        arrowUp = (FocusImageView) showView.findViewById(R.id.htimeline_blog_arrowup);
        arrowUp.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.arrow_up_icon_normal));
        arrowUp.setFocusable(true);
        FocusDrawable focusDrawble = new FocusDrawable(ResManager.getInstance().getDrawable(R
                .drawable.arrow_up_icon_focused));
        FocusParams focusParams = new FocusParams(1f,1f,0f,1f);
        focusParams.setFocusDrawable(focusDrawble);
        arrowUp.setFocusParams(focusParams);
        arrowUp.setFocusPadding(0, 0, 0, 0);
        // Clicking the arrow jumps the list back to its first comment.
        arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });

        listView.setIgnoreEdge(true);
        listView.setOffsetPreViewLength(true);
        listView.setFollowKeyEventToFastScrolling(true);
        listView.setDividerHeight(LayoutDimens.BADGE_MARGIN);
        listView.setScrollMode(1);
        listView.setPreviewBottomLength(LayoutDimens.BUTTON_HEIGHT);
    }

    @Override
    public <T> void setData(T data) {
        // Other data types are ignored, so no request is sent for them.
        if (data instanceof AppConstants.ProgramInfo) {
            subjectInfo = (AppConstants.ProgramInfo) data;
            WeiboLauncher.requestSubjectWeibo(subjectInfo.weiboId, ResManager.getInstance().getString(R.string.weiboUrl),
                    feedbackListener);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            int code = KeyUtil.getKeyCode(event);
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Up and down go to the list while it is focused; with the arrow focused they
                    // are consumed so focus stays on the arrow. Returning false in other cases
                    // lets HTimeLinePageManager slide the timeline back on an up key.
                    if (listView.hasFocus()){
                        return listView.dispatchKeyEvent(event);
                    } else if (arrowUp.hasFocus()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int eventType, String module, boolean isSuccess, T object) {
            // On failure nothing changes: the list stays empty, and the timeline never learns that
            // comments exist, so it will not slide up.
            if (isSuccess) {
                // The loaded event is sent before the list is filled; the callback object goes to
                // the listener unchanged.
                listener.handleViewManager(getViewManagerId(), HTimeLinePageManager.EVENT_COMMENTS_LOADED, object);
                weiboList = new ArrayList<>();
                // The records come from shared memory storage under a fixed key, not from the
                // callback object, and are copied into a new list for the adapter.
                List<AppConstants.Record> items = (List<AppConstants.Record>)CoreInitializer.getStorageManager().getMemoryData("com.app.sub.INFOWEIBO");
                weiboList.addAll(items);
                titleView.setVisibility(View.VISIBLE);
                adapter = new BlogListAdapter(context, weiboList);
                listView.setAdapter(adapter);
                listView.setOnScrollListener(new FocusScrollListener(true, true, null));
            }
        }
    };

    public void noticeScrollEnd(boolean isEnd) {
        // true means the timeline has slid up, so the arrow is shown and focus moves to the first
        // visible list row; false means the timeline is back, so the list is shown and the arrow
        // hidden.
        if (isEnd) {
            arrowUp.setVisibility(View.VISIBLE);
            if (null != rootLayout) {
                rootLayout.setFocusedView(listView.getChildAt(0), 0);
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            arrowUp.setVisibility(View.INVISIBLE);
        }
    }
}
