/*
 * Shows a one-line title row on the detail page. The constructor builds a single non-focusable
 * text view with a fixed scaled size, end ellipsis and an inset, and setData only replaces its
 * text. Bundle saving and restoring do nothing, so the row keeps no state beyond the text it was
 * last given.
 */
package com.app.basic.detail.module.title;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.module.BaseDetailModuleView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.quadarix.rowreuse.recycler.ItemViewPool;
import com.plugin.res.ResManager;

public class DetailTitleModuleView extends BaseDetailModuleView<DetailInfo, DetailCard> {


    private FocusTextView titleView;

    public DetailTitleModuleView(Context context) {
        super(context);
        setFocusable(false);
        titleView = new FocusTextView(context);
        titleView.setFocusable(false);
        titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
        // The size is in raw pixels because ScaleUtil.scale already returns a screen-scaled pixel
        // value, and the default scaled-pixel unit would apply font scaling on top of it.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(48));
        titleView.setIncludeFontPadding(false);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The left padding of DetailConstants.ITEM_WIDTH matches the edge inset WonderfulView
        // gives its list.
        titleView.setPadding(DetailConstants.ITEM_WIDTH, -5, 0, 16);
        addView(titleView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(DetailInfo detailInfo, ItemViewPool<DetailInfo, DetailCard> viewPool) {
        // The title text is read from the image field of DetailInfo.
        titleView.setText(detailInfo.image);
    }

    @Override
    public void restoreFromBundle(Bundle bundle) {

    }

    @Override
    public void saveToBundle(Bundle bundle) {

    }

    /**
     * 获取焦点记忆的tag
     */
    @Override
    public String getFocusMemoryTag() {
        return "";
    }

}
