/*
 * Header for a filtered-content page: it shows a subject's brief introduction above a horizontal
 * list of tag chips driven by a ContentTagAdapter. initView builds the list, its spacing and the
 * adapter once. setData attaches the adapter, marks the selected tag and loads the tags. The
 * getters let the owning screen reach the list and the adapter, for example to read focus or
 * change the selection.
 */
package com.app.kids.learncourse.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.model.SubjectInfo;
import com.app.kids.learncourse.view.adapter.ContentTagAdapter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.plugin.res.ResManager;

/**
 * 分类内容详情页头布局
 */

public class FilteredContentHeadView extends FocusFrameLayout {
    private FocusTextView subjectDesc;
    private FocusRecyclerView tagRecyclerView;
    private ContentTagAdapter adapter;

    public FilteredContentHeadView(Context context) {
        super(context);
        initView(context);
    }

    public FilteredContentHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FilteredContentHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        ResManager.getInstance().inflate(R.layout.view_learn_detail_filtered_headview, this, true);

        subjectDesc = (FocusTextView) findViewById(R.id.subject_desc);
        // The description is display only, so D-pad focus goes to the tag chips instead.
        subjectDesc.setFocusable(false);

        tagRecyclerView = (FocusRecyclerView) findViewById(R.id.tag_recyclerview);

        tagRecyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));
        // The list container takes no focus itself; its item views do.
        tagRecyclerView.setFocusable(false);

        tagRecyclerView.setPreviewLeftLength(600);
        tagRecyclerView.setPreviewRightLength(600);
        tagRecyclerView.setTag(R.id.find_focus_view, 1);
        tagRecyclerView.addItemDecoration(new FocusRecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                          FocusRecyclerView parent, FocusRecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the right gap is set: every chip, the last one included, gets 15 design
                // units after it, scaled for the screen.
                outRect.right = ScaleUtil.scale(15);
            }
        });

        // Created here but attached to the list only in setData, so no tags appear until setData
        // runs with a non-null subject.
        adapter = new ContentTagAdapter();
    }

    public void setData(SubjectInfo subjectInfo, int selectedTagIndex) {
        if (subjectInfo != null) {
            // The selected position is set before the adapter is attached, so the first bind
            // already draws the right chip as selected.
            adapter.setSelectedPosition(selectedTagIndex);
            tagRecyclerView.setAdapter(adapter);

            subjectDesc.setText(subjectInfo.briefIntroduction);
            // A null or empty tag list leaves the adapter's previous items in place;
            // notifyDataSetChanged below still rebinds them.
            if (subjectInfo.tags != null && subjectInfo.tags.size() > 0) {
                adapter.setItems(subjectInfo.tags);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public FocusRecyclerView getRecyclerView() {
        return tagRecyclerView;
    }

    public ContentTagAdapter getAdapter() {
        return adapter;
    }
}
