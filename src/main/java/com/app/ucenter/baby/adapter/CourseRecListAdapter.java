/*
 * Turns a list of course records into recycled CourseRecListItemView rows for an adapter view.
 * getView looks up the record by position, creates a row or reuses the recycled one through its
 * ViewHolder, and fills in the poster, the mark-code image and the recommend tag. setItems only
 * swaps the list reference; getCount and getItem read that reference on every call.
 */
package com.app.ucenter.baby.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.ucenter.R;
import com.app.ucenter.baby.view.CourseRecListItemView;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.share.AppShareManager;
import com.lib.util.ViewUtil;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.List;

/**
 * desc   : 课程列表的Adapter
 */

public class CourseRecListAdapter extends BaseAdapter {
    private Context context;

    /**
     * May be null; getCount then reports 0 and no rows are requested.
     */
    private List<PersonalCenterData.CourseInfo> items;

    public CourseRecListAdapter(Context context, List<PersonalCenterData.CourseInfo> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns Integer 0, which getView would fail to cast to CourseInfo;
        // getCount is 0 then, so it is not reached normally.
        return items == null ? 0 : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when setItems reorders or replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PersonalCenterData.CourseInfo courseInfo = (PersonalCenterData.CourseInfo) getItem(position);
        ViewHolder viewHolder = null;
        // Item views are recycled; the holder on the tag caches the three image views.
        if (convertView == null) {

            // A new row is built only when there is nothing to recycle, so the three findViewById
            // lookups run once per row rather than once per bind.
            convertView = new CourseRecListItemView(context);

            viewHolder = new ViewHolder();

            viewHolder.posterImg = (NetFocusImageView) convertView.findViewById(R.id.view_course_poster_img);

            viewHolder.leftTagImg = (NetFocusImageView) convertView.findViewById(R.id.view_course_left_tag_img);
            viewHolder.markCodeImg = (NetFocusImageView) convertView.findViewById(R.id.mark_code);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null record leaves a recycled row showing whatever its previous record set.
        if (courseInfo != null) {

            // image view
            Drawable defaultDrawable = PosterLoader.createPlaceholder(new int[]{ViewUtil.DEFAULT_RADIUS,
                    ViewUtil.DEFAULT_RADIUS, ViewUtil.DEFAULT_RADIUS, ViewUtil.DEFAULT_RADIUS});
            // One placeholder with four equal corner radii is built on each bind and passed into
            // all three placeholder slots.
            viewHolder.posterImg.displayImageWithPlaceholders(
                    courseInfo.poster, ViewUtil.DEFAULT_RADIUS, defaultDrawable, defaultDrawable, defaultDrawable);

            // markcode view
            viewHolder.markCodeImg.displayImageOrClear(AppShareManager.getInstance().getConfigValue(courseInfo.markCode));

            // course type
            if (courseInfo.recCourse == 1) {
                // Only recCourse == 1 shows the recommend tag; any other value, such as 0 or 2,
                // takes the else branch.
                viewHolder.leftTagImg.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.common_tag_recommend));
                viewHolder.leftTagImg.setVisibility(View.VISIBLE);
            } else {
                // The image is cleared because the row may be recycled from a recommended course;
                // INVISIBLE keeps the tag's space in the layout.
                viewHolder.leftTagImg.setImageDrawable(null);
                viewHolder.leftTagImg.setVisibility(View.INVISIBLE);
            }

        }

        return convertView;

    }

    /**
     * Does not call notifyDataSetChanged; callers must refresh the list.
     */
    public void setItems(List<PersonalCenterData.CourseInfo> items) {
        this.items = items;
    }

    /**
     * Stored as the row's tag, so recycled rows reach their image views without new lookups.
     */
    public class ViewHolder {
        NetFocusImageView posterImg;
        NetFocusImageView leftTagImg;
        NetFocusImageView markCodeImg;
    }

}
