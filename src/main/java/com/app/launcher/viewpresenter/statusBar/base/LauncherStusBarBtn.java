/*
 * A focusable status-bar button shows either a local icon or a network avatar, plus a single-line
 * title, all filled from a CardItem. setIsIcon picks which image view is visible and also decides
 * how setData and onFocusChanged treat the image, so it should be called before setData. A click
 * hands the current CardItem to the DataCallback. Focus changes swap the icon resource, bold the
 * title and add a shadow, while the fade callbacks move the title alpha between 0.6 and 1.
 */
package com.app.launcher.viewpresenter.statusBar.base;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.launcher.viewpresenter.base.DataCallback;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.account.AccountManager;
import com.lib.card.model.CardItem;
import com.lib.entry.R;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class LauncherStusBarBtn extends FocusRelativeLayout {
    private FocusImageView iconView;
    private NetFocusImageView netIconView;
    private FocusTextView titleView;
    private DataCallback posterClickListener;

    /**
     * Holds the last CardItem passed to setData, which may be null. It is read again on click and
     * on every focus change.
     */
    private CardItem data;
    /**
     * True (the default) selects icon mode and false selects account mode; see setIsIcon.
     */
    private boolean isIcon = true;

    public LauncherStusBarBtn( Context context) {
        super(context);
        initViews();
    }

    public LauncherStusBarBtn( Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LauncherStusBarBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setFocusable(true);
        setClipChildren(false);
        setDrawFocusAboveContent(false);

        setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.stusbar_item_bg_normal));

        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0f, 1f, 15, 250);
        focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.stusbar_item_bg_focused)));
        setFocusParams(focusParams);
        setFocusPadding(30, 18, 30, 54);

        iconView = new FocusImageView(getContext());
        iconView.setFocusable(false);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The icon sits 24 scaled pixels from the left and is 48 wide, so it ends at 72.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(48), ScaleUtil.scale(48));
        iconParams.leftMargin = ScaleUtil.scale(24);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(iconView, iconParams);

        netIconView = new NetFocusImageView(getContext());
        netIconView.setFocusable(false);
        netIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The avatar is 72 square and pinned to the left edge, so it covers the same 0 to 72 span
        // as the icon.
        RelativeLayout.LayoutParams netIconParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(72), ScaleUtil.scale(72));
        netIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(netIconView, netIconParams);


        titleView = new FocusTextView(getContext());
        titleView.setFocusable(false);
        titleView.setSingleLine();
        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
        titleView.setTextColor(ResManager.getInstance().getColor(R.color.white));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setAlpha(0.8f);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(titleView, titleParams);
        // A left padding of 87 starts the text 15 pixels past the 72-pixel image area, whichever
        // image is shown; the right padding of 24 mirrors the icon margin.
        titleView.setPadding(ScaleUtil.scale(87), 0, ScaleUtil.scale(24), 0);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click needs both a listener and data, so a click before setData or without a
                // listener does nothing.
                if (posterClickListener != null && data != null) {
                    posterClickListener.onDataLoaded(data);
                }
            }
        });
    }

    @Override
    public void onDrawFadeInAnimation(int step, int duration) {
        super.onDrawFadeInAnimation(step, duration);
        // Alpha grows linearly with step: for a duration of 250, step 0 gives 0.6, step 125 gives
        // 0.8 and step 250 gives 1.0.
        titleView.setAlpha(0.6f + 0.4f * (1f * step / duration));
    }

    @Override
    public void onDrawFadeOutAnimation(int step, int duration) {
        super.onDrawFadeOutAnimation(step, duration);
        titleView.setAlpha(0.6f + 0.4f * (1f * step / duration));
    }


    public void setPosterClickListener(DataCallback posterClickListener) {
        this.posterClickListener = posterClickListener;
    }

    /**
     * The title comes from a non-empty account name, or else from a non-empty card title. If
     * neither exists, the text keeps its previous value unless account mode supplies a prompt.
     * Passing null only stores null and leaves the views as they are.
     */
    public void setData(CardItem data) {
        this.data = data;
        if (this.data != null) {
            boolean hasTitle = false;
            if (this.data.account != null && !TextUtils.isEmpty(this.data.account.accountName)) {
                hasTitle = true;
                titleView.setText(this.data.account.accountName);
            } else if (!TextUtils.isEmpty(this.data.title)) {
                hasTitle = true;
                titleView.setText(this.data.title);
            }

            if (!isIcon) {//account
                if (!hasTitle) {//no nickname
                    // In account mode with no name, one of two fixed prompts is shown, chosen by
                    // whether AccountManager reports a login.
                    if (AccountManager.getInstance().isLoggedIn()) {
                        titleView.setText("设置宝贝信息");
                    } else {
                        titleView.setText("登录/注册");
                    }
                }
                if (this.data.account != null && !TextUtils.isEmpty(this.data.account.accountAvatar)) {
                    // The avatar is loaded from the account's avatar string with the largest
                    // possible int radius; without one, a default logo drawable is set.
                    netIconView.displayImageWithRadius(this.data.account.accountAvatar, Integer.MAX_VALUE);
                } else {
                    netIconView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.account_logo_default));
                }
            }else{
                // In icon mode the card's sortOrder is used as the drawable resource while focused
                // and extraFlag while not, matching onFocusChanged.
                iconView.setImageResource(hasFocus()?this.data.sortOrder:this.data.extraFlag);
            }
        }
    }

    public void setIsIcon(boolean isIcon) {
        this.isIcon = isIcon;
        // Exactly one of the two image views is visible. setData never changes visibility, so this
        // call alone controls it.
        iconView.setVisibility(this.isIcon ? View.VISIBLE : View.GONE);
        netIconView.setVisibility(!this.isIcon ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only icon mode swaps images here; an avatar stays the same across focus changes.
        if(isIcon&&data!=null){
            iconView.setImageResource(gainFocus?data.sortOrder:data.extraFlag);
        }
        // Bold text and shadow follow focus in both modes.
        setBoldText(gainFocus);
        setTextShadow(gainFocus);
    }

    private void setBoldText(boolean isBold){
        TextPaint paint = titleView.getPaint();
        if(paint!=null){
            if(isBold){
                paint.setFakeBoldText(true);
            }else{
                paint.setFakeBoldText(false);
            }
        }
    }

    private void setTextShadow(boolean showShadow){
        if(showShadow){
            // The shadow has radius 1 and a vertical offset of 4 scaled pixels; all zeros on blur
            // remove it.
            titleView.setShadowLayer(ScaleUtil.scale(1), 0 , ScaleUtil.scale(4),
                    ResManager.getInstance().getColor(R.color.black_10));
        }else{
            titleView.setShadowLayer(0, 0, 0, 0);
        }
    }
}
