/*
 * Polls match data for a set of cards on a timer and rebinds the visible versus-list widgets when
 * results come back. addProgram collects cards, one per non-empty link value. startRefresh loads
 * them all at once through VsCache and then every five minutes. Each load's feedback re-sets the
 * data on every RecVSListWidget found two levels down in the row view, unless refreshing is
 * suspended. stopRefresh cancels the timer, drops the cached data for every card and empties the
 * list.
 */
package com.app.basic.rec.delegate;

import android.text.TextUtils;
import android.view.View;

import com.app.basic.R;
import com.app.basic.rec.vs.VsCache;
import com.app.basic.rec.widget.RecVSListWidget;
import com.lib.card.model.CardViewItem;
import com.lib.trans.event.EventParams;
import com.quadarix.rowreuse.baseview.FocusRowRecycleView;
import com.quadarix.rowreuse.baseview.RowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *分段轮询刷新*
 */
public class PeriodicRefresher {
    private String liveTitle;
    private FocusRowRecycleView rowView;
    /**
     * 300000 ms, i.e. five minutes, used both as the first delay and as the period of the
     * scheduled task.
     */
    final int refreshInterval = 5 * 60 * 1000;

    private List<CardViewItem> programs = new ArrayList<>();
    private boolean suspended = false;


    public PeriodicRefresher(FocusRowRecycleView rowView) {
        this.rowView = rowView;
        liveTitle = rowView.getContext().getString(R.string.recommend_live);
    }

    /*轮询赛程播放*/
    public void addProgram(CardViewItem card) {
        for (CardViewItem item : programs) {
            // Cards with an empty link value are never treated as duplicates, so they are always
            // appended.
            if (!TextUtils.isEmpty(card.card.linkValue) && card.card.linkValue.equals(item.card.linkValue)) {
                return;
            }
        }
        programs.add(card);
    }

    public void setSuspended(boolean state) {
        suspended = state;
    }

    public void stopRefresh() {
        if (null != timer && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }

        for (CardViewItem card : programs) {
            VsCache.clearVsData(card.card.linkValue);
        }
        programs.clear();
    }

    private Timer timer;
    private TimerTask timerTask;

    public void startRefresh() {
        if (programs.size() == 0) {
            return;
        }
        // The immediate load happens only when the timer is created; a later call reuses the timer
        // and just schedules another task on it.
        if (null == timer) {
            timer = new Timer();
            refreshPrograms();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                refreshPrograms();
            }
        };
        timer.schedule(timerTask, refreshInterval, refreshInterval);

    }

    private void refreshPrograms() {
        for (CardViewItem card : programs) {
            VsCache.loadVsFeedback(card.card.linkValue, liveTitle, feedbackListener);
        }
    }

    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int i, String s, boolean state, T t) {
            // While suspended, results are dropped rather than queued, and nothing replays them
            // when the flag is cleared.
            if (suspended) {
                return;
            }

            for (int rowIndex = 0; rowIndex < rowView.getChildCount(); rowIndex++) {
                RowView row = (RowView) rowView.getChildAt(rowIndex);
                for (int childIndex = 0; childIndex < row.getChildCount(); childIndex++) {
                    View child = row.getChildAt(childIndex);
                    if (child instanceof RecVSListWidget) {
                        RecVSListWidget widget = (RecVSListWidget) child;
                        // Passing the widget its current data back makes it rebind; only views
                        // currently attached as children of the rows are reached.
                        widget.setData(widget.getData());
                    }
                }
            }
        }
    };

}
