/*
 * Builds a white landing-page title bar in code, as a RelativeLayout containing its own child
 * views. init either calls the customTitleBar hook, when enableCustom was called first, or builds
 * the default views and then calls the configDefaultTitleBar hook so a subclass can adjust them.
 * The getters return the built views, which stay null until init runs and remain null in custom
 * mode. All sizes are dp values multiplied by TadUtil.density.
 */
package com.tencent.tads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tads.utility.TadUtil;

public class CommonLPTitleBar extends RelativeLayout {

    /**
     * Only returned by getTitleBarHeightInDp; protected so a subclass can change the reported
     * height.
     */
    protected int mTitleBarHeightInDp = 45;
    /**
     * Gives the refresh/share button an id so the back button can be placed relative to it with
     * LEFT_OF.
     */
    private final int refreshButtonId = 105;

    /**
     * No child views exist yet; they are created only when init is called.
     */
    public CommonLPTitleBar(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 初始化
     */
    public void init() {
        // customMode is true only if enableCustom ran before init; calling it afterwards has no
        // effect on the built bar.
        if (customMode) {
            customTitleBar();
        } else {
            // Views are created before the configuration hook so that the hook can fetch them
            // through the getters.
            initViews();
            configDefaultTitleBar();
        }
    }

    /**
     * Must be called before init; in custom mode initViews never runs, so every view getter keeps
     * returning null.
     */
    protected void enableCustom() {
        this.customMode = true;
    }

    protected void customTitleBar() {
        // please custom titleBar in the subclass if need yourself's style
    }

    protected void configDefaultTitleBar() {
        // you can modify default TitleBar's params in the subclass as view's visible
    }

    /**
     * 初始化所有的view，如果需要改某个view的属性，请在configDefaultTitleBar中得到对应的view之后进行修改
     */
    private void initViews() {
        // The bar is its own container, so getTitleBar returns this view.
        titleBarView = this;
        titleBarView.setBackgroundColor(0xffffffff);

        // titlebar 的border
        TextView borderView = new TextView(context);
        // A 1dp hairline along the bottom; the cast truncates, so density 1.5 gives 1px and
        // density 3 gives 3px.
        LayoutParams borderViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (1 * TadUtil.density));
        borderViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        borderView.setBackgroundColor(0x21000000);
        titleBarView.addView(borderView, borderViewLayoutParams);

        // 进度条
        loadingView = new ImageView(context);
        loadingView.setBackgroundColor(0xffff7000);
        // Starts 0 wide and 2dp tall on the bottom edge; added after the border, so it draws over
        // it.
        LayoutParams loadingViewLayoutParams = new LayoutParams(0, (int) (2 * TadUtil.density));
        loadingViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleBarView.addView(loadingView, loadingViewLayoutParams);

        // exit按钮
        exitButton = createIconButton("adcore/images/ad_close.png");
        // With the icon not clickable, touches pass through to the exitView wrapper that holds it.
        exitButton.setClickable(false);
        LayoutParams exitButtonLayoutParams = new LayoutParams((int) (24 * TadUtil.density), (int) (24 * TadUtil.density));
        exitButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        exitView = new RelativeLayout(context);
        ((RelativeLayout) exitView).addView(exitButton, exitButtonLayoutParams);
        // The wrapper is the same 24dp square, inset 24dp from the left and centred vertically,
        // with the icon centred inside it.
        LayoutParams exitViewlayoutParams = new LayoutParams((int) (24 * TadUtil.density), (int) (24 * TadUtil.density));
        exitViewlayoutParams.leftMargin = (int) (24 * TadUtil.density);
        exitViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        exitViewlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBarView.addView(exitView, exitViewlayoutParams);

        // 标题文字
        FrameLayout labelView = new FrameLayout(context);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        // Placeholder text shown until a caller sets the real title through getTitleView.
        titleView.setText("正在载入...");
        titleView.setTextColor(0xff222222);
        FrameLayout.LayoutParams titleViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleViewLayoutParams.gravity = Gravity.CENTER;
        labelView.addView(titleView, titleViewLayoutParams);
        LayoutParams labelViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 88dp margins on both sides keep the centred title clear of the icons, which end 48dp
        // from each edge (24dp inset plus 24dp width).
        labelViewLayoutParams.leftMargin = (int) (88 * TadUtil.density);
        labelViewLayoutParams.rightMargin = (int) (88 * TadUtil.density);
        labelViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBarView.addView(labelView, labelViewLayoutParams);

        // refresh/share 按钮
        refreshAndShareButton = createIconButton("adcore/images/ad_refresh.png");
        refreshAndShareButton.setId(refreshButtonId);
        // Hidden until a caller shows it.
        refreshAndShareButton.setVisibility(View.GONE);
        LayoutParams titlebarRightButtonLayoutParams = new LayoutParams((int) (24 * TadUtil.density),
                (int) (24 * TadUtil.density));
        titlebarRightButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titlebarRightButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Mirrors the exit button: 24dp square, 24dp from the right edge.
        titlebarRightButtonLayoutParams.setMargins(0, 0, (int) (24 * TadUtil.density), 0);
        titleBarView.addView(refreshAndShareButton, titlebarRightButtonLayoutParams);

        backButton = createIconButton("adcore/images/ad_back.png");
        LayoutParams leftButtonLayoutParams = new LayoutParams((int) (24 * TadUtil.density), (int) (24 * TadUtil.density));
        leftButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The back button is positioned to the left of the refresh/share button through its id.
        leftButtonLayoutParams.addRule(RelativeLayout.LEFT_OF, refreshButtonId);
        leftButtonLayoutParams.setMargins((int) (24 * TadUtil.density), 0, 0, 0);
        titleBarView.addView(backButton, leftButtonLayoutParams);
        // Hidden until a caller shows it, like the refresh/share button.
        backButton.setVisibility(View.GONE);
    }

