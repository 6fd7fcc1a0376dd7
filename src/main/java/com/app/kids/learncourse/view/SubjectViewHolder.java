/*
 * Binds a SubjectInfo to its row. Any view given to this holder must be a SubjectItemView or a
 * subclass, or binding non-null data throws ClassCastException.
 */
package com.app.kids.learncourse.view;

import android.view.View;

import com.app.kids.learncourse.model.SubjectInfo;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

public class SubjectViewHolder extends FocusRecyclerView.ViewHolder {

    public SubjectViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(SubjectInfo data) {
        if (data != null) {
            ((SubjectItemView) itemView).setData(data);
        }
    }
}
