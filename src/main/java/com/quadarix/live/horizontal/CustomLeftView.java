/*
 * A paged channel list that scrolls vertically with the remote's up and down keys. Two
 * LiveChannelPage views take turns: one is showing, and the other is parked one page height above
 * or below and then slides in. pageIndex runs from 1 to pageCount, and the up/down arrows and the
 * "page / total" label follow it. Up and down keys go to the current page first, and the view only
 * turns the page when that page does not use the key. resetPages must run before keys, setStatus
 * or setPageFocus, because currentPage is null until then.
 */
package com.quadarix.live.horizontal;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.quadarix.kids.R;

public class CustomLeftView extends AbsoluteLayout {
    private View upArrow;
    private View downArrow;
    private TextView pageInfo;
    private AbsoluteLayout contentLayout;
    private LiveChannelPage currentPage;
    private LiveChannelPage pageA;
    private LiveChannelPage pageB;
    private Animation slideIn;
    private Animation slideOut;
    private int pageIndex;
    private int pageCount;

    public CustomLeftView(Context context) {
        super(context);

        initViews();
    }

    public CustomLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public CustomLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * The arrows are set from the fields, not from the parameters. With a single page both arrows
     * hide; otherwise the up arrow hides on page 1 and the down arrow on the last page. Example:
     * page 2, total 5 shows a coloured "2" followed by " /5页".
     */
    private void updatePageInfo(int page, int total) {
        if (1 != pageCount) {
            downArrow.setVisibility(pageCount == pageIndex ? View.INVISIBLE : View.VISIBLE);
            upArrow.setVisibility(1 == pageIndex ? View.INVISIBLE : View.VISIBLE);
        } else {
            downArrow.setVisibility(View.INVISIBLE);
            upArrow.setVisibility(View.INVISIBLE);
        }

        pageInfo.setText(Html.fromHtml("<font color='#ddb23d'>" + page + "</font> /" + total + "页"));
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_live_custom_left, this);

        upArrow = findViewById(R.id.view_live_custom_left_up);
        downArrow = findViewById(R.id.view_live_custom_left_down);
        pageInfo = (TextView) findViewById(R.id.view_live_custom_left_page_info);
        contentLayout = (AbsoluteLayout) findViewById(R.id.view_live_custom_left_content);

        // TranslateAnimation offsets are relative to each view's new layout position. slideIn
        // makes a view start one page height below it, and slideOut one height above it; both
        // pages run the same animation together.
        slideIn = new TranslateAnimation(0.0f, 0.0f, PageDimens.height, 0);
        slideIn.setDuration(AnimDimens.duration);

        slideOut = new TranslateAnimation(0.0f, 0.0f, -PageDimens.height, 0);
        slideOut.setDuration(AnimDimens.duration);
    }

    /**
     * The outgoing page loses status and the other page loads destPage, with its start index taken
     * from the outgoing page's focused index. Moving forward uses that index's parity (0 or 1);
     * moving back uses 14 plus the parity. Example: focus at index 5, key down gives index 1 on
     * the new page; key up gives 15.
     */
    private void switchPage(int srcPage, int destPage) {
        if (currentPage == pageA) {
            pageA.setStatus(false);
            pageB.loadPage(destPage, srcPage < destPage ? pageA.getCurrentIndex() % 2 : (pageA.getCurrentIndex() % 2) + 14);
            pageB.setStatus(true);

            AbsoluteLayout.LayoutParams params = (LayoutParams) pageA.getLayoutParams();
            // Moving forward parks the outgoing page above and puts the incoming one at 0. slideIn
            // then shows both moving up, the old page leaving over the top while the new one rises
            // from below.
            params.y = srcPage < destPage ? -PageDimens.height : PageDimens.height;
            pageA.setLayoutParams(params);

            params = (LayoutParams) pageB.getLayoutParams();
            params.y = 0;
            pageB.setLayoutParams(params);

            pageA.startAnimation(srcPage < destPage ? slideIn : slideOut);
            pageB.startAnimation(srcPage < destPage ? slideIn : slideOut);

            currentPage = pageB;
        } else {
            pageB.setStatus(false);
            pageA.loadPage(destPage, srcPage < destPage ? (pageB.getCurrentIndex() % 2) : (pageB.getCurrentIndex() % 2) + 14);
            pageA.setStatus(true);

            AbsoluteLayout.LayoutParams params = (LayoutParams) pageA.getLayoutParams();
            params.y = 0;
            pageA.setLayoutParams(params);

            params = (LayoutParams) pageB.getLayoutParams();
            params.y = srcPage < destPage ? -PageDimens.height : PageDimens.height;
            pageB.setLayoutParams(params);

            pageA.startAnimation(srcPage < destPage ? slideIn : slideOut);
            pageB.startAnimation(srcPage < destPage ? slideIn : slideOut);

            currentPage = pageA;
        }

        // The caller has already changed pageIndex.
        updatePageInfo(pageIndex, pageCount);
    }

    /**
     * Always starts on page 1 at index 0. The two pages are created once and reused across resets.
     * pageB is only added, parked one height below, when there is more than one page. With one
     * page, the bound check in dispatchKeyEvent means switchPage never needs it.
     */
    public void resetPages() {
        contentLayout.removeAllViews();

        pageIndex = 1;

        pageCount = LiveChannelManager.getInstance().getPageCount();

        if (null == pageA) {
            pageA = new LiveChannelPage(getContext());
        }

        currentPage = pageA;
        pageA.loadPage(1, 0);

        contentLayout.addView(currentPage, new LayoutParams(PageDimens.width, PageDimens.height, 0, 0));

        if (1 < pageCount) {
            if (null == pageB) {
                pageB = new LiveChannelPage(getContext());
            }
            contentLayout.addView(pageB, new LayoutParams(PageDimens.width, PageDimens.height, 0, PageDimens.height));
        }

        updatePageInfo(pageIndex, pageCount);
    }

    public void setPageFocus(boolean status) {
        currentPage.setPageFocus(status);
    }

    /**
     * Only ACTION_DOWN is handled, so key-up events always return false. When the inner page does
     * not use up or down, the page turns if a page exists in that direction, yet used stays false.
     * Example: page 2 of 3, key down unused, goes to page 3 through switchPage(2, 3).
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean used = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (currentPage.dispatchKeyEvent(event)) {
                        used = true;
                    } else {
                        if (pageIndex > 1) {
                            --pageIndex;

                            switchPage(pageIndex + 1, pageIndex);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (currentPage.dispatchKeyEvent(event)) {
                        used = true;
                    } else {
                        if (pageIndex < pageCount) {
                            ++pageIndex;

                            switchPage(pageIndex - 1, pageIndex);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    used = currentPage.dispatchKeyEvent(event);
                    break;
            }
        }

        return used;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size is forced to LeftDimens whatever the parent asks for.
        setMeasuredDimension(LeftDimens.width, LeftDimens.height);
    }

    public void setStatus(boolean status) {
        currentPage.setStatus(status);
    }
}