    /**
     * An empty path leaves a transparent button with no image; otherwise the asset is loaded at
     * scale 1.0 and replaces the background.
     */
    private ImageButton createIconButton(String backgroundFile) {
        ImageButton button = new ImageButton(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        if (!TextUtils.isEmpty(backgroundFile)) {
            Drawable bg = TadUtil.loadDrawable(backgroundFile, 1.0f);
            button.setBackgroundDrawable(bg);
        }
        return button;
    }

    public int getTitleBarHeightInDp() {
        return mTitleBarHeightInDp;
    }

    // 获取titleBar *开始**************************************************************

    public View getTitleBar() {
        return titleBarView;
    }

    public ImageView getTitleBarLoadingView() {
        return loadingView;
    }

    public View getExitButton() {
        return exitButton;
    }

    public View getExitView() {
        return exitView;
    }

    public View getRefreshAndShareButton() {
        return refreshAndShareButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getBackButton() {
        return backButton;
    }

    // 获取titleBar *结束**************************************************************

    public void switchRefreshAndShareImage(boolean showShare) {
        // Swaps the background image of the same button; needs the default views, since in custom
        // mode or before init the getter returns null.
        if (showShare) {
            Drawable shareDrawable = TadUtil.loadDrawable("adcore/images/ad_share.png", 1.0f);
            getRefreshAndShareButton().setBackgroundDrawable(shareDrawable);
        } else {
            Drawable refreshDrawable = TadUtil.loadDrawable("adcore/images/ad_refresh.png", 1.0f);
            getRefreshAndShareButton().setBackgroundDrawable(refreshDrawable);
        }
    }

    private Context context;
    private RelativeLayout titleBarView = null;
    private ImageView loadingView = null;
    private View exitButton = null;
    private View exitView = null;
    private TextView titleView = null;
    private View refreshAndShareButton = null;
    private View backButton = null;
    /**
     * Set only by enableCustom and read only by init.
     */
    private boolean customMode = false;
}
