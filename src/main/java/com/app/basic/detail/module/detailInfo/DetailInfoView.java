/*
 * Detail page row that acts as a plain vertical container: init adds a full-width linear layout,
 * and addInfoView appends views to it one under another. It saves and restores no focus state.
 */
package com.app.basic.detail.module.detailInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.basic.detail.module.BaseDetailModuleView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;

public class DetailInfoView extends BaseDetailModuleView {

    private FocusLinearLayout infoLayout;

    public DetailInfoView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        Context context = getContext();
        infoLayout = new FocusLinearLayout(context);
        // With clipping off, children may draw past the container's bounds.
        infoLayout.setClipChildren(false);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        addView(infoLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addInfoView(View view) {
        // Requires init to have run, since infoLayout is created there; each view is stacked below
        // the previous one at full width.
        infoLayout.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void saveToBundle(Bundle bundle) {

    }

    @Override
    public void restoreFromBundle(Bundle bundle) {

    }

    @Override
    public String getFocusMemoryTag() {
        return "";
    }

}
