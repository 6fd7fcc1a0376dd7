/*
 * Shows a tag label that brightens when it gains focus and dims when it loses it. Every
 * constructor inflates the layout and wires the title in setupViews(), so setData can be called on
 * any instance.
 */
package com.lib.baseView.tagView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;

public class TagItemView extends FocusRelativeLayout {
    private FocusTextView titleView;
    private FocusImageView focusImage;

    public TagItemView(Context context) {
        super(context);
        setupViews();
    }

    public TagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public TagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Relies on setupViews() having found the title view, which each constructor ensures.
     */
    public void setData(String str) {
        titleView.setText(str);
    }

    private void setupViews() {

        // Passing true attaches the inflated layout's views directly to this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.tag_item_view_layout, this, true);

        FocusParams imageParas = new FocusParams(1, 1, 0, 1);
        // The focused-state drawable comes from these params and is applied to the title below,
        // not to this container.
        imageParas.setFocusDrawable(new FocusDrawable(getContext(), R.drawable.filter_choices_btn_focused));

        // The cast requires the layout to hold a FocusTextView under this id; otherwise this
        // throws.
        titleView = (FocusTextView) findViewById(R.id.speech_search_tag_item_title);
        titleView.setFocusPadding(0, 0, 0, 0);
        titleView.setDrawFocusAboveContent(false);
        titleView.setFocusParams(imageParas);
        // Until the first focus change, the text keeps whatever colour the layout gives it.
        titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.white_40));
                }
            }
        });
    }
}
