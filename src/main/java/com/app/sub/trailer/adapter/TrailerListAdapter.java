/*
 * Adapter for a list of trailer rows that creates or reuses a TrailerListItemView for each
 * RouterInfo. It holds the playing position and exposes it through positionProvider, which every
 * row receives so it can decide on blur whether to keep its title highlighted. setPlayingIndex
 * only stores the index, so rows reflect it the next time getView binds them. When ranking is on,
 * the first three rows show rank images and later rows hide the number image.
 */
package com.app.sub.trailer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.sub.R;
import com.app.sub.base.BaseSubAdapter;
import com.app.sub.content.SubjectCallbacks;
import com.app.sub.trailer.view.TrailerListItemView;
import com.lib.app.model.AppConstants.RouterInfo;

import java.util.List;

public class TrailerListAdapter extends BaseSubAdapter {

    /**
     * -1 means no row is playing, so every row gets playing status false.
     */
    private int selectedPosition = -1;
    private boolean showRank;
    private Context context;
    private List<RouterInfo> items;
    private boolean highlightEnabled = false;
    /**
     * One instance is shared by all rows and it returns the live field, so a later setPlayingIndex
     * is seen without rebinding the listener.
     */
    SubjectCallbacks.IndexProvider positionProvider = new SubjectCallbacks.IndexProvider() {

        @Override
        public int getCurrentIndex() {
            return selectedPosition;
        }
    };


    public TrailerListAdapter(Context context, List<RouterInfo> items, boolean showNum) {
        this.context = context;
        this.items = items;
        this.showRank = showNum;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null, and a position out of range fails in List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused views are rebound below: number image shown, number text hidden, and playing
        // status, focus target and tag rewritten on each call.
        if (convertView == null) {
            convertView = new TrailerListItemView(context);
        }
        TrailerListItemView itemView = (TrailerListItemView ) convertView;
        itemView.setNumImageVisible(true);
        itemView.setNumTextVisible(false);
        if (selectedPosition == position) {
            itemView.setPlayingStatus( true);
        } else {
            itemView.setPlayingStatus( false);
        }
        itemView.setNextFocusViewLeftId(R.id.view_subject_playview_bg);
        // The tag is the position boxed as an Integer; the item's focus listener casts it back and
        // compares it with positionProvider.
        itemView.setTag(position);
        itemView.setOnFocusedChangeListener(positionProvider);
        if(showRank) {
            // Example: position 1 gets the second-rank image, while position 5 hides the number
            // image.
            switch(position) {
                case 0:
                    itemView.setNumImgRes(R.drawable.subject_trailer_tag_rank_first);
                    break;
                case 1:
                    itemView.setNumImgRes(R.drawable.subject_trailer_tag_rank_second);
                    break;
                case 2:
                    itemView.setNumImgRes(R.drawable.subject_trailer_tag_rank_third);
                    break;
                default:
                    itemView.setNumImageVisible(false);
                    break;
            }
        }
        RouterInfo item = (RouterInfo) getItem(position);
        // A null item leaves the previous data on a reused view.
        if(item != null) {
            itemView.setData(item);
        }
        return convertView;
    }

    @Override
    public void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {

    }

    @Override
    public void setPlayingIndex(int index) {
        // Only stores the index; no row is redrawn here.
        selectedPosition = index;
    }
}
