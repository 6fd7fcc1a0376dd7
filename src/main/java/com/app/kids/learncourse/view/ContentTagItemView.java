/*
 * A focusable tag chip for a horizontal tag list. It inflates a layout that holds one text view,
 * gives this frame a focus drawable and a normal background, and switches the text between
 * unselected, selected and highlight looks. setData fills the text from a ContentTag and then
 * applies the selected or unselected style, so callers pass only the selection flag.
 * applyHighlightStyle changes only the text colour and weight, and leaves the selection state and
 * the text background as they were.
 */
package com.app.kids.learncourse.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.app.kids.R;
import com.app.kids.learncourse.model.ContentTag;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

/**
 * 标签item项
 */

public class ContentTagItemView extends FocusFrameLayout {

    /**
     * Protected so that subclasses which inflate their own layout can rebind it in an overridden
     * initView; every style method writes through this reference.
     */
    protected FocusTextView tagText;

    public ContentTagItemView(Context context) {
        super(context);
        initView();
    }

    public ContentTagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ContentTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        // Called from every constructor; it attaches the layout to this frame, so findViewById
        // below can find the text view.
        ResManager.getInstance().inflate(R.layout.view_learn_detail_tag_item, this, true);

        tagText = (FocusTextView) findViewById(R.id.content_tag);

        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.kids_cat_item_bg_focused));
        FocusParams params = new FocusParams(1f, 1f, 0f, 1f);
        params.setFocusDrawable(focusDrawable);

        setFocusParams(params);
        setFocusable(true);
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundResource(R.drawable.kids_cat_item_bg_normal);
        setOverlayRoundedConnerRadius(4);
        setFocusPadding(new Rect(10, 5, 10, 20));
        setDrawFocusAboveContent(false);
    }

    public void applyUnselectedStyle() {
        setSelected(false);
        tagText.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
        tagText.setTypeface(null, Typeface.NORMAL);
        // Clearing the text background undoes the selected drawable that applySelectedStyle puts
        // on the text.
        tagText.setBackgroundDrawable(null);
    }

    public void applySelectedStyle() {
        setSelected(true);
        tagText.setTextColor(ResManager.getInstance().getColor(R.color.white));
        tagText.setTypeface(null, Typeface.BOLD);
        // The selected look is a background on the text itself, drawn over the frame's normal
        // background set in initView.
        tagText.setBackgroundResource(R.drawable.kids_cat_item_bg_selected);
    }

    public void applyHighlightStyle() {
        // Leaves setSelected and the text background untouched, so a highlighted chip keeps
        // whichever background its last selected or unselected style gave it.
        tagText.setTextColor(ResManager.getInstance().getColor(R.color.white));
        tagText.setTypeface(null, Typeface.BOLD);
    }

    public void setData(ContentTag type, boolean selected) {
        // A null tag keeps whatever text the view already shows, but the style below is still
        // applied.
        if (type != null) {
            tagText.setText(type.name);
        }
        if (selected) {
            applySelectedStyle();
        } else {
            applyUnselectedStyle();
        }
    }

}
