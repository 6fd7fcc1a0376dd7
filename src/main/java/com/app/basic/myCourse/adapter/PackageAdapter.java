/*
 * Shows member packages, a list of CourseBrief stored in the shared memory store under
 * "KEY_MEMBER_PACKAGE_DATA". getCount and getItem reread it on every call. getView reuses or
 * builds a KidsPackageItemView, passes the item's name field to the poster as its image, and sets
 * the time text from bannerImage.
 */
package com.app.basic.myCourse.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.view.KidsPackageItemView;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.widget.FocusSubjectView;
import com.lib.core.CoreInitializer;
import com.lib.view.widget.NetFocusImageView;

import java.util.ArrayList;

public class PackageAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        // The list is read fresh each call; when nothing is stored, the count is 0.
        ArrayList<CourseConstants.CourseBrief> packages = (ArrayList<CourseConstants.CourseBrief>)CoreInitializer.getStorageManager().getMemoryData("KEY_MEMBER_PACKAGE_DATA");
        if(packages == null)
            return 0;
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        ArrayList<CourseConstants.CourseBrief> packages = (ArrayList<CourseConstants.CourseBrief>)CoreInitializer.getStorageManager().getMemoryData("KEY_MEMBER_PACKAGE_DATA");
        if(packages == null)
            return null;

        // A position at or past the end of the list yields null.
        if(position < packages.size())
            return packages.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every package reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CourseConstants.CourseBrief item = (CourseConstants.CourseBrief)getItem(i);
        // A missing item returns null before any view is built or reused.
        if(item == null){
            return null;
        }
        PackageViewHolder viewHolder = null;
        // A holder is reused only from a FocusSubjectView; any other view is replaced by a new
        // KidsPackageItemView.
        if(view instanceof FocusSubjectView){
            viewHolder = (PackageViewHolder)view.getTag();
        }else{
            viewHolder = new PackageViewHolder();
            view = new KidsPackageItemView(viewGroup.getContext());
            if(view == null){
                return null;
            }
            viewHolder.poster = (NetFocusImageView)view.findViewById(R.id.kids_package_poster);
            viewHolder.time = (ScrollingTextView)view.findViewById(R.id.kids_package_time);
            view.setTag(viewHolder);
        }

        // 默认背景
        Drawable defaultBackground = VodTemplateHelper.createDefaultBackground();
        // The same default drawable fills all three placeholder slots; the time label receives the
        // bannerImage field as text.
        viewHolder.poster.displayImageWithPlaceholders(item.name, ScaleUtil.scale(20), defaultBackground,defaultBackground,defaultBackground);
        viewHolder.time.setText(item.bannerImage);

        return view;
    }


    /**
     * Caches the poster and time views of one package item view.
     */
    static class PackageViewHolder{
        NetFocusImageView poster;
        ScrollingTextView time;
    }
}
