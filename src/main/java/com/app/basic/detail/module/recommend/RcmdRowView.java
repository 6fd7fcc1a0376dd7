/*
 * One row of recommendation cards on the detail page that remembers which card held focus and
 * restores it later. setData builds rowKey from the row's type, title and id. getFocusMemoryTag
 * prefixes that key with "recommend", and saveToBundle and restoreFromBundle exchange a card tag
 * under focusTagKey.
 */
package com.app.basic.detail.module.recommend;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.helper.ViewFinder;
import com.app.basic.detail.manager.DetailDataManager;
import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.module.BaseDetailModuleView;
import com.quadarix.rowreuse.recycler.ItemViewPool;

/**
 * 推荐列表行布局
 */
public class RcmdRowView extends BaseDetailModuleView<DetailInfo, DetailCard> {
    private String rowKey;
    private final String focusTagKey = "row_item_focused_tag";

    public RcmdRowView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public void addView(View child) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        // A child without layout params gets wrap-content RelativeLayout params. Existing params
        // are cast, so they must already be RelativeLayout.LayoutParams.
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.addView(child, (RelativeLayout.LayoutParams) layoutParams);
    }

    @Override
    public void setData(DetailInfo data, ItemViewPool<DetailInfo, DetailCard> pool) {
        super.setData(data, pool);
        // For example, type 3, title "Drama" and id 42 give "_3-Drama-42", so the row tag becomes
        // "recommend_3-Drama-42".
        rowKey = String.format("_%s-%s-%s", data.type, data.title, data.id);
    }

    @Override
    public void saveToBundle(Bundle bundle) {
        // Records which card in the row has focus, storing the card's tag in the bundle.
        if (DetailDataManager.getInstance().getFocusLayout() == null) {
            return;
        }
        View focusView = DetailDataManager.getInstance().getFocusLayout().getFocusedView();
        // The focused view is resolved to an ancestor through ViewFinder.findHeaderViewAncestor.
        // When none is found, or no focus layout exists, the bundle is left unchanged.
        View specifiedView = ViewFinder.findHeaderViewAncestor(focusView);
        if (specifiedView != null) {
            bundle.putString(focusTagKey, ((DetailConstants.FocusMemory) specifiedView).getFocusMemoryTag());
        }
    }

    @Override
    public void restoreFromBundle(Bundle bundle) {
        // Restores focus to the child whose tag matches the one saved earlier; with no saved tag
        // it only matches children whose tag is empty.
        String tag = bundle.getString(focusTagKey, "");
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof DetailConstants.FocusMemory)) {
                continue;
            }
            if (!TextUtils.equals(tag, ((DetailConstants.FocusMemory) child).getFocusMemoryTag())) {
                continue;
            }
            // Only FilmItemView and ImageItemView children take focus here. Another matching child
            // still ends the search, leaving focus where it is.
            if (child instanceof FilmItemView) {
                ((FilmItemView) child).requestInnerFocus();
            } else if (child instanceof ImageItemView) {
                ((ImageItemView) child).requestInnerFocus();
            }
            break;
        }
    }

    @Override
    public String getFocusMemoryTag() {
        return "recommend" + rowKey;
    }
}
