/*
 * Shows a program's title, subtitle, director and cast lines and intro text in a panel that closes
 * on the back key. setAllData fills the views and fixes the intro's line count right away when the
 * text is empty or fits on one line. Otherwise onDraw fits it on the first draw, and linesAdjusted
 * makes sure this happens at most once. The back key hides the view and calls the
 * OnDismissListener; every other key goes to the normal dispatch.
 */
package com.app.basic.detail.module.summaryComment;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.module.detailInfo.baseInfo.DetailBaseInfoSubTitleView;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class SummaryCommentView extends FocusRelativeLayout {

    private FocusRelativeLayout introLayout;
    private FocusTextView titleView;
    private FocusTextView directorView;
    private FocusTextView castsView;
    private FocusTextView introView;
    private DetailBaseInfoSubTitleView subTitleView;

    private FocusRelativeLayout contentLayout;

    private OnDismissListener dismissListener;

    /**
     * Width used both to lay out the subtitle and to measure how many lines the intro text wraps
     * to.
     */
    private int maxWidth = ScaleUtil.scale(1008);
    /**
     * Once true, onDraw leaves the intro's line count alone. setAllData sets it for empty and
     * single-line intros, which it sizes itself.
     */
    private boolean linesAdjusted = false;

    public interface OnDismissListener {
        public void onDismiss();
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public SummaryCommentView(Context context) {
        // This chains to the three-argument constructor, which calls initViews once.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public SummaryCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SummaryCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        setClipChildren(false);
        // The panel itself takes no focus, but key events still pass through its dispatchKeyEvent
        // on the way to a focused child.
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.detail_summary_comment_view, this, true);
        introLayout = (FocusRelativeLayout) findViewById(R.id.detail_summary_comment_intro_layout);
        introLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleView = (FocusTextView) findViewById(R.id.detail_summary_comment_intro_title_view);
        directorView = (FocusTextView) findViewById(R.id.detail_summary_comment_intro_director_view);
        castsView = (FocusTextView) findViewById(R.id.detail_summary_comment_intro_casts_view);
        introView = (FocusTextView) findViewById(R.id.detail_summary_comment_intro_view);
        introView.setLineSpacing(ScaleUtil.scale(10), 1);
        subTitleView = (DetailBaseInfoSubTitleView) findViewById(R.id.detail_summary_comment_intro_subtitle_view);

        contentLayout = (FocusRelativeLayout) findViewById(R.id.detail_summary_comment_layout);

        contentLayout.setVisibility(GONE);
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * A null mData leaves every view as it was.
     */
    public void setAllData(ProgramDetailInfo mData) {
        if (mData != null) {
            titleView.setText(mData.title);

            subTitleView.setData(mData, false, true, maxWidth);

            StringBuilder directorBuilder = new StringBuilder();
            directorBuilder.append(ResManager.getInstance().getString(R.string.detail_director) + "：");
            String directors = DetailUtils.joinWithSeparator(mData.directors, " / ");
            // For example, directors A and B give the label followed by "A / B"; an empty join
            // hides the line instead.
            if (!TextUtils.isEmpty(directors)) {
                directorBuilder.append(directors);
                directorView.setText(directorBuilder.toString());
            } else {
                directorView.setVisibility(GONE);
                // With the director line gone, the cast line's top margin is set to 28 scaled
                // pixels so it takes that place.
                RelativeLayout.LayoutParams castLp = (RelativeLayout.LayoutParams) castsView.getLayoutParams();
                castLp.topMargin = ScaleUtil.scale(28);
            }

            StringBuilder castsBuilder = new StringBuilder();
            castsBuilder.append(ResManager.getInstance().getString(R.string.detail_cast) + "：");
            String casts = DetailUtils.joinWithSeparator(mData.actorNames, " / ");
            if (!TextUtils.isEmpty(casts)) {
                castsBuilder.append(casts);
                castsView.setText(castsBuilder.toString());
            } else {
                castsView.setVisibility(GONE);
            }

            // An empty intro shows a placeholder on one centred line and sets linesAdjusted, so
            // onDraw keeps the single line.
            if (TextUtils.isEmpty(mData.information)) {
                linesAdjusted = true;
                introView.setLines(1);
                introView.setText(ResManager.getInstance().getString(R.string.star_info_null));
                introView.setGravity(Gravity.CENTER);
            } else {
                int lineCount = countLines(mData.information, introView);
                // A one-line intro is centred and locked in the same way; longer text is left to
                // onDraw.
                if (lineCount == 1) {
                    introView.setGravity(Gravity.CENTER);
                    linesAdjusted = true;
                }
                introView.setText(mData.information);
            }

            // invalidate schedules a draw, so onDraw can fit multi-line text.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // on the first draw, fit the intro view's line count to its text, at most 12 lines
        if (!linesAdjusted) {
            linesAdjusted = true;
            // Rounds height over line height upward. A measured height of 250 with a line height
            // of 40 gives 6 with a remainder, so 7 lines. The line height includes the 10-pixel
            // extra spacing set in initViews.
            int height = introView.getMeasuredHeight();
            int lineHeight = introView.getLineHeight();
            int viewLine = height / lineHeight;
            if (height % lineHeight != 0) {
                viewLine += 1;
            }
            if (viewLine > 12) {
                viewLine = 12;
            }
            introView.setLines(viewLine);
        }
    }

    /**
     * Counts the lines str wraps to at maxWidth using the text view's paint, so the font size
     * matches. The 9-pixel extra spacing changes height only, not wrapping. Empty or null text
     * gives 0.
     */
    private int countLines(String str, FocusTextView tv) {
        int count = 0;
        if (!TextUtils.isEmpty(str)) {
            Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
            float spacingmult = 1.0f;
            int lineSpace = ScaleUtil.scale(9);
            StaticLayout myStaticLayout = new StaticLayout(str, tv.getPaint(), maxWidth, align, spacingmult, lineSpace, false);
            count = myStaticLayout.getLineCount();
        }
        return count;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // Back is consumed on both down and up, so nothing below sees it. Only the up event,
        // action 1, hides the panel and notifies the listener.
        if (KeyEvent.KEYCODE_BACK == KeyUtil.getKeyCode(event)) {
            if (1 == event.getAction()) {
                setVisibility(View.GONE);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
}
