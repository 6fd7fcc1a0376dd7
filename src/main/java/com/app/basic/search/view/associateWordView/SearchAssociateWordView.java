/*
 * Builds the associate-word panel: each constructor calls initView, which turns off child clipping
 * and inflates the search_associate_view layout into this view through ResManager.
 */
package com.app.basic.search.view.associateWordView;

import android.content.Context;
import android.util.AttributeSet;

import com.app.basic.R;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

/**
 * 描述：联想词的布局View<br>
 */
public class SearchAssociateWordView extends FocusRelativeLayout {

    public SearchAssociateWordView(Context context) {
        super(context);
        initView(context);
    }

    public SearchAssociateWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchAssociateWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Children may draw past this layout's bounds because clipping is turned off.
        setClipChildren(false);
        ResManager.getInstance().inflate(R.layout.search_associate_view, this, true);
    }

}
