/*
 * Left column widget that inflates a title area, an optional title image, a linear button area and
 * a vertical FocusRecyclerView list. setTitle and setImageMode choose between a text header and an
 * image header. setTitleImg sizes the image from the size encoded in its URL and uses top padding
 * to push the buttons below it. A scroll listener keeps the scrolling flag that isScrolling
 * reports.
 */
package com.app.basic.vod.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.lib.baseView.item.ItemSpacingDecoration;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class VodLeftWidget extends FocusRelativeLayout {

    private View titleBar;
    private View titleLayout;
    private FocusTextView titleText;
    private FocusTextView subTitleText;
    private NetFocusImageView titleImage;
    protected FocusLinearLayout buttonLayout;
    private FocusRecyclerView listView;
    private boolean scrolling = false;

    private int maxImageWidth = ScaleUtil.scale(414);
    private int minImageHeight = ScaleUtil.scale(150);
    private int maxImageHeight = ScaleUtil.scale(180);


    public VodLeftWidget(Context context) {
        super(context);
        initViews(context);
    }

    public VodLeftWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VodLeftWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    private void initViews(Context context) {
        ResManager.getInstance().inflate(R.layout.vod_left_widget, this, true);
        titleBar = findViewById(R.id.poster_left_view_title);
        titleLayout = findViewById(R.id.poster_left_title_layout);
        titleText = (FocusTextView) findViewById(R.id.poster_left_title);
        subTitleText = (FocusTextView) findViewById(R.id.poster_left_sub_title);
        titleImage = (NetFocusImageView) findViewById(R.id.poster_left_title_img);
        titleImage.setVisibility(View.INVISIBLE);
        buttonLayout = (FocusLinearLayout) findViewById(R.id.poster_left_button);
        listView = (FocusRecyclerView) findViewById(R.id.poster_left_content);
        listView.setClipToPadding(false);
        listView.setClipChildren(false);
        listView.setClipChildren(false);
        listView.addItemDecoration(new ItemSpacingDecoration(0, 0, 0, ScaleUtil.scale(18)));

        // 1: vertical orientation
        listView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        listView.setTag(R.id.find_focus_view,1);
        listView.setDisableVerticalBottomParentFocusSearch(true);
        // Any state other than idle counts as scrolling, so the flag stays true until the list
        // settles.
        listView.setOnScrollListener(new FocusRecyclerView.ScrollStateListener() {
            @Override
            public void onScrollStateChanged(FocusRecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0: idle
                if(newState==0){
                    scrolling = false;
                }else{
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setAdapter(FocusRecyclerView.Adapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Walks up the parent chain to the nearest FocusManagerLayout; returns null when none is
     * found, including when the widget has no parent.
     */
    public FocusManagerLayout getFocusManagerLayout() {
        ViewParent parentLayout = getParent();
        while (parentLayout != null && !(parentLayout instanceof FocusManagerLayout)) {
            parentLayout = parentLayout.getParent();
        }

        return parentLayout instanceof FocusManagerLayout ? (FocusManagerLayout) parentLayout : null;
    }


    public FocusRecyclerView getListView() {
        return listView;
    }


    /**
     * INVISIBLE rather than GONE keeps each hidden part's space in the layout. Call this with true
     * before setTitleImg, which only resizes a visible image.
     */
    public void setImageMode(boolean mode) {
        titleBar.setVisibility(!mode ? View.VISIBLE : View.INVISIBLE);
        titleImage.setVisibility(mode ? View.VISIBLE : View.INVISIBLE);
    }


    public void setTitleTextVisible(boolean visible) {
        titleText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void addButton(View view , LinearLayout.LayoutParams params){
        buttonLayout.addView(view,  params);
    }

    /**
     * Changes the existing layout params in place. With no subtitle, the title block is centred
     * vertically and the subtitle is taken out of the layout; otherwise the block gets a 36-unit
     * top margin.
     */
    public void setTitle(String title,String subTitle) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
        if(TextUtils.isEmpty(subTitle)){
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleLayout.setLayoutParams(layoutParams);
            subTitleText.setVisibility(View.GONE);
        }else {
            layoutParams.setMargins(0,ScaleUtil.scale(36),0,0);
            titleLayout.setLayoutParams(layoutParams);
            subTitleText.setText(subTitle);
        }
        titleText.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    public void setTitleSize(int titleSize) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(titleSize));
    }


    public void setTitleImg(String imgUrl) {
        // Resizing happens before the image is shown, so the new size applies to the first
        // display.
        if(titleImage.getVisibility() == View.VISIBLE){
            adjustImageSize(imgUrl);
        }
        titleImage.displayImageOrClear(imgUrl);
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    private void adjustImageSize(String imageUrl){
        // Expects the size after the last underscore, e.g. "poster_400x160.png" gives sizeInfo
        // "400x160". A URL with no underscore, or one ending in an underscore, leaves the layout
        // untouched.
        String[] imgUrlParts  = imageUrl.split("_");
        if(imgUrlParts.length<=1 || TextUtils.isEmpty(imgUrlParts[imgUrlParts.length-1])){
            return;
        }
        String sizeInfo = imgUrlParts[imgUrlParts.length-1].split("\\.")[0];
        int imgWidth = maxImageWidth;
        int imgHeight = minImageHeight;
        // A failed parse keeps the defaults. A size part without "x" throws after the width is
        // parsed unscaled, and a non-numeric part throws before that; in both cases the checks
        // below bound the values.
        try{
             imgWidth = Integer.valueOf(sizeInfo.split("x")[0]);
             imgHeight = Integer.valueOf(sizeInfo.split("x")[1]);
             imgWidth = ScaleUtil.scale(imgWidth);
             imgHeight = ScaleUtil.scale(imgHeight);
        }catch (Exception e){

        }
        // Any width other than maxImageWidth is replaced, so the width always ends as
        // maxImageWidth.
        if(imgWidth>maxImageWidth || imgWidth<maxImageWidth){
            imgWidth = maxImageWidth;
        }
        // The height ends at one of the two bounds. Above max, or strictly between min and max,
        // becomes maxImageHeight; below min becomes minImageHeight; an exact bound stays. A scaled
        // 160 lying between the bounds becomes maxImageHeight.
        if(imgHeight>maxImageHeight){
            imgHeight = maxImageHeight;
        }else if(imgHeight<maxImageHeight && imgHeight>minImageHeight){
            imgHeight = maxImageHeight;
        }else if(imgHeight<minImageHeight){
            imgHeight = minImageHeight;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleImage.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height = imgHeight;
        titleImage.setLayoutParams(layoutParams);
        // A top padding equal to the image height places the buttons beneath the image.
        buttonLayout.setPadding(ScaleUtil.scale(40),imgHeight,0,ScaleUtil.scale(18));
    }

}
