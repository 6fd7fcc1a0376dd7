/*
 * Feeds a list view from data held in the shared memory store rather than in the adapter. The row
 * count comes from one key, and the rows come from a map of page number to page list under another
 * key. Pages are numbered from 1 and hold PAGE_SIZE rows each, so a row whose page has not been
 * stored yet comes back null and is drawn blank. getView reuses FilteredContentItemView rows and
 * keeps their holder in the view tag.
 */
package com.app.kids.learncourse.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.kids.R;
import com.app.kids.learncourse.model.ContentItem;
import com.app.kids.learncourse.view.FilteredContentItemView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.core.CoreInitializer;
import com.lib.view.widget.NetFocusImageView;

import java.util.ArrayList;
import java.util.Map;

public class FilteredContentAdapter extends BaseAdapter {
    //分页大小，每页的数据条数
    public static final int PAGE_SIZE = 50;

    @Override
    public int getCount() {
        // Anything other than an Integer, including nothing stored, counts as zero rows.
        Object count_ = CoreInitializer.getStorageManager().getMemoryData("LEARN_COURSE_DETAIL_COUNT");
        if(count_ instanceof  Integer) {
            return ((Integer)count_).intValue();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Example: position 120 gives page 3 and offset 20, which is the 21st entry of the third
        // page.
        int page = (position / PAGE_SIZE) + 1;
        int offset = position % PAGE_SIZE;

        // Only a negative position can make the offset negative.
        if (offset < 0) return null;

        Object pagedDetailsObj = CoreInitializer.getStorageManager().getMemoryData("LEARN_COURSE_DETAIL_DATA");
        Map<Integer,ArrayList<ContentItem>> pagedDetails = pagedDetailsObj == null ? null : (Map<Integer,ArrayList<ContentItem>>)pagedDetailsObj;
        if (pagedDetails == null) return null;

        ArrayList<ContentItem> detailsPage = pagedDetails.get(page);
        // A page that is absent, empty or shorter than the offset yields null rather than
        // throwing.
        if (detailsPage == null || detailsPage.size() == 0) return null;

        if (offset > detailsPage.size() - 1) return null;

        return detailsPage.get(offset);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        FilteredContentViewHolder holder;
        // A view of any other type, including null, is replaced, so the tag cast below only runs
        // on this adapter's own rows.
        if (!(convertView instanceof FilteredContentItemView)){
            convertView = new FilteredContentItemView(viewGroup.getContext());

            holder = new FilteredContentViewHolder((FilteredContentItemView)convertView);
            // These two views are used only to blank the row when its item is null.
            holder.imageView = (NetFocusImageView)convertView.findViewById(R.id.content_image);
            holder.nameView = (FocusTextView)convertView.findViewById(R.id.content_name);

            convertView.setTag(holder);
        }else{
            holder = (FilteredContentViewHolder)convertView.getTag();
        }

        // A null item clears the image and name of the recycled view.
        holder.setData((ContentItem)getItem(i));

        return convertView;
    }

    class FilteredContentViewHolder{
        NetFocusImageView imageView;
        FocusTextView nameView;
        FilteredContentItemView itemView;
        public FilteredContentViewHolder(FilteredContentItemView itemView){
            this.itemView = itemView;
        }
        public void setData(ContentItem data){
            // Non-null data is handed whole to the item view.
            if(data != null){
                if(itemView != null){
                    itemView.setData(data);
                }
            }else{
                if(imageView != null){
                    imageView.setImageDrawable(null);
                }
                if(nameView != null){
                    nameView.setText("");
                }
            }
        }
    }
}
