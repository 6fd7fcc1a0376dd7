/*
 * Puts a single-line bold white title in the center of a tag poster and fills it from the bound
 * card. The title view is built once, in addContentView, after the parent's content. setData then
 * writes the card title into it, or an empty string when the data, card or title is null.
 */
package com.lib.baseView.rowview.templete.poster;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;

public class TitleCenterPosterView extends TagPosterView {
    protected TextView titleText;

    public TitleCenterPosterView(Context context) {
        super(context);
    }

    public TitleCenterPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TitleCenterPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addContentView(CardItem cardItem) {
        super.addContentView(cardItem);
        // The null check keeps a single title view when addContentView runs again.
        if (titleText == null) {
            addTitleView();
        }
    }

    protected void addTitleView() {
        titleText = new TextView(getContext());
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine();
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
        // Bold comes from fake-bold on the text paint, not from a typeface; setBoldText reads
        // titleText, so it must run after the view has been created here.
        setBoldText(true);
        titleText.setTextColor(Color.parseColor("#FFFFFF"));
        // Width is capped at 150 scaled px on one line, which keeps the title inside the poster.
        titleText.setMaxWidth(ScaleUtil.scale(150));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(titleText, params);
    }

    public void setBoldText(boolean flag) {
        TextPaint tp = titleText.getPaint();
        if (tp != null) {
            if (flag) {
                tp.setFakeBoldText(true);
            } else {
                tp.setFakeBoldText(false);
            }
        }
    }

    @Override
    public void setData(CardViewItem cardViewItem) {
        super.setData(cardViewItem);
        // Starting from an empty string means a rebound view with no title clears the text from
        // its previous card.
        String title = "";
        if (getData() != null && getData().getCard() != null && getData().getCard().title != null)
            title = getData().getCard().title;
        titleText.setText(title);
    }
}
