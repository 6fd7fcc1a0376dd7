/*
 * Shows filter results that arrive in pages, each stored in a map under "key_filter_results" keyed
 * by 1-based page number. The total count is set from outside, and getItem turns a flat list
 * position into a page number and an offset in that page. For example, with pageSize 20, position
 * 45 reads page 3, offset 5. getView reuses or builds a KidsSubjectItemView, sizes it, and lets
 * FilterItemHolder bind the item. When a position's page is not yet stored, the row shows an empty
 * placeholder item.
 */
package com.app.basic.myCourse.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.view.KidsSubjectItemView;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.share.AppShareManager;
import com.lib.core.CoreInitializer;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;

import java.util.Map;

public class FilterResultAdapter extends BaseAdapter{
    /**
     * This is the number of rows the list reports. It is independent of how many pages are
     * actually stored.
     */
    private int count;
    /**
     * Used as a divisor for every position, so it must be positive and match the size of the
     * stored pages.
     */
    private int pageSize;

    public FilterResultAdapter(int count, int pageSize){
        this.count = count;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Only updates the stored value; the list sees it after its next refresh, such as
     * notifyDataSetChanged.
     */
    public void setCount(int count){
        this.count = count;
    }

    @Override
    public Object getItem(int position) {
        // Pages are numbered from 1, so position 0 maps to page 1, offset 0.
        int pageIndex  = position/pageSize + 1;
        int innerIndex = position%pageSize;
        Map<Integer, CourseConstants.CourseDetailData> courseDetailDatas = (Map<Integer, CourseConstants.CourseDetailData>)CoreInitializer.getStorageManager().getMemoryData("key_filter_results");
        if(courseDetailDatas == null)
            return null;

        CourseConstants.CourseDetailData courseDetailData = courseDetailDatas.get(pageIndex);
        // A page that is missing, lacks contents, or is empty gives null, and the row is then
        // bound as a placeholder.
        if(courseDetailData == null || courseDetailData.contents == null || courseDetailData.contents.size() <= 0)
            return null;

        // The last page may hold fewer than pageSize entries, so offsets beyond its end give null.
        if(innerIndex > courseDetailData.contents.size() - 1)
            return null;

        return courseDetailData.contents.get(innerIndex);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class FilterItemHolder {
        public NetFocusImageView poster;
        public ScrollingTextView title;
        public FocusDrawRelativeLayout root;
        public FocusImageView icon;
        public NetFocusImageView vipType;

        /**
         * With a null item, this clears the title, shows the default poster and hides the icon.
         * Otherwise it shows the title (empty when blank), the image URL, the focus icon and the
         * pay tag.
         */
        public void bindItem(CourseConstants.ContentItem item) {

            Drawable defaultBackground = VodTemplateHelper.createDefaultBackground();
            if (item==null) {
                title.setText("");
                poster.displayImageWithPlaceholders(null,
                        ScaleUtil.scale(20), defaultBackground, defaultBackground, defaultBackground);
                icon.setVisibility(View.GONE);
            } else {
                title.setText(TextUtils.isEmpty(item.title) ? "" : item.title);

                poster.displayImageWithPlaceholders(item.imgUrl,
                        ScaleUtil.scale(20), defaultBackground, defaultBackground, defaultBackground);

                icon.setVisibility(View.VISIBLE);
                DefaultValues.applyImageFocus(icon);

                // 付费
                String payTag = item.markCode;
                // The markCode is resolved through the shared config. The image view loads the
                // result, or clears itself when the result yields nothing.
                vipType.displayImageOrClear(AppShareManager.getInstance().getConfigValue(payTag));
            }
            // A new listener is set on every bind, replacing the previous one. The title starts
            // scrolling 500 ms after the root gains focus and stops when focus is lost.
            root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        title.startScrollDelayed(500);
                    } else {
                        title.stopScroll();
                    }
                }
            });
        }
        
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FilterItemHolder holder;
        // Only a null convertView builds a new holder; any non-null view is assumed to carry a
        // FilterItemHolder tag.
        if (view== null) {
            holder = new FilterItemHolder();
            view = new KidsSubjectItemView(viewGroup.getContext());
            holder.poster = (NetFocusImageView)view.findViewById(R.id.kids_subject_item_view_poster);
            holder.title = (ScrollingTextView)view.findViewById(R.id.kids_subject_item_view_title);
            holder.root = (FocusDrawRelativeLayout)view.findViewById(R.id.kids_subject_item_view);
            holder.icon = (FocusImageView)view.findViewById(R.id.kids_subject_item_view_icon);
            holder.vipType = (NetFocusImageView)view.findViewById(R.id.kids_subject_vip_type);
            view.setTag(holder);

        } else {
            holder = (FilterItemHolder)view.getTag();
        }
        KidsSubjectItemView itemView = (KidsSubjectItemView)view;
        // The size is applied on every bind, so reused views also get the scaled 316 by 178
        // dimensions.
        itemView.setWidthHeight(ScaleUtil.scale(316), ScaleUtil.scale(178));
        CourseConstants.ContentItem item = (CourseConstants.ContentItem)getItem(i);
        holder.bindItem(item);
        return  view;
    }
}
