/*
 * Shows one navigation button as an image view that switches between a default and a focus
 * picture. setData stores the item and position and loads both pictures, setSelectStatus and
 * resetStatus move the selected state and image status together, and setContentListener sends
 * clicks, focus changes and keys to a single listener.
 */
package com.app.launcher.viewpresenter.widget.navi;

import android.content.Context;
import android.util.AttributeSet;

import com.app.launcher.viewpresenter.base.HomeItemStyle;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.lib.baseView.rowview.visual.ItemStyle;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.AlphaSwitchImageView;
import com.lib.view.widget.navi.IContentListener;
import com.lib.view.widget.navi.INaviItemInfo;
import com.lib.view.widget.navi.INaviItemView;

public class NaviButtonView extends AlphaSwitchImageView implements INaviItemView {
    private INaviItemInfo itemInfo;
    private int position;

    public NaviButtonView(Context context) {
        super(context);
        initViews();
    }

    public NaviButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NaviButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
    }

    @Override
    public FocusParams getFocusParams() {
        // Hands the focus params inherited from the image base class to the focus framework
        // unchanged; no per-button scaling is set here.
        return mFocusParams;
    }

    @Override
    public void setData(INaviItemInfo itemInfo, int position) {
        this.itemInfo = itemInfo;
        this.position = position;
        // itemInfo must not be null, since its URLs are read without a check; both pictures use
        // the same style and recycle tag, and the focus picture is requested first.
        PosterLoader.displayPoster((ItemStyle) HomeItemStyle.getInstance(), getFocusImg(), itemInfo.getFocusUrl(), "launcherImg", (int[]) null);
        PosterLoader.displayPoster((ItemStyle) HomeItemStyle.getInstance(), getDefImg(), itemInfo.getDefaultUrl(), "launcherImg", (int[]) null);
    }

    @Override
    public void setContentListener(IContentListener listener) {
        // One object fills three roles, so the IContentListener passed in must also be a View
        // click, focus-change and key listener for these calls to compile.
        setOnClickListener(listener);
        setOnFocusChangeListener(listener);
        setOnKeyListener(listener);
    }

    @Override
    public INaviItemInfo getItemInfo() {
        return itemInfo;
    }

    @Override
    public void setSelectStatus() {
        // Selected state and image status always change as a pair: selecting sets true and 1,
        // resetStatus sets false and 0.
        setSelected(true);
        setImgStatus(1f);
    }

    @Override
    public void resetStatus() {
        setSelected(false);
        setImgStatus(0f);
    }

    @Override
    public int getPosition() {
        return position;
    }

    /** Lets go of the images of a button that is no longer shown. */
    public void release() {
        clearImages();
    }
}
