/*
 * Holds one shared info text view and the item list of a rank row, and supplies a selection
 * listener that shows the selected item's title, source and time in that view. The instance is
 * created lazily and release drops it; a view keeps whatever listener it fetched before release,
 * and that listener then sees cleared fields and does nothing.
 */
package com.app.sub.rank.manager;

import android.view.View;

import com.app.sub.rank.view.RankInfoTextView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.lib.app.model.AppConstants;

import java.util.ArrayList;

public class RankInfoManager {
    private ArrayList<AppConstants.RouterInfo> items;
    private RankInfoTextView infoView;
    private static RankInfoManager instance;

    public static RankInfoManager getInstance() {
        if (null == instance) {
            createInstance();
        }

        return instance;
    }

    public static void release() {
        if (null != instance) {
            instance.clear();
        }

        instance = null;
    }

    /**
     * Synchronized with a second null check so two racing callers create just one instance.
     */
    private static synchronized void createInstance() {
        if (null == instance) {
            instance = new RankInfoManager();
        }
    }

    /**
     * Anything other than an ArrayList is ignored and the previous items stay.
     */
    public void setItems(Object data) {
        if (data instanceof ArrayList) {
            this.items = (ArrayList<AppConstants.RouterInfo>) data;
        }
    }

    public void setInfoView(RankInfoTextView view) {
        this.infoView = view;
    }

    public AdapterView.OnItemSelectedListener getItemSelectedListener() {
        return listener;
    }

    private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (null != infoView && null != items) {
                // Positions beyond the stored list are ignored.
                if (position < items.size()) {
                    String title = items.get(position).title;
                    String source = items.get(position).source;
                    String time = items.get(position).time;
                    infoView.setData(title, source, time);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void clear() {
        infoView = null;
        items = null;
    }
}
