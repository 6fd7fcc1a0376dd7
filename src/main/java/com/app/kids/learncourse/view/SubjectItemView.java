/*
 * A focusable list row that shows a subject name and restyles that name for focus, selection and
 * highlight. All three constructors call initView, which inflates the layout, finds the name view
 * and sets up the focus frame, so nameView exists before any other method runs. Focus changes only
 * swap the text colour and shadow. select and unselect also change the row's selected state, font
 * weight and background.
 */
package com.app.kids.learncourse.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.app.kids.R;
import com.app.kids.learncourse.model.SubjectInfo;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.resource.ColorPalette;
import com.plugin.res.ResManager;

public class SubjectItemView extends FocusRelativeLayout {
    protected FocusTextView nameView;

    public SubjectItemView(Context context) {
        super(context);
        initView();
    }

    public SubjectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * A subclass that overrides this must still set nameView, because every other method
     * dereferences it.
     */
    protected void initView() {
        ResManager.getInstance().inflate(R.layout.view_learn_detail_subject_item, this, true);
        nameView = (FocusTextView) this.findViewById(R.id.subject_name);
        nameView.setShadowLayer(2, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.nav_item_focused));
        FocusParams focusParams = new FocusParams(1F, 1F, 0F, 1.0f);
        focusParams.setFocusDrawable(focusDrawable);
        setFocusPadding(24, 12, 24, 48);
        setOverlayRoundedConnerRadius(4);

        setFocusParams(focusParams);
        setFocusable(true);
        // Drawing the focus frame below the content keeps the name and its selected background on
        // top of it.
        setDrawFocusAboveContent(false);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The colour set here overrides the one set by select: a selected row that loses focus
        // turns white_80 while staying bold with its selected background.
        if(gainFocus){
            nameView.setTextColor(ResManager.getInstance().getColor(R.color.white));
        }else{
            nameView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
        }

        // This replaces the shadow set in initView (radius 2, raw dy 4) with radius 1 and a scaled
        // dy, so the shadow differs before and after the first focus change.
        nameView.setShadowLayer(1,0, ScaleUtil.scale(4), ColorPalette.colorBlack8);
    }

    public void unselect() {
        setSelected(false);
        nameView.setTypeface(null, Typeface.NORMAL);
        nameView.setBackgroundDrawable(null);
        nameView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
    }

    public void select() {
        setSelected(true);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setBackgroundResource(R.drawable.nav_item_selected);
        nameView.setTextColor(ResManager.getInstance().getColor(R.color.white));
    }

    /**
     * Unlike select, this neither marks the row selected nor adds the background, so unselect is
     * needed to undo the bold weight.
     */
    public void highlight() {
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setTextColor(ResManager.getInstance().getColor(R.color.white));
    }

    public void setData(SubjectInfo information) {
        // A null subject keeps the previous name.
        if (information != null) {
            nameView.setText(information.name);
        }
    }

}
