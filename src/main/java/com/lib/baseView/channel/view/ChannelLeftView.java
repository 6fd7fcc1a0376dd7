/*
 * A left-side panel with a title area and a list, forwarding adapter, selection and listener calls
 * to a CorrectFocusListView. The title area shows either text (title and subtitle) or a single
 * image, switched by setImageMode. On every layout pass it pushes the top and bottom preview
 * lengths to the list. A length still at -1 is derived from the list and item heights, so the
 * selected item sits centred. setItemHeight must run before that first layout for the derived
 * value to account for the item.
 */
package com.lib.baseView.channel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.lib.view.widget.CorrectFocusListView;
import com.lib.view.widget.NetFocusImageView;

public class ChannelLeftView extends FocusRelativeLayout {
    private CorrectFocusListView listView;
    private FocusTextView titleView;
    private FocusTextView subTitleView;
    private NetFocusImageView titleImageView;
    private View titleLayout;

    private int itemHeight;
    /**
     * -1 means "derive on the next layout"; once derived, the value is kept for later passes.
     */
    private int previewBottomLength = -1;
    private int previewTopLength = -1;

    public ChannelLeftView(Context context) {
        super(context);
        initView(context);
    }

    public ChannelLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ChannelLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.channel_left_view, this, true);

        titleLayout = findViewById(R.id.poster_left_view_title);
        titleView = findViewById(R.id.poster_left_title);
        subTitleView = findViewById(R.id.poster_left_sub_title);

        titleImageView = findViewById(R.id.poster_left_title_img);
        // Hidden until setImageMode(true) swaps it in for the text title.
        titleImageView.setVisibility(INVISIBLE);

        listView = findViewById(R.id.poster_left_content);
        // The list handles its own focus search, follows key events for fast scrolling and uses an
        // 18 px scaled divider by default, which setDividerHeight can override.
        listView.setDisableParentFocusSearch(true);
        listView.setFollowKeyEventToFastScrolling(true);
        listView.setDividerHeight(ScaleUtil.scale(18));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        listView.setOnItemSelectedListener(listener);
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setSelectPosition(int position) {
        listView.setSelection(position);
    }

    public void setSelectPositionFrom(int position, int top) {
        listView.setSelectionFromTop(position, top);
    }

    public FocusManagerLayout getFocusManagerLayout() {
        return listView.getFocusManagerLayout();
    }

    public CorrectFocusListView getListView() {
        return listView;
    }

    public void setDividerHeight(int height) {
        listView.setDividerHeight(height);
    }

    public void setImageMode(boolean flag) {
        // Text title and image are shown one at a time; INVISIBLE keeps both in the layout, so the
        // list position does not change.
        titleLayout.setVisibility(flag ? INVISIBLE : VISIBLE);
        titleImageView.setVisibility(flag ? VISIBLE : INVISIBLE);
    }

    public void setTitleVisible(boolean flag) {
        // Affects only the main title; the subtitle keeps its visibility.
        titleView.setVisibility(flag ? VISIBLE : INVISIBLE);
    }

    public void requestListFocus(View recommendLeftView) {
        listView.requestFocusFrom(recommendLeftView);
    }

    public void setTitle(String title, String subTitle) {
        // Null or empty values clear the text instead of being ignored.
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        subTitleView.setText(TextUtils.isEmpty(subTitle) ? "" : subTitle);
    }

    public void setTitleSize(int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleImg(String url) {
        titleImageView.displayImageOrClear(url);
    }

    public void setImgHeight(int imgHeight) {
        // The cast assumes the title image's parent in the inflated layout is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleImageView.getLayoutParams();
        params.height = imgHeight;
        titleImageView.setLayoutParams(params);
    }

    public void setItemHeight(int height) {
        // Only stored; it is used when onLayout derives a preview length still at -1.
        itemHeight = height;
    }

    public void setPreviewLength(int bottomLength, int topLength) {
        // Passing -1 for either value asks onLayout to derive it again.
        previewBottomLength = bottomLength;
        previewTopLength = topLength;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (previewBottomLength == -1) {
            // Centres an item: a 600 px list with 80 px items gives 300 - 40 = 260. The result is
            // written back to the field, so a later change in list height does not recompute it.
            previewBottomLength = listView.getHeight() / 2 - itemHeight / 2;
        }
        if (previewTopLength == -1) {
            previewTopLength = listView.getHeight() / 2 - itemHeight / 2;
        }
        // Applied on every layout pass, including passes where nothing changed.
        listView.setPreviewBottomLength(previewBottomLength);
        listView.setPreviewTopLength(previewTopLength);
    }

}
