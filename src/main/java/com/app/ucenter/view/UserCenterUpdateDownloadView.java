/*
 * Shows an upgrade download as a horizontal progress bar with a text label below it. Callers pass
 * a whole-number percentage, which is scaled to a fraction for the bar, and a string resource id,
 * which is resolved through ResManager.
 */
package com.app.ucenter.view;

import android.content.Context;
import android.util.AttributeSet;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.videoProgressBar.HorizontalProgressBar;
import com.plugin.res.ResManager;

/**
 * 升级下载进度视图
 */
public class UserCenterUpdateDownloadView extends FocusRelativeLayout {
    private HorizontalProgressBar progressBar;

    private FocusTextView progressText;

    public UserCenterUpdateDownloadView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public UserCenterUpdateDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserCenterUpdateDownloadView(Context context) {
        super(context);
        initView();
    }

    /**
     * 设置进度
     * @param percent 进度百分比
     */
    public void setProgress(int percent) {
        // Float division scales the percentage, e.g. 45 becomes 0.45f; integer division would give
        // 0 for every value below 100.
        progressBar.setProgress(percent / 100f);
    }

    /**
     * 设置栏内文字
     * @param resid 文字id
     */
    public void setProgressTxt(int resid) {
        progressText.setText(ResManager.getInstance().getString(resid));
    }

    /**
     * Inflates into this view first so both lookups find their children, then sets the bar's fill
     * and background colours.
     */
    private void initView() {
        ResManager.getInstance().inflate(
                R.layout.view_setting_update_download_progress_layout, this,
                true);
        progressBar = (HorizontalProgressBar) findViewById(R.id.progress_dialog_progress_pb);
        progressBar.setColor(
                ResManager.getInstance().getColor(
                        R.color.view_setting_update_progress_bar),
                ResManager.getInstance().getColor(
                        R.color.view_setting_update_progress_bg));
        progressBar.setIsNeedSpaceAndRound(false, false);
        progressText = (FocusTextView) findViewById(R.id.progress_dialog_progress_tv);
    }
}
