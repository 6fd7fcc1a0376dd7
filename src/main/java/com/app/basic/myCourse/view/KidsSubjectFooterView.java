/*
 * Reads a list of banner details from the storage manager's in-memory data under
 * "KEY_MEMBER_BANNER_DATA" and builds one KidsBannerItemView per entry in a linear layout. The
 * title is hidden when there is no data. setData runs once from the constructors and can be called
 * again to rebuild the tiles. Each tile's view id and its image's tag are set to its list index,
 * and a click reports that index to the footer listener. getBannerData and getBannerFocusView map
 * an index back to the stored detail or to the tile's image view.
 */
package com.app.basic.myCourse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.core.CoreInitializer;
import com.lib.util.CollectionUtils;

import java.util.ArrayList;

public class KidsSubjectFooterView extends FocusFrameLayout {

    private FocusTextView titleView;
    private FocusLinearLayout contentLayout;

    private OnFooterEventListener footerEventListener;

    public void setOnFooterEventListener(OnFooterEventListener listener) {
        footerEventListener = listener;
    }

    /**
     * Receives the clicked banner image view and its index in the stored list.
     */
    public interface OnFooterEventListener {
        void onFooterItemClick(View itemView, int position);
    }

    public KidsSubjectFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public KidsSubjectFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KidsSubjectFooterView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_kids_subject_footer, this, true);
        setClipChildren(false);
        setClipToPadding(false);
        contentLayout = (FocusLinearLayout) findViewById(R.id.content_layout_view);
        titleView = (FocusTextView) findViewById(R.id.title_view);
        setData();
    }

    /**
     * Each call removes old tiles before adding new ones, so it can be called again to refresh
     * the banners.
     */
    @SuppressWarnings({"unchecked"})
    public void setData() {
        // The stored object is cast to a list of subject details; a value of any other list type
        // breaks this cast.
        ArrayList<CourseConstants.CourseSubjectDetail> data = (ArrayList<CourseConstants.CourseSubjectDetail>)
                CoreInitializer.getStorageManager().getMemoryData("KEY_MEMBER_BANNER_DATA");
        // Old tiles are removed before the empty check, so an empty list also clears earlier
        // banners.
        contentLayout.removeAllViews();
        if (!CollectionUtils.isEmpty(data)) {
            titleView.setVisibility(VISIBLE);
            for (int i = 0; i < data.size(); i++) {
                KidsBannerItemView itemView = new KidsBannerItemView(contentLayout.getContext());
                itemView.setData(data.get(i));
                // The tile's id is its index, 0 to size-1, which getBannerFocusView later looks
                // up.
                itemView.setId(i);
                if (itemView.getFocusView() != null) {
                    itemView.getFocusView().setTag(i);
                    // A final copy of the loop index is captured, so each listener reports its own
                    // position.
                    final int position = i;
                    itemView.getFocusView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (footerEventListener != null) {
                                footerEventListener.onFooterItemClick(v, position);
                            }
                        }
                    });
                }
                // Each tile spans the full width, 218 high after scaling, with a scaled 36 bottom
                // margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(218));
                params.bottomMargin = ScaleUtil.scale(36);
                contentLayout.addView(itemView, params);
            }
        } else {
            titleView.setVisibility(GONE);
        }
    }


    /**
     * Reads storage again instead of the built tiles, so it reflects the current stored list. It
     * returns an item only for 0 <= position < size: with 3 items, position 3 or -1 gives null.
     */
    public CourseConstants.CourseSubjectDetail getBannerData(int position) {
        ArrayList<CourseConstants.CourseSubjectDetail> data = (ArrayList<CourseConstants.CourseSubjectDetail>)
                CoreInitializer.getStorageManager().getMemoryData("KEY_MEMBER_BANNER_DATA");
        if (!CollectionUtils.isEmpty(data)) {
            for (int i = 0; i < data.size(); i++) {
                if (i == position) {
                    return data.get(position);
                }
            }
        }
        return null;
    }

    public View getBannerFocusView(int index) {
        // Finds the tile by its index id within this footer and returns its inner focusable image.
        KidsBannerItemView itemView = (KidsBannerItemView) findViewById(index);
        return itemView.getFocusView();
    }

}
