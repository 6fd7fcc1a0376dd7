/*
 * Supplies a grid of course content items by reading counts and paged item lists from the shared
 * in-memory storage. The storage keys depend on the course status and the current filter type.
 * getCount and getItem choose between the same pair of key families, finished or all, so the
 * grid's size and its items stay consistent. getItem maps a flat position to a 1-based page of 50
 * and an offset in that page. getView binds that item into a reused KidsSubjectDetailItemView
 * through a ViewHolder.
 */
package com.app.basic.myCourse.detail.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.core.CoreInitializer;
import com.lib.share.AppShareManager;
import com.lib.util.CollectionUtils;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;

import java.util.ArrayList;
import java.util.Map;

public class KidsSubjectDetailAdapter extends BaseAdapter {

    private String status;
    /**
     * Only "type_all" and "type_finished" select storage keys; the value also decides in getView
     * whether the status label can be shown.
     */
    private String filterType = "type_all";
    /**
     * Must equal the page size the stored page lists were loaded with, or getItem's page and
     * offset math points at the wrong items.
     */
    private final int PAGE_SIZE = 50;
    public KidsSubjectDetailAdapter(String status) {
        this.status = status;
    }

    public void setFilterType(String type) {
        filterType = type;
    }

    @Override
    public int getCount() {
        // A status of finished or completed forces the finished count whatever the filter is;
        // otherwise filterType picks the key, and with neither known filter value the key stays
        // empty.
        String key = "";
        if ("finished".equals(status) || "completed".equals(status)) {
            key = "KEY_FINISHED_COURSE_CONTENT_COUNT";
        } else {
            if ("type_finished".equals(filterType))
                key = "KEY_FINISHED_COURSE_CONTENT_COUNT";
            else if ("type_all".equals(filterType)) {
                key = "KEY_COURSE_CONTENT_COUNT";
            }
        }
        Object data = CoreInitializer.getStorageManager().getMemoryData(key);
        // A missing or non-Integer value means no data, so the grid shows 0 items.
        if (data != null && data instanceof Integer) {
            return (int) data;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Example: position 123 gives page 123/50+1 = 3 and offset 123%50 = 23, so page keys in
        // storage are 1-based.
        int pageNo = (position / PAGE_SIZE) + 1;
        int relaPosition = position % PAGE_SIZE;
        // Java's remainder is negative for a negative position, so such positions yield no item.
        if (relaPosition < 0) {
            return null;
        }
        String key = "";
        if ("finished".equals(status) || "completed".equals(status)) {
            key = "KEY_FINISHED_COURSE_CONTENT_DATA";
        } else {
            if ("type_finished".equals(filterType))
                key = "KEY_FINISHED_COURSE_CONTENT_DATA";
            else if ("type_all".equals(filterType)) {
                key = "KEY_COURSE_CONTENT_DATA";
            }
        }
        // The stored value maps page number to that page's items; a page that was never loaded is
        // simply absent.
        Map<Integer, ArrayList<CourseConstants.ContentItem>> datamap = (Map<Integer, ArrayList<CourseConstants.ContentItem>>) CoreInitializer
                .getStorageManager().getMemoryData(key);
        if (datamap == null) {
            return null;
        }
        ArrayList<CourseConstants.ContentItem> list = datamap.get(pageNo);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        // Guards against a short last page, e.g. offset 23 on a page holding only 20 items returns
        // null.
        if (relaPosition > list.size() - 1) {
            return null;
        }
        return list.get(relaPosition);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled views of any other type are replaced, and the holder caches the child lookups
        // so rebinding skips findViewById.
        if (!(convertView instanceof KidsSubjectDetailItemView)) {
            holder = new ViewHolder();
            convertView = new KidsSubjectDetailItemView(parent.getContext());
            holder.imageView = (NetFocusImageView) convertView.findViewById(R.id.subject_detail_imageview);
            holder.titleView = (ScrollingTextView) convertView.findViewById(R.id.subject_detail_textview);
            holder.statusView = (FocusTextView) convertView.findViewById(R.id.subject_status);
            holder.iconView = (FocusImageView) convertView.findViewById(R.id.iv_Icon);
            holder.markView = (NetFocusImageView) convertView.findViewById(R.id.mark_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseConstants.ContentItem item = (CourseConstants.ContentItem) getItem(position);
        // When the item's page is not yet in storage, the view is returned without binding.
        if (item != null) {
            Drawable drawable = VodTemplateHelper.createDefaultBackground();
            // Only in the all-filter mode does a non-empty flag replace the icon with a status
            // label; other filter modes always show the icon.
            if ("type_all".equals(filterType)) {
                holder.imageView.displayImageWithPlaceholders(item.imgUrl, ScaleUtil.scale(20), drawable, drawable,
                        drawable);
                holder.titleView.setText(item.title);
                if (!TextUtils.isEmpty(item.flag)) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.statusView.setText(item.flag);
                    holder.statusView.setBackgroundResource(R.drawable.lesson_progress_bg);
                }  else {
                    // 没有状态文字时显示图标
                    holder.statusView.setVisibility(View.GONE);
                    // Shows the icon instead of the status label when the item has no flag text.
                    holder.iconView.setVisibility(View.VISIBLE);
                    DefaultValues.applyImageFocus(holder.iconView);
                }
            } else {
                holder.imageView.displayImageWithPlaceholders(item.imgUrl, ScaleUtil.scale(20), drawable, drawable,
                        drawable);
                holder.titleView.setText(item.title);
                holder.statusView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                DefaultValues.applyImageFocus(holder.iconView);
            }
            // 标记角标
            if (TextUtils.isEmpty(item.markCode)) {
                // The mark code is not an image itself; the image address is looked up in
                // AppShareManager's config values before display.
                holder.markView.setVisibility(View.GONE);
            } else {
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.displayImage(AppShareManager.getInstance().getConfigValue(item.markCode));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        NetFocusImageView imageView;
        ScrollingTextView titleView;//标题
        FocusTextView statusView;
        FocusImageView iconView;
        NetFocusImageView markView;//角标
    }

}
