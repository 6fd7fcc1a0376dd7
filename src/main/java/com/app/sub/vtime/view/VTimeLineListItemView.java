/*
 * Program row of the vertical timeline that shows a play icon while its program plays. The layout
 * is inflated into the row before the focus view and play icon are looked up, so those lookups
 * rely on that order. Left-key focus is set on the inner focus view, not on the row itself.
 */
package com.app.sub.vtime.view;

import android.content.Context;
import android.view.View;

import com.app.sub.R;
import com.app.sub.content.SubjectCallbacks;
import com.lib.baseView.widget.PlayingImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

/**
 * One program of the vertical timeline. The adapter fills its children by id; focus goes to the
 * inner focus view.
 */
public class VTimeLineListItemView extends FocusRelativeLayout implements SubjectCallbacks.PlayingStatusListener {
    private View focusView;
    private PlayingImageView playIcon;

    public VTimeLineListItemView(Context context) {
        super(context);
        ResManager.getInstance().inflate(R.layout.vertical_timeline_listitem_view, this, true);
        focusView = findViewById(R.id.verticaltime_item_focus_view);
        playIcon = (PlayingImageView) findViewById(R.id.verticaltime_listitem_play_icon);
    }

    /**
     * Where focus goes on a left key from the item's focus view.
     */
    public void setNextFocusViewLeftId(int id) {
        focusView.setNextFocusLeftId(id);
    }

    @Override
    public void setPlayingStatus(boolean isPlaying) {
        playIcon.setVisibility(isPlaying);
    }
}
