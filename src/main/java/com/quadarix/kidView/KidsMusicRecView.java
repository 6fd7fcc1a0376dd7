/*
 * Pages through recommendation pages by swapping between two panel views and sliding the incoming
 * one into place. Loaded pages are cached in pages under zero-based keys. Missing neighbours are
 * requested from RecRequestManager by one-based page number, with at most one request outstanding,
 * tracked in pendingPage. The current page and cursor can be saved to and restored from AppConfig.
 * initWithData must run before key handling or saveState, because it sets currentPanel, pages and
 * pendingPage.
 */
package com.quadarix.kidView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import com.quadarix.model.MusicRecPage;
import com.quadarix.model.MusicRecSource;
import com.quadarix.app.AppConfig;
import com.quadarix.helper.DimenUtil;
import com.quadarix.helper.FavoriteCallback;
import com.quadarix.helper.request.RecRequestManager;
import com.quadarix.kids.R;

import java.util.HashMap;
import java.util.Map;

public class KidsMusicRecView extends AbsoluteLayout {

    private KidsMusicRecPanelView panel0;
    private KidsMusicRecPanelView panel1;
    /**
     * Zero-based key of the page currently shown.
     */
    private int pageIndex;
    private KidsMusicRecPanelView currentPanel;
    private Animation slideInFromRight;
    private Animation slideInFromLeft;
    /**
     * Maps a zero-based Integer page index to its MusicRecPage.
     */
    Map pages;
    MusicRecSource recSource;
    private boolean visible;
    private View leftArrow;
    private View rightArrow;
    /**
     * -1 means no request is pending; otherwise it holds the requested one-based page number.
     * Before initWithData it is 0, so requestPage sends nothing.
     */
    int pendingPage;
    /**
     * Total page count, replaced by initWithData. It bounds requests, right-key paging and the
     * right arrow.
     */
    private int pageCount = 10;

    public KidsMusicRecView(Context context) {
        super(context);
        initViews();
    }

    public KidsMusicRecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KidsMusicRecView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private FavoriteCallback listener = new MusicRecListener(this);

    /**
     * Page numbers outside 1..pageCount are ignored. A call made while another request is pending
     * is dropped, not queued. Each request asks for 10 items, one per panel slot.
     */
    private void requestPage(int page) {
        if (1 > page || pageCount < page) return;
        if (-1 == pendingPage) {
            pendingPage = page;
            RecRequestManager.getInstance().request(recSource.type, recSource.id, recSource.params,
                    10, pendingPage, listener);
        }
    }

