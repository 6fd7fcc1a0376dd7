/*
 * Shows course subjects as rows of recycled CourseSubjectListItemView, one styled title per row.
 * getView builds the text "「name」 introduction", colours the bracketed name yellow and, when an
 * introduction exists, colours the rest white. setItems replaces the list reference, which
 * getCount and getItem read on every call.
 */
package com.app.ucenter.baby.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.ucenter.R;
import com.app.ucenter.baby.view.CourseSubjectListItemView;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

import java.util.List;

/**
 * describe：课程科目列表的Adapter
 */
public class CourseSubjectListAdapter extends BaseAdapter {
    private Context context;

    /**
     * May be null; getCount then returns 0 and no rows are built.
     */
    private List<PersonalCenterData.CourseSubject> items;

    public CourseSubjectListAdapter(Context context, List<PersonalCenterData.CourseSubject> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns Integer 0 on a null list, which would break the cast in getView; getCount
        // returns 0 then.
        return items == null ? 0 : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a subject after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PersonalCenterData.CourseSubject courseSubject = (PersonalCenterData.CourseSubject) getItem(position);
        ViewHolder viewHolder = null;
        // The title view is looked up once per new row and cached in the tag holder for recycled
        // rows.
        if (convertView == null) {

            convertView = new CourseSubjectListItemView(context);

            viewHolder = new ViewHolder();

            viewHolder.titleView = (FocusTextView) convertView.findViewById(R.id.course_subject_introduce_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Items with an empty name leave the recycled view's previous text untouched.
        if (courseSubject != null && !TextUtils.isEmpty(courseSubject.name)) {
            StringBuilder sb = new StringBuilder();
            // A null introduction becomes "", so the text still ends with the space: name "Art"
            // gives "「Art」 ".
            sb.append("「").append(courseSubject.name).append("」").append(" ").append(courseSubject.introduction == null ? "" : courseSubject.introduction);
            SpannableString spannableTitle = new SpannableString(sb.toString());

            // Colors the name with its brackets: name "Art" gives "「Art」 …", span 1 to 5 covers
            // "Art」".
            spannableTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#fff45c")), 1, courseSubject.name.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // With name "Art" and introduction "Draw", the text "「Art」 Draw" has length 10, so the
            // white span runs from 5 to 10, starting at the space.
            if (!TextUtils.isEmpty(courseSubject.introduction)) {
                // The rest, from the space to the end, is white only when there is an
                // introduction.
                spannableTitle.setSpan(
                        new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.white)),
                        courseSubject.name.length() + 2,
                        spannableTitle.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // setText happens only on this path, so reused rows are overwritten only when the new
            // item has a name.
            viewHolder.titleView.setText(spannableTitle);
        }

        return convertView;

    }

    public void setItems(List<PersonalCenterData.CourseSubject> items) {
        this.items = items;
    }

    public class ViewHolder {
        /**
         * Holds the row's only bound view, filled once when the row is created.
         */
        FocusTextView titleView;
    }

}
