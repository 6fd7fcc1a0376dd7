/*
 * Runs the vertical episode list of a subject page, built from the items of the subject's first
 * group. The selectedIndex field links every path: clicks set it, setPlayListStatus moves it, and
 * setData passes it to the adapter as the playing row. The index survives a Bundle save and
 * restore. For a restored index to beat the subject's selected link value, onRevertBundle has to
 * run before setData.
 */
package com.app.sub.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.app.sub.R;
import com.app.sub.content.SubjectHelper;
import com.app.sub.svideo.adapter.ShortVideoListAdapter;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;

import java.util.ArrayList;

/**
 * The episode list on the right of a subject page: shows the first episode group, tells the page
 * (action 256) which row was clicked and marks the row that the player reports as playing.
 */
public class BaseListViewManager extends BaseSubViewManager {
    private static final String KEY_SELECTED_INDEX = "list_selected_index";

    protected FocusListView listView;
    protected FocusTextView countView;
    protected ArrayList<RouterInfo> itemList;
    protected FocusManagerLayout focusManager;
    protected BaseSubAdapter adapter;
    protected int selectedIndex = 0;
    protected boolean isPortraitLayout = false;
    /**
     * Set once a saved index is read back, so setData keeps that index instead of looking up the
     * selected link value.
     */
    protected boolean restoredFromBundle = false;
    protected boolean isBound = false;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        focusManager = focusLayout;
        listView = (FocusListView) view.findViewById(R.id.subject_vertical_listview);
        countView = (FocusTextView) view.findViewById(R.id.subject_programlist_count);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The index is only recorded here; the adapter's playing mark moves when
                // setPlayListStatus or setData runs.
                selectedIndex = position;
                if (listener != null) {
                    listener.handleViewManager(getViewManagerId(), 256, position);
                }
            }
        });
    }

    @Override
    public <T> void setData(T data) {
        super.setData(data);
        // With no subject items, itemList and the adapter keep their previous values.
        if (!SubjectHelper.hasSubjectItems(subject)) {
            return;
        }
        itemList = subject.groups.get(0).items;
        isPortraitLayout = (1 == subject.layoutType);
        if (!restoredFromBundle && !TextUtils.isEmpty(subject.selectedLinkValue)) {
            // A negative lookup result, such as -1 for a link value not in the list, is clamped to
            // 0, the first row.
            selectedIndex = Math.max(0, SubjectHelper.indexOfLinkValue(subject.selectedLinkValue, itemList));
        }
        adapter = createAdapter(context, subject);
        // The playing row is set before the adapter is attached, so the first layout already shows
        // it.
        adapter.setPlayingIndex(selectedIndex);
        listView.setAdapter(adapter);
    }

    /**
     * The adapter of the list: the episodes of the subject's first group, one row each.
     */
    protected BaseSubAdapter createAdapter(Context context, ProgramInfo info) {
        return new ShortVideoListAdapter(context, info.groups.get(0).items);
    }

    /**
     * The player moved to another episode: mark that row as playing.
     */
    public void setPlayListStatus(int index) {
        // Kept even without an adapter, so a later setData uses it unless the subject's selected
        // link value replaces it.
        selectedIndex = index;
        if (adapter != null) {
            adapter.setPlayingIndex(index);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);
        if (data instanceof Bundle) {
            ((Bundle) data).putInt(KEY_SELECTED_INDEX, selectedIndex);
        }
    }

    @Override
    public <T> void onRevertBundle(T data) {
        super.onRevertBundle(data);
        // Bundle.getInt returns 0 for a missing key. Without this check, a bundle without the key
        // would reset to the first row and block the link-value lookup.
        if (data instanceof Bundle && ((Bundle) data).containsKey(KEY_SELECTED_INDEX)) {
            restoredFromBundle = true;
            selectedIndex = ((Bundle) data).getInt(KEY_SELECTED_INDEX);
        }
    }
}