    private void switchPage(boolean forward) {
        // Example: at pageIndex 0 with key 1 missing, page number 2 is requested and the view
        // stays put. The user must press again once the page is cached.
        if (forward && !pages.containsKey(pageIndex + 1)) {
            requestPage(pageIndex + 2);
            return;
        } else if (!forward && !pages.containsKey(pageIndex - 1)) {
            requestPage(pageIndex - 2);
            return;
        }
        KidsMusicRecPanelView toHidePanel = currentPanel;
        // The outgoing panel's params are moved one screen width (1280 scaled) off to the side
        // before the animation starts.
        AbsoluteLayout.LayoutParams lp = (LayoutParams) toHidePanel.getLayoutParams();
        int pos = currentPanel.getPos();
        currentPanel = (currentPanel == panel0 ? panel1 : panel0);
        if (forward) {
            pageIndex++;
            lp.x = DimenUtil.scale(-1280);
        } else {
            pageIndex--;
            lp.x = DimenUtil.scale(1280);
        }
        toHidePanel.setLayoutParams(lp);
        // The old tile index becomes preIndex, so leaving from tile 4 lands on tile 0 of the next
        // page, and so on.
        currentPanel.bindPage((MusicRecPage) pages.get(pageIndex), pos);
        currentPanel.setState(visible);
        lp = (LayoutParams) currentPanel.getLayoutParams();
        lp.x = 0;
        currentPanel.setLayoutParams(lp);
        if (forward) {
            // Both panels slide from +1280 toward their layout x. The old panel moves from
            // on-screen to its new x of -1280, and the new one moves from the right to 0.
            toHidePanel.startAnimation(slideInFromRight);
            currentPanel.startAnimation(slideInFromRight);
        } else {
            toHidePanel.startAnimation(slideInFromLeft);
            currentPanel.startAnimation(slideInFromLeft);
        }
        setNav(pageIndex);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_kids_music_home_rec, this);
        leftArrow = findViewById(R.id.view_kids_music_home_left);
        rightArrow = findViewById(R.id.view_kids_music_home_right);
        panel0 = (KidsMusicRecPanelView) findViewById(R.id.view_kids_music_home_rec0);
        panel1 = (KidsMusicRecPanelView) findViewById(R.id.view_kids_music_home_rec1);
        // Each slide runs for 400 ms over one scaled screen width.
        slideInFromLeft = new TranslateAnimation(DimenUtil.scale(-1280), 0, 0, 0);
        slideInFromLeft.setDuration(400);
        slideInFromRight = new TranslateAnimation(DimenUtil.scale(1280), 0, 0, 0);
        slideInFromRight.setDuration(400);
    }

    /**
     * Example: with pageCount 3, index 0 hides only the left arrow and index 2 hides only the
     * right.
     */
    private void setNav(int index) {
        if (0 >= index) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (pageCount <= index + 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    public void saveState() {
        // 页号和页内位置合并保存：pageIndex * 10 + pos
        AppConfig.put("_kid_music_home_rec_index", pageIndex * 10 + currentPanel.getPos());
        // Stores the whole page cache so a restore needs no new requests.
        AppConfig.put("_kid_music_home_rec_data", pages);
    }

    /**
     * itemCount is used as the page count and as the cache's initial capacity. page is cached as
     * page 0.
     */
    public void initWithData(int itemCount, MusicRecSource source, MusicRecPage page) {
        pageCount = itemCount;
        recSource = source;
        currentPanel = panel0;
        if (AppConfig.hasSavedState()) {
            Integer savedIndex = (Integer) AppConfig.get("_kid_music_home_rec_index");
            Map savedData =  (Map) AppConfig.get("_kid_music_home_rec_data");
            // If either saved value is missing, it starts fresh on page 0.
            if (null == savedIndex || null == savedData) {
                pages = new HashMap(itemCount);
                pages.put(0, page);
                pageIndex = 0;
                // preIndex 4 makes bindPage start the cursor on tile 0.
                currentPanel.bindPage(page, 4);
            } else {
                // Example: a saved value of 23 restores page 2 with the cursor on tile 3.
                int preIndex = savedIndex.intValue() % 10;
                pages = savedData;
                pageIndex = savedIndex.intValue() / 10;
                currentPanel.bindPageAt((MusicRecPage) pages.get(pageIndex), preIndex, true);
            }
        } else {
            pages = new HashMap(itemCount);
            pages.put(0, page);
            pageIndex = 0;
            currentPanel.bindPage(page, 4);
        }
        currentPanel.setState(visible);
        AbsoluteLayout.LayoutParams lp = (LayoutParams) currentPanel.getLayoutParams();
        lp.x = 0;
        currentPanel.setLayoutParams(lp);
        setNav(pageIndex);
        // Set last, so no request can be sent until setup is finished.
        pendingPage = -1;
    }

    /*
    * 处理按键
    * 先交给当前面板处理，面板未处理时左右键翻页
    * */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean justSelfControl = true;
        // Prefetches once the panel has handled the key, including key releases. A missing next
        // page (key pageIndex+1) is requested as page number pageIndex+2. The backward request is
        // dropped while a forward one is pending.
        if (null != currentPanel && currentPanel.dispatchKeyEvent(e)) {
            if (!pages.containsKey(pageIndex + 1)) {
                requestPage(pageIndex + 2);
            }
            if (!pages.containsKey(pageIndex - 1)) {
                requestPage(pageIndex - 2);
            }
        } else if (e.getAction() == KeyEvent.ACTION_DOWN) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Paging happens only when the panel refused the key at a grid edge. On the
                    // first or last page the key goes to the parent.
                    if (0 < pageIndex) {
                        switchPage(false);
                    } else {
                        justSelfControl = false;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (pageIndex + 1 < pageCount) {
                        switchPage(true);
                    } else {
                        justSelfControl = false;
                    }
                    break;
                default:
                    justSelfControl = false;
                    break;
            }
        }
        return justSelfControl;
    }

    /**
     * The flag is kept so panels bound later by switchPage or initWithData get the same cover
     * visibility.
     */
    public void setState(boolean visible) {
        this.visible = visible;
        if (null != currentPanel) {
            currentPanel.setState(this.visible);
        }
    }

    public void release() {}

}
